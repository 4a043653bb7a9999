/*
 * Starts MainActivity against the content server and sets the server's version answer through the
 * static ContentServer.version before each start. The answer is a JSON text with the fields
 * version, forced, info and downloadurl. Dialogs are found by the text of their
 * android.R.id.message view. The rating test instead seeds Preferences with the current version
 * and an install time.
 */
package com.w.schulte.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.Preferences;
import com.w.schulte.Host;
import com.w.schulte.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ContentServer;

/**
 * The home screen against the stand-in content server: update check, rating prompt, daily picture.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void setUp() throws Exception {
        // The server must be running before any activity is built, because the home screen
        // contacts it during setup.
        Host.startServer();
    }

    @After
    public void tearDown() {
        // The static field would otherwise carry one test's answer into the next test in the same
        // JVM.
        ContentServer.version = null;
    }

    @Test
    public void newerVersionShowsItsInfoAndForcedOneCannotBeCancelled() throws Exception {
        ContentServer.version = "{\"version\":\"2.6.0\",\"forced\":\"1\",\"info\":\"forced info\",\"downloadurl\":\"https://schulte.example/download\"}";
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> updateDialog("forced info") != null);
        AlertDialog dialog = updateDialog("forced info");
        // With forced set to "1", the update dialog cannot be cancelled, and its negative button
        // is not shown.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());

        ContentServer.version = "{\"version\":\"2.6.0\",\"forced\":\"0\",\"info\":\"optional info\",\"downloadurl\":\"https://schulte.example/download\"}";
        // The first dialog stays in ShadowDialog's list, so the second one is found by its own
        // info text.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> updateDialog("optional info") != null);
        assertTrue(shadowOf(updateDialog("optional info")).isCancelable());
    }

    @Test
    public void sameVersionShowsNoUpdate() throws Exception {
        // The version equals the current_version value that the rating test stores, so no update
        // should be offered even though forced is "1".
        ContentServer.version = "{\"version\":\"2.5.0214\",\"forced\":\"1\",\"info\":\"same info\",\"downloadurl\":\"\"}";
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The daily picture comes from the same server, so its arrival shows the server answered.
        Host.await(() -> {
            ImageView image = activity.findViewById(R.id.img_bing);
            return image != null && image.getDrawable() != null;
        });
        // After the server has answered, a further second lets a late update dialog appear, so its
        // absence below means something.
        Host.idle(1000);
        assertEquals(null, updateDialog("same info"));
    }

    @Test
    public void ratingPromptShowsOnceThreeDaysAfterInstall() throws Exception {
        Preferences.getInstance().putString("current_version", "2.5.0214");
        // The install date is stored in seconds, as an int: now / 1000 - 3 * 86400, which is
        // 259200 seconds, or three days, back.
        Preferences.getInstance().putInt("current_version_install_date", (int) (System.currentTimeMillis() / 1000) - 3 * 86400);
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> dialogs(R.string.give_me_comment) == 1);
        // A second start must not add another prompt; the count stays at 1, so the prompt shows
        // only once.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(1500);
        assertEquals(1, dialogs(R.string.give_me_comment));
    }

    private static AlertDialog updateDialog(String info) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // endsWith matches the info even when the message has text in front of it.
            if (message != null && message.getText().toString().endsWith(info)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static int dialogs(int message) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // The message is compared in full with the string resource, resolved through the
            // dialog's own context.
            if (text != null && text.getText().toString().equals(dialog.getContext().getString(message))) {
                count++;
            }
        }
        return count;
    }
}
