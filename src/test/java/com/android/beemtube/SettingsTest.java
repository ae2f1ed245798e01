/*
 * Checks SettingsActivity and PinSetupActivity: the preference list, turning the PIN lock on and
 * off, the manual update check and the entries that open portal pages in MainActivity. Screens are
 * driven through TestSupport.tap and type by their visible text, and results are read from the
 * default shared preferences, started intents, and the dialog and toast shadows. The static
 * lastUpdateCheck stamp outlives activities within one run, so freshStart zeroes it before every
 * test and each test sees the app as if it had just started.
 */
package com.android.beemtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import portal.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Holds the update.json written for the up-to-date case; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Each test is a fresh start of the app, whose update-check stamp starts at 0. */
    @Before
    public void freshStart() throws ReflectiveOperationException {
        Field lastUpdateCheck = SettingsActivity.class.getDeclaredField("lastUpdateCheck");
        lastUpdateCheck.setAccessible(true);
        // The field is static, so the instance argument is null.
        lastUpdateCheck.setLong(null, 0);
    }

    private static SettingsActivity settings(Intent intent) {
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void settingsListsPreferencesAndBackAndUpReturnToPortal() {
        SettingsActivity settings = settings(null);
        // The first argument names the missing title when the assert fails.
        for (String title : new String[] {"PIN lock", "Check for Updates Automatically", "Check for update", "Contact", "FAQ", "Terms"}) {
            assertTrue(title, TestSupport.shows(settings, title));
        }

        // Both back and the up arrow return to MainActivity rather than only closing settings.
        settings.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings = settings(null);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pinSwitchOnSetsUpPinAndSwitchOffRemovesIt() throws Exception {
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Tapping the PIN switch while it is off starts PinSetupActivity instead of flipping the
        // switch at once.
        TestSupport.tap(first.get(), "PIN lock");
        Intent setup = TestSupport.nextStarted(first.get());
        assertEquals(PinSetupActivity.class.getName(), setup.getComponent().getClassName());
        first.pause().stop().destroy(); // as Android ends a finished screen


        PinSetupActivity pinSetup = Robolectric.buildActivity(PinSetupActivity.class, setup).setup().get();
        TestSupport.type(pinSetup, "2468");
        // After four digits, setup starts SettingsActivity again, and the PIN is already committed
        // under pin_code.
        SettingsActivity settings = settings(TestSupport.nextStarted(pinSetup));
        assertEquals("2468", preferences.getString("pin_code", ""));
        TestSupport.after(100);
        assertTrue(TestSupport.shows(settings, "PIN saved"));
        TestSupport.after(2000);

        // With a PIN set, tapping the switch removes it at once, leaving the empty string, and
        // shows a notice.
        TestSupport.tap(settings, "PIN lock");
        assertEquals("", preferences.getString("pin_code", ""));
        TestSupport.after(100);
        assertTrue(TestSupport.shows(settings, "PIN removed"));
    }

    @Test
    public void backOrUpFromPinSetupReturnsWithSwitchOff() {
        // Starting with pin_code_setup true shows that backing out turns it off: the intent
        // carries PIN_ENABLED false, and the settings screen built from it stores false.
        preferences.edit().putBoolean("pin_code_setup", true).commit();
        PinSetupActivity pinSetup = Robolectric.buildActivity(PinSetupActivity.class).setup().get();
        pinSetup.onBackPressed();
        Intent back = shadowOf(pinSetup).getNextStartedActivity();
        assertFalse(back.getBooleanExtra("PIN_ENABLED", true));
        settings(back);
        assertFalse(preferences.getBoolean("pin_code_setup", true));

        pinSetup = Robolectric.buildActivity(PinSetupActivity.class).setup().get();
        // The up arrow also returns to settings and leaves no PIN stored.
        shadowOf(pinSetup).clickMenuItem(android.R.id.home);
        assertEquals(SettingsActivity.class.getName(), shadowOf(pinSetup).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", preferences.getString("pin_code", ""));
    }

    @Test
    public void checkForUpdateShowsNewerVersionAndIgnoresSecondTap() throws Exception {
        HttpsServer portal = PortalStandIn.start(Paths.get("stubs/portal"));
        try {
            SettingsActivity settings = settings(null);
            // Each check is tapped only after 2500 has passed; the second, immediate tap must not
            // open another dialog, so exactly one ProgressDialog is shown.
            TestSupport.after(2500);
            TestSupport.tap(settings, "Check for update");
            TestSupport.tap(settings, "Check for update");
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

            // A newer version from the server brings up the update dialog and dismisses the
            // progress dialog.
            TestSupport.after(3000);
            TestSupport.waitFor(() -> "New update available!".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        } finally {
            portal.stop(0);
        }
    }

    @Test
    public void checkForUpdateTellsUpToDateOrFailureAndBackCancels() throws Exception {
        Path data = folder.getRoot().toPath();
        // The served version 1.9 matches the app-version header the portal screen sends, so the
        // check reports that no update is available.
        Files.write(data.resolve("update.json"), "{\"latestVersion\": \"1.9\", \"latestVersionCode\": 19, \"url\": \"https://videoportal.example/app\"}".getBytes(StandardCharsets.UTF_8));
        HttpsServer portal = PortalStandIn.start(data);
        SettingsActivity settings = settings(null);
        try {
            TestSupport.after(2500);
            TestSupport.tap(settings, "Check for update");
            TestSupport.after(3000);
            TestSupport.waitFor(() -> "Update not available".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        } finally {
            portal.stop(0);
        }

        // With the server stopped, the same tap ends in the failure toast.
        TestSupport.after(2500);
        TestSupport.tap(settings, "Check for update");
        TestSupport.after(3000);
        TestSupport.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.after(2500);
        TestSupport.tap(settings, "Check for update");
        Dialog progress = ShadowDialog.getLatestDialog();
        // Back on the progress dialog cancels the check: no toast may follow, even after 3000 plus
        // half a second for work off the main thread.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(progress.isShowing());
        int toasts = ShadowToast.shownToastCount();
        TestSupport.after(3000);
        Thread.sleep(500);
        TestSupport.after(0);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void contactFaqAndTermsOpenInPortalScreen() throws Exception {
        // Each entry's title and the portal URL that MainActivity must load once the entry is
        // tapped.
        String[][] pages = {
                {"Contact", "https://videoportal.example/contact?subject=android-app"},
                {"FAQ", "https://videoportal.example/static/faq"},
                {"Terms", "https://videoportal.example/static/terms"}};
        for (String[] page : pages) {
            SettingsActivity settings = settings(null);
            TestSupport.tap(settings, page[0]);
            Intent next = shadowOf(settings).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            assertEquals(page[1], shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
