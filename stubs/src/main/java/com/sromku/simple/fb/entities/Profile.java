// Stand-in for the Simple Facebook library's Profile; not the real library.
package com.sromku.simple.fb.entities;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The signed-in account's profile. Only the requested properties are filled in; the rest are null.
 */
public class Profile {

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The set of profile fields to fetch.
     */
    public static class Properties {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String FIRST_NAME = "first_name";

        private final Set<String> names;

        private Properties(Set<String> names) {
            this.names = Collections.unmodifiableSet(new LinkedHashSet<String>(names));
        }

        public boolean contains(String property) {
            return names.contains(property);
        }

        public static class Builder {
            private final Set<String> names = new LinkedHashSet<String>();

            public Builder add(String property) {
                names.add(property);
                return this;
            }

            public Properties build() {
                return new Properties(names);
            }
        }
    }
}
