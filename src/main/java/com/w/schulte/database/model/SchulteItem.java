/*
 * Describes records of the schulte_item table, each holding a level, a source number and a date,
 * and holds the SQL used to list, count, page and summarise them. The queries are paired with
 * mappers: cursorMapper for plain rows, totalMapper for per-level summaries, dailyMapper for
 * per-day counts and pageMapper for paged or single-day rows. A mapper fills any field its query
 * does not select with 0 or an empty string. Builder collects level, source and date for writing a
 * row.
 */
package com.w.schulte.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcelable;

import io.reactivex.functions.Function;

import com.w.schulte.database.CursorHelper;

public abstract class SchulteItem implements Parcelable {
    public static final Function<Cursor, SchulteItem> cursorMapper =
            (cursor) -> {
                long id = CursorHelper.getLong(cursor, "_id");
                long source = CursorHelper.getLong(cursor, "source");
                String level = CursorHelper.getString(cursor, "level");
                String date = CursorHelper.getString(cursor, "date");
                // Rows from listQuery have no total, total_source or fdate, so those fields are
                // set to 0, 0 and an empty string.
                return new ParcelableSchulteItem(id, level, source, date, 0L, 0, "");
            };
    /**
     * Expects the columns produced by levelSummaryQuery or summarySinceQuery, where total is the
     * row count per level and total_source the sum of source; no _id or date is read, so id is 0
     * and date is empty.
     */
    public static final Function<Cursor, SchulteItem> totalMapper =
            (cursor) -> {
                long source = CursorHelper.getLong(cursor, "source");
                long total = CursorHelper.getLong(cursor, "total");
                long totalSource = CursorHelper.getLong(cursor, "total_source");
                String level = CursorHelper.getString(cursor, "level");
                return new ParcelableSchulteItem(0L, level, source, "", total, totalSource, "");
            };
    public static final Function<Cursor, SchulteItem> dailyMapper =
            (cursor) -> {
                long id = CursorHelper.getLong(cursor, "_id");
                long source = CursorHelper.getLong(cursor, "source");
                String level = CursorHelper.getString(cursor, "level");
                String date = CursorHelper.getString(cursor, "date");
                String fdate = CursorHelper.getString(cursor, "fdate");
                long total = CursorHelper.getLong(cursor, "total");
                return new ParcelableSchulteItem(id, level, source, date, total, 0, fdate);
            };
    public static final Function<Cursor, SchulteItem> pageMapper =
            (cursor) -> {
                long id = CursorHelper.getLong(cursor, "_id");
                long source = CursorHelper.getLong(cursor, "source");
                String level = CursorHelper.getString(cursor, "level");
                String date = CursorHelper.getString(cursor, "date");
                String fdate = CursorHelper.getString(cursor, "fdate");
                return new ParcelableSchulteItem(id, level, source, date, 0, 0, fdate);
            };
    public static String listQuery = "SELECT * FROM schulte_item ORDER BY level";
    /**
     * Groups by level; the bare source column takes its value from one row of the group, and
     * totalMapper reads it next to the count and the sum.
     */
    public static String levelSummaryQuery =
            "SELECT level ,source , COUNT(*) AS total , SUM(source) AS total_source FROM schulte_item GROUP BY level";
    public static String countQuery = "SELECT COUNT(*) AS count FROM schulte_item";
    /**
     * Treats date as milliseconds since the epoch: date/1000 gives seconds for datetime's
     * unixepoch modifier, so fdate is the UTC day as YYYY-MM-DD. Rows of one level are grouped per
     * day, newest day first, and at most 60 days are returned.
     */
    public static String dailyQuery =
            "SELECT *,strftime('%Y-%m-%d',datetime(date/1000, 'unixepoch')) as fdate , COUNT(*) AS total FROM schulte_item WHERE level = ? GROUP BY fdate ORDER BY fdate DESC limit 60 offset 0";
    /**
     * Binds level first, then a YYYY-MM-DD day string, which is compared with the fdate alias
     * computed in the same select.
     */
    public static String dayQuery =
            "SELECT * ,strftime('%Y-%m-%d',datetime(date/1000, 'unixepoch')) as fdate FROM schulte_item where level = ? AND fdate = ? ORDER BY fdate DESC";
    /**
     * The parameters bind in order: level, then the page size, then the number of rows to skip.
     */
    public static String levelPageQuery =
            "SELECT *,strftime('%Y-%m-%d',datetime(date/1000, 'unixepoch')) as fdate FROM schulte_item WHERE level = ? limit ? offset ?";
    /**
     * Both parameters take the same lower bound on date. For each level with rows at or after that
     * bound, the query counts the rows and sums source, and the subquery sorts that level's
     * sources in the same range in ascending order and takes the first, which is the smallest.
     */
    public static String summarySinceQuery =
            "SELECT (SELECT source FROM schulte_item WHERE level = ST.level AND date >= ? order by source limit 1 offset 0 ) AS source,level , COUNT(*) AS total , SUM(source) AS total_source FROM schulte_item as ST WHERE ST.date >= ? GROUP BY level";

    public abstract long getId();

    public abstract String getLevel();

    public abstract long getSource();

    public abstract String getDate();

    public abstract long getTotal();

    public abstract long getTotalSource();

    public abstract String getFdate();

    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public ContentValues toValues() {
            return values;
        }

        public Builder setLevel(String level) {
            values.put("level", level);
            return this;
        }

        public Builder setSource(long source) {
            values.put("source", source);
            return this;
        }

        public Builder setDate(String date) {
            values.put("date", date);
            return this;
        }
    }
}
