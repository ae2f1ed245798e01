// Stand-in for the AppUpdater library's AppUpdater (no registry serves the library): runs the
// update check and, when a newer version exists, shows a dialog that names it.
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

public class AppUpdater {

    private static final String DONT_SHOW_AGAIN = "appupdater_dont_show_again";

    private final Context context;
    private final AppUpdaterUtils utils;
    private boolean cancelable = true;
    private String doNotShowAgain = "Don't show again";

    public AppUpdater(Context context) {
        this.context = context;
        this.utils = new AppUpdaterUtils(context);
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        utils.setUpdateFrom(updateFrom);
        return this;
    }

    /**
     * The display is ignored and start always shows a dialog, where the AppUpdater library can
     * show a snackbar or notification instead.
     */
    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public AppUpdater setCancelable(Boolean isCancelable) {
        cancelable = isCancelable;
        return this;
    }

    public AppUpdater setButtonDoNotShowAgain(String text) {
        doNotShowAgain = text;
        return this;
    }

    public AppUpdater setUpdateJSON(String url) {
        utils.setUpdateJSON(url);
        return this;
    }

    public void start() {
        final SharedPreferences preferences = context.getSharedPreferences("appupdater", Context.MODE_PRIVATE);
        if (preferences.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        utils.withListener(new AppUpdaterUtils.UpdateListener() {
            @Override
            public void onSuccess(final Update update, Boolean isUpdateAvailable) {
                if (!isUpdateAvailable) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle("New update available!")
                        .setMessage("Update " + update.getLatestVersion() + " is available to download.\n\n"
                                + update.getReleaseNotes())
                        .setCancelable(cancelable)
                        .setPositiveButton("Update", (dialog, which) -> context.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUrlToDownload()))))
                        .setNegativeButton("Close", null);
                if (doNotShowAgain != null) {
                    builder.setNeutralButton(doNotShowAgain,
                            (dialog, which) -> preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).apply());
                }
                builder.show();
            }

            @Override
            public void onFailed(AppUpdaterError error) {
            }
        }).start();
    }
}
