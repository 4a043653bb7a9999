/*
 * Test helpers for Robolectric that step the main looper in simulated time, with short real sleeps
 * between steps, find views in a tree by type or text, and send touches to them. next turns the
 * intent an activity started into a built and resumed activity, and startServer starts
 * ContentServer once per JVM.
 */
package com.w.schulte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.ContentServer;

/**
 * Runs the main looper, with the app's background work, until a condition holds.
 */
public final class Host {

    private Host() {
    }

    /**
     * Opens the activity that the given one started last, as Android would.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity consumes the intent it returns, so a repeated call does not see
        // that intent again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent);
        }
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Every view of the type in the tree under root, in drawing order.
     */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        // A pre-order walk: a parent comes before its children, and children keep their index
        // order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The text view under root with exactly this text, or null.
     */
    public static TextView text(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /**
     * The touchable game cell under root that shows this text, or null.
     */
    public static TextView find(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            // Requiring a touch listener skips labels that happen to show the same text as a cell.
            if (view.getText().toString().equals(text) && shadowOf(view).getOnTouchListener() != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * A finger going down on the view.
     */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Only the down event is dispatched; performClick then calls the click listener directly,
        // so views that react to down and views that react to clicks both see the touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.performClick();
    }

    /**
     * A finger held on the view past the long-press time, then lifted.
     */
    public static void longPress(View view) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // 1000 ms of looper time pass between down and up, longer than Android's default
        // long-press timeout.
        idle(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle(300);
    }

    /**
     * Starts the stand-in content server once for the whole JVM: each Robolectric sandbox loads
     * its own copy of the class, but only one can hold the ports.
     */
    public static void startServer() throws Exception {
        // Unlike a static field, a system property is shared by every sandbox in the JVM, so this
        // check holds across them.
        if (System.getProperty("stub.server") == null) {
            ContentServer.start(new File("stubs/server"));
            System.setProperty("stub.server", "started");
        }
    }

    /**
     * Runs the main looper and the background work for a while.
     */
    public static void idle(int millis) throws Exception {
        // Runs in 100 ms steps: idle(1000) runs ten steps, and anything under 100 runs none. The
        // 10 ms real sleep gives background threads time to post results back.
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Checks the condition after each 100 ms step, for up to 200 steps or 20 s of looper time,
     * then fails with an AssertionError.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
