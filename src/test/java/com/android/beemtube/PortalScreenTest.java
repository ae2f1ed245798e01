/*
 * Checks MainActivity, the screen that shows the portal in a WebView, by calling its
 * WebViewClient, WebChromeClient and the JavaScript bridge named android directly and reading the
 * results from Robolectric's ShadowWebView, activity and system-service shadows. The helpers at
 * the top build the screen with an optional iData link, tap bottom-navigation items, fake
 * main-frame requests and switch connectivity; most of them run TestSupport.after(0) so that work
 * the screen posts has run before anything is asserted. Tests that need server answers start an
 * HttpsServer with PortalStandIn on a stubs directory and stop it in finally, so it stops even
 * when an assert fails.
 */
package com.android.beemtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.Map;

import portal.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class PortalScreenTest {

    /**
     * Expected home address; every in-app link and navigation URL below is built from it.
     */
    private static final String HOME = "https://videoportal.example";

    /**
     * A null iData adds no extra, so the screen falls back to HOME.
     */
    private static MainActivity main(String iData) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (iData != null) {
            intent.putExtra("iData", iData);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity main) {
        return main.findViewById(R.id.webView);
    }

    private static ShadowWebView page(Activity main) {
        return shadowOf(webView(main));
    }

    private static int visibility(Activity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    private static String notification(Activity main) {
        return ((TextView) main.findViewById(R.id.notification_text)).getText().toString();
    }

    /**
     * Clicks the item's view, then runs after(0) so that work the click posts has run before the
     * caller reads the WebView.
     */
    private static void tapNavigation(Activity main, int id) {
        main.findViewById(id).performClick();
        TestSupport.after(0);
    }

    /**
     * WebResourceRequest is an interface, so a dynamic proxy answers isForMainFrame with the given
     * flag and returns null for every other method.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    /**
     * Sets the active network on the ConnectivityManager shadow, then sends CONNECTIVITY_ACTION so
     * the screen reacts; after(0) runs what the broadcast posts. For example, connected false
     * gives a WIFI network in the DISCONNECTED state.
     */
    private static void connectivity(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.after(0);
    }

    @Test
    public void loadsHomeOrPortalLinkWithHeadersAndShowsPageWhenFinished() {
        MainActivity main = main(null);
        assertEquals(HOME, page(main).getLastLoadedUrl());
        Map<String, String> headers = page(main).getLastAdditionalHttpHeaders();
        // Every load carries the app version and the device's Android release, manufacturer and
        // model as extra headers.
        assertEquals("1.9", headers.get("app-version"));
        assertEquals(Build.VERSION.RELEASE, headers.get("android-version"));
        assertEquals(Build.MANUFACTURER, headers.get("device-manufacturer"));
        assertEquals(Build.MODEL, headers.get("device-model"));

        WebViewClient client = page(main).getWebViewClient();
        // onPageStarted hides the WebView behind the progress bar, and onPageFinished turns that
        // around.
        client.onPageStarted(webView(main), HOME, null);
        assertEquals(View.VISIBLE, visibility(main, R.id.progressbar));
        assertEquals(View.INVISIBLE, visibility(main, R.id.webView));
        client.onPageFinished(webView(main), HOME);
        assertEquals(View.GONE, visibility(main, R.id.progressbar));
        assertEquals(View.VISIBLE, visibility(main, R.id.webView));

        // A link on the portal host loads as given, while one on any other host falls back to
        // HOME.
        assertEquals(HOME + "/watch/7", page(main(HOME + "/watch/7")).getLastLoadedUrl());
        assertEquals(HOME, page(main("https://elsewhere.example/watch/7")).getLastLoadedUrl());
    }

    @Test
    public void bottomNavigationLoadsSectionsAndOpensSettings() {
        MainActivity main = main(null);
        // Trending loads directly, but subscriptions and upload both go to /login while no session
        // cookie is set.
        tapNavigation(main, R.id.navigation_trending);
        assertEquals(HOME + "/trending/", page(main).getLastLoadedUrl());
        assertEquals("1.9", page(main).getLastAdditionalHttpHeaders().get("app-version"));
        tapNavigation(main, R.id.navigation_subscriptions);
        assertEquals(HOME + "/login", page(main).getLastLoadedUrl());
        tapNavigation(main, R.id.navigation_home);
        // Tapping home first ensures that the /login read below comes from the upload tap and not
        // from the earlier subscriptions tap.
        tapNavigation(main, R.id.navigation_upload);
        assertEquals(HOME + "/login", page(main).getLastLoadedUrl());
        tapNavigation(main, R.id.navigation_home);
        assertEquals(HOME, page(main).getLastLoadedUrl());

        // Settings is a separate screen: tapping it starts SettingsActivity and finishes this one.
        tapNavigation(main, R.id.navigation_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageLinksStayInAppOrGoOutAndPagesSetBarAndRefresh() {
        MainActivity main = main(null);
        WebView web = webView(main);
        WebViewClient client = page(main).getWebViewClient();
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);

        // Portal links are kept in the WebView (true is returned), loaded with the same headers,
        // and check the matching bottom item, which for trending is item 1.
        assertTrue(client.shouldOverrideUrlLoading(web, HOME + "/trending/"));
        assertEquals(HOME + "/trending/", page(main).getLastLoadedUrl());
        assertEquals("1.9", page(main).getLastAdditionalHttpHeaders().get("app-version"));
        assertTrue(navigation.getMenu().getItem(1).isChecked());
        // A portal page with no navigation item leaves every item unchecked.
        client.shouldOverrideUrlLoading(web, HOME + "/watch/7");
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            assertFalse(navigation.getMenu().getItem(i).isChecked());
        }

        // Links off the portal go out as an ACTION_VIEW intent for another app.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/page"));
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://elsewhere.example/page", out.getDataString());
        // checkActivities(true) makes starting an intent that no app can handle throw, so the
        // magnet link checks that the client absorbs that and still reports the link as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "magnet:?xt=urn:btih:7"));

        CookieManager.getInstance().setCookie(HOME, "APPSESS=u-anna");
        // Loading the logout action clears the portal's cookies.
        client.shouldOverrideUrlLoading(web, HOME + "/action.php?action=logout");
        assertNull(CookieManager.getInstance().getCookie(HOME));

        // A URL with a fragment hides the bottom bar, and the same page without one shows it
        // again.
        client.onPageFinished(web, HOME + "/community/5#comment");
        assertEquals(View.GONE, navigation.getVisibility());
        client.onPageFinished(web, HOME + "/community/5");
        assertEquals(View.VISIBLE, navigation.getVisibility());

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh is off on /messages and on URLs with a fragment, and on for other pages
        // such as /watch/7.
        client.onPageFinished(web, HOME + "/messages");
        assertFalse(swipe.isEnabled());
        client.onPageFinished(web, HOME + "/watch/7");
        assertTrue(swipe.isEnabled());
        client.onPageFinished(web, HOME + "/watch/7#top");
        assertFalse(swipe.isEnabled());
    }

    @Test
    public void signedInUserGetsSubscriptionBadgeAndFeedLinks() throws Exception {
        // Signed-in state follows the APPSESS cookie read at each onPageStarted; waitFor polls
        // because the visible change comes only after the server has answered.
        HttpsServer portal = PortalStandIn.start(Paths.get("stubs/portal"));
        try {
            MainActivity main = main(null);
            WebViewClient client = page(main).getWebViewClient();
            ViewGroup subscriptions = main.findViewById(R.id.navigation_subscriptions);

            CookieManager.getInstance().setCookie(HOME, "APPSESS=u-anna");
            client.onPageStarted(webView(main), HOME + "/", null);
            // A third child is the badge view added to the subscriptions item, and its text is the
            // count shown for this session.
            TestSupport.waitFor(() -> subscriptions.getChildCount() == 3);
            assertEquals("3", ((TextView) subscriptions.findViewById(R.id.badge_text_view)).getText().toString());
            // Signed in, upload opens the upload form instead of /login.
            tapNavigation(main, R.id.navigation_upload);
            assertEquals(HOME + "/upload/video", page(main).getLastLoadedUrl());

            CookieManager.getInstance().setCookie(HOME, "APPSESS=u-ben");
            client.onPageStarted(webView(main), HOME + "/", null);
            // Back to two children, so this session shows no badge, yet subscriptions now opens
            // /subscription/ instead of /login.
            TestSupport.waitFor(() -> subscriptions.getChildCount() == 2);
            tapNavigation(main, R.id.navigation_subscriptions);
            assertEquals(HOME + "/subscription/", page(main).getLastLoadedUrl());

            CookieManager.getInstance().setCookie(HOME, "APPSESS=u-nobody");
            client.onPageStarted(webView(main), HOME + "/", null);
            // The tap is repeated inside waitFor because the signed-out state only takes effect
            // once the server answers; a session the server does not accept sends subscriptions
            // back to /login.
            TestSupport.waitFor(() -> {
                tapNavigation(main, R.id.navigation_subscriptions);
                return page(main).getLastLoadedUrl().equals(HOME + "/login");
            });
            CookieManager.getInstance().setCookie(HOME, "APPSESS=");
            client.onPageStarted(webView(main), HOME + "/", null);

            CookieManager.getInstance().setCookie(HOME, "APPSESS=u-anna");
            client.onPageStarted(webView(main), HOME + "/", null);
            TestSupport.waitFor(() -> subscriptions.getChildCount() == 3);
            // With the server stopped the check fails: the badge is removed and the screen treats
            // the user as signed out.
            portal.stop(0);
            client.onPageStarted(webView(main), HOME + "/", null);
            TestSupport.waitFor(() -> subscriptions.getChildCount() == 2);
            tapNavigation(main, R.id.navigation_subscriptions);
            assertEquals(HOME + "/login", page(main).getLastLoadedUrl());
        } finally {
            portal.stop(0);
        }
    }

    @Test
    public void pullToRefreshReloads() throws ReflectiveOperationException {
        MainActivity main = main(null);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener is
        // read by reflection and called; if the field were renamed, getDeclaredField would throw
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefresh))).onRefresh();
        assertEquals(1, page(main).getReloadInvocations());
    }

    @Test
    public void offlineShowsNetworkPanelAndOnlineRetries() {
        MainActivity main = main(null);
        // err_6 is the text expected while offline, and err_7 the text expected on reconnecting.
        String offline = main.getString(R.string.err_6);

        connectivity(false);
        assertEquals(View.VISIBLE, visibility(main, R.id.NetworkConnection));
        assertEquals(offline, notification(main));
        // While offline, retry stays visible after 1000 and reloads nothing.
        main.findViewById(R.id.retryButtonNetwork).performClick();
        TestSupport.after(1000);
        assertEquals(View.VISIBLE, visibility(main, R.id.retryButtonNetwork));
        assertEquals(0, page(main).getReloadInvocations());

        connectivity(true);
        assertEquals(main.getString(R.string.err_7), notification(main));
        // Reconnecting reloads once within 2000 and hides the network panel; a retry tap while
        // online then reloads at once.
        TestSupport.after(2000);
        assertEquals(1, page(main).getReloadInvocations());
        assertEquals(View.INVISIBLE, visibility(main, R.id.NetworkConnection));

        main.findViewById(R.id.retryButtonNetwork).performClick();
        assertEquals(2, page(main).getReloadInvocations());
    }

    @Test
    public void serverErrorPanelRetriesAgainstPortal() throws Exception {
        MainActivity main = main(null);
        WebViewClient client = page(main).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "refused";
            }
        };
        // Errors for subresources (isForMainFrame false) are ignored; only a main-frame error
        // shows the server panel.
        client.onReceivedError(webView(main), request(false), error);
        assertEquals(View.INVISIBLE, visibility(main, R.id.ServerConnection));
        client.onReceivedError(webView(main), request(true), error);
        assertEquals(View.VISIBLE, visibility(main, R.id.ServerConnection));

        // Retry hides its button while it tries the portal; with no server answering, the button
        // comes back and nothing reloads.
        main.findViewById(R.id.retryButtonServer).performClick();
        assertEquals(View.INVISIBLE, visibility(main, R.id.retryButtonServer));
        TestSupport.waitFor(() -> visibility(main, R.id.retryButtonServer) == View.VISIBLE);
        assertEquals(0, page(main).getReloadInvocations());

        HttpsServer portal = PortalStandIn.start(Paths.get("stubs/portal"));
        try {
            // With a server up, retry reloads the page once and hides the panel.
            main.findViewById(R.id.retryButtonServer).performClick();
            TestSupport.waitFor(() -> page(main).getReloadInvocations() == 1);
            assertEquals(View.INVISIBLE, visibility(main, R.id.ServerConnection));
        } finally {
            portal.stop(0);
        }
    }

    @Test
    public void slowPageShowsNoticeUntilFinished() {
        MainActivity main = main(null);
        WebViewClient client = page(main).getWebViewClient();
        View bar = main.findViewById(R.id.notification_text);
        client.onPageStarted(webView(main), HOME, null);
        // The slow-page notice must not show by 14900 but must by 15500, growing the bar from 0 to
        // design_bottom_notification_height; it shrinks back to 0 within 600 of the page
        // finishing.
        TestSupport.after(14_900);
        assertEquals(0, bar.getHeight());

        TestSupport.after(600);
        assertEquals(main.getString(R.string.err_9), notification(main));
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.design_bottom_notification_height), bar.getHeight());
        client.onPageFinished(webView(main), HOME);
        TestSupport.after(600);
        assertEquals(0, bar.getHeight());
    }

    @Test
    public void pageBridgeSharesAndDownloads() throws InterruptedException {
        // Storage permission is granted up front so the download goes straight to DownloadManager
        // with no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = main(null);
        MainActivity.WebAppInterface bridge = (MainActivity.WebAppInterface) page(main).getJavascriptInterface("android");

        // protectReloadApp and protectReloadAppEnd turn pull-to-refresh off and on; after(0) runs
        // the change they post.
        bridge.protectReloadApp();
        TestSupport.after(0);
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefresh)).isEnabled());
        bridge.protectReloadAppEnd();
        TestSupport.after(0);
        assertTrue(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefresh)).isEnabled());

        // shareMenu starts an ACTION_SEND intent with the URL as EXTRA_TEXT.
        bridge.shareMenu(HOME + "/watch/7");
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(HOME + "/watch/7", share.getStringExtra(Intent.EXTRA_TEXT));

        // downloadMenu is called from its own thread, as page JavaScript calls the bridge, and
        // joined before after(0) runs what it posted. The argument holds two brace groups, quality
        // labels and then one entry per quality in the same order: here 360p gets a URL and 720p
        // gets false.
        Thread bridgeThread = new Thread(() -> bridge.downloadMenu("{'360p','720p'}{'" + HOME + "/v/7-360.mp4','false'}"));
        bridgeThread.start();
        bridgeThread.join();
        TestSupport.after(0);
        androidx.appcompat.app.AlertDialog qualities = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, qualities.getListView().getCount());
        assertEquals("720p", qualities.getListView().getItemAtPosition(1));
        // Confirming with no pick downloads the first quality, so the single request is for the
        // 360p URL, counted once a further 3000 has passed.
        qualities.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.after(0);
        TestSupport.after(3000);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(HOME + "/v/7-360.mp4", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void downloadNeedsLoginForLockedQualityAndAsksForStorage() {
        MainActivity main = main(null);
        MainActivity.WebAppInterface bridge = (MainActivity.WebAppInterface) page(main).getJavascriptInterface("android");

        bridge.downloadMenu("{'360p','720p'}{'" + HOME + "/v/7-360.mp4','false'}");
        androidx.appcompat.app.AlertDialog qualities = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picking 720p, whose entry is false, brings up the login prompt, and confirming it loads
        // /login.
        qualities.getListView().performItemClick(null, 1, 1);
        qualities.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.after(0);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login to continue...", shadowOf(login).getTitle().toString());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.after(0);
        assertEquals(HOME + "/login", page(main).getLastLoadedUrl());

        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // With no storage permission granted, one pass runs with SDK_INT set to P and one at the
        // real level; between them only one download is queued and a WRITE_EXTERNAL_STORAGE
        // request is left pending.
        for (int sdk : new int[] {Build.VERSION_CODES.P, Build.VERSION.SDK_INT}) {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            bridge.downloadMenu("{'360p'}{'" + HOME + "/v/7-360.mp4'}");
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.after(0);
            TestSupport.after(3000);
        }
        assertEquals(1, shadowOf(downloads).getRequestCount());
        String[] storage = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Replaying a grant with request code 1 lets the held download through, making two
        // requests.
        main.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    /** Plays the part of Android's WebView provider, which Robolectric lacks, in reading a picker's result. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Returns the picked URI only for RESULT_OK with data carrying a URI; anything else gives
         * null, as a cancelled pick would.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserStartsPickerAndHandsBackPickedFile() {
        MainActivity main = main(null);
        WebChromeClient chrome = page(main).getWebChromeClient();
        // A one-element array lets the lambda store what the callback receives.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"video/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"); }
        };

        assertTrue(chrome.onShowFileChooser(webView(main), callback, params));
        // The picker is started for a result; feeding back RESULT_OK with a content URI must reach
        // the callback as a one-element array.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri video = Uri.parse("content://media/video/7");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(video, picked[0][0]);

        // With checkActivities on, no app can take the picker intent, so onShowFileChooser returns
        // false and shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(webView(main), callback, params));
        assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenVideoCoversWindowAndIsRemoved() {
        MainActivity main = main(null);
        WebChromeClient chrome = page(main).getWebChromeClient();
        View video = new View(main);
        boolean[] hidden = {false};
        // onShowCustomView puts the video view on the window's decor view at full height;
        // onHideCustomView removes it and calls the callback so the page can leave full screen.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(main.getWindow().getDecorView(), video.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
    }

    @Test
    public void backGoesBackInPageElseSecondPressWithinTwoSecondsExits() {
        MainActivity main = main(null);
        // While the page can go back, back navigates inside it instead of leaving.
        page(main).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, page(main).getGoBackInvocations());

        page(main).setCanGoBack(false);
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // A press 2000 after the first does not exit, but one 1000 after that does, so the exit
        // window counts from the most recent press.
        TestSupport.after(2000);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        TestSupport.after(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateCheckAtStartShowsNewerVersionUnlessTurnedOff() throws Exception {
        HttpsServer portal = PortalStandIn.start(Paths.get("stubs/portal"));
        try {
            // With update_allow false no dialog may appear; the sleep gives a check running off
            // the main thread time to finish before after(0) runs anything it posted.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("update_allow", false).commit();
            main(null);
            Thread.sleep(1000);
            TestSupport.after(0);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("update_allow", true).commit();
            main(null);
            // With update_allow true, a newer version from the server shows the update dialog.
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("New update available!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            portal.stop(0);
        }
    }

    @Test
    public void rotationResizesErrorImageAndPageStateIsRestored() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Switching to landscape keeps the same activity instance, so the screen handles the
        // change itself, and the error image takes the landscape height.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(main, controller.get());
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.design_error_image_height_land),
                main.findViewById(R.id.networkStatusImage).getLayoutParams().height);

        // A history entry saved with the instance state is loaded again by a new screen built from
        // that bundle.
        page(main).pushEntryToHistory(HOME + "/watch/7");
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(HOME + "/watch/7", page(restored).getLastLoadedUrl());
    }
}
