/*
 * Stand-in for the KTPlay game service SDK (sign-in, leaderboards, community). Not the real SDK:
 * it holds only the members the app calls, signs in a local guest and logs what it is asked to show.
 */
package com.ktplay.open;

import android.app.Activity;
import android.util.Log;

public class KTPlay {

    private static final String TAG = "KTPlay";
    private static boolean enabled;

    public interface OnActivityStatusChangedListener {
        void onActivityChanged(boolean hasNewActivity);
    }

    public static ClassLoader ktClassLoader() {
        return KTPlay.class.getClassLoader();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void startWithAppKey(Activity activity, String appKey, String appSecret) {
        enabled = true;
        Log.i(TAG, "started for " + appKey);
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setOnActivityStatusChangedListener(OnActivityStatusChangedListener listener) {
        listener.onActivityChanged(false);
    }

    public static void openDeepLink(String link) {
        Log.i(TAG, "deep link " + link);
    }

    public static void show() {
        Log.i(TAG, "community view");
    }

    public static void shareImageToKT(String imagePath, String title, String description) {
        Log.i(TAG, "share " + imagePath + " " + title + " " + description);
    }
}
