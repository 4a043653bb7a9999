/*
 * Shows a dialog once for each preference key, starts activities from intent URI strings, and
 * checks whether any app handles a fixed VIEW URI. showOnceDialog reads and writes through
 * Preferences.getInstance, so Preferences.init must run before it is called.
 */
package com.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.app.utils.AppRes.StringRes;

import java.net.URISyntaxException;

public class IntentUtil {


    public static void showOnceDialog(final Activity context, final String key, int msg) {
        try {
            final String saved = Preferences.getInstance().getString(key);
            // A key that was never stored reads as null, so the dialog keeps appearing until a
            // non-empty value is saved.
            if (TextUtils.isEmpty(saved)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(StringRes.app_name));
                builder.setMessage(msg);
                builder.setPositiveButton(context.getString(StringRes.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button stores the key, using the key itself as the value.
                        // Closing the dialog any other way leaves the key unset, so the dialog
                        // appears again on the next call.
                        Preferences.getInstance().putString(key, key);
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean openUri(Activity activity, String uri) {
        try {
            // The string may be an intent: URI that carries the action, component and extras.
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            activity.startActivity(intent);
            return true;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isAlipayInstalled(Context context){
        try {
            Uri uri = Uri.parse("alipays://platformapi/startApp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity returns null when no installed activity handles the URI; this method
            // only checks and launches nothing.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }


}
