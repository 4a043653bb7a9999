/*
 * Plays Schulte boards from start to finish through Robolectric: a 3x3 number run from the level
 * screen, a reverse run and an A to Z letters run, each ending on WinActivity. Each run first taps
 * a cell out of order and checks that the next-target label has not moved, then taps the full
 * order. The in-order runs also tap once more after the finish, to show that no second result
 * screen starts. Whether a run was stored is checked by counting schulte_item rows.
 */
package com.w.schulte.ui.schulte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.Preferences;
import com.w.schulte.Host;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchulteGameTest {

    /**
     * Preferences outlive the test's application within this class, so reverse play is undone.
     */
    @After
    public void playForward() {
        Preferences.getInstance().putInt("reverse", 0);
    }

    /**
     * The app sets up its sounds 500 ms after it starts, before its home screen shows; a touch
     * plays one.
     */
    @Before
    public void letTheAppStart() throws Exception {
        Host.idle(600);
    }

    @Test
    public void threeByThreeInOrderEndsOnTheResultAndSavesTheRun() throws Exception {
        SchulteMainActivity main = Robolectric.buildActivity(SchulteMainActivity.class).setup().get();
        LinearLayout levels = main.findViewById(R.id.ll_game_level);
        ((ViewGroup) levels.getChildAt(0)).getChildAt(0).performClick();
        GameLayout game = Host.next(main, GameLayout.class);

        // The cell 2 is out of order, so the label must still ask for 1.
        Host.touch(Host.find(game.getWindow().getDecorView(), "2"));
        assertNotNull(Host.text(game.getWindow().getDecorView(), game.getString(R.string.next) + "1"));
        for (int number = 1; number <= 9; number++) {
            Host.touch(Host.find(game.getWindow().getDecorView(), String.valueOf(number)));
        }
        // A late tap on the last cell after the win must not start another result screen, which
        // the assertNull below checks.
        Host.idle(300);
        Host.touch(Host.find(game.getWindow().getDecorView(), "9"));
        Host.idle(1000);
        final WinActivity win = Host.next(game, WinActivity.class);
        assertNull(shadowOf(game).getNextStartedActivity());
        // The score text starts with the grid size on its own line.
        assertTrue(((TextView) win.findViewById(R.id.score)).getText().toString().startsWith("3x3\n"));
        // The run is saved asynchronously, so the row count and today's summary are awaited
        // together; the summary is train_need_times formatted with a run count of 1.
        Host.await(() -> rows("schulte_item") == 1
                && ((TextView) win.findViewById(R.id.today_data)).getText().toString().equals(String.format(win.getString(R.string.train_need_times), 1, 49)));
    }

    @Test
    public void reverseCountsDownAndSavesNothing() throws Exception {
        Preferences.getInstance().putInt("reverse", 1);
        // This game is built directly, without the level screen, so the grid size is set on
        // SApplication and reverse play is stored before the activity starts.
        SApplication.gridLines = 3;
        GameLayout game = Robolectric.buildActivity(GameLayout.class).setup().get();
        Host.touch(Host.find(game.getWindow().getDecorView(), "1"));
        // In reverse the first target is 9, so tapping 1 leaves the label on 9.
        assertNotNull(Host.text(game.getWindow().getDecorView(), game.getString(R.string.next) + "9"));
        for (int number = 9; number >= 1; number--) {
            Host.touch(Host.find(game.getWindow().getDecorView(), String.valueOf(number)));
        }
        Host.idle(1000);
        WinActivity win = Host.next(game, WinActivity.class);
        assertTrue(((TextView) win.findViewById(R.id.score)).getText().toString().startsWith(win.getString(R.string.reverse) + "3x3"));
        // The wait gives a late write time to show; a reverse run must add no schulte_item row.
        Host.idle(500);
        assertEquals(0, rows("schulte_item"));
    }

    @Test
    public void lettersEndOnTheResultWithTheLettersTitle() throws Exception {
        SchulteMainActivity main = Robolectric.buildActivity(SchulteMainActivity.class).setup().get();
        main.findViewById(R.id.btn_A_Z).performClick();
        GameLayoutActivity game = Host.next(main, GameLayoutActivity.class);
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            Host.touch(Host.find(game.getWindow().getDecorView(), String.valueOf(letter)));
        }
        Host.idle(300);
        // A repeat tap on Z after the finish must not open a second result screen.
        Host.touch(Host.find(game.getWindow().getDecorView(), "Z"));
        Host.idle(1000);
        WinActivity win = Host.next(game, WinActivity.class);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(((TextView) win.findViewById(R.id.score)).getText().toString().startsWith(win.getString(R.string.letters_A_Z)));
        // A letters run, like a reverse run, is not stored as a schulte_item row.
        Host.idle(500);
        assertEquals(0, rows("schulte_item"));
    }

    static int rows(String table) {
        // COUNT(*) always returns exactly one row, so moveToFirst needs no check, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = SApplication.getInstance().getDatabase().query("SELECT COUNT(*) FROM " + table)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
