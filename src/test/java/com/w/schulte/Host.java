package com.w.schulte;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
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
     * Starts the stand-in content server once for the whole JVM: each Robolectric sandbox loads
     * its own copy of the class, but only one can hold the ports.
     */
    public static void startServer() throws Exception {
        if (System.getProperty("stub.server") == null) {
            ContentServer.start(new File("stubs/server"));
            System.setProperty("stub.server", "started");
        }
    }

    /**
     * Runs the main looper and the background work for a while.
     */
    public static void idle(int millis) throws Exception {
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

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
