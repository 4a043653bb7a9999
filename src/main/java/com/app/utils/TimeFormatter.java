/*
 * Formats milliseconds as zero-padded minutes and seconds and drops any partial second; minutes
 * are not capped, so 3725000 ms gives 62:05.
 */
package com.app.utils;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Minutes and seconds, as 03:25 for 205000 ms.
     */
    public static String formatDuration(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
