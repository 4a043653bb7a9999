/*
 * Read and write mapping for custom_item rows. SELECT_ALL lists them newest id first,
 * CURSOR_MAPPER turns each row into an AutoValue_CustomItem, and CustomItemBuilder collects column
 * values for an insert. Text stored in the custom column is exposed as getPoetry and written by
 * setPoetry.
 */
package com.w.schulte.database.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.w.schulte.database.CursorHelper;

import io.reactivex.functions.Function;

public abstract class CustomItem {

  public static String SELECT_ALL =
          "SELECT * FROM custom_item ORDER BY _id DESC";

  public abstract long getId();

  public abstract String getPoetry();

  public abstract String getDate();

  public static final Function<Cursor, CustomItem> CURSOR_MAPPER = new Function<Cursor, CustomItem>() {
    @Override public CustomItem apply(Cursor cursor) {
      long id = CursorHelper.getLong(cursor, "_id");
      String poetry = CursorHelper.getString(cursor, "custom");
      String date = CursorHelper.getString(cursor, "date");
      return new AutoValue_CustomItem(id, poetry, date);
    }
  };

  public static final class CustomItemBuilder {
    private final ContentValues values = new ContentValues();

    /**
     * Returns the builder's own ContentValues, so later setter calls still change it; custom and
     * date are NOT NULL with no default and must both be set before inserting.
     */
    public ContentValues toContentValues() {
      return values;
    }

    public CustomItemBuilder setPoetry(String poetry) {
      values.put("custom", poetry);
      return this;
    }

    public CustomItemBuilder setDate(String date) {
      values.put("date", date);
      return this;
    }
  }
}
