/*
 * Checks to-do reminders, the daily training reminder and the home-screen list widget without
 * waiting for real time to pass. setClock moves the local clock by switching the default time
 * zone. A TimeTickReceiver is then given ACTION_TIME_TICK by hand, and the posted notifications
 * are counted by their title. The zone that was current when the test object was built is put back
 * after each test.
 */
package com.w.schulte.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.w.schulte.Host;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.TodoItem;
import com.w.schulte.widgets.launcher.MarkProvider;
import com.w.schulte.widgets.launcher.RemoteViewServiceImp;
import com.w.schulte.widgets.launcher.TimeTickReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RemindersAndWidgetTest {

    /**
     * The test application, used as the context for the receivers, the widget service and the
     * notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is captured before setClock can change the zone, so that restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Test
    public void reminderSetForNineOFiveFiresAtNineOFive() throws Exception {
        ToDoMainActivity activity = Robolectric.buildActivity(ToDoMainActivity.class).setup().get();
        // Opens the new-item dialog for list 1.
        activity.onAddItemRequested(1);
        Host.idle(300);
        AlertDialog newItem = (AlertDialog) ShadowDialog.getLatestDialog();
        newItem.findViewById(R.id.img_alarm).performClick();
        TimePickerDialog picker = null;
        // The time picker is found among all the dialogs shown, and the last TimePickerDialog
        // found is the one used.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TimePickerDialog) {
                picker = (TimePickerDialog) dialog;
            }
        }
        picker.updateTime(9, 5);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Typed into the field's own text, which the dialog reads when create is pressed.
        ((EditText) newItem.findViewById(android.R.id.input)).getText().append("wake up");
        newItem.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // remind_time is stored as zero-padded hh:mm text, and it is awaited because the insert is
        // asynchronous.
        Host.await(() -> "09:05".equals(remindTime("wake up")));
        Host.idle(1000);

        // With the local clock at 09:05, one tick must post exactly one notification titled with
        // the app name.
        setClock(9, 5);
        new TimeTickReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        Host.idle(500);
        assertEquals(1, notifications(app.getString(R.string.app_name)));
    }

    @Test
    public void trainingReminderPostsOnceADayAfterItsTime() throws Exception {
        // Two ticks at 20:30 must still post only one training notification, because it is posted
        // once a day.
        setClock(20, 30);
        new TimeTickReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        Host.idle(500);
        new TimeTickReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        Host.idle(500);
        assertEquals(1, notifications(app.getString(R.string.tips_train)));
    }

    @Test
    public void widgetListsTheItemsOfTheFirstList() throws Exception {
        // A refresh broadcast goes to the widget provider, and then the widget's factory is
        // created the way the launcher would create it.
        new MarkProvider().onReceive(app, new Intent("refresh"));
        RemoteViewsService service = Robolectric.setupService(RemoteViewServiceImp.class);
        final RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent(app, RemoteViewServiceImp.class));
        factory.onCreate();
        // The factory loads asynchronously, and its three rows come from the seeded first list.
        Host.await(() -> factory.getCount() == 3);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each RemoteViews is inflated into a throwaway parent so that its text can be read.
            TextView row = (TextView) factory.getViewAt(i).apply(app, new FrameLayout(app));
            rows.add(row.getText().toString());
        }
        assertEquals(app.getString(R.string.example_1_1), rows.get(0));
        assertEquals(app.getString(R.string.example_newitem_1), rows.get(2));

        // Once the widget is disabled, a new item in list 1 is not picked up, so the count stays
        // at 3.
        new MarkProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        SApplication.getInstance().getDatabase().insert("todo_item", new TodoItem.Builder().setTodoListId(1).setDescription("late").toValues());
        Host.idle(500);
        assertEquals(3, factory.getCount());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Moves the local time to hour:minute by choosing the time zone, since the app reads the
     * machine's clock.
     */
    private static void setClock(int hour, int minute) throws Exception {
        // Waits until the clock is no more than 50 seconds into the minute, so the minute cannot
        // roll over between computing the zone and the tick that reads it.
        while (System.currentTimeMillis() / 1000 % 60 > 50) {
            Thread.sleep(1000);
        }
        // Minutes since UTC midnight, in the range 0 to 1439.
        long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
        // The offset that moves UTC to the wanted time, kept in the range 0 to 1439 because % can
        // return a negative number. At 10:00 UTC (600) with a target of 09:05 (545), the result
        // -55 becomes 1385, which is GMT+23:05.
        long offset = ((hour * 60 + minute - utcMinutes) % 1440 + 1440) % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
    }

    private int notifications(String title) {
        int count = 0;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification the shadow manager has recorded with a matching title is counted, so
        // earlier posts in the same test are counted too.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
                count++;
            }
        }
        return count;
    }

    private static String remindTime(String description) {
        try (Cursor cursor = SApplication.getInstance().getDatabase().query("SELECT remind_time FROM todo_item WHERE description = ?", description)) {
            // Returns null while no item has that description, so the await keeps polling until
            // the row exists.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
