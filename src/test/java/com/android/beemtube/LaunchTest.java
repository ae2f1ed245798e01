package com.android.beemtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Builds the splash with the same intent the launcher sends and runs it through create, start
     * and resume with setup().
     */
    private static ActivityController<ActivitySplash> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.android.beemtube");
        return Robolectric.buildActivity(ActivitySplash.class, launch).setup();
    }

    @Test
    public void launcherShowsSplashThenPortalScreenAfterThreeSeconds() {
        ActivitySplash splash = launch().get();

        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " Video Portal",
                ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        // Nothing may start before the delay has run.
        assertNull(shadowOf(splash).getNextStartedActivity());

        TestSupport.after(3000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedPinLeadsToPinScreen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pin_code", "1234").commit();
        ActivitySplash splash = launch().get();

        TestSupport.after(3000);
        assertEquals(PinActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashLeftAndResumedStillMovesOn() {
        ActivityController<ActivitySplash> controller = launch();
        // Leaving the screen before the delay holds the move back: even 5000 passing while stopped
        // starts nothing.
        controller.pause().stop();
        TestSupport.after(5000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.restart().start().resume();
        // After returning, a full 3000 must pass again before MainActivity starts.
        TestSupport.after(3000);
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
