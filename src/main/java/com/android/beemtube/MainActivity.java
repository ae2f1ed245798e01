/*
 * Wraps one video site in a WebView and adds native controls around it. Every top-level load goes
 * through loadUrl with four device headers. The bottom navigation's checked item follows the URL
 * being opened. Error panels and a sliding notification bar react to page errors, to a 15-second
 * load timeout and to connectivity callbacks, which keep isOnline current. Each page load reads
 * the APPSESS cookie, and a background request then decides whether the subscriptions and upload
 * tabs open the real pages or the login page, and whether a count badge is shown. Page scripts
 * reach the activity through the "android" bridge for sounds, sharing, pull-to-refresh locking and
 * a quality-choice download dialog.
 */
package com.android.beemtube;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidstudy.networkmanager.Monitor;
import com.androidstudy.networkmanager.Tovuti;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own SwipeRefreshLayout listener, so a pull gesture ends up in onRefresh; the
 * spinner is only stopped again in onPageFinished or by the error panels.
 */
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    WebView webView;
    LinearLayout networkErrorLayout, serverErrorLayout;
    ProgressBar pageProgress,networkProgress, serverProgress;
    Button retryNetworkButton, retryServerButton;
    ImageView statusImage;
    /**
     * retryEnabled holds the text "true" or "false": onCreate sets "true", collapseNotification
     * sets "false", and only "false" lets a reconnect schedule the automatic retry. sessionUser
     * holds the raw APPSESS cookie value read by checkLogin and sent by SubscriptionTask.
     */
    String retryEnabled, sessionUser;
    /**
     * Only the connectivity listener changes this flag. It starts as true so that pages can load
     * before the first callback arrives, and the page client and both retry buttons read it to
     * choose between the network and server error panels.
     */
    private boolean isOnline = true;
    BottomNavigationView bottomNavigation;
    TextView notificationText;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the delayed automatic retry. Going offline clears every message on this handler, so a
     * retry queued by the last reconnect cannot fire while the device is offline.
     */
    Handler retryHandler = new Handler();
    /**
     * The chooser callback WebView is waiting on. At most one is pending, and onActivityResult
     * completes it under request code 100.
     */
    public ValueCallback<Uri[]> fileUploadCallback;
    /**
     * Subscriptions tab target: it starts at the login page and is switched to the feed only when
     * SubscriptionTask gets a usable answer; checkLogin and SubscriptionTask switch it back on
     * logout or failure.
     */
    String subscriptionsUrl ="https://videoportal.example/login";
    /**
     * Upload tab target, always changed together with subscriptionsUrl.
     */
    String uploadUrl ="https://videoportal.example/login";
    /**
     * True for 2 seconds after a back press that had no page history, so a second press in that
     * window exits.
     */
    boolean exitPending = false;
    // Download that waits for the storage permission
    String pendingDownloadUrl;
    static {
        // Runs once when the class loads, before any activity is created, and forces the dark
        // theme for the whole process.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }
    /**
     * Every branch returns false, so the view never applies its own selection. The tapped item is
     * checked by hand above, and shouldOverrideUrlLoading later checks the item again from the URL
     * that is actually opened.
     */
    BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Update bottom navigation menu setting
            item.setCheckable(true);
            item.setChecked(true);
            // Show progress bar and hide web view
            pageProgress.setVisibility(View.VISIBLE);
            // The page stays hidden behind the progress bar until onPageFinished shows it again.
            webView.setVisibility(View.INVISIBLE);
            // This clears only the server error panel; the network panel keeps whatever state it
            // has.
            hideErrorPanels();
            // The same four headers are built in loadHome and in shouldOverrideUrlLoading. They
            // travel only with loads made through these loadUrl calls, not with the page's own
            // subresource requests.
            Map<String, String> headers = new HashMap<>();
            headers.put("app-version", "1.9");
            headers.put("android-version", Build.VERSION.RELEASE);
            headers.put("device-manufacturer", Build.MANUFACTURER);
            headers.put("device-model", Build.MODEL);
            // Load correct URL based on selected menu item
            switch (item.getItemId()) {
                // Home goes through loadHome, so an "iData" link handed over in the launch intent
                // is used at most once.
                case R.id.navigation_home:
                    loadHome();
                    return false;
                case R.id.navigation_trending:
                    webView.loadUrl("https://videoportal.example/trending/", headers);
                    return false;
                case R.id.navigation_subscriptions:
                    // Opening the subscriptions tab clears the count badge whether the target is
                    // the feed or the login page.
                    NavBadgeHelper.removeBadge(bottomNavigation, R.id.navigation_subscriptions);
                    webView.loadUrl(subscriptionsUrl, headers);
                    return false;
                case R.id.navigation_upload:
                    webView.loadUrl(uploadUrl, headers);
                    return false;
                // The activity finishes itself, so returning from settings builds a fresh
                // MainActivity, which loads home again.
                case R.id.navigation_settings:
                    startActivity(new Intent(getBaseContext(), SettingsActivity.class));
                    finish();
                    return false;
            }
            return false;
        }
    };
    //####### WEBVIEW CLIENT CLASS START ########
    class PageWebViewClient extends WebViewClient {
        //定义计时器
        Handler timeoutHandler = new Handler(Looper.myLooper());
        //#######################################
        boolean pageTimedOut;
        /**
         * Timeout scheme: onPageStarted posts a 15-second runnable, and onPageFinished removes it.
         * If it fired first, pageTimedOut is true and the finished page slides the timeout bar
         * back to zero height.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Login is checked here only on API 26 and below; newer releases check it in
            // onPageStarted, so each load runs checkLogin once either way.
            super.onPageFinished(view, url);
            if(pageTimedOut)
                showNotificationBar(0);
            pageTimedOut = false;
            // Passing null removes every pending message, including timeout runnables from earlier
            // onPageStarted calls. A redirect chain that starts several pages therefore leaves no
            // stray timer behind.
            timeoutHandler.removeCallbacksAndMessages(null);
            // Check logged in or not
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
            checkLogin();
            // Check logout link clicked
            if (url.equals("https://videoportal.example/action.php?action=logout")) {
                // The logout action page stays hidden with the progress bar showing; every other
                // finished page reveals the web view.
                webView.setVisibility(View.INVISIBLE);
                pageProgress.setVisibility(View.VISIBLE);
            }
            else {
                pageProgress.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            // Turn off swipe refresh
            swipeRefresh.setRefreshing(false);
            // Pull-to-refresh is re-enabled on every finished page, undoing showNetworkError,
            // showServerError or protectReload, unless the check below turns it off again.
            swipeRefresh.setEnabled(true);
            // Disable pull to refresh on messages pages and anchor links
            if(url.contains("/messages") || url.contains("#")) {
                // For example ".../messages/12" or ".../watch#top" finishes with pull-to-refresh
                // disabled.
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(false);
            }
            //直接搜索
            if(url.contains("https://videoportal.example/search?type=")){
                // Search result pages stay hidden behind the progress bar, matching the handling
                // in shouldOverrideUrlLoading.
                webView.setVisibility(View.INVISIBLE);
                pageProgress.setVisibility(View.VISIBLE);
            }
            // Hide bottom navigation on comment section
            if(url.contains("https://videoportal.example/community/")) {
                // The bar is hidden only on community URLs containing "#comment". URLs outside the
                // community section leave the bar's visibility as it already was.
                if(url.contains("#comment"))
                    bottomNavigation.setVisibility(View.GONE);
                else bottomNavigation.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            // Fires only if no onPageFinished cleared it first. It raises the timeout bar and
            // marks the flag so the next finished page lowers the bar.
            Runnable pageLoadTask = new Runnable() {
                public void run() {
                    showPageTimeout();
                    pageTimedOut = true;
                }
            };
            // 15 * 1000 = 15000 ms. Each page start posts its own runnable, and the next finish
            // clears them all.
            timeoutHandler.postDelayed(pageLoadTask, 15 * 1000);

            //Check network before loading any page
            if(!isOnline)
                showNetworkError();
            else {
                // Show progress bar and hide web view while loading page
                webView.setVisibility(View.INVISIBLE);
                // When online, the view is hidden until the page finishes, and newer releases
                // check the login state here.
                pageProgress.setVisibility(View.VISIBLE);
                // Check logged in or not
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
                    checkLogin();
            }
        }

        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            // Legacy error callback: unsupported-scheme and host-lookup errors are ignored; any
            // other error shows the server panel when online and the network panel when offline.
            if (errorCode != ERROR_UNSUPPORTED_SCHEME && errorCode != ERROR_HOST_LOOKUP) {
                if (isOnline) {
                    showServerError();
                } else {
                    showNetworkError();
                }
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
            // The newer callback reacts only to main-frame failures, so a broken image or script
            // leaves the page visible; the error type is not inspected.
            if (request.isForMainFrame() && error != null)
            {
                if (isOnline) {
                    showServerError();
                } else {
                    showNetworkError();
                }
            }
        }
        @Override
        @SuppressWarnings({"deprecated", "deprecation"})
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The result of super is ignored; the return value is decided below. A click sound
            // plays for every link except the logout and search URLs.
            super.shouldOverrideUrlLoading(view, url);
            // Play sound on each link click
            if(!url.equals("https://videoportal.example/action.php?action=logout") && !url.contains("https://videoportal.example/search?type="))
            playSound();

            if(url.contains("https://videoportal.example/search?type=")){
                webView.setVisibility(View.INVISIBLE);
                pageProgress.setVisibility(View.VISIBLE);
            }
            // Delete cookies on sign out
            if (url.equals("https://videoportal.example/action.php?action=logout")) {
                // Passing null means no completion callback is awaited; flush then writes the
                // cookie store. With APPSESS gone, the next checkLogin sees no session and points
                // both tabs at the login page.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            }
            // Check url is App's URL or not
            Uri uri = Uri.parse(url);
            if ("videoportal.example".equals(uri.getHost())) {
                // Returning true after loading the URL ourselves replaces WebView's default
                // navigation, so in-app link clicks carry the same headers as tab taps.
                Map<String, String> headers = new HashMap<>();
                headers.put("app-version", "1.9");// Version of App
                headers.put("android-version", Build.VERSION.RELEASE);
                headers.put("device-manufacturer", Build.MANUFACTURER);
                headers.put("device-model", Build.MODEL);
                webView.setVisibility(View.INVISIBLE);
                pageProgress.setVisibility(View.VISIBLE);
                // Select correct menu item from bottom navigation
                if(url.equals("https://videoportal.example/")) {
                    MenuItem item = bottomNavigation.getMenu().getItem(0);
                    item.setCheckable(true).setChecked(true);
                }
                else if(url.equals("https://videoportal.example/trending/")) {
                    MenuItem item = bottomNavigation.getMenu().getItem(1);
                    item.setCheckable(true).setChecked(true);
                }
                else if(url.equals("https://videoportal.example/subscription/")) {
                    MenuItem item = bottomNavigation.getMenu().getItem(2);
                    item.setCheckable(true).setChecked(true);
                    // Remove subscription count badge when visiting Subscriptions Feed
                    NavBadgeHelper.removeBadge(bottomNavigation, R.id.navigation_subscriptions);
                }
                else if(url.contains("https://videoportal.example/upload"))
                {
                    MenuItem item = bottomNavigation.getMenu().getItem(3);
                    item.setCheckable(true).setChecked(true);
                }
                else  {
                    // Any other page on the site unchecks every item; making them not checkable
                    // stops the view from highlighting one.
                    for (int i = 0; i < bottomNavigation.getMenu().size();i++){
                        MenuItem menuItem = bottomNavigation.getMenu().getItem(i);
                        menuItem.setCheckable(false).setChecked(false);
                    }
                }
                // Load URL
                webView.loadUrl(url, headers);
                // True tells WebView not to load the URL itself, because loadUrl above already
                // did.
                return true;
            }
            else {
                // Open links which are outside of App's domain in default browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link; the page stays as it is
                }
                return true;
            }
        }
    }
    //####### WEBVIEW CLIENT CLASS END ########
//####### FULL SCREEN VIDEO PLAYER CHROME CLIENT CLASS START ########
    private class FullscreenChromeClient extends WebChromeClient {
        /**
         * customView is non-null exactly while a fullscreen video is shown. The two saved
         * originals let onHideCustomView restore the window as it was.
         */
        private View customView;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;
        private int originalUiVisibility;
        FullscreenChromeClient(){}
        @Override
        public Bitmap getDefaultVideoPoster() {
            // A newly created 10 by 10 bitmap is returned as the video poster instead of WebView's
            // default.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        /**
         * Undoes onShowCustomView in reverse order: it removes the overlay, restores the saved UI
         * flags and orientation, then tells WebView the view is gone. It expects onShowCustomView
         * to have run first, because customViewCallback is used without a null check.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout)MainActivity.this.getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.originalUiVisibility);
            MainActivity.this.setRequestedOrientation(this.originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while one is active tears down the current overlay and
            // returns; the new view and callback are not kept.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            // The current state is saved before the flags change, otherwise the restore would
            // bring back the fullscreen flags.
            this.originalUiVisibility = MainActivity.this.getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = MainActivity.this.getRequestedOrientation();
            this.customViewCallback = callback;
            ((FrameLayout)MainActivity.this.getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The overlay fills the decor view's FrameLayout above all activity content. These
            // flags hide the status and navigation bars, and sticky immersive mode lets a swipe
            // reveal them only briefly.
            MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // WebView expects every chooser callback to receive a value, so a still-pending one is
            // completed with null, meaning cancelled, before the new one is stored.
            if (MainActivity.this.fileUploadCallback != null) {
                MainActivity.this.fileUploadCallback.onReceiveValue(null);
                MainActivity.this.fileUploadCallback = null;
            }
            MainActivity.this.fileUploadCallback = filePathCallback;
            // The intent is built from the page's accept settings; its result comes back in
            // onActivityResult under request code 100.
            Intent intent = fileChooserParams.createIntent();
            try
            {
                MainActivity.this.startActivityForResult(intent, 100);
            }
            catch (ActivityNotFoundException e)
            {
                // False tells WebView no chooser was shown, and the callback is dropped so
                // onActivityResult has nothing to complete.
                MainActivity.this.fileUploadCallback  = null;
                Toast.makeText(MainActivity.this.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
    }
//####### FULL SCREEN VIDEO PLAYER CHROME CLIENT CLASS END ########

//####### NAVIGATION BADGE HELPER CLASS START ########
    private static class NavBadgeHelper {
        /**
         * A badge is detected by child count alone: an item view with exactly three children is
         * taken to hold the badge at index 2, and with any other count nothing is removed.
         */
        private static void removeBadge(BottomNavigationView bottomNav, int menuItemId) {
            BottomNavigationItemView itemView = bottomNav.findViewById(menuItemId);
            if (itemView.getChildCount() == 3) {
                itemView.removeViewAt(2);
            }
        }

        private static void addBadge(Context context, BottomNavigationView bottomNav, int menuItemId, String text) {
            // Removing first means repeated calls replace the badge instead of stacking a second
            // one.
            removeBadge(bottomNav, menuItemId);
            BottomNavigationItemView itemView = bottomNav.findViewById(menuItemId);
            // Inflating with the bar as parent but not attached gives correct layout params; the
            // badge is then added by hand as the item's third child, which is what removeBadge
            // looks for.
            View badgeView = LayoutInflater.from(context).inflate(R.layout.layout_news_badge, bottomNav, false);
            TextView textView = badgeView.findViewById(R.id.badge_text_view);
            textView.setText(text);
            itemView.addView(badgeView);
        }
    }
//####### NAVIGATION BADGE HELPER CLASS END ########

    private void checkLogin() {
        // Get session id from cookies to check logged in or not
        sessionUser = getCookieValue("videoportal.example", "APPSESS");
        // If session id is null then change Subscriptions Feed and Video Upload menu link to login page
        if (sessionUser == null || sessionUser.equals("NULL")) {
            // A missing cookie (null) and the literal value "NULL" both count as logged out here,
            // so both tabs point at the login page.
            subscriptionsUrl ="https://videoportal.example/login";
            uploadUrl ="https://videoportal.example/login";
            // Remove subscription count badge
            NavBadgeHelper.removeBadge(bottomNavigation, R.id.navigation_subscriptions);
        }
        // Only null skips the server query. A "NULL" cookie still starts SubscriptionTask, whose
        // result then sets the tab targets again. The task runs on every page load that reaches
        // checkLogin.
        if (sessionUser != null) {
            // Get subscription count from server
            new SubscriptionTask().execute();
        }
        else {
            // Remove subscription count badge
            NavBadgeHelper.removeBadge(bottomNavigation, R.id.navigation_subscriptions);
        }
    }

    /**
     * The "iData" intent extra is used only if it is an http or https URL on the site's host;
     * anything else loads the site root. The extra is removed after its first use, so later home
     * taps go to the root.
     */
    private void loadHome(){
        Map<String, String> headers = new HashMap<>();
        headers.put("app-version", "1.9");
        headers.put("android-version", Build.VERSION.RELEASE);
        headers.put("device-manufacturer", Build.MANUFACTURER);
        headers.put("device-model", Build.MODEL);
        String homeURL = getIntent().getStringExtra("iData");
        if (homeURL == null) {
            webView.loadUrl("https://videoportal.example", headers);
        }
        else {
            if (isAppUrl(homeURL)) {
                webView.loadUrl(homeURL, headers);
            } else {
                webView.loadUrl("https://videoportal.example", headers);
            }
            getIntent().removeExtra("iData");
        }
    }

    private boolean isAppUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && "videoportal.example".equalsIgnoreCase(uri.getHost());
    }
    /**
     * The Referer is the current page, and the title comes from wb's page. The file goes to the
     * public Downloads folder as the title with '/' replaced by '_' plus ".mp4", so "My/Clip"
     * becomes "My_Clip.mp4". Below API 29 it needs the storage permission.
     */
    public void downloadVideo(WebView wb,String url) {

        String refer = webView.getUrl();
        String title=wb.getTitle();
        DownloadManager.Request req ;
        DownloadManager downloadManager;
        req= new DownloadManager.Request(Uri.parse(url));
        req.setDescription("Downloading " + title);
        req.setTitle(title);
        req.addRequestHeader("Referer", refer);
        req.setMimeType("video/mp4");
        req.allowScanningByMediaScanner();
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // From API 29 no permission is checked. Below that, without the grant, the URL is parked
        // and the permission requested; onRequestPermissionsResult calls this method again with
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title.replace('/', '_')+".mp4");
            Toast.makeText(getApplicationContext(), "Downloading " + title, Toast.LENGTH_LONG).show();
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue puts the download request in the queue.
            downloadManager.enqueue(req);
        }
        else {
            // Only the latest URL is kept. Request code 1 is matched in
            // onRequestPermissionsResult.
            pendingDownloadUrl = url;
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }
    public void showNotificationBar(int startDelay) {

        // Collapses the bar: its height animates from the current value to 0 over 400 ms, after
        // startDelay ms. Each frame writes the layout height and requests a new layout.
        ValueAnimator va = ValueAnimator.ofInt(notificationText.getHeight(), 0);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                notificationText.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                notificationText.requestLayout();
            }
        });
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(400);
        va.setStartDelay(startDelay);
        va.start();


    }
    public void showPageTimeout() {
        // Shows the err_9 text. Both transition colors are the same resource, so the background
        // does not visibly change; the bar then grows from its current height to the design
        // height.
        notificationText.setText(getResources().getString(R.string.err_9));
        ColorDrawable[] color = {new ColorDrawable(ContextCompat.getColor(this, R.color.notification_problem_load_page)), new ColorDrawable(ContextCompat.getColor(this, R.color.notification_problem_load_page))};
        TransitionDrawable trans = new TransitionDrawable(color);
        notificationText.setBackground(trans);
        trans.startTransition(400);
        // The dimension resource is given in pixels, so it can be used directly as the animation
        // target.
        final int mHeight = getResources().getDimensionPixelSize(R.dimen.design_bottom_notification_height);
        ValueAnimator va = ValueAnimator.ofInt(notificationText.getHeight(), mHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                notificationText.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                notificationText.requestLayout();
            }
        });
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(400);
        va.start();
    }
    /**
     * Scans a cookie header such as "a=1; APPSESS=xyz" split on ';'. A trimmed entry starting with
     * name + "=" is split at its first '=' only, so values that contain '=' stay whole. The last
     * match wins, and the method returns null when nothing matches or no cookies exist.
     */
    public String getCookieValue(String domain, String name) {
        String value = null;
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(domain);
        if (cookies != null) {
            String[] cookieList = cookies.split(";");
            for (String cookie : cookieList) {
                if (cookie.trim().startsWith(name + "=")) {
                    String[] nameAndValue = cookie.split("=", 2);
                    value = nameAndValue[1];
                }
            }
        }
        return value;
    }
    public void hideNotificationAndRetry() {
        // Collapses the bar and then runs the retry immediately, without waiting for the
        // animation. The connectivity listener calls this 2 seconds after a reconnect.
        ValueAnimator va = ValueAnimator.ofInt(notificationText.getHeight(), 0);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                notificationText.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                notificationText.requestLayout();
            }
        });
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(400);
        va.start();
        // callOnClick runs the retry listener synchronously. isOnline is already true here, so
        // that listener hides the network panel and reloads.
        retryNetworkButton.callOnClick();
    }
    public void showNetworkError() {

        //Turn off swipe refresh
        swipeRefresh.setRefreshing(false);
        // Pull-to-refresh stays disabled until the next onPageFinished or protectReloadEnd turns
        // it back on.
        swipeRefresh.setEnabled(false);
        //Hide WebView
        webView.setVisibility(View.INVISIBLE);
        //Hide Page progress bar
        pageProgress.setVisibility(View.INVISIBLE);
        //Show Network error layout
        networkErrorLayout.setVisibility(View.VISIBLE);
        // Set progress bar visibility
        networkProgress.setVisibility(View.INVISIBLE);
        // Set button visibility
        retryNetworkButton.setVisibility(View.VISIBLE);
    }
    public void showServerError() {
        //Turn off swipe refresh
        swipeRefresh.setRefreshing(false);
        // Same reset as showNetworkError, but for the server panel; its retry button starts
        // ServerCheckTask.
        swipeRefresh.setEnabled(false);
        // Hide web view
        webView.setVisibility(View.INVISIBLE);
        //Hide Page progress bar
        pageProgress.setVisibility(View.INVISIBLE);
        // Show server error layout
        serverErrorLayout.setVisibility(View.VISIBLE);
        // Set progress bar visibility
        serverProgress.setVisibility(View.INVISIBLE);
        // Set button visibility
        retryServerButton.setVisibility(View.VISIBLE);
    }
    /**
     * Only the server panel is reset here; the network panel is handled by the retry button and
     * showNetworkError.
     */
    public void hideErrorPanels() {
        //serverError background
        serverErrorLayout.setVisibility(View.INVISIBLE);
        serverProgress.setVisibility(View.INVISIBLE);
        retryServerButton.setVisibility(View.INVISIBLE);
    }
    /**
     * Sets the text flag to "false", which arms the automatic retry for the next reconnect, and
     * animates the bar up to its full design height.
     */
    public void collapseNotification() {
        retryEnabled = "false";
        final int mHeight = getResources().getDimensionPixelSize(R.dimen.design_bottom_notification_height);
        ValueAnimator va = ValueAnimator.ofInt(notificationText.getHeight(), mHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                notificationText.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                notificationText.requestLayout();
            }
        });
        va.setInterpolator(new DecelerateInterpolator());
        va.setDuration(400);
        va.start();
    }
    @Override
    public void onRefresh() {
        // The refresh spinner keeps turning until onPageFinished or an error panel stops it.
        webView.reload();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 100 from onShowFileChooser is handled. parseResult turns the result
        // into a Uri array, or null on cancel, and the callback is cleared so the next chooser
        // starts clean.
        if (requestCode == 100)
        {
            if (null == this.fileUploadCallback)
            {
                return;
            }

            this.fileUploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            this.fileUploadCallback = null;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permission is denied or grantResults is empty, nothing happens and
        // pendingDownloadUrl keeps its value.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadVideo(webView, pendingDownloadUrl);
        }
    }
    @Override
    public void onBackPressed() {
        // Set behaviour for back button press
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (exitPending) {
                super.onBackPressed();
                finish();
                return;
            }
            exitPending = true;
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
            // Resets the flag 2 seconds later, so a slow second press only shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration myConfig) {
        super.onConfigurationChanged(myConfig);
        // The error image height is chosen by orientation. Both dimensions are read up front, but
        // only the one for the new orientation is applied.
        final int orientPortrait = getResources().getDimensionPixelSize(R.dimen.design_error_image_height);
        final int orientLand = getResources().getDimensionPixelSize(R.dimen.design_error_image_height_land);
        // requestLayout only schedules a layout pass, so the height set right after it still takes
        // effect in that pass.
        statusImage.requestLayout();
        switch (myConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                statusImage.getLayoutParams().height = orientPortrait;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                statusImage.getLayoutParams().height = orientLand;
                break;
            // Undefined orientations leave the current height unchanged.
            default: //Nothing
        }
    }
    @SuppressWarnings( "deprecation" )
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        notificationText = findViewById(R.id.notification_text);
        // Starting at "true" means the first online callback does not schedule an automatic retry;
        // only a reconnect after collapseNotification does.
        retryEnabled = "true";
        // Allow network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.colorBackgroundSwipe);
        swipeRefresh.setColorSchemeResources(R.color.colorSwipe);
        // Pull gestures reach onRefresh, which reloads the current page.
        swipeRefresh.setOnRefreshListener(this);
        webView = findViewById(R.id.webView);
        networkErrorLayout = findViewById(R.id.NetworkConnection);
        serverErrorLayout = findViewById(R.id.ServerConnection);
        networkProgress = findViewById(R.id.progressBarNetwork);
        serverProgress = findViewById(R.id.progressBarServer);
        retryNetworkButton = findViewById(R.id.retryButtonNetwork);
        retryServerButton = findViewById(R.id.retryButtonServer);
        statusImage = findViewById(R.id.networkStatusImage);
        // Set bottom navigation menu item from layout XML
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        // Set page progress bar from layout XML
        pageProgress = findViewById(R.id.progressbar);
        // The progress bar shows until the first page finishes. Both error panels start hidden.
        pageProgress.setVisibility(View.VISIBLE);
        //Set network error layout visibility
        networkErrorLayout.setVisibility(View.INVISIBLE);
        //Set server error layout visibility
        serverErrorLayout.setVisibility(View.INVISIBLE);
        //Call WebViewClient class
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new FullscreenChromeClient());
        //Create WebInterface bridge class object
        webView.addJavascriptInterface(new  WebAppInterface(),"android");
        //Enable DOM storage and javascript
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setAllowContentAccess(true);
        // Text zoom is fixed at 100 percent, so the system font-size setting does not rescale page
        // text.
        settings.setTextZoom(100);
        final int imageHeight;
        // The same orientation rule as onConfigurationChanged, applied once when the activity is
        // created.
        if ( getResources( ).getConfiguration( ).orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT )
        {
            imageHeight = getResources().getDimensionPixelSize(R.dimen.design_error_image_height);
        }
        else
        {
            imageHeight = getResources().getDimensionPixelSize(R.dimen.design_error_image_height_land);
        }
        statusImage.requestLayout();
        statusImage.getLayoutParams().height = imageHeight;
        // Load home page URL only if app opened first time
        if (savedInstanceState == null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    loadHome();
                }
            });
        }
        // The update check runs unless the "update_allow" preference is false; it defaults to
        // true. AppUpdater reads the JSON endpoint and shows a cancelable dialog with no "do not
        // show again" button.
        if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("update_allow", true)) {
            AppUpdater update = new AppUpdater(this);
            update.setUpdateFrom(UpdateFrom.JSON)
                    .setDisplay(Display.DIALOG)
                    .setCancelable(Boolean.TRUE)
                    .setButtonDoNotShowAgain(null)
                    .setUpdateJSON("https://videoportal.example/beem-api/app/android/update")
                    .start();
        }
        // Listen for network status changes
        Tovuti.from(this).monitor(new Monitor.ConnectivityListener() {
            @Override
            public void onConnectivityChanged(int networkType, boolean isConnected, boolean canReachInternet) {
                // Scheduled below only when the offline bar had been raised. It lowers the bar and
                // retries the page.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        hideNotificationAndRetry();
                    }
                };
                // Online: the bar fades from the offline to the online color and shows err_7, and
                // the network panel shows its progress instead of the retry button. If the offline
                // bar was raised, the retry runs 2 seconds later.
                if (isConnected) {
                    isOnline = true;
                    statusImage.setImageResource(R.drawable.ic_teenager_boy_happy);
                    // Change color of notification for animation
                    ColorDrawable[] color = {new ColorDrawable(ContextCompat.getColor(MainActivity.this, R.color.notification_offline)), new ColorDrawable(ContextCompat.getColor(MainActivity.this, R.color.notification_online))};
                    TransitionDrawable trans = new TransitionDrawable(color);
                    notificationText.setBackground(trans);
                    trans.startTransition(400);
                    notificationText.setText(getResources().getString(R.string.err_7));
                    // retryEnabled is never set back to "true", so after the first offline period
                    // every reconnect schedules the retry.
                    if (retryEnabled.equals("false")) {
                        retryHandler.postDelayed(runnable, 2000);
                    }
                    retryNetworkButton.setVisibility(View.INVISIBLE);
                    networkProgress.setVisibility(View.VISIBLE);
                } else {
                    // Offline: pending retries are dropped, the network panel replaces the page,
                    // and the bar expands with err_6 over a transparent-to-offline color fade.
                    isOnline = false;
                    statusImage.setImageResource(R.drawable.ic_teenager_boy);
                    showNetworkError();
                    retryHandler.removeCallbacksAndMessages(null);
                    // Change color of notification for animation
                    ColorDrawable[] color = {new ColorDrawable(ContextCompat.getColor(MainActivity.this, R.color.notification_transparent)), new ColorDrawable(ContextCompat.getColor(MainActivity.this, R.color.notification_offline))};
                    TransitionDrawable trans = new TransitionDrawable(color);
                    notificationText.setBackground(trans);
                    trans.startTransition(400);
                    notificationText.setText(getResources().getString(R.string.err_6));
                    collapseNotification();
                }
            }
        });
        // Retry button onclick action
        retryNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online: the panel hides and the page reloads. Offline: after 1 second the button
                // and the err_6 text come back, so each tap shows a short attempt.
                retryNetworkButton.setVisibility(View.INVISIBLE);
                networkProgress.setVisibility(View.VISIBLE);
                if (isOnline) {
                    // Hide Network error dialog and retry loading Page
                    networkErrorLayout.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    pageProgress.setVisibility(View.VISIBLE);
                    webView.reload();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            networkProgress.setVisibility(View.INVISIBLE);
                            retryNetworkButton.setVisibility(View.VISIBLE);
                            notificationText.setText(getResources().getString(R.string.err_6));
                        }
                    }, 1000);
                }

            }
        });
        // Retry button for server error
        retryServerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            // The server check starts on every tap, even offline; its result then either clears
            // the server panel and reloads, or brings the button back.
            new ServerCheckTask().execute();
                retryServerButton.setVisibility(View.INVISIBLE);
                serverProgress.setVisibility(View.VISIBLE);
                // Offline: the server panel is swapped for the network panel, and the bar takes
                // the offline color at once, without the fade.
                if (!isOnline) {
                    // Hide server error dialog if no network
                    serverErrorLayout.setVisibility(View.INVISIBLE);
                    // Show network error dialog
                    notificationText.setText(getResources().getString(R.string.err_6));
                    notificationText.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.notification_offline));
                    showNetworkError();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Stop listening for network status changes
        Tovuti.from(this).stop();
        // The connectivity monitor stops before super. The WebView is destroyed after super, and
        // clearCache is called after destroy.
        super.onDestroy();
        webView.destroy();
        webView.clearCache(true);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the history written by onSaveInstanceState; together with the null check in
        // onCreate, this keeps a recreated activity from reloading home.
        webView.restoreState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Any load still running is stopped when the activity is no longer visible.
        webView.stopLoading();
    }
    @JavascriptInterface
    public void playSound() {
        // Plays the standard click sound through the WebView; shouldOverrideUrlLoading and the
        // bridge call this.
        webView.playSoundEffect(SoundEffectConstants.CLICK);
    }
    @JavascriptInterface
    public void protectReload() {
        // Called through the bridge while a page wants pull-to-refresh off; protectReloadEnd turns
        // it back on. A finished page also re-enables it.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
    }
    @JavascriptInterface
    public void protectReloadEnd() {
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
    }

    /**
     * JavaScript calls arrive on WebView's bridge thread, not the UI thread, so every view action
     * here is posted with runOnUiThread.
     */
    class WebAppInterface {

        /**
         * Index of the chosen quality. It is reset to 0 on each downloadMenu call, matching the
         * item the dialog preselects.
         */
        int select;

        private WebAppInterface() {}

        @JavascriptInterface
        public void playsound() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSound();
                }
            });
        }
        @JavascriptInterface
        public void protectReloadApp() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    protectReload();
                }
            });
        }
        @JavascriptInterface
        public void protectReloadAppEnd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    protectReloadEnd();
                }
            });
        }
        @JavascriptInterface
        public void shareMenu(String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSound();
                }
            });
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.setType("text/plain");
            startActivity(intent);
        }
        @JavascriptInterface
        public void downloadMenu(String download) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSound();
                }
            });
            this.select = 0;
            final String title = download.substring(download.indexOf("{") + 1, download.indexOf("}")).replace("'", "");
            // The second group is found by searching for '{' and '}' only after the first '}'.
            final String url = download.substring(download.indexOf("{", download.indexOf("}") + 1) + 1, download.indexOf("}", download.indexOf("}") + 1)).replace("'", "");
            final String resolution[] = title.split(",");
            final String linkList[] = url.split(",");
            // Converts 14 dp to pixels with rounding; at density 2.0 it gives 28.5, which becomes
            // 28.
            int dpAsPixels = (int) (14 * getResources().getDisplayMetrics().density + 0.5f);
            final TextView myMsg = new TextView(MainActivity.this);
            myMsg.setText(R.string.download_file);
            myMsg.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
            myMsg.setTextSize(18);
            myMsg.setBackgroundColor(Color.rgb(34,34,34));
            myMsg.setTextColor(Color.WHITE);
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.DownloadDialog)
                    .setCustomTitle(myMsg)
                    .setSingleChoiceItems(resolution, 0, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            select = which;
                        }
                    })
                    .setPositiveButton("Confirm", new  DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // A link of "false" marks a quality that needs login: a dialog offers
                            // the login page instead of downloading.
                            final String finalUrl = linkList[select];
                            // If Video Quality requires login
                            if(finalUrl.equals("false")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MessageDialog);
                                builder.setTitle("Login to continue...");
                                builder.setMessage("To be able to download HD videos you must be logged in. Please click Login button to continue.");
                                builder.setNegativeButton("Cancel", null);
                                builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                webView.loadUrl("https://videoportal.example/login");
                                            }
                                        });

                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                                // The message view exists only after show() has built the dialog,
                                // so it is looked up after show().
                                TextView msgTxt=alertDialog.findViewById(android.R.id.message);
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.rgb(17,172,255));
                                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.rgb(17,172,255));
                                msgTxt.setTextSize(14);
                            }
                            else {
                                // Show progress bar while download start
                                final ProgressDialog progress = new ProgressDialog(MainActivity.this, R.style.ProgressDialog);
                                progress.setMessage("Loading...");
                                progress.setCanceledOnTouchOutside(false);
                                progress.show();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Start download
                                                downloadVideo(webView,finalUrl);
                                            }
                                        });
                                        progress.cancel();
                                    }
                                }, 3000);
                            }
                        }
                    }).setNegativeButton("Cancel", null);
            // The dialog is built on the bridge thread but shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        }
    }
    /**
     * GETs the site root with 5-second connect and read timeouts. It returns "200" on HTTP OK, "0"
     * for any other status, or the exception text on failure; only "200" clears the server panel.
     */
    private class ServerCheckTask extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;
        URL url = null;

        @Override
        protected String doInBackground(String... param) {

            try {

                url = new URL("https://videoportal.example/");

            } catch (MalformedURLException e) {
                return e.toString();
            }
            try {

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
            } catch (IOException e1) {
                return e1.toString();
            }
            try {
                int HttpResult = urlConnection.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    return "" + HttpResult;
                } else {
                    return "0";
                }
            } catch (IOException e) {
                return e.toString();
            } finally {
                // The connection is closed on every path that reached the response code.
                urlConnection.disconnect();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            // All three checks together mean result equals "200". Any other result re-shows the
            // retry button and leaves the server panel up.
            if (result !=null && !result.equals("NULL") && result.equals("200")) {
                //hide error notification
                serverErrorLayout.setVisibility(View.INVISIBLE);
                serverProgress.setVisibility(View.INVISIBLE);
                retryServerButton.setVisibility(View.INVISIBLE);
                // Show page progress bar
                webView.setVisibility(View.INVISIBLE);
                pageProgress.setVisibility(View.VISIBLE);
                // Reload current page on hide notification
                webView.reload();
            }
            else
            {
                serverProgress.setVisibility(View.INVISIBLE);
                retryServerButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * GETs the subscription service for sessionUser. It returns the body, "0" on a non-OK status,
     * or null on any failure. In onPostExecute, null or "NULL" means logged out, "0" means logged
     * in with no badge, and any other text becomes the badge.
     */
    private class SubscriptionTask extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;
        URL url = null;
        @Override
        protected String doInBackground(String... params) {
            //Connect with url
            try {
                // sessionUser is appended to the query as it is.
                url = new URL("https://videoportal.example/beem-api/app/android/service?service=subscription&uid="+sessionUser);
            } catch (MalformedURLException e) {
                return null;
            }
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                // The read timeout is 15000 ms and the connect timeout 10000 ms, longer than
                // ServerCheckTask's 5000 ms each.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
            } catch (IOException e) {
                return null;

            }
            try {
                int HttpResult = urlConnection.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader in;
                    in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line ;
                    StringBuilder builder = new StringBuilder();

                    // readLine drops line breaks, so the lines are joined without separators; a
                    // body of "3\n" becomes "3".
                    while ((line = in.readLine()) != null) {
                        // Append each new line
                        builder.append(line);
                    }
                    return builder.toString();
                } else {
                    return ("0");
                }
            } catch (IOException e) {
                return null;
            } finally {
                urlConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result !=null && !result.equals("NULL")) {
                // A non-OK status also yields "0" and so takes the logged-in branch without a
                // badge.
                if (!result.equals("0")) {
                    // Update Subscriptions Feed link and Video Upload link
                    subscriptionsUrl ="https://videoportal.example/subscription/";
                    uploadUrl ="https://videoportal.example/upload/video";
                    // Add subscription count badge
                    NavBadgeHelper.addBadge(MainActivity.this, bottomNavigation, R.id.navigation_subscriptions, result);
                }
                else
                {
                    // Update Subscriptions Feed link and Video Upload link
                    subscriptionsUrl ="https://videoportal.example/subscription/";
                    uploadUrl ="https://videoportal.example/upload/video";
                    // Remove subscription count badge
                    NavBadgeHelper.removeBadge(bottomNavigation, R.id.navigation_subscriptions);
                }
            }
            else
            {
                // Update Subscriptions Feed link and Video Upload link
                subscriptionsUrl = "https://videoportal.example/login";
                uploadUrl = "https://videoportal.example/login";
                // Remove subscription count badge
                NavBadgeHelper.removeBadge(bottomNavigation, R.id.navigation_subscriptions);
            }
        }

    }

}
