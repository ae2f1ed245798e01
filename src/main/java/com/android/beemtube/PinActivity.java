/*
 * Guards entry to the main screen with the four-digit PIN stored under "pin_code". The PinLockView
 * reports each completed entry to pinListener, which compares it with pinCode. On a match it plays
 * the background transition, hides the keypad, then runs PinUnlockTask, whose onPostExecute starts
 * MainActivity and passes any data URI from the launching intent as the "iData" extra. A mismatch
 * shows an error snackbar and clears the entry. When no PIN is stored but the intent carries data,
 * onCreate skips the keypad and queues the same hand-off on handler after 1500 ms; onStop and
 * onRestart pause and re-post it through forward.
 */
package com.android.beemtube;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.google.android.material.snackbar.Snackbar;

public class PinActivity extends AppCompatActivity {

    PinLockView pinLockView;
    IndicatorDots indicatorDots;
    /**
     * Used only for the no-PIN forwarding post; the unlock path schedules on Handlers created on
     * the spot.
     */
    Handler handler = new Handler();
    String pinCode;
    /**
     * Set only in the no-PIN-with-data branch and null otherwise, which is why onRestart checks
     * it.
     */
    Runnable forward;

    TextView pinText, pinHint;
    ImageView pinImage, pinImage2;
    ProgressBar progressBar;
    RelativeLayout screenPin;

    private PinLockListener pinListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            // pinCode is read once in onCreate, so a PIN changed elsewhere after that is not seen
            // here.
            if (pin.equals(pinCode)) {

                // Requires the screen_pin background to be a TransitionDrawable; any other
                // drawable makes this cast throw.
                TransitionDrawable transition = (TransitionDrawable) screenPin.getBackground();
                transition.startTransition(700);

                // Hide PIN screen
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pinLockView.setVisibility(View.GONE);
                        indicatorDots.setVisibility(View.GONE);
                        pinText.setVisibility(View.GONE);
                        pinImage.setVisibility(View.GONE);
                    }
                }, 400);

                // Wait 0.8 seconds then start main activity
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 400 ms after the hide step, so the keypad is gone before the next
                        // screen opens.
                        new PinUnlockTask().execute();
                    }
                }, 800);

            } else {
                // Incorrect PIN

                Snackbar snackbar = Snackbar.make(pinLockView, "", Snackbar.LENGTH_SHORT);
                // The snackbar with empty text serves only as a frame: its padding is removed and
                // the inflated error layout is placed in front at index 0.
                Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

                View layout_error = getLayoutInflater().inflate(R.layout.snackbar_pin_error, null);

                layout.setPadding(0, 0, 0, 0);
                layout.addView(layout_error, 0);
                snackbar.show();

                // Clears the entered digits so the next four keys count as a fresh attempt.
                pinLockView.resetPinLockView();
            }
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {}

        @Override
        public void onEmpty() {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_pin);

        /* Layout views */
        screenPin = findViewById(R.id.screen_pin);
        pinText = findViewById(R.id.pin_text);
        pinImage = findViewById(R.id.pin_image);
        pinImage2 = findViewById(R.id.pin_image2);
        pinHint = findViewById(R.id.textView6);
        progressBar = findViewById(R.id.progressBarSplash2);

        pinLockView = findViewById(R.id.pin_lock_view);
        indicatorDots = findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinListener);

        // The forwarding views start hidden and appear only in the no-PIN branch below.
        pinImage2.setVisibility(View.INVISIBLE);
        pinHint.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        // Matches the length PinSetupActivity uses, so saved and entered PINs have the same number
        // of digits.
        pinLockView.setPinLength(4);
        pinLockView.setTextColor(ContextCompat.getColor(this, R.color.white));

        indicatorDots.setIndicatorType(2);

        // Get PIN
        pinCode = PreferenceManager.getDefaultSharedPreferences(PinActivity.this).getString("pin_code", "");

        Runnable StartMainActivity = new Runnable() {
            @Override
            public void run() {
                // Clears handler after starting the task, so nothing else queued on it runs.
                new PinUnlockTask().execute();
                handler.removeCallbacksAndMessages(null);
            }
        };

        Intent intent = getIntent();
        Uri iData = intent.getData();

        // Both conditions must hold: no stored PIN and a data URI in the intent. In that case the
        // keypad is swapped for the hint and progress views before forwarding.
        if (pinCode.length() < 1 && iData != null) {

            pinImage2.setVisibility(View.VISIBLE);
            pinHint.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            pinLockView.setVisibility(View.GONE);
            indicatorDots.setVisibility(View.GONE);
            pinText.setVisibility(View.GONE);
            pinImage.setVisibility(View.GONE);

            // Wait 1.5 seconds then start activity
            handler.postDelayed(forward = StartMainActivity, 1500);
        }
    }

    /**
     * Does no background work: doInBackground returns null at once, and onPostExecute does the
     * hand-off on the main thread.
     */
    public class PinUnlockTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Reads the intent that opened this screen, so its URI reaches MainActivity unchanged
            // as a string.
            Intent intent = getIntent();
            Uri iData = intent.getData();

            Intent startIntent = new Intent(PinActivity.this, MainActivity.class);

            if (iData != null) {
                String iDataString = String.valueOf(iData);
                startIntent.putExtra("iData", iDataString);
            }

            startActivity(startIntent);
            // Passing zero for both resources turns off the transition animation.
            overridePendingTransition(0, 0);
            finish();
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
        // Clears only `handler`, whose link forward onRestart posts again. The Handlers created in
        // the listener are separate and keep their posts.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (forward != null) {
            // Re-posts with the full 1500 ms delay.
            handler.postDelayed(forward, 1500);
        }
    }

}
