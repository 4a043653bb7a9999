/*
 * Converts dp to pixels with the system display density and reports the screen size. The size
 * comes from the values that initScreen caches from an activity's display, or from system metrics
 * until initScreen has run. It also puts the window under a translucent status bar and pads the
 * content by the status bar height, which it reads from the platform dimension resource.
 */
package com.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Pixel sizes from dp, and the screen size.
 */
public class DimenUtils {

    /**
     * Zero until initScreen runs; the getters treat 0 or less as not yet set.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static int dp(int dp) {
        // Rounds to the nearest pixel: at density 2.625, dp(16) is 42.0, giving 42, and dp(5) is
        // 13.125, giving 13.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Reads the screen size of the activity's display into screenWidth and screenHeight.
     */
    public static void initScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        // While initScreen has not run, the system display metrics answer instead.
        return screenWidth > 0 ? screenWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return screenHeight > 0 ? screenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Lays the window under a translucent status bar and pads the content below it.
     */
    public static void setStatusBarPadding(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Padding the content root by the bar height keeps the top of the layout from being drawn
        // behind the now translucent status bar.
        activity.findViewById(android.R.id.content).setPadding(0, getStatusBarHeight(activity), 0, 0);
    }

    /**
     * Height of the status bar in pixels, 0 where the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when there is no such resource, and getDimensionPixelSize would
        // throw for id 0, so that case returns 0 instead.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
