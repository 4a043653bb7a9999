/*
 * Reads typed values from the cursor's current row by column name. Each name is resolved with
 * getColumnIndexOrThrow, so a missing column raises IllegalArgumentException instead of reading
 * index -1.
 */
package com.w.schulte.database;

import android.database.Cursor;

public final class CursorHelper {

  public static String getString(Cursor cursor, String columnName) {
    return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
  }

  /**
   * Only exactly 1 counts as true; 0, 2 and -1 all give false.
   */
  public static boolean getBoolean(Cursor cursor, String columnName) {
    return getInt(cursor, columnName) == 1;
  }

  public static long getLong(Cursor cursor, String columnName) {
    return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
  }

  public static int getInt(Cursor cursor, String columnName) {
    return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
  }
}
