/*
 * Drives the poetry list and the own-text screens through Robolectric, and checks what each screen
 * did by counting rows in the app database with SchulteGameTest.rows. The poetry test collects a
 * poem from the list, tries to collect it a second time, plays it and then deletes it. The
 * own-text tests save or refuse typed text by its length, then play a saved text on the board and
 * delete it.
 */
package com.w.schulte.ui.schulte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvitec.SolviTec;
import com.w.schulte.Host;
import com.w.schulte.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoetryAndOwnTextTest {

    @Test
    public void servedPoemIsCollectedOnceListedPlayedAndDeleted() throws Exception {
        // Host's server is started before the activity is built, because row 0 is then awaited
        // until it shows a poem with its dash separator.
        Host.startServer();
        final PoetryListActivity activity = Robolectric.buildActivity(PoetryListActivity.class).setup().get();
        final RecyclerView list = ((SolviTec) activity.findViewById(R.id.rf_layout)).getRecyclerView();
        Host.await(() -> list.getChildCount() > 0 && text(list, 0).contains("——"));
        // The poem is trimmed and joined onto one line, so that once its dashes are dropped it can
        // be compared with the game's content extra.
        String poem = text(list, 0).trim().replace("\n", "");

        list.getChildAt(0).findViewById(R.id.tv_add).performClick();
        // Collecting adds one poetry_item row and a second list row that shows the collected poem,
        // and both change asynchronously.
        Host.await(() -> SchulteGameTest.rows("poetry_item") == 1 && list.getChildCount() == 2 && text(list, 1).contains("——"));
        // Collecting the same poem again only shows the collected toast.
        list.getChildAt(0).findViewById(R.id.tv_add).performClick();
        assertEquals(activity.getString(R.string.collected), ShadowToast.getTextOfLatestToast());
        // Any late write gets time to land here, so the count below shows that no duplicate row
        // was stored.
        Host.idle(500);
        assertEquals(1, SchulteGameTest.rows("poetry_item"));

        // Clicking the collected row starts the game with the poem's text, with the dashes
        // removed.
        list.getChildAt(1).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(poem.replace("——", ""), game.getStringExtra("content"));

        // A long press opens the delete dialog instead of starting a game, and the dialog's
        // positive button removes the stored row.
        Host.longPress(list.getChildAt(1).findViewById(R.id.tv_content));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> SchulteGameTest.rows("poetry_item") == 0);
    }

    @Test
    public void ownTextOfTwelveIsSavedListedAndPlayedOnFourByFour() throws Exception {
        CollectEditActivity edit = Robolectric.buildActivity(CollectEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edit_content)).setText("一二三四五六七八九十百千");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        Host.await(() -> SchulteGameTest.rows("custom_item") == 1);

        final CollectListActivity list = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        final RecyclerView rows = ((SolviTec) list.findViewById(R.id.rf_layout)).getRecyclerView();
        Host.await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // The saved text is laid out on the game board, so its eleventh character must appear as a
        // cell.
        GameLayoutActivity game = Host.next(list, GameLayoutActivity.class);
        assertTrue(Host.find(game.getWindow().getDecorView(), "百") != null);
        // Twelve characters fill a 4x4 grid, so the board has four grid rows plus its header row.
        assertEquals(4 + 1, countRows(game));

        Host.longPress(rows.getChildAt(0).findViewById(R.id.tv_content));
        assertNull(shadowOf(list).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> SchulteGameTest.rows("custom_item") == 0);
    }

    @Test
    public void ownTextOfEightIsRefused() throws Exception {
        CollectEditActivity edit = Robolectric.buildActivity(CollectEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edit_content)).setText("一二三四五六七八");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // A text that is too short shows the refusal toast, and no row is saved and no screen is
        // opened.
        assertEquals("字数限制在9-81之间~", ShadowToast.getTextOfLatestToast());
        Host.idle(500);
        assertEquals(0, SchulteGameTest.rows("custom_item"));
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    /**
     * Here row is a child index of the RecyclerView, so only rows that have been laid out can be
     * read.
     */
    private static String text(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * The board's rows under the game's root: a header row, then one per grid line.
     */
    private static int countRows(GameLayoutActivity game) {
        // The eleventh character's cell is used as an anchor: its parent is a grid row, and that
        // row's parent is the board root.
        TextView cell = Host.find(game.getWindow().getDecorView(), "百");
        android.view.ViewGroup root = (android.view.ViewGroup) cell.getParent().getParent();
        int rows = 0;
        // Only LinearLayout children are counted, so for twelve characters this gives one header
        // plus four grid rows, which is 5.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof android.widget.LinearLayout) {
                rows++;
            }
        }
        return rows;
    }
}
