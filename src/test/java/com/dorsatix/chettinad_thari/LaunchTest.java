/*
 * Tests what the splash screen does at launch: it checks the store version on the first run, shows
 * an update dialog when a newer version is listed, and then opens login, or home once a user is
 * signed in. The firstRun flag in the app's shared preferences decides whether the version check
 * runs. It is cleared only after a check succeeds, so a failed check leaves it set for the next
 * launch.
 */
package com.dorsatix.chettinad_thari;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.dorsatix.chettinad_thari.support.Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch. */
public class LaunchTest extends ShopTest {
    @Test
    public void firstLaunchAsksTheStoreVersionThenOpensLogin() throws Exception {
        Activity splash = launch(Splash_Screen.class, new Intent(Intent.ACTION_MAIN));
        Activity next = follow(splash);
        assertEquals(Login_Page.class, next.getClass());
        // A version check that succeeds clears firstRun, so later launches skip it.
        assertEquals(false, splash.getSharedPreferences("com.dorsatix.chettinad_thari", 0).getBoolean("firstRun", true));
    }

    @Test
    public void aNewerStoreVersionShowsTheUpdateDialog() throws Exception {
        // Raising the listed version in the server's app table makes the splash screen find an
        // update.
        table("app").get(0).put("version", "4.2");
        Activity splash = launch(Splash_Screen.class, new Intent(Intent.ACTION_MAIN));
        // The "Checking Update..." ProgressDialog is an AlertDialog too: wait for the update dialog itself.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_alert_text) != null);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) update.findViewById(R.id.update_alert_text)).getText().toString();
        // The dialog text is the update string resource followed by the new version, for example "
        // 4.2 now.".
        assertEquals(splash.getString(R.string.update_content) + " 4.2 now.", text);
        update.findViewById(R.id.update_now_btn).performClick();
        Intent market = shadowOf(splash).getNextStartedActivity();
        // Update now opens the store listing for the app's own package.
        assertEquals("market://details?id=com.dorsatix.chettinad_thari", market.getDataString());
        // While the update dialog is handled, the login screen must not open.
        assertNull(nextScreen(splash, 1));
    }

    @Test
    public void aFailedVersionCheckStillOpensLogin() throws Exception {
        String check = Global.Version_Check_Url;
        // Pointing the check at a path the server does not serve makes the version request fail.
        Global.Version_Check_Url = Global.Server_Url + "down/";
        try {
            Activity splash = launch(Splash_Screen.class, new Intent(Intent.ACTION_MAIN));
            assertEquals(Login_Page.class, follow(splash).getClass());
            // The progress dialog has to be dismissed even though the check failed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // firstRun stays true, so the next launch checks the version again.
            assertTrue(splash.getSharedPreferences("com.dorsatix.chettinad_thari", 0).getBoolean("firstRun", true));
        } finally {
            // Restored in finally, because Global is static and the broken URL would otherwise
            // leak into later tests.
            Global.Version_Check_Url = check;
        }
    }

    @Test
    public void laterLaunchesOpenLoginAndASignedInUserLandsOnHome() throws Exception {
        // commit writes the flag at once, before the splash screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dorsatix.chettinad_thari", 0)
                .edit().putBoolean("firstRun", false).commit();
        Activity login = follow(launch(Splash_Screen.class, new Intent(Intent.ACTION_MAIN)));
        assertEquals(Login_Page.class, login.getClass());
        // With no signed-in user, login must not move on by itself.
        assertNull(nextScreen(login, 1));

        signIn();
        login = follow(launch(Splash_Screen.class, new Intent(Intent.ACTION_MAIN)));
        // Once signIn has run, the login screen goes straight on to home.
        assertEquals(Home_Page.class, follow(login).getClass());
    }
}
