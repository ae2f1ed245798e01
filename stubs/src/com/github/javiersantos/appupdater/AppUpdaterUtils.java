// Stand-in for the AppUpdater library's AppUpdaterUtils (no registry serves the library): fetches
// the update JSON off the main thread, compares it with the installed version and answers on the
// main thread.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdaterUtils {

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    private final Context context;
    private String updateJson;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    /**
     * The source is ignored and start always fetches JSON from the setUpdateJSON address; the
     * AppUpdater library picks its source, such as Google Play, GitHub, XML or JSON, from this
     * value.
     */
    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdaterUtils setUpdateJSON(String url) {
        updateJson = url;
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener updateListener) {
        listener = updateListener;
        return this;
    }

    public void start() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Update update;
            try {
                update = parse(fetch(updateJson));
            } catch (IOException e) {
                main.post(() -> listener.onFailed(AppUpdaterError.NETWORK_NOT_AVAILABLE));
                return;
            } catch (JSONException e) {
                main.post(() -> listener.onFailed(AppUpdaterError.JSON_ERROR));
                return;
            }
            boolean available = isNewer(update);
            main.post(() -> listener.onSuccess(update, available));
        }).start();
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static Update parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        StringBuilder notes = new StringBuilder();
        JSONArray lines = object.optJSONArray("releaseNotes");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            notes.append(i > 0 ? "\n" : "").append(lines.getString(i));
        }
        Integer code = object.has("latestVersionCode") ? object.getInt("latestVersionCode") : null;
        return new Update(object.getString("latestVersion"), code, notes.toString(), object.getString("url"));
    }

    private boolean isNewer(Update update) {
        PackageInfo installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (update.getLatestVersionCode() != null) {
            return update.getLatestVersionCode() > installed.versionCode;
        }
        String[] latest = update.getLatestVersion().split("\\.");
        String[] current = String.valueOf(installed.versionName).split("\\.");
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            int a = i < latest.length ? Integer.parseInt("0" + latest[i].replaceAll("\\D", "")) : 0;
            int b = i < current.length ? Integer.parseInt("0" + current[i].replaceAll("\\D", "")) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }
}
