/*
 * Hosts the settings screen, reacts to the "pin_code_setup" switch and offers a manual update
 * check. onCreate brings the switch in line with the stored PIN, publishes itself through the
 * static activity and appContext fields, and mounts SettingsFragment. The fragment's click
 * listeners and the static checkForUpdate rely on those two fields. Between onResume and onStop,
 * onSharedPreferenceChanged turns the switch being turned on into a jump to PinSetupActivity, and
 * the switch being turned off into clearing the stored PIN. PinSetupActivity reports back through
 * the "PIN_ENABLED" extra, which onCreate shows as a snackbar.
 */
package com.android.beemtube;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;
import com.google.android.material.snackbar.Snackbar;

public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    FrameLayout settingsFrame;
    private String pinCode;

    /**
     * Set to the latest SettingsActivity in onCreate. The static fragment and checkForUpdate use
     * it to finish the screen and to host dialogs.
     */
    static Activity activity;
    /**
     * Holds the same activity as activity; used as the context for intents, toasts and the
     * updater.
     */
    static private Context appContext;
    /**
     * The elapsedRealtime milliseconds of the last update click or check result. It starts at 0,
     * so a first click passes once the device has been up for more than 2000 ms.
     */
    private static long lastUpdateCheck;

    @Override
    public void onBackPressed() {

        // Back always leads to MainActivity rather than to the previous screen.
        Intent startIntent = new Intent(SettingsActivity.this, MainActivity.class);
        startActivity(startIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        settingsFrame = findViewById(R.id.settings);

        pinCode = android.preference.PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).getString("pin_code", "");

        // With no stored PIN the switch is forced off. This write comes before onResume registers
        // the listener, so it does not reach onSharedPreferenceChanged.
        if (pinCode.length() < 1) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putBoolean("pin_code_setup", false);
            editor.apply();
        }

        appContext = SettingsActivity.this;
        activity = SettingsActivity.this;

        getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(true); }

        // Only PinSetupActivity sets this to true, after saving a PIN; back and up from that
        // screen pass false.
        if (getIntent().getBooleanExtra("PIN_ENABLED", false)) {

            Snackbar snackbar = Snackbar.make(settingsFrame, "", Snackbar.LENGTH_SHORT);
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

            View layout_pin_ok = getLayoutInflater().inflate(R.layout.snackbar_pin_ok, null);

            layout.setPadding(0, 0, 0, 0);
            layout.addView(layout_pin_ok, 0);

            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the up arrow, leads to MainActivity.
        Intent startIntent = new Intent(getBaseContext(), MainActivity.class);
        startActivity(startIntent);
        finish();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onStop, so switch changes are acted on only while the
        // screen is visible.
        PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Writing pin_code below fires this callback again with key "pin_code", which this check
        // ignores.
        if (key.equals("pin_code_setup")) {

            boolean pinCodeSetup = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).getBoolean("pin_code_setup", false);
            pinCode = sharedPreferences.getString("pin_code", "");

            // Switch on opens setup. Switch off with a stored PIN such as "1234" clears it to "",
            // so the splash then goes straight to MainActivity. Switch off with no stored PIN does
            // nothing.
            if (pinCodeSetup) {

                new PinSetupOpenTask().execute();

            } else if (pinCode.length() > 0) {

                sharedPreferences.edit().putString("pin_code", "").apply();

                Snackbar snackbar = Snackbar.make(settingsFrame, "", Snackbar.LENGTH_SHORT);
                Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

                View layout_pin_removed = getLayoutInflater().inflate(R.layout.snackbar_pin_removed, null);

                layout.setPadding(0, 0, 0, 0);
                layout.addView(layout_pin_removed, 0);
                snackbar.show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Does no background work; onPostExecute opens PinSetupActivity on the main thread and
     * finishes this screen, which PinSetupActivity starts again when done.
     */
    public class PinSetupOpenTask extends AsyncTask<String, String, String> {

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

            Intent startIntent = new Intent(SettingsActivity.this, PinSetupActivity.class);
            startActivity(startIntent);
            finish();
        }
    }

    public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // The listeners below are set without null checks, so root_preferences must define all
            // four keys.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            Preference checkForUpdatePref = findPreference("check_for_update");
            Preference contactPref = findPreference("contact");
            Preference faqPref = findPreference("faq");
            Preference termsPref = findPreference("terms");

            checkForUpdatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // A click runs a check only if more than 2000 ms have passed since the stamp.
                    // Every click resets the stamp, so with a stamp of 10000, clicks at 11500 and
                    // 13000 are both skipped (each gap is 1500 ms).
                    if (SystemClock.elapsedRealtime() - lastUpdateCheck > 2000) {
                        checkForUpdate();
                    }

                    // Stamped even when the check was skipped, so steady clicking keeps pushing
                    // the next allowed check back.
                    lastUpdateCheck = SystemClock.elapsedRealtime();

                    return true;
                }
            });

            contactPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent startIntent = new Intent(appContext, MainActivity.class);
                    // MainActivity receives the page to open through the same "iData" extra that
                    // PinActivity uses for intent links.
                    startIntent.putExtra("iData", "https://videoportal.example/contact?subject=android-app");
                    startActivity(startIntent);
                    activity.finish();

                    return true;
                }
            });

            faqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent startIntent = new Intent(appContext, MainActivity.class);
                    startIntent.putExtra("iData", "https://videoportal.example/static/faq");
                    startActivity(startIntent);
                    activity.finish();

                    return true;
                }
            });

            termsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent startIntent = new Intent(appContext, MainActivity.class);
                    startIntent.putExtra("iData", "https://videoportal.example/static/terms");
                    startActivity(startIntent);
                    activity.finish();

                    return true;
                }
            });
        }
    }

    /**
     * Shows a progress dialog, waits 3000 ms, then asks AppUpdaterUtils to read the update JSON.
     * On failure it shows a toast; if an update is available it hands off to a non-cancelable
     * AppUpdater dialog; otherwise it shows an up-to-date alert. Every outcome dismisses the
     * progress dialog and restamps lastUpdateCheck. Requires activity and appContext to have been
     * set by onCreate.
     */
    public static void checkForUpdate() {

        final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.ProgressDialog);
        progressDialog.setMessage("Checking for update...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Holds only the delayed check, so the back key can cancel it before the request starts.
        final Handler handler = new Handler();

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();
                    handler.removeCallbacksAndMessages(null);
                }
                // Returning false leaves the key event to the dialog's own handling.
                return false;
            }
        });

        Runnable showMessageLoading = new Runnable() {
            @Override
            public void run() {

                new AppUpdaterUtils(appContext)
                        .setUpdateFrom(UpdateFrom.JSON)
                        .setUpdateJSON("https://videoapp.example/api/app/android/update")
                        .withListener(new AppUpdaterUtils.UpdateListener() {

                            @Override
                            public void onFailed(AppUpdaterError error) {

                                progressDialog.hide();
                                progressDialog.dismiss();
                                Toast.makeText(appContext, "Something went wrong", Toast.LENGTH_LONG).show();
                                lastUpdateCheck = SystemClock.elapsedRealtime();
                            }

                            @Override
                            public void onSuccess(Update updateAvailable, final Boolean isUpdateAvailable) {

                                if (isUpdateAvailable) {
                                    // A second updater object reads the same JSON to build and
                                    // show its own update dialog.
                                    new AppUpdater(appContext)
                                            .setUpdateFrom(UpdateFrom.JSON)
                                            .setDisplay(Display.DIALOG)
                                            .setCancelable(false)
                                            .setButtonDoNotShowAgain(null)
                                            .setUpdateJSON("https://videoapp.example/api/app/android/update")
                                            .start();

                                    lastUpdateCheck = SystemClock.elapsedRealtime();
                                    progressDialog.hide();
                                    progressDialog.dismiss();

                                } else {

                                    progressDialog.hide();
                                    progressDialog.dismiss();

                                    // Show alert message if app is up to date
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MessageDialog);
                                    builder.setTitle("Update not available");
                                    builder.setMessage("Your app is up to date. To enable App to automatically check for updates, enable the Check for Updates Automatically above.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();

                                    // The message view and the button exist only after show(), so
                                    // this styling must come after it.
                                    TextView textView = alert.findViewById(android.R.id.message);
                                    alert.setCanceledOnTouchOutside(false);
                                    Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                    okButton.setTextColor(Color.rgb(17, 172, 255));
                                    textView.setTextSize(14);

                                    lastUpdateCheck = SystemClock.elapsedRealtime();
                                }
                            }
                        })
                        .start();
            }
        };
        // Wait 3 seconds then check for update
        handler.postDelayed(showMessageLoading, 3000);
    }
}
