// Stand-in for the Simple Facebook library's Permission; not the real library.
package com.sromku.simple.fb;

/**
 * A Facebook permission. The stand-in only ever grants the public profile.
 */
public enum Permission {
    PUBLIC_PROFILE
}
