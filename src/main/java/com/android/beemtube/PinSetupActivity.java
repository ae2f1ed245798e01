/*
 * Lets the user pick a four-digit PIN and returns to SettingsActivity with a "PIN_ENABLED" extra
 * that reports the outcome. A completed entry is written straight to the "pin_code" preference,
 * then PinSavedTask starts SettingsActivity with true. Leaving by back or by the action bar starts
 * it with false. Every route finishes this screen.
 */
package com.android.beemtube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;

public class PinSetupActivity extends AppCompatActivity {

    private PinLockView pinLockView;
    private IndicatorDots indicatorDots;

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, so the explicit SettingsActivity start below
        // takes the place of the usual return.
        super.onBackPressed();

        Intent startIntent = new Intent(PinSetupActivity.this, SettingsActivity.class);
        startIntent.putExtra("PIN_ENABLED", false);
        startActivity(startIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        setTitle("Setup Pin");
        if (actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(true); }

        setContentView(R.layout.activity_pin_setup);

        pinLockView = findViewById(R.id.pin_lock_view);
        indicatorDots = findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinListener);

        pinLockView.setPinLength(4);
        pinLockView.setTextColor(ContextCompat.getColor(this, R.color.white));

        indicatorDots.setIndicatorType(2);
    }

    /**
     * Handles every menu item the same way, including the home arrow enabled in onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent startIntent = new Intent(PinSetupActivity.this, SettingsActivity.class);
        startIntent.putExtra("PIN_ENABLED", false);
        startActivity(startIntent);
        finish();

        return true;
    }

    private PinLockListener pinListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            // Writes to the default preferences, where the splash and PIN screens read pin_code.
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(PinSetupActivity.this);
            // There is no confirmation entry: the first complete four-digit entry is saved as
            // typed.
            shared.edit().putString("pin_code", pin).apply();

            new PinSavedTask().execute();
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {}

        @Override
        public void onEmpty() {}
    };

    /**
     * Does no background work; onPostExecute runs on the main thread and opens SettingsActivity
     * with true, which makes that screen show its PIN-set snackbar.
     */
    public class PinSavedTask extends AsyncTask<String, String, String> {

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

            Intent startIntent = new Intent(PinSetupActivity.this, SettingsActivity.class);
            startIntent.putExtra("PIN_ENABLED", true);
            startActivity(startIntent);
            finish();
        }
    }
}
