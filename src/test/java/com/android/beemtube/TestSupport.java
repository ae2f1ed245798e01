/*
 * Drives Robolectric's paused main looper and the views of a screen for the app tests. after moves
 * the looper clock and runs what falls due. waitFor polls in real time while draining the looper,
 * so results that background threads post can arrive. The view helpers find a TextView by its
 * exact text with a depth-first search. Each click is followed by after(0) so the work the click
 * posted runs before the test goes on.
 */
package com.android.beemtube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Time on the main looper, waiting for the app's background tasks, and the user's view of a screen. */
final class TestSupport {

    private TestSupport() {}

    static void after(long millis) {
        // This runs every task due within the span and moves the clock; after(0) runs only the
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background work posts its result there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are up to 200 rounds of 50 ms, about 10 s of real time. Sleeping lets other
        // threads progress, and idle() runs what they posted without moving the clock.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked again after the last round, so a condition met on the final
        // idle still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The next activity the app started, once its background task has handed it on. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // Peeking leaves the intent queued until get removes it, so a later call sees only a newer
        // start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Presses the PIN pad's keys, as a user types the digits. */
    static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // The search starts at the PIN pad so the same digit elsewhere on screen is not
            // pressed. For example, "1234" gives four clicks, and a character with no key fails on
            // a null view.
            find(activity.findViewById(R.id.pin_lock_view), String.valueOf(digit)).performClick();
        }
        after(0);
    }

    /** Whether a shown view of the activity's window has this text. */
    static boolean shows(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        return view != null && view.isShown();
    }

    /** Taps the row or button that shows this text. */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // This climbs from the matched TextView to its first clickable ancestor, such as a list
        // row. A missing text or a chain with no clickable view ends in an exception rather than a
        // silent miss.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        after(0);
    }

    private static View find(View view, String text) {
        // The match is exact and case-sensitive, and the first hit in depth-first order wins.
        // Buttons are TextViews, so key labels match too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
