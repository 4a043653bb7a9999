/*
 * Static helpers that turn app actions into platform intents, dialogs and system-service calls: a
 * feedback email, sharing, opening URLs and the market and support pages, launcher shortcuts,
 * clipboard copy, a version dialog and a battery-optimization prompt. Text comes from StringRes
 * IDs resolved through the Activity or Context passed in. Most helpers catch every exception and
 * only print its stack trace, so a failed launch leaves the user on the current screen.
 * sendFeedback shows a toast instead, and openMarket catches only ActivityNotFoundException.
 * requestIgnoreBattery asks isBatteryOptimizationIgnored whether the system prompt is needed.
 */
package com.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import com.app.utils.AppRes.StringRes;

import java.io.File;

public class AppUtils {

    public static String getVersionName(Context context) {
        // Returned only when the package lookup throws; otherwise the versionName from the package
        // info is returned as is.
        String versionName = "1.0";
        try {
            // Flags 0 requests no extra package data, because only versionName is read.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }


    public static void sendFeedback(Activity context) {
        try {
            Intent send = new Intent(Intent.ACTION_SENDTO);
            send.setData(Uri.parse(context.getString(StringRes.mailto)));
            // The subject is "[", the app name, "]" and the faq text joined with no spaces, so an
            // app name "Foo" and faq text "FAQ" give "[Foo]FAQ".
            send.putExtra(Intent.EXTRA_SUBJECT, "[" + context.getString(StringRes.app_name)
                    + "]" + context.getString(StringRes.faq));
            send.putExtra(Intent.EXTRA_TEXT, context.getString(
                    StringRes.hallo));
            context.startActivity(Intent.createChooser(send, context
                    .getString(StringRes.app_name)));
        } catch (Exception e) {
            e.printStackTrace();
            // The int overload of makeText resolves the resource ID itself.
            Toast.makeText(context, StringRes.please_install_email, Toast.LENGTH_SHORT).show();
        }
    }

    public static void createShortcut(Activity context, Class cls, String name,
                                      int iconRes) {
        // This is the launcher broadcast action. A launcher that listens for it adds a home-screen
        // icon. sendBroadcast reports no error when no launcher receives it.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // A "duplicate" value of false asks the launcher not to add a second icon with the same
        // name.
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconRes));

        // The icon fires this inner intent, which starts cls as a MAIN/LAUNCHER entry in a new
        // task, the way a launcher icon does.
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.setClass(context, cls);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(intent);

    }

    public static void openUrl(Activity ctx, String url) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ctx.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareContent(Activity context, String title, String sub, String text, String filename) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);// 设置分享行为
            if (filename == null || filename.equals("")) {
                intent.setType("text/plain"); // 纯文本
            } else {
                File f = new File(filename);
                if (f != null && f.exists() && f.isFile()) {
                    intent.setType("image/*");
                    Uri u = Uri.fromFile(f);
                    intent.putExtra(Intent.EXTRA_STREAM, u);
                }
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, sub);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // NEW_TASK is set on the inner intent, and the chooser itself is started from the
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openMarket(Context context, String pkg) {
        // pkg is appended without encoding, so it has to be a plain package name.
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	e.printStackTrace();
        }
    }

    public static void shareApp(Activity context) {
        // Passing a null filename sends this through shareContent's plain-text branch.
        shareContent(context, context.getString(StringRes.app_name), context.getString(StringRes.share), context.getString(StringRes.quick_down)
                + context.getString(StringRes.down_url), null);
    }

    public static void copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip =
                    ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    public static void openSupport(Activity context) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(StringRes.support_url)));
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showVersionDialog(final Activity self) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(self);
            // The dialog is not cancelable, so back presses and outside taps do nothing, and only
            // the OK button closes it.
            builder.setCancelable(false);
            builder.setTitle(self.getString(StringRes.app_name));
            builder.setMessage(self.getString(StringRes.info1) +
                    self.getString(StringRes.current_version) + getVersionName(self));

            builder.setPositiveButton(self.getString(StringRes.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void requestIgnoreBattery(final Activity self) {
        try {
            // The prompt is skipped when the app is already exempt, which includes every system
            // below Android M, where the check reports true.
            if (!isBatteryOptimizationIgnored(self)) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The system screen takes the app's own package, as a package: URI, in the intent
                // data.
                intent.setData(Uri.parse("package:" + self.getPackageName()));
                self.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true  if Battery Opt is Ignored
     */
    public static boolean isBatteryOptimizationIgnored(final Activity self) {
        final PowerManager powerManager = (PowerManager) self.getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations exists only from API 23. Older systems return true here,
        // so requestIgnoreBattery does nothing on them.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            return powerManager.isIgnoringBatteryOptimizations(self.getPackageName());
        }
        return true;
    }


}
