/*
 * Shows the launch screen, then after a fixed delay sends the user to the PIN screen or straight
 * to the main screen, depending on whether a PIN is stored. onCreate reads the "pin_code"
 * preference, starts the image animation and queues three delayed posts: the progress bar at 200
 * ms, the logo swap at 1000 ms and the navigation at 3000 ms. Only the navigation goes through the
 * field handler. onStop clears that handler and onRestart refills it from navigation, so leaving
 * the screen pauses the hand-off and coming back restarts it.
 */
package com.android.beemtube;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Calendar;

public class ActivitySplash extends AppCompatActivity {

    ImageView splashImage, logoText;
    ProgressBar splashProgress;
    /**
     * Holds only the pending navigation post. The 200 ms and 1000 ms steps use their own Handlers,
     * so clearing this one does not cancel them.
     */
    Handler handler = new Handler();
    String pinCode;
    /**
     * Whichever of the two navigation runnables onCreate chose; onRestart posts it again.
     */
    Runnable navigation;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // An unset key yields "", which the length check below treats as no PIN.
        pinCode = PreferenceManager.getDefaultSharedPreferences(ActivitySplash.this).getString("pin_code", "");

        splashImage = findViewById(R.id.splashImage);
        logoText = findViewById(R.id.imageViewText);
        splashProgress = findViewById(R.id.progressBarSplash);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        splashImage.startAnimation(anim);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        TextView copyright = findViewById(R.id.textView3);
        // The year is read from the device clock each time the screen is created.
        copyright.setText("© " + year + " " + getResources().getString(R.string.app_powered_by));

        new Handler().postDelayed(new Runnable() {
            public void run() {
                splashProgress.setVisibility(View.VISIBLE);
            }
        }, 200);

        new Handler().postDelayed(new Runnable() {
            public void run() {

                Animation anim = AnimationUtils.loadAnimation(ActivitySplash.this, R.anim.logo_show);

                // The check stops the logo from being animated in a second time if it is already
                // shown.
                if (logoText.getVisibility() == View.GONE) {
                    logoText.setVisibility(View.VISIBLE);
                    logoText.startAnimation(anim);
                }

                Animation anim2 = AnimationUtils.loadAnimation(ActivitySplash.this, R.anim.logo_hide);
                splashImage.startAnimation(anim2);
            }
        }, 1000);

        Runnable StartMainActivity = new Runnable() {
            @Override
            public void run() {
                Intent startIntent = new Intent(ActivitySplash.this, MainActivity.class);
                startActivity(startIntent);
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                // Clears anything else queued on handler, so the splash cannot navigate again
                // after finishing.
                handler.removeCallbacksAndMessages(null);
            }
        };

        Runnable StartPinActivity = new Runnable() {
            @Override
            public void run() {
                Intent startIntent = new Intent(ActivitySplash.this, PinActivity.class);
                startActivity(startIntent);
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                handler.removeCallbacksAndMessages(null);
            }
        };

        // A stored PIN such as "1234" has length 4 and routes to PinActivity; the default "" has
        // length 0 and routes to MainActivity.
        if (pinCode.length() < 1) {
            // Wait 3 seconds then start main activity
            handler.postDelayed(navigation = StartMainActivity, 3000);
        } else {
            // Wait 3 seconds then start pin activity
            handler.postDelayed(navigation = StartPinActivity, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The pending navigation is dropped while the splash is away; onRestart posts it again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the full 3000 ms wait, not the time that was left.
        handler.postDelayed(navigation, 3000);
    }
}
