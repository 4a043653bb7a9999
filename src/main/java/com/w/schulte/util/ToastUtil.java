/*
 * Shows short toasts through one shared Toast, created lazily with the application context, so
 * each new message replaces the current text instead of queuing behind it.
 */
package com.w.schulte.util;

import android.widget.Toast;

import com.w.schulte.base.SApplication;

public class ToastUtil {
    private static Toast toast;

    public static void cancelToast() {
        if (toast != null) {
            // The object is kept after cancel, and the next show reuses it.
            toast.cancel();
        }
    }

    public static void show(int resId) {
        if (toast == null) {
            toast = Toast.makeText(SApplication.getInstance(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(resId);
        toast.show();
    }

    public static void show(String text) {
        if (toast == null) {
            toast = Toast.makeText(SApplication.getInstance(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }
}
