package com.w.schulte.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcelable;

import io.reactivex.functions.Function;

import com.w.schulte.database.CursorHelper;

public abstract class TodoItem implements Parcelable {

    public static final Function<Cursor, TodoItem> cursorMapper =
            (cursor) -> {
                long id = CursorHelper.getLong(cursor, "_id");
                long listId = CursorHelper.getLong(cursor, "todo_list_id");
                String description = CursorHelper.getString(cursor, "description");

                String remindTime = CursorHelper.getString(cursor, "remind_time");
                // A missing remind time becomes an empty string, so items built by this mapper
                // never return null from getRemindTime().
                remindTime = null != remindTime ? remindTime : "";

                boolean complete = CursorHelper.getBoolean(cursor, "complete");
                boolean top = CursorHelper.getBoolean(cursor, "top");
                return new ParcelableTodoItem(id, listId, description, complete, top, remindTime);
            };

    public abstract long getId();

    public abstract long getTodoListId();

    public abstract String getDescription();

    public abstract boolean isComplete();

    public abstract boolean isTop();

    public abstract String getRemindTime();

    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public ContentValues toValues() {
            return values;
        }

        public Builder setDescription(String description) {
            values.put("description", description);
            return this;
        }

        /**
         * ContentValues stores the boolean as given; the mapper reads complete and top back with
         * CursorHelper.getBoolean.
         */
        public Builder setComplete(boolean complete) {
            values.put("complete", complete);
            return this;
        }

        public Builder setTodoListId(long todoListId) {
            values.put("todo_list_id", todoListId);
            return this;
        }

        public Builder setRemindTime(String remindTime) {
            values.put("remind_time", remindTime);
            return this;
        }

        public Builder setTop(boolean top) {
            values.put("top", top);
            return this;
        }

        public Builder setCreateDate(String createDate) {
            values.put("create_date", createDate);
            return this;
        }
    }
}
