/*
 * Shows an update dialog when a served version string differs from the installed version name; the
 * positive button opens the download link, and a forced update leaves that button as the only way
 * to close it.
 */
package com.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.app.utils.AppRes.StringRes;

public class UpdateChecker {

    /**
     * Offers the served version when it differs from this one. OK opens downloadUrl; a forced
     * update has no cancel button and cannot be dismissed.
     */
    public static void showUpdate(final Activity activity, boolean forced, String version, String info, final String downloadUrl) {
        // Any difference counts, not only a higher version; a null version means nothing was
        // served, so no dialog appears.
        if (version == null || version.equals(AppUtils.getVersionName(activity))) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringRes.app_name);
        builder.setMessage(activity.getString(StringRes.version_upgrade) + " " + version + "\n" + info);
        // A non-cancelable dialog ignores back presses and outside taps; with no negative button,
        // a forced dialog closes only through OK.
        builder.setCancelable(!forced);
        builder.setPositiveButton(activity.getString(StringRes.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.openUrl(activity, downloadUrl);
            }
        });
        if (!forced) {
            builder.setNegativeButton(activity.getString(StringRes.cancel), null);
        }
        builder.show();
    }
}
