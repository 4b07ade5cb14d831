/*
 * Drives the profile editor against the server for a newly registered user: it opens the editor
 * from the profile section, checks the camera request, changes the first name and saves. The
 * result is then checked in three places, in order: the editor's result code, the user as the
 * server stores it, and the main screen's name label once the editor's result has been handed back
 * to it.
 */
package com.lanvonix.ui;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvonix.R;
import com.lanvonix.db.models.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Personal data edited from the profile reach the server, and the profile shows the new name. */
public class EditProfileTest extends ScreenTest {

    @Test
    public void editedNameReachesServerAndProfile() throws Exception {
        String email = logInNewUser().getEmail();
        MainActivity main = openMain().get();
        // Menu position 0 opens the profile section, which holds the personal-data row clicked
        // next.
        tapMenu(main, 0);
        main.findViewById(R.id.llPersonalData).performClick();
        // Waits up to 5000 ms for the editor to be started.
        final Activity edit = nextActivity(5000);
        assertEquals(EditProfileActivity.class, edit.getClass());

        // On a device the public Pictures folder lies in external storage; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The permission is granted before onTakePicture, so the camera intent read next is
        // started with it already held.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((EditProfileActivity) edit).onTakePicture();
        Uri photo = shadowOf(edit).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme()); // a file URI can't be handed to the camera

        ((EditText) edit.findViewById(R.id.etFirstName)).setText("Andrei");
        edit.findViewById(R.id.btnSave).performClick();
        until(edit::isFinishing);
        assertEquals(EditProfileActivity.RESULT_PROFILE_UPDATED, shadowOf(edit).getResultCode());

        // Logging in again with the same account returns the user as the server stores it, apart
        // from anything the app holds.
        UserModel onServer = api()
                .login(email, "parola123", null).execute().body().getObject().getData();
        assertEquals("Andrei", onServer.getFirstName());

        // Robolectric does not pass a finished screen's result to its opener by itself, so it is
        // delivered here; idle then lets the name label update.
        shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        assertEquals("Andrei Pop", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
    }
}
