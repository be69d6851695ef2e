/*
 * Static helpers that act on an activity as a user would and then drain the Robolectric main
 * looper, so click handlers and posted work run before the test asserts. The reading helpers
 * return view text, visibility, list rows and the running application's shared preferences. tap,
 * tapRow and touchWord idle after acting; type does not, since its text matters only to a later
 * tap.
 */
package com.velsator.mypad;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

// What the tests do as a user: tap, type and read views, then let the main looper run.
final class Ui {

    static void idle() {
        // Runs every main-looper task due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(long millis) {
        // Advances the main-looper clock by millis and runs whatever falls due, which is how the
        // tests reach one- and two-second timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        // INVISIBLE and GONE both count as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static SharedPreferences prefs(String name) {
        // Opens the named preference file through the test application, so tests can seed and read
        // what the app stores.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // The text of the given view in each row that the list shows, in order.
    static String rows(Activity activity, int listId, int textId) {
        // Reads only the RecyclerView's current children, so rows not laid out are left out. Each
        // text is followed by a bar, and an empty list gives an empty string.
        RecyclerView list = activity.findViewById(listId);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append('|');
        }
        return shown.toString();
    }

    static void tapRow(Activity activity, int listId, int row) {
        ((RecyclerView) activity.findViewById(listId)).getChildAt(row).performClick();
        idle();
    }

    // Touches the middle of the word that the activity shows, as a finger would, through its window.
    static void touchWord(Activity activity, String word) {
        // Dispatching through the decor view, rather than calling performClick, checks that the
        // visible label itself responds to touch.
        View window = activity.getWindow().getDecorView();
        View shown = find(window, word);
        assertNotNull(word + " is not shown", shown);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        // The view's centre in window coordinates: its window offset plus half its width and
        // height.
        float x = at[0] + shown.getWidth() / 2f, y = at[1] + shown.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up fifty milliseconds later at the same point form a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static View find(View view, String word) {
        // Depth-first search returning the first visible TextView with non-zero width whose text
        // equals word, or null when none matches, so hidden and unlaid-out views are skipped.
        if (view instanceof TextView && view.isShown() && view.getWidth() > 0
                && word.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), word);
                if (found != null) return found;
            }
        }
        return null;
    }
}
