package com.android.beemtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenPortalScreenAfterThreeSeconds() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.android.beemtube");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();

        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " Video Portal",
                ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        TestSupport.after(3000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
