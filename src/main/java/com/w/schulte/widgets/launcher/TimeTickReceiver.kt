/*
 * Handles the once-a-minute time-tick broadcast with two checks that post notifications. The
 * training check reads a configured time and a last-notified day from Preferences on an io thread.
 * Once that time has passed, it posts a random encouragement on the main thread, at most once per
 * day. The reminder check compares the current minute with each cached to-do item's remind time.
 * ItemStore holds that cache, and only ItemsConsumer fills it, so reminders find no items until
 * loadItems has delivered a result.
 */
package com.w.schulte.widgets.launcher

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.w.schulte.R
import com.w.schulte.base.SApplication
import com.w.schulte.database.model.TodoItem
import com.w.schulte.ui.MainActivity
import com.app.utils.Preferences

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Random

class TimeTickReceiver : BroadcastReceiver() {
    /**
     * Minute resolution: the train time and the current time both go through this format, so they
     * compare only as hours and minutes. The train check, off the main thread, uses its own copy.
     */
    val dateFormat: DateFormat = SimpleDateFormat("HH:mm")

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored, and the tick comes once a minute, so both checks run at
        // minute granularity.
        if (intent.action == Intent.ACTION_TIME_TICK) {
            checkTrainTimer(context)
            checkReminders(context)
            Log.i("w", "run backgroud task")
        }
    }

    private fun checkTrainTimer(context: Context) {
        // The check goes on only when the stored flag equals 0; any other value skips it.
        if (0 != Preferences.getInstance().getInt("train_timer_enable")) {
            return
        }
        Observable.create(ObservableOnSubscribe<Boolean> { observableEmitter ->
            try {
                val dateFormat = SimpleDateFormat("HH:mm")
                val timeStr = Preferences.getInstance().getString("train_timer", "20:00")
                // Both parsed values carry only an hour and minute on the same base day, so their
                // millisecond times compare times of day: with "20:00" set, a tick at 21:15 passes
                // and one at 19:59 does not.
                val time = dateFormat.parse(timeStr)
                val currentTime = dateFormat.parse(dateFormat.format(System.currentTimeMillis()))
                val dayFormat = SimpleDateFormat("yyyyMMdd")
                // This day is written only after a true result, so later ticks on the same day
                // emit false.
                val old = Preferences.getInstance().getString("train_timer_data", "20000101")
                val current = dayFormat.format(System.currentTimeMillis())
                // Notify once per day, after the configured time
                val success = time.time <= currentTime.time && old != current
                observableEmitter.onNext(success)
                if (success) {
                    Preferences.getInstance().putString("train_timer_data", current)
                }
                observableEmitter.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Boolean> { success ->
            try {
                if (success!!) {
                    val insists = context.resources.getStringArray(R.array.insists)
                    val title = context.getString(R.string.tips_train)
                    // One entry of the insists array, picked at random, becomes the message body.
                    val message = insists[Random().nextInt(insists.size)]
                    postNotification(title, message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    private fun checkReminders(context: Context) {
        // This is an exact string match against remindTime, so an item fires only on the tick
        // whose HH:mm equals it, such as "08:30". A value stored as "8:30" never matches.
        val currentTime = dateFormat.format(System.currentTimeMillis())
        ItemStore.getItems().forEach {
            if (currentTime == it.remindTime) {
                postNotification(context.getString(R.string.app_name), it.description)
            }
            Log.e("ww", if (currentTime == it.remindTime) "到点${it.description}" else "还没${it.description}")
        }
    }

    private fun postNotification(title: String, message: String) {
        // Every object here comes from the application instance, not the receiver's context.
        val notificationManager = SApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val bd = NotificationCompat.Builder(SApplication.getInstance(), "MIND_CH")
        val target = Intent(SApplication.getInstance(), MainActivity::class.java)
        // Tapping the notification opens MainActivity; this uses request code 0 and no flags.
        // Auto-cancel then clears it.
        val contentIntent = PendingIntent.getActivity(SApplication.getInstance(), 0, target,
                0)
        bd.setContentIntent(contentIntent)
        bd.setSmallIcon(R.drawable.ic_launcher)
        bd.setTicker(title)
        bd.setContentText(message)
        bd.setContentTitle(title)
        bd.setAutoCancel(true)
        bd.setVibrate(longArrayOf(0, 300, 500, 700))
        bd.setDefaults(Notification.DEFAULT_ALL)
        // Each post gets a random id, so reminders posted in the same millisecond do not replace
        // one another.
        notificationManager.notify(Random().nextInt(), bd.build())
    }

    object ItemStore {
        /**
         * Each single call is synchronized. getItems returns this same list, not a copy, so
         * readers see every later replacement.
         */
        private val items = Collections.synchronizedList(ArrayList<TodoItem>())

        fun getItems(): List<TodoItem> {
            return items
        }

        fun loadItems() {
            val app = SApplication.getInstance()
            app.getDatabase().createQuery("todo_item",
                    "SELECT * FROM todo_item WHERE complete = 0 AND remind_time is not null ")
                    .mapToList<TodoItem>(TodoItem.cursorMapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ItemsConsumer)
        }

        object ItemsConsumer : Consumer<List<TodoItem>> {
            override fun accept(todoItems: List<TodoItem>) {
                // Clearing before adding makes the cache mirror the latest result instead of
                // piling up items.
                items.clear()
                items.addAll(todoItems)
            }
        }
    }
}
