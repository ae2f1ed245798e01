/*
 * Walks the app's screens in the order the app itself opens them. It starts from the launcher
 * intent, and for each screen it builds and resumes the activity, runs the main looper, records
 * the screen and prints any dialog. It then follows the activity that screen started, for at most
 * five screens. A screen that finished is kept in left and torn down only after the next one is
 * set up. The PortalStandIn HTTPS server is stopped in the finally block, so its port is freed
 * even when a screen throws.
 */
package com.android.beemtube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import portal.PortalStandIn;

/**
 * Starts the app as Android does, from the manifest's launcher activity, with the portal stand-in
 * running; follows each screen it opens, prints it and saves a picture of it in target/screens.
 * Run: mvn test -Dtest=StartApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpsServer portal = PortalStandIn.start(Paths.get("stubs/portal"));
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.android.beemtube");
            ActivityController<? extends Activity> left = null;
            // The walk ends when a screen started nothing, which makes intent null, or after five
            // screens, so two screens that keep starting each other cannot loop forever.
            for (int screen = 0; intent != null && screen < 5; screen++) {
                // Only explicit intents can be followed, because the class name is read from the
                // intent's component.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                if (left != null) {
                    left.pause().stop().destroy(); // Android destroys a screen that finished
                }
                // Advancing the main looper's clock by 500 ms runs work posted with short delays,
                // so the picture shows a settled screen.
                TestSupport.after(500);
                show(controller.get());
                // A further 3 s of looper time lets delayed work on this screen run before its
                // dialog and next screen are read.
                TestSupport.after(3000);
                // The latest dialog may belong to an earlier screen, and isShowing skips one that
                // was dismissed.
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
                }
                // This consumes the started intent, so the next screen reads only what it starts
                // itself.
                intent = shadowOf(controller.get()).getNextStartedActivity();
                // Only a finishing screen is destroyed, and a screen that stays open is left
                // resumed.
                left = controller.get().isFinishing() ? controller : null;
            }
        } finally {
            portal.stop(0);
        }
    }

    /**
     * The decor view must be laid out, because Bitmap.createBitmap throws for a width or height of
     * 0. A second visit to the same activity class overwrites its PNG.
     */
    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (webView == null ? "" : ", page: " + shadowOf(webView).getLastLoadedUrl()));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
