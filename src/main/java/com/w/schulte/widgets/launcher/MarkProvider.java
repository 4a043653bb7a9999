package com.w.schulte.widgets.launcher;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.squareup.sqlbrite2.BriteDatabase;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.TodoItem;
import com.w.schulte.ui.schulte.GameLayoutActivity;
import com.w.schulte.ui.todo.ToDoItemsFragment;
import com.w.schulte.ui.todo.ToDoNewActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class MarkProvider extends AppWidgetProvider {
    private BriteDatabase db;
    /**
     * Static: every broadcast reaches a new provider, and the next one must still reach this.
     */
    private static CompositeDisposable subscription;
    /**
     * widget 刷新
     * <p/>
     * Reloads the todo items and notifies the widget list that its data changed.
     */
    public void refreshWidget(final Context context) {
        // The earlier subscription, if there is one, gets dispose() before the field is overwritten,
        // because after the overwrite nothing here can reach it.
        if (subscription != null)
            subscription.dispose();

        db = SApplication.getInstance().getDatabase();
        subscription = new CompositeDisposable();
        subscription.add(db.createQuery("todo_item", ToDoItemsFragment.ITEMS_QUERY)
                .mapToList(TodoItem.cursorMapper).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<TodoItem>>() {
                    @Override
                    public void accept(List<TodoItem> todoItems) {
                        // The list is cleared and refilled rather than reassigned, because the
                        // factory reads this same static list object.
                        RemoteViewServiceImp.items.clear();
                        RemoteViewServiceImp.items.addAll(todoItems);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        ComponentName provider = new ComponentName(context, MarkProvider.class);
                        // The id has to be the list id given to setRemoteAdapter. getAppWidgetIds
                        // returns every placed instance of this provider, so all of them refresh.
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(provider), R.id.lv_tode);
                    }
                }));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.e("ww", "onAppWidgetOptionsChanged");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.e("ww", "onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.e("ww", "onDisabled");
        // onDisabled runs when the last instance of the widget is removed, and disposing stops the
        // query from updating a widget that is no longer there.
        if (subscription != null)
            subscription.dispose();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.e("ww", "onEnabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.e("ww", "onReceive=" + intent.getAction());
        String action = intent.getAction();
        // A "refresh" action reloads the list without rebuilding the views. For
        // ACTION_APPWIDGET_UPDATE, super.onReceive has already called onUpdate, and onUpdate
        // refreshes as well.
        if (action.equals("refresh") || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            refreshWidget(context);
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.e("ww", "mind ----- BOOT_COMPLETED");
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        Log.e("ww", "onRestored");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_mark_widget);
        views.setTextViewText(R.id.tv_mark, context.getText(R.string.title_todo));

        Intent serviceIntent = new Intent(context, RemoteViewServiceImp.class);
        // Binds the list view to the service, whose factory supplies the rows.
        views.setRemoteAdapter(R.id.lv_tode, serviceIntent);

        Intent intent = new Intent(context, ToDoNewActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent that has this same request code
        // and intent.
        PendingIntent pending = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.tv_mark, pending);
        // A row's tap plays its text: the row's fill-in intent adds it under "content".
        Intent game = new Intent(context, GameLayoutActivity.class);
        // FLAG_UPDATE_CURRENT keeps a single template, and each row's fill-in intent supplies its
        // own extras when the row is tapped.
        views.setPendingIntentTemplate(R.id.lv_tode, PendingIntent.getActivity(context, 2, game, PendingIntent.FLAG_UPDATE_CURRENT));

        appWidgetManager.updateAppWidget(appWidgetIds, views);
        // Runs after the views are pushed, so each update also reloads the items.
        refreshWidget(context);
    }
}
