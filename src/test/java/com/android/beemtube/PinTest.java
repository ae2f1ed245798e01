/*
 * Checks PinActivity: unlocking with the stored PIN, rejecting a wrong one, and forwarding portal
 * links that other apps open. openLink() builds the VIEW intent a browser would send and first
 * asserts that the manifest resolves it to PinActivity, so the later asserts cover the real link
 * path. storePin commits to the pin_code preference before the activity is built, because the
 * activity reads it when it starts. Forwarded links reach MainActivity in the iData extra, and the
 * delays are read from the waits passed to TestSupport.after.
 */
package com.android.beemtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private static final String LINK = "https://videoportal.example/watch/abc";

    private static void storePin(String pin) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pin_code", pin).commit();
    }

    /** A portal link opened from another app, resolved as Android resolves it from the manifest. */
    private static ActivityController<PinActivity> openLink() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity with flags 0 returns the manifest's match, so this fails as soon as the
        // intent filter stops catching portal links.
        assertEquals(PinActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(PinActivity.class, view).setup();
    }

    @Test
    public void rightPinOpensPortalWrongPinShowsErrorAndClearsPad() throws Exception {
        storePin("1234");
        // Built without a link, so the right PIN leads to the plain portal screen.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();

        TestSupport.type(pin, "1235");
        // A wrong PIN starts nothing; the later four fresh digits only unlock because the pad was
        // cleared after the error.
        TestSupport.after(1000);
        assertTrue(TestSupport.shows(pin, "Wrong PIN, try again"));
        assertNull(shadowOf(pin).getNextStartedActivity());

        TestSupport.type(pin, "1234");
        // The right PIN hides the pad within 400, and MainActivity starts only within 800 in all.
        TestSupport.after(400);
        assertEquals(View.GONE, pin.findViewById(R.id.pin_lock_view).getVisibility());
        TestSupport.after(400);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(pin).getComponent().getClassName());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void portalLinkWithoutPinOpensInPortalScreenAfterOneAndAHalfSeconds() throws Exception {
        PinActivity pin = openLink().get();
        // With no PIN stored the pad stays hidden and the link is forwarded once 1500 has passed.
        assertEquals(View.GONE, pin.findViewById(R.id.pin_lock_view).getVisibility());

        TestSupport.after(1500);
        Intent next = TestSupport.nextStarted(pin);
        assertEquals(LINK, next.getStringExtra("iData"));
        // Building MainActivity from the forwarded intent checks the receiving side: it loads the
        // link handed over in iData.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(LINK, shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void portalLinkWithPinOpensAfterUnlock() throws Exception {
        storePin("4321");
        PinActivity pin = openLink().get();
        assertEquals(View.VISIBLE, pin.findViewById(R.id.pin_lock_view).getVisibility());
        // While the pad is locked, the 1500 forward must not run.
        TestSupport.after(1500);
        assertNull(shadowOf(pin).getNextStartedActivity());

        TestSupport.type(pin, "4321");
        TestSupport.after(800);
        assertEquals(LINK, TestSupport.nextStarted(pin).getStringExtra("iData"));
    }

    @Test
    public void linkForwardLeftAndResumedStillMovesOn() throws Exception {
        ActivityController<PinActivity> controller = openLink();
        // Stopping before 1500 holds the forward back even across 3000; after resuming, a new wait
        // of 1500 sends it.
        controller.pause().stop();
        TestSupport.after(3000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.restart().start().resume();
        TestSupport.after(1500);
        assertEquals(LINK, TestSupport.nextStarted(controller.get()).getStringExtra("iData"));
    }
}
