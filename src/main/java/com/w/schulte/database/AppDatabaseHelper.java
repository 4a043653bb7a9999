package com.w.schulte.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.w.schulte.R;
import com.w.schulte.database.model.TodoItem;
import com.w.schulte.database.model.TodoList;

final class AppDatabaseHelper extends SQLiteOpenHelper {

  private final Context context;

  public AppDatabaseHelper(Context context) {
    // Raising this number to 7 makes the framework call onUpgrade with oldVersion 6 for existing
    // files, so a new table needs an oldVersion <= 6 block there as well as a CREATE in onCreate.
    super(context, "todo.db", null, 6);
    this.context = context;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE todo_list("
        + "_id INTEGER NOT NULL PRIMARY KEY,"
        + "name TEXT NOT NULL,"
        + "archived INTEGER NOT NULL DEFAULT 0"
        + ")");
    db.execSQL("CREATE TABLE todo_item("
        + "_id INTEGER NOT NULL PRIMARY KEY,"
        + "todo_list_id INTEGER NOT NULL REFERENCES todo_list(_id),"
        + "todo_item_id INTEGER REFERENCES todo_item(_id),"
        + "description TEXT NOT NULL,"
        + "note TEXT,"
        + "create_date TEXT,"
        + "remind_time TEXT,"
        + "_type INTEGER  NOT NULL DEFAULT 1,"
        + "top INTEGER NOT NULL DEFAULT 0,"
        + "complete INTEGER NOT NULL DEFAULT 0,"
        + "expected_complete_count INTEGER NOT NULL DEFAULT 0,"
        + "actual_complete_count INTEGER NOT NULL DEFAULT 0,"
        + "expected_complete_date TEXT,"
        + "actual_complete_date TEXT"
        + ")");
    // Indexes the foreign key so fetching one list's items does not scan the whole table.
    db.execSQL("CREATE INDEX item_list_id ON todo_item (todo_list_id)");

    // level and date are required and have no default, while source defaults to 0;
    // memory_number_item below has the same shape.
    db.execSQL("CREATE TABLE schulte_item("
            + "_id INTEGER NOT NULL PRIMARY KEY,"
            + "level TEXT NOT NULL,"
            + "date TEXT NOT NULL,"
            + "source INTEGER NOT NULL DEFAULT 0"
            + ")");

    db.execSQL("CREATE TABLE poetry_item("
            + "_id INTEGER NOT NULL PRIMARY KEY,"
            + "poetry TEXT NOT NULL,"
            + "date TEXT NOT NULL"
            + ")");

    db.execSQL("CREATE TABLE memory_number_item("
            + "_id INTEGER NOT NULL PRIMARY KEY,"
            + "level TEXT NOT NULL,"
            + "date TEXT NOT NULL,"
            + "source INTEGER NOT NULL DEFAULT 0"
            + ")");

    // tag is UNIQUE, so a second row with the same tag is rejected.
    db.execSQL("CREATE TABLE statistics("
            + "_id INTEGER NOT NULL PRIMARY KEY,"
            + "tag TEXT NOT NULL UNIQUE,"
            + "type TEXT NOT NULL,"
            + "count INTEGER NOT NULL DEFAULT 0"
            + ")");

    db.execSQL("CREATE TABLE custom_item("
            + "_id INTEGER NOT NULL PRIMARY KEY,"
            + "custom TEXT NOT NULL,"
            + "date TEXT NOT NULL"
            + ")");

    long exampleTodoListId = db.insert("todo_list", null, new TodoList.Builder()
        .setName(context.getString(R.string.example_1))
        .toValues());
    db.insert("todo_item", null, new TodoItem.Builder()
        .setTodoListId(exampleTodoListId).setDescription(context.getString(R.string.example_1_1)).toValues());
    db.insert("todo_item", null, new TodoItem.Builder()
        .setTodoListId(exampleTodoListId)
        .setDescription(context.getString(R.string.example_newitem_1))
        .setComplete(true)
        .toValues());
    db.insert("todo_item", null, new TodoItem.Builder()
        .setTodoListId(exampleTodoListId)
        .setDescription(context.getString(R.string.example_newitem_2))
        .toValues());

    // Second example list, seeded the same way and keyed by its own returned id.
    long example1TodoListId = db.insert("todo_list", null, new TodoList.Builder()
        .setName(context.getString(R.string.example_2))
        .toValues());
    db.insert("todo_item", null, new TodoItem.Builder()
        .setTodoListId(example1TodoListId)
        .setDescription(context.getString(R.string.example_newitem_1_complete))
        .toValues());
    db.insert("todo_item", null, new TodoItem.Builder()
        .setTodoListId(example1TodoListId)
        .setDescription(context.getString(R.string.example_newitem_2_complete))
        .setComplete(true)
        .toValues());
    db.insert("todo_item", null, new TodoItem.Builder()
        .setTodoListId(example1TodoListId)
        .setDescription(context.getString(R.string.example_top_delete))
        .toValues());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The blocks fall through in order: a file at version 3 skips the first two and runs the <=3,
    // <=4 and <=5 blocks, creating memory_number_item, statistics and custom_item. Upgrades only
    // add tables; no block alters or drops an existing one.
    if (oldVersion <= 1) {
      db.execSQL("CREATE TABLE schulte_item("
              + "_id INTEGER NOT NULL PRIMARY KEY,"
              + "level TEXT NOT NULL,"
              + "date TEXT NOT NULL,"
              + "source INTEGER NOT NULL DEFAULT 0"
              + ")");
    }

    if (oldVersion <= 2) {
      db.execSQL("CREATE TABLE poetry_item("
              + "_id INTEGER NOT NULL PRIMARY KEY,"
              + "poetry TEXT NOT NULL,"
              + "date TEXT NOT NULL"
              + ")");
    }

    if (oldVersion <= 3) {
      db.execSQL("CREATE TABLE memory_number_item("
              + "_id INTEGER NOT NULL PRIMARY KEY,"
              + "level TEXT NOT NULL,"
              + "date TEXT NOT NULL,"
              + "source INTEGER NOT NULL DEFAULT 0"
              + ")");
    }

    if (oldVersion <= 4) {
      db.execSQL("CREATE TABLE statistics("
              + "_id INTEGER NOT NULL PRIMARY KEY,"
              + "tag TEXT NOT NULL UNIQUE,"
              + "type TEXT NOT NULL,"
              + "count INTEGER NOT NULL DEFAULT 0"
              + ")");
    }

    // Last step up to version 6; this definition matches custom_item in onCreate.
    if (oldVersion <= 5) {
      db.execSQL("CREATE TABLE custom_item("
              + "_id INTEGER NOT NULL PRIMARY KEY,"
              + "custom TEXT NOT NULL,"
              + "date TEXT NOT NULL"
              + ")");
    }
  }
}
