package com.w.schulte.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.w.schulte.Host;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.SchulteItem;
import com.w.schulte.database.model.TodoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsOpenTodosAndTrainings() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        Host.await(() -> text(activity, R.id.tv_todo).endsWith("\n4") && text(activity, R.id.tv_train).endsWith("\n0"));

        // Pausing first means the two inserts below happen while the home screen is not in the
        // foreground.
        controller.pause();
        SApplication.getInstance().getDatabase().insert("schulte_item", new SchulteItem.Builder()
                .setLevel("level_3").setSource(1234).setDate(String.valueOf(System.currentTimeMillis())).toValues());
        SApplication.getInstance().getDatabase().insert("todo_item", new TodoItem.Builder().setTodoListId(1).setDescription("read").toValues());
        Host.idle(500);
        assertEquals(activity.getString(R.string.todo) + "\n4", text(activity, R.id.tv_todo));
        controller.resume();
        Host.await(() -> text(activity, R.id.tv_train).endsWith("\n1") && text(activity, R.id.tv_todo).endsWith("\n5"));
    }

    private static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returning an empty string for a missing view lets the waiting conditions run before the
        // layout is inflated.
        return view == null ? "" : view.getText().toString();
    }
}
