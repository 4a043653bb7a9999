package com.w.schulte.ui.todo;

import android.database.Cursor;
import android.os.Parcelable;

import com.w.schulte.database.CursorHelper;

import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.Collection;

public abstract class TodoList implements Parcelable {


  private static String LIST_ALIAS = "list";
  private static String ITEM_ALIAS = "item";

  private static String ITEM_COUNT_COLUMN = "item_count";
  private static String UNCOMPLETE_COUNT_COLUMN = "item_uncomplete_count";

  private static String LIST_ID_COLUMN = LIST_ALIAS + "._id";
  private static String LIST_NAME_COLUMN = LIST_ALIAS + ".name";

  private static String ITEM_ID_COLUMN = ITEM_ALIAS + "._id";
  private static String ITEM_LIST_ID_COLUMN = ITEM_ALIAS + ".todo_list_id";


  public static Collection<String> TABLES = Arrays.asList("todo_list", "todo_item");
  /**
   * With a left outer join, COUNT(item._id) gives 0 for a list with no items, because null ids are
   * not counted. Example: a list with 3 items, 1 complete, gets item_count 3 and
   * item_uncomplete_count 2. The replace call turns the subquery's "?" into list._id, linking it
   * to the outer row.
   */
  public static String QUERY =
    // fields.
    "SELECT " + LIST_ID_COLUMN + ", " + LIST_NAME_COLUMN + ", " +

      // items count in the list.
      "COUNT(" + ITEM_ID_COLUMN + ") as " + ITEM_COUNT_COLUMN + ", " +

      // uncompleted items count.
      "(" + "SELECT COUNT(*) FROM todo_item WHERE complete = 0 AND todo_list_id = ?".replace("?", LIST_ID_COLUMN) + ") as " + UNCOMPLETE_COUNT_COLUMN + " " +

      // from lists.
      "FROM " + "todo_list" + " AS " + LIST_ALIAS + " " +

      // joining with items.
      "LEFT OUTER JOIN " + "todo_item" + " AS " + ITEM_ALIAS + " " +
      "ON " + LIST_ID_COLUMN + " = " + ITEM_LIST_ID_COLUMN + " " +

      // grouping by list id.
      "GROUP BY " + LIST_ID_COLUMN;

  public static Function<Cursor, TodoList> CURSOR_MAPPER = new Function<Cursor, TodoList>() {
    @Override
    public TodoList apply(Cursor cursor) {
      // Reads the columns as "_id" and "name", relying on SQLite naming the selected list._id and
      // list.name columns without their alias prefix.
      long id = CursorHelper.getLong(cursor, "_id");
      String name = CursorHelper.getString(cursor, "name");
      int itemsCount = CursorHelper.getInt(cursor, ITEM_COUNT_COLUMN);
      int uncompleteCount = CursorHelper.getInt(cursor, UNCOMPLETE_COUNT_COLUMN);
      return new ListItemParcel(id, name, itemsCount, uncompleteCount);
    }
  };


  public abstract long getId();

  public abstract String getName();

  public abstract int getItemCount();

  public abstract int getUncompleteCount();
}
