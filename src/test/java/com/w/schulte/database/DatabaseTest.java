/*
 * Runs AppDatabaseHelper on a real SQLite file under Robolectric. One test compares the schema
 * left by an upgrade from version 1 with the schema of a fresh install. The other inserts known
 * rows and reads them back through the models' query strings and cursor mappers. schema() lists
 * sqlite_master in a fixed order and closes the database it gets, and map() applies one mapper to
 * every row, so each assertion tests one query and mapper pair.
 */
package com.w.schulte.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.w.schulte.database.model.MemoryNumberItem;
import com.w.schulte.database.model.SchulteItem;
import com.w.schulte.database.model.Statistics;
import com.w.schulte.database.model.TodoItem;
import com.w.schulte.ui.todo.ToDoItemsFragment;
import com.w.schulte.ui.todo.TodoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void upgradeFromVersionOneGivesTheFreshSchema() {
        // A first open creates the current schema, which becomes the reference; the file is then
        // deleted so a version-1 file can be built under the same name.
        List<String> fresh = schema(new AppDatabaseHelper(context).getWritableDatabase());
        context.deleteDatabase("todo.db");

        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("todo.db"), null);
        for (String sql : fresh) {
            if (sql.contains("todo_list") || sql.contains("todo_item")) {
                old.execSQL(sql);
            }
        }
        // Setting version 1 makes the next helper open see an older file and take its upgrade path
        // instead of a fresh create.
        old.setVersion(1);
        old.close();

        // The lists are compared statement by statement in the same order, so the upgrade must
        // leave every table and index with the same SQL text as a fresh create.
        assertEquals(fresh, schema(new AppDatabaseHelper(context).getWritableDatabase()));
    }

    @Test
    public void mappersReadTheColumnsOfTheirQueries() throws Exception {
        SQLiteDatabase db = new AppDatabaseHelper(context).getWritableDatabase();
        // This is 20000 whole days after the epoch in milliseconds. The rows below sit at that
        // instant, one second later and one day later, so both level_3 schulte rows share a day
        // and the level_4 row falls on the next.
        long day = 86400000L * 20000;
        insert(db, "schulte_item", "level_3", 1000, day);
        insert(db, "schulte_item", "level_3", 3000, day + 1000);
        insert(db, "schulte_item", "level_4", 5000, day + 86400000L);
        insert(db, "memory_number_item", "level_3", 2000, day);
        // Two meiri rows with counts 7 and 5 give sumQuery its expected total of 12.
        db.execSQL("INSERT INTO statistics (tag, type, count) VALUES ('a', 'meiri', 7), ('b', 'meiri', 5)");

        // level_3 comes first, with 2 rows and a summed source of 1000 + 3000 = 4000.
        List<SchulteItem> totals = map(db, SchulteItem.totalMapper, SchulteItem.levelSummaryQuery);
        assertEquals("level_3", totals.get(0).getLevel());
        assertEquals(2, totals.get(0).getTotal());
        assertEquals(4000, totals.get(0).getTotalSource());
        // Both level_3 rows fall on one day, so the daily query gives a single row for level_3
        // with total 2.
        SchulteItem daily = map(db, SchulteItem.dailyMapper, SchulteItem.dailyQuery, "level_3").get(0);
        assertEquals(2, daily.getTotal());
        assertEquals("2024-10-04", daily.getFdate());
        assertEquals(2, map(db, SchulteItem.cursorMapper, SchulteItem.dayQuery, "level_3", "2024-10-04").size());
        // With the arguments "1" and "1", only one of the two level_3 rows comes back.
        assertEquals(1, map(db, SchulteItem.pageMapper, SchulteItem.levelPageQuery, "level_3", "1", "1").size());
        assertEquals(1000, map(db, SchulteItem.totalMapper, SchulteItem.summarySinceQuery, "0", "0").get(0).getSource());

        assertEquals(1, map(db, MemoryNumberItem.TOTAL_MAPPER, MemoryNumberItem.SELECT_LEVEL_TOTALS).get(0).getTotalCount());
        assertEquals(1, map(db, MemoryNumberItem.TOTAL_FDATE_MAPPER, MemoryNumberItem.SELECT_DATES_FOR_LEVEL, "level_3").get(0).getTotalCount());
        assertEquals(2000, map(db, MemoryNumberItem.FDATE_MAPPER, MemoryNumberItem.SELECT_BY_LEVEL_AND_DATE, "level_3", "2024-10-04").get(0).getSource());
        assertEquals(2000, map(db, MemoryNumberItem.ROW_MAPPER, MemoryNumberItem.SELECT_ALL_BY_LEVEL).get(0).getSource());

        assertEquals(12, map(db, Statistics.cursorMapper, Statistics.sumQuery, "meiri").get(0).getCount());
        List<TodoList> lists = map(db, TodoList.CURSOR_MAPPER, TodoList.QUERY);
        assertEquals(2, lists.size());
        assertEquals(3, lists.get(0).getItemCount());
        List<TodoItem> items = map(db, TodoItem.cursorMapper, ToDoItemsFragment.ITEMS_QUERY);
        assertEquals(false, items.get(0).isComplete());
        assertEquals(true, items.get(2).isComplete());
    }

    /**
     * The date is bound as the decimal string of the millisecond value, in the same form the app's
     * builders receive it.
     */
    private static void insert(SQLiteDatabase db, String table, String level, long source, long date) {
        db.execSQL("INSERT INTO " + table + " (level, source, date) VALUES (?, ?, ?)", new Object[]{level, source, String.valueOf(date)});
    }

    /**
     * The string arguments are bound to the query's placeholders, and the mapper reads the row the
     * cursor is on. try-with-resources closes the cursor even when a mapper throws.
     */
    private static <T> List<T> map(SQLiteDatabase db, Function<Cursor, T> mapper, String sql, String... args) throws Exception {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                rows.add(mapper.apply(cursor));
            }
        }
        return rows;
    }

    private static List<String> schema(SQLiteDatabase db) {
        List<String> sql = new ArrayList<>();
        // Sorting by type descending, then by name, makes the order stable between two databases.
        // sql IS NOT NULL drops SQLite's automatic indexes, which have no SQL text.
        try (Cursor cursor = db.rawQuery("SELECT sql FROM sqlite_master WHERE sql IS NOT NULL ORDER BY type DESC, name", null)) {
            while (cursor.moveToNext()) {
                sql.add(cursor.getString(0));
            }
        }
        // Closing here means every caller must pass a freshly opened database.
        db.close();
        return sql;
    }
}
