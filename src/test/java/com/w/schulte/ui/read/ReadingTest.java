/*
 * Covers the reading screens. The picture tab loads pages of ten from the content server, and
 * opening a picture's detail records one 'one' statistics row, however often it is opened. The
 * article tab records a 'meiri' row, and the text size chosen in its dialog stays in Preferences
 * for later activities. list() waits until the wanted fragment has a view and an adapter, and
 * statistics() counts rows of one type, so the tests wait on database effects rather than on fixed
 * delays.
 */
package com.w.schulte.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.app.utils.Preferences;
import com.solvitec.BaseLoadMoreAdapter;
import com.solvitec.SolviTec;
import com.w.schulte.Host;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @Test
    public void picturesListPageByPageAndAFirstViewCountsOnce() throws Exception {
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class).setup().get();
        final RecyclerView list = list(activity, OnePictureFragment.class);
        final BaseLoadMoreAdapter adapter = (BaseLoadMoreAdapter) list.getAdapter();
        Host.await(() -> adapter.getCount() >= 10);
        // The first page brings ten pictures, and the next page is asked for only if it has not
        // already been loaded; the second page brings the total to 12.
        if (adapter.getCount() == 10) {
            adapter.selectPage(1);
        }
        Host.await(() -> adapter.getCount() == 12);

        Host.await(() -> list.getChildCount() > 1);
        // A long press opens a dialog and starts no activity; its negative button closes the
        // dialog again.
        Host.longPress(list.getChildAt(1).findViewById(R.id.iv_img));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        list.getChildAt(1).findViewById(R.id.iv_img).performClick();
        // Robolectric does not start activities by itself, so the recorded intent is taken and
        // built into the detail screen here.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        final OneDetailActivity shown = Robolectric.buildActivity(OneDetailActivity.class, detail).setup().get();
        // The wait lasts until the view has been counted once and the content background has been
        // set as a ColorDrawable.
        Host.await(() -> statistics("one") == 1 && shown.findViewById(R.id.fl_contentl).getBackground() instanceof ColorDrawable);
        shadowOf(shown).clickMenuItem(R.id.menu_share);
        // Sharing first asks for the write-storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(shown).getLastRequestedPermission().requestedPermissions[0]);
        Robolectric.buildActivity(OneDetailActivity.class, detail).setup();
        // Opening the same picture a second time and idling must leave the count at 1.
        Host.idle(1000);
        assertEquals(1, statistics("one"));
    }

    @Test
    public void articleShowsMoreIsCountedAndTextSizeIsKept() throws Exception {
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class).setup();
        ReadActivity activity = controller.get();
        final BaseLoadMoreAdapter<String> adapter = (BaseLoadMoreAdapter<String>) list(activity, ReadFragment.class).getAdapter();
        // The first page of articles holds five items, and the first one is HTML text in big tags.
        Host.await(() -> adapter.getCount() == 5);
        assertEquals("<big>晨读</big>", adapter.getItems().get(0));
        adapter.selectPage(1);
        // Loading the second page brings ten articles, and the tab records exactly one meiri row.
        Host.await(() -> adapter.getCount() == 10 && statistics("meiri") == 1);

        activity = controller.recreate().get();
        // After recreate, list() waits until the fragment is attached again before the menu is
        // used.
        list(activity, ReadFragment.class);
        shadowOf(activity).clickMenuItem(R.id.menu_night);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.cb_b).performClick();
        // Picking the cb_b option stores 19 as read_text_size.
        assertEquals(19, Preferences.getInstance().getInt("read_text_size"));
        ReadActivity next = Robolectric.buildActivity(ReadActivity.class).setup().get();
        shadowOf(next).clickMenuItem(R.id.menu_night);
        // A fresh activity's dialog reads the stored size and shows cb_b checked.
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.cb_b)).isChecked());
    }

    private static RecyclerView list(ReadActivity activity, Class<? extends Fragment> type) throws Exception {
        final Fragment[] found = new Fragment[1];
        Host.await(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // A fragment counts as ready only once the RecyclerView inside its SolviTec layout
                // has an adapter; if several match, the last one found is used.
                if (type.isInstance(fragment) && fragment.getView() != null
                        && ((SolviTec) fragment.getView().findViewById(R.id.rf_layout)).getRecyclerView().getAdapter() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        return ((SolviTec) found[0].getView().findViewById(R.id.rf_layout)).getRecyclerView();
    }

    private static int statistics(String type) {
        // COUNT(*) always returns one row, so moveToFirst always finds it and getInt(0) gives the
        // count, zero when there are no rows.
        try (Cursor cursor = SApplication.getInstance().getDatabase().query("SELECT COUNT(*) FROM statistics WHERE type = ?", type)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
