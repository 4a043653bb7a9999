/*
 * Checks behavior that spans several screens: the reverse setting, theme switching, the home
 * screen's buttons and login, score reporting from the result screen, and the com.app.utils
 * helpers. Each test builds its activities with Robolectric and reads back the started intents,
 * preferences, dialogs, log lines or resolved theme attributes. The file-path test registers
 * document providers through the shadow package manager and answers media queries with the Media
 * provider, so FilePathUtil can resolve document URIs without any device storage.
 */
package com.w.schulte.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.utils.AppUtils;
import com.app.utils.DecimalUtil;
import com.app.utils.FilePathUtil;
import com.app.utils.IntentUtil;
import com.app.utils.Preferences;
import com.w.schulte.Host;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.ui.MainActivity;
import com.w.schulte.ui.common.WebActivity;
import com.w.schulte.ui.schulte.GameLayout;
import com.w.schulte.ui.schulte.SchulteMainActivity;
import com.w.schulte.ui.schulte.WinActivity;
import com.w.schulte.util.RoundedTransformation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Settings, themes, the home buttons, the game service and the library helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    /**
     * Preferences outlive the test's application within this class, so reverse play is undone.
     */
    @After
    public void playForward() {
        Preferences.getInstance().putInt("reverse", 0);
    }

    @Test
    public void reverseSettingTurnsTheGameAndTheHomeLabel() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The setting row is found by its label text, and one click stores 1 under reverse.
        Host.text(settings.findViewById(R.id.container), settings.getString(R.string.reverse)).performClick();
        assertEquals(1, Preferences.getInstance().getInt("reverse"));

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The home views appear asynchronously, and pause then resume make the screen reread the
        // preference into the mode label.
        Host.await(() -> home.get().findViewById(R.id.tv_model) != null);
        home.pause().resume();
        assertEquals(home.get().getString(R.string.model_reverse), ((TextView) home.get().findViewById(R.id.tv_model)).getText().toString());

        // A 3x3 game started in reverse asks for 9 first.
        SApplication.gridLines = 3;
        GameLayout game = Robolectric.buildActivity(GameLayout.class).setup().get();
        assertNotNull(Host.text(game.getWindow().getDecorView(), game.getString(R.string.next) + "9"));
    }

    @Test
    public void chosenThemeRecreatesAnOpenScreenInIt() throws Exception {
        // This screen is kept open so that the theme change has a live screen to recreate.
        ActivityController<SchulteMainActivity> open = Robolectric.buildActivity(SchulteMainActivity.class).setup();
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) themes.findViewById(R.id.container)).getChildAt(0);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
        Host.idle(300);
        assertEquals(2, Preferences.getInstance().getInt("theme"));
        // The controller now holds the recreated activity, whose app background attribute must
        // resolve to the theme_kuanlv color.
        Activity recreated = open.get();
        TypedValue color = new TypedValue();
        recreated.getTheme().resolveAttribute(R.attr.custom_attr_app_bg, color, true);
        assertEquals(recreated.getResources().getColor(R.color.theme_kuanlv), color.data);
    }

    @Test
    public void homeButtonsOpenHelpShareAndThePromoPage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> home.findViewById(R.id.btn_help) != null);
        home.findViewById(R.id.btn_help).performClick();
        // Help opens WebActivity, which loads its page into the WebView that is the container's
        // first child.
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, help).setup().get();
        assertEquals("https://help.example/info.html", shadowOf((android.webkit.WebView) ((FrameLayout) web.findViewById(R.id.container)).getChildAt(0)).getLastLoadedUrl());

        home.findViewById(R.id.btn_share).performClick();
        // Share goes through a chooser, and the wrapped intent's text is the download prompt
        // followed by the download link.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.quick_down) + home.getString(R.string.down_url), share.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.btn_red_package).performClick();
        // The promo button opens its link as the intent's data.
        Intent promo = shadowOf(home).getNextStartedActivity();
        assertEquals("http://promo.example/", promo.getDataString());
    }

    @Test
    public void loginShowsTheUserAndAWonGameReportsItsScore() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> home.findViewById(R.id.btn_login) != null);
        // Login takes effect at once here: the user button replaces the login button.
        home.findViewById(R.id.btn_login).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_user).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_login).getVisibility());

        // A grid of 3 lines selects level_3 as the board the score is reported to.
        SApplication.gridLines = 3;
        Intent won = new Intent(home, WinActivity.class).putExtra("score", "12.34").putExtra("gamePattern", 195);
        WinActivity win = Robolectric.buildActivity(WinActivity.class, won).setup().get();
        assertEquals(View.VISIBLE, win.findViewById(R.id.btn_leader_bored).getVisibility());
        boolean reported = false;
        // The report is read from the log output, where 12.34 is sent as 1234, the score with its
        // decimal point removed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KTPlay")) {
            reported |= item.msg.equals("score 1234 to level_3");
        }
        assertTrue(reported);
    }

    @Test
    public void helpersBuildFromThePinnedStrings() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppUtils.sendFeedback(home);
        // sendFeedback starts a chooser, and the mail intent is carried as its wrapped extra.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(home.getString(R.string.mailto), mail.getDataString());
        assertEquals("[" + home.getString(R.string.app_name) + "]" + home.getString(R.string.faq), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        AppUtils.showVersionDialog(home);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message must end with the version label followed by the version name, and the
        // message also serves as the assert's failure text.
        assertTrue(message.getText().toString(), message.getText().toString().endsWith(home.getString(R.string.current_version) + "2.5.0214"));

        // This intent-scheme URI must return false rather than throw.
        assertFalse(IntentUtil.openUri(home, "intent:#Intent;S.extra;end"));
        // One divided by eight is 0.125, which rounds up to 0.13 at two places.
        assertEquals("0.13", DecimalUtil.divide("1", "8", 2));

        RoundedTransformation ten = new RoundedTransformation(home, 10);
        RoundedTransformation five = new RoundedTransformation(home, 5);
        // Each radius must give its own id.
        assertNotEquals(ten.getId(), five.getId());
    }

    @Test
    public void filePathsOfFileDownloadAndMediaUris() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A file URI returns its path unchanged.
        assertEquals("/sdcard/a.txt", FilePathUtil.getPath(home, Uri.parse("file:///sdcard/a.txt")));
        // Document URIs are recognised only for authorities that resolve as documents providers,
        // so both authorities are registered with the shadow package manager.
        for (String authority : new String[]{"com.android.providers.downloads.documents", "com.android.providers.media.documents"}) {
            ResolveInfo info = new ResolveInfo();
            info.providerInfo = new ProviderInfo();
            info.providerInfo.authority = authority;
            shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
        }
        // Media queries are answered by the stub provider registered under the media authority.
        Robolectric.setupContentProvider(Media.class, "media");
        // A raw download id carries the file path itself.
        assertEquals("/storage/Download/a.txt", FilePathUtil.getPath(home,
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:/storage/Download/a.txt")));
        // The id video:7 becomes a query on the video table for id 7, which the stub answers as
        // video/7.
        assertEquals("video/7", FilePathUtil.getPath(home,
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:7")));
    }

    /**
     * The media store's tables: every row asked for has "table/id" as its file path.
     */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row is returned, with only the _data column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // In a media-store URI, path segment 1 is the media type, and the first selection
            // argument is the id, so a query must pass at least one argument.
            cursor.addRow(new Object[]{uri.getPathSegments().get(1) + "/" + selectionArgs[0]});
            return cursor;
        }

        /**
         * Types and writes are not supported: each of these methods returns null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
