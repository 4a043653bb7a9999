/*
 * Exercises both to-do screens through Robolectric by driving menus, dialogs, popups and list
 * rows, then reading the database with number() and the on-screen counters with count(). The
 * new-screen test follows a list and an item through creation, reminder, completion, pinning and
 * deletion. It also checks that the screen stops following the database once it is destroyed. The
 * classic-screen test does the same for lists and items, and uses deleteAfterTheQuery to check
 * that a late delete result does not disturb the rows the live query already shows.
 */
package com.w.schulte.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvitec.SolviTec;
import com.w.schulte.Host;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.TodoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {

    @Test
    public void listAndItemLifeOnTheTodoScreen() throws Exception {
        ActivityController<ToDoNewActivity> screen = Robolectric.buildActivity(ToDoNewActivity.class).setup();
        final ToDoNewActivity activity = screen.get();
        // Four is the seeded number of items before anything is added.
        Host.await(() -> count(activity, R.id.tv_todo_count).equals("4"));

        shadowOf(activity).clickMenuItem(R.id.menu_add_lists);
        type("work");
        // A new list is created asynchronously, so its row is awaited.
        Host.await(() -> number("SELECT COUNT(*) FROM todo_list WHERE name = 'work'") == 1);

        activity.findViewById(R.id.cb_title).performClick();
        // The list chooser is a popup, and position 2 in it is the newly added third list, work.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lists = Host.views(popup.getContentView(), ListView.class).get(0);
        lists.performItemClick(null, 2, 2);
        assertEquals("work", ((TextView) activity.findViewById(R.id.cb_title)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.add);
        Host.idle(300);
        AlertDialog newItem = (AlertDialog) ShadowDialog.getLatestDialog();
        newItem.findViewById(R.id.img_alarm).performClick();
        // The alarm icon opens a time picker; every picker shown is set to 18:30 and confirmed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TimePickerDialog) {
                ((TimePickerDialog) dialog).updateTime(18, 30);
                ((TimePickerDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        ((EditText) newItem.findViewById(android.R.id.input)).getText().append("report");
        newItem.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final RecyclerView items = activity.findViewById(R.id.rec_view);
        // Both counters and the row update asynchronously; the item is the one open item in work
        // and the fifth open item overall.
        Host.await(() -> count(activity, R.id.tv_curr_todo_count).equals("1") && count(activity, R.id.tv_todo_count).equals("5")
                && items.getChildCount() == 1);
        // A row with a reminder shows its time in brackets before the description.
        assertEquals("[18:30]report", ((TextView) items.getChildAt(0)).getText().toString());

        // Clicking an item completes it, and both counters drop because they count only open
        // items.
        items.getChildAt(0).performClick();
        Host.await(() -> count(activity, R.id.tv_curr_todo_count).equals("0") && count(activity, R.id.tv_todo_count).equals("4"));

        // The negative button of the long-press dialog pins the item to the top, and completion
        // stays set.
        Host.longPress(items.getChildAt(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.await(() -> number("SELECT top FROM todo_item WHERE description = 'report'") == 1);
        Host.idle(300);
        assertEquals(1, number("SELECT complete FROM todo_item WHERE description = 'report'"));

        // The positive button of the long-click dialog deletes the item from both the database and
        // the list.
        items.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> number("SELECT COUNT(*) FROM todo_item WHERE description = 'report'") == 0 && items.getChildCount() == 0);

        // The delete menu removes the current list after it is confirmed.
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(() -> number("SELECT COUNT(*) FROM todo_list WHERE name = 'work'") == 0);

        // Once the screen is destroyed it no longer follows inserts, so the total stays at 4.
        screen.pause().stop().destroy();
        SApplication.getInstance().getDatabase().insert("todo_item", new TodoItem.Builder().setTodoListId(1).setDescription("later").toValues());
        Host.idle(500);
        assertEquals("4", count(activity, R.id.tv_todo_count));
    }

    @Test
    public void classicScreenCreatesCompletesAndDeletes() throws Exception {
        final ToDoMainActivity activity = Robolectric.buildActivity(ToDoMainActivity.class).setup().get();
        activity.onNewList();
        type("home");
        final RecyclerView lists = ((SolviTec) activity.findViewById(R.id.rf_layout)).getRecyclerView();
        // The third list, home, shows its done and total counts, which are both 0.
        Host.await(() -> lists.getChildCount() == 3 && ((TextView) lists.getChildAt(2)).getText().toString().equals("home (0/0)"));
        ((SolviTec) activity.findViewById(R.id.rf_layout)).autoRefresh();
        Host.idle(300);
        assertEquals(3, lists.getChildCount());

        // The first list is deleted with its result held back; after the delay passes, the adapter
        // must still have two rows.
        lists.getChildAt(0).performLongClick();
        deleteAfterTheQuery();
        Host.await(() -> number("SELECT COUNT(*) FROM todo_list") == 2);
        Host.idle(1500);
        assertEquals(2, lists.getAdapter().getItemCount());

        lists.getChildAt(1).performClick();
        Host.idle(500);
        // The list is looked up by name because the database chooses its id; -1 here would mean
        // the list is missing.
        final long listId = number("SELECT _id FROM todo_list WHERE name = 'home'");
        activity.onAddItemRequested(listId);
        type("sweep");
        activity.onAddItemRequested(listId);
        type("mop");
        Host.await(() -> ((SolviTec) activity.findViewById(R.id.rf_layout)).getRecyclerView().getChildCount() == 2);
        final RecyclerView items = ((SolviTec) activity.findViewById(R.id.rf_layout)).getRecyclerView();
        // Completing sweep moves it below mop, which becomes the first child.
        Host.text(items, "sweep").performClick();
        Host.await(() -> number("SELECT complete FROM todo_item WHERE description = 'sweep'") == 1
                && Host.text(items, "mop") == items.getChildAt(0));

        Host.longPress(Host.text(items, "sweep"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle(300);
        assertEquals(1, number("SELECT complete FROM todo_item WHERE description = 'sweep'"));

        // Deleting mop with a delayed result leaves exactly one item in the list, both in the
        // database and in the adapter.
        Host.text(items, "mop").performLongClick();
        deleteAfterTheQuery();
        Host.await(() -> number("SELECT COUNT(*) FROM todo_item WHERE todo_list_id = " + listId) == 1);
        Host.idle(1500);
        assertEquals(1, items.getAdapter().getItemCount());
    }

    /**
     * Confirms the open delete dialog, with the delete's own result held back until the list's
     * live query has shown the rows without the deleted one.
     */
    private static void deleteAfterTheQuery() {
        // While this handler is set, every main-thread Rx delivery is posted one second late on
        // the main looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler(main -> Schedulers.from(
                command -> new Handler(Looper.getMainLooper()).postDelayed(command, 1000)));
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs only the tasks that are due now; deliveries pushed back by the handler stay
            // queued.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The handler is reset in finally so the delay does not carry into later steps or
            // tests; deliveries already posted still run later.
            RxAndroidPlugins.reset();
        }
    }

    /**
     * Types into the open new-list or new-item dialog and presses create.
     */
    private static void type(String text) throws Exception {
        // Gives the dialog time to open before it is read.
        Host.idle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.input)).getText().append(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String count(ToDoNewActivity activity, int id) {
        String text = ((TextView) activity.findViewById(id)).getText().toString();
        // Keeps the text after the first line break, so "label\n4" gives "4"; with no break,
        // indexOf returns -1 and the whole text is kept.
        return text.substring(text.indexOf('\n') + 1);
    }

    private static long number(String sql) {
        try (Cursor cursor = SApplication.getInstance().getDatabase().query(sql)) {
            // -1 stands for no row, a value that no count or id query returns.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
