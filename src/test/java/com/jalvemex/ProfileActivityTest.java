/*
 * Exercises ProfileActivity: editing the username in a dialog, clearing the picture, and taking a
 * picture and name from Facebook. Before each test, Glide's loader for web URLs is replaced by one
 * whose fetch throws, so picture loads fail at once. The Facebook test sets the system properties
 * facebook.id and facebook.name and finds them in the stored profile. It clears them and logs out
 * in finally, so later tests find no account.
 */
package com.jalvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.jalvemex.entity.UserProfile;
import com.jalvemex.preferences.PreferencesDataSource;
import com.sromku.simple.fb.SimpleFacebook;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileActivityTest extends AppTest {

    private final PreferencesDataSource prefs = new PreferencesDataSource(app);
    private ProfileActivity profile;

    /** There is no network here: a picture from the web fails at once, as when offline. */
    @Before
    public void offlinePictures() {
        // Registering a factory for GlideUrl to InputStream replaces the loader Glide uses for web
        // URLs in this app.
        Glide.get(app).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return (url, width, height) -> new DataFetcher<InputStream>() {
                    public InputStream loadData(Priority priority) throws IOException {
                        throw new IOException("offline");
                    }
                    public void cleanup() {}
                    // The URL string serves as the fetcher's id.
                    public String getId() { return url.toString(); }
                    public void cancel() {}
                };
            }
            public void teardown() {}
        });
    }

    private void open() {
        // Stores the activity in the field profile, which click and pickPicture use, so open must
        // run before either of them.
        profile = (ProfileActivity) phone.start(new Intent(app, ProfileActivity.class), -1);
        phone.step();
    }

    private void click(int id) {
        profile.findViewById(id).performClick();
        phone.step();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void pickPicture(int option) {
        click(R.id.load_picture_fab);
        // Opens the chooser through the floating button, then clicks an option in it. It does not
        // step, so callers step when they need the result.
        dialog().findViewById(option).performClick();
    }

    @Test
    public void usernameDialogStoresTheNameAndNoPictureClearsBothUrls() {
        prefs.saveUserProfile(UserProfile.newProfile("Ann", "https://pic/s", "https://pic/l"));
        open();
        assertTrue(phone.texts().contains("Ann"));

        click(R.id.edit_user_name_button);
        EditText field = (EditText) dialog().findViewById(R.id.user_name);
        // The dialog opens filled with the current name.
        assertEquals("Ann", field.getText().toString());
        field.setText("Bob");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.step();
        assertEquals("Bob", prefs.getUserProfile().getUsername());
        assertTrue(phone.texts().contains("Bob"));

        // Tapping the shown name also opens the dialog, now filled with "Bob".
        click(R.id.user_name);
        assertTrue(dialog().isShowing());
        assertEquals("Bob", ((EditText) dialog().findViewById(R.id.user_name)).getText().toString());
        // The negative button closes the dialog and leaves the stored name as Bob.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.step();

        pickPicture(R.id.no_picture_button);
        phone.step();
        UserProfile stored = prefs.getUserProfile();
        assertEquals("Bob", stored.getUsername());
        // No picture clears both the small and the large URL but keeps the name.
        assertNull(stored.getPictureUrl());
        assertNull(stored.getLargePictureUrl());
    }

    @Test
    public void facebookGivesThePictureAndTheNameOnlyWhenThereIsNone() {
        open();
        View progress = profile.findViewById(R.id.picture_loading);
        try {
            // No Facebook account on this phone: the sign-in fails and only the progress goes.
            pickPicture(R.id.fb_button);
            // The progress view shows right after the pick and before any step; after a step it is
            // gone.
            assertEquals(View.VISIBLE, progress.getVisibility());
            phone.step();
            assertEquals(View.GONE, progress.getVisibility());
            assertNull(prefs.getUserProfile().getPictureUrl());

            System.setProperty("facebook.id", "42");
            System.setProperty("facebook.name", "Face");
            pickPicture(R.id.fb_button);
            phone.step();
            UserProfile stored = prefs.getUserProfile();
            assertEquals("Face", stored.getUsername());
            // Both URLs are built from the account id 42, one with type normal and one with type
            // large.
            assertEquals("https://graph.facebook.com/42/picture?type=normal", stored.getPictureUrl());
            assertEquals("https://graph.facebook.com/42/picture?type=large", stored.getLargePictureUrl());
            assertTrue(phone.texts().contains("Face"));
            assertTrue(phone.waitUntil(() -> progress.getVisibility() == View.GONE, 5000));

            System.setProperty("facebook.id", "7");
            System.setProperty("facebook.name", "Other");
            pickPicture(R.id.fb_button);
            phone.step();
            stored = prefs.getUserProfile();
            // A name is already set, so the second account does not replace it. Only the picture
            // changes, to id 7.
            assertEquals("Face", stored.getUsername());
            assertEquals("https://graph.facebook.com/7/picture?type=normal", stored.getPictureUrl());
        } finally {
            System.clearProperty("facebook.id");
            System.clearProperty("facebook.name");
            // Logs out so that no Facebook session reaches later tests; the empty callback ignores
            // the result.
            SimpleFacebook.getInstance(profile).logout(() -> { });
            phone.step();
        }
    }
}
