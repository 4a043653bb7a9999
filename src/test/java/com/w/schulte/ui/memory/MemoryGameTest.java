/*
 * Plays the 3x3 memory level through. It opens the first level entry and collects the nine cells
 * by their Integer tags. It waits until every cell is blank, then taps the cells in tag order and
 * expects the win screen and exactly one saved row. The tag holds each cell's number, so the order
 * is known even after the texts are cleared.
 */
package com.w.schulte.ui.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.w.schulte.Host;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.ui.schulte.WinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoryGameTest {

    @Test
    public void threeByThreeFromMemoryEndsOnTheResultAndSavesTheRun() throws Exception {
        MemoryMainActivity main = Robolectric.buildActivity(MemoryMainActivity.class).setup().get();
        // The container's first child holds the level entries, and entry 0 starts the 3x3 game.
        ViewGroup levels = (ViewGroup) ((FrameLayout) main.findViewById(R.id.container)).getChildAt(0);
        levels.getChildAt(0).performClick();
        GameLayoutMemoryActivity game = Host.next(main, GameLayoutMemoryActivity.class);

        List<TextView> cells = new ArrayList<>();
        for (TextView view : Host.views(game.getWindow().getDecorView(), TextView.class)) {
            if (view.getTag() instanceof Integer) {
                cells.add(view);
            }
        }
        assertEquals(9, cells.size());
        // 9 × 500 + 200 = 4700 ms, half a second per cell plus a margin, after which every cell
        // must show empty text.
        Host.idle(9 * 500 + 200);
        TextView two = null;
        for (TextView cell : cells) {
            assertEquals("", cell.getText().toString());
            if (cell.getTag().equals(2)) {
                two = cell;
            }
        }
        // Tapping 2 before 1 is a wrong tap; the cell stays blank, and the loop below can still
        // start from 1, so a wrong tap does not end the game.
        two.performClick();
        assertEquals("", two.getText().toString());
        for (int number = 1; number <= 9; number++) {
            for (TextView cell : cells) {
                if (cell.getTag().equals(number)) {
                    // Before each tap, the screen must show the next-hint string followed by the
                    // number expected.
                    assertNotNull(Host.text(cell.getRootView(), game.getString(R.string.next) + number));
                    cell.performClick();
                }
            }
        }
        final WinActivity win = Host.next(game, WinActivity.class);
        assertEquals(196, win.getIntent().getIntExtra("gamePattern", 0));
        // The run is saved without blocking, so the test waits for exactly one memory_number_item
        // row with level_3.
        Host.await(() -> {
            try (Cursor cursor = SApplication.getInstance().getDatabase().query("SELECT level FROM memory_number_item")) {
                return cursor.moveToFirst() && cursor.getString(0).equals("level_3") && cursor.getCount() == 1;
            }
        });
    }
}
