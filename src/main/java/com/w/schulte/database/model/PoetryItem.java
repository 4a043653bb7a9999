/*
 * Maps rows of the poetry_item table to PoetryItem values and builds ContentValues for writing
 * them. The cursor mapper reads the _id, poetry and date columns by name. listQuery returns every
 * row, highest id first.
 */
package com.w.schulte.database.model;

import android.content.ContentValues;
import android.database.Cursor;

import io.reactivex.functions.Function;

import com.w.schulte.database.CursorHelper;

public abstract class PoetryItem {
    /**
     * The mapper reads columns by name, so any query whose rows it maps must select _id, poetry
     * and date; listQuery does this with SELECT *.
     */
    public static final Function<Cursor, PoetryItem> cursorMapper =
            (cursor) -> {
                long id = CursorHelper.getLong(cursor, "_id");
                String poetry = CursorHelper.getString(cursor, "poetry");
                String date = CursorHelper.getString(cursor, "date");
                return new AutoValue_PoetryItem(id, poetry, date);
            };
    public static String listQuery = "SELECT * FROM poetry_item ORDER BY _id DESC";
    public abstract long getId();

    public abstract String getPoetry();

    public abstract String getDate();

    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public ContentValues toValues() {
            return values;
        }

        public Builder setPoetry(String poetry) {
            values.put("poetry", poetry);
            return this;
        }

        public Builder setDate(String date) {
            values.put("date", date);
            return this;
        }
    }
}
