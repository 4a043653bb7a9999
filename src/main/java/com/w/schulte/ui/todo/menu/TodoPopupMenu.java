package com.w.schulte.ui.todo.menu;

import android.app.Activity;
import android.database.Cursor;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;

import com.squareup.sqlbrite2.BriteDatabase;
import com.w.schulte.R;
import com.w.schulte.ui.todo.TodoList;

import java.util.ArrayList;
import java.util.List;

/**
 * The todo lists in a popup under the title, and last an entry (id -100) for a new list.
 */
public class TodoPopupMenu {

    private final Activity activity;
    private final CheckBox anchor;
    private final BriteDatabase database;
    private TodoSelectListener listener;

    public interface TodoSelectListener {
        void onItemSelected(@Nullable TodoList data);
    }

    public TodoPopupMenu(Activity activity, CheckBox anchor, BriteDatabase database) {
        this.activity = activity;
        this.anchor = anchor;
        this.database = database;
    }

    public void setOnItemSelectedListener(TodoSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final List<TodoList> lists = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // The query runs synchronously on the calling thread each time the popup opens.
        Cursor cursor = database.query(TodoList.QUERY);
        try {
            while (cursor.moveToNext()) {
                TodoList list = TodoList.CURSOR_MAPPER.apply(cursor);
                lists.add(list);
                names.add(list.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        lists.add(new NewListEntry(activity.getString(R.string.new_list)));
        names.add(activity.getString(R.string.new_list));

        final ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the callback runs; with no listener set, a pick
                // only closes it.
                popup.dismiss();
                if (listener != null) {
                    listener.onItemSelected(lists.get(position));
                }
            }
        });
        popup.show();
    }

    private static class NewListEntry extends TodoList {

        private final String name;

        NewListEntry(String name) {
            this.name = name;
        }

        @Override
        public long getId() {
            return -100L;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getItemCount() {
            return 0;
        }

        @Override
        public int getUncompleteCount() {
            return 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
