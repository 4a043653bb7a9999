/*
 * Queries and cursor mappers for memory_number_item records, plus a builder for inserts. Each
 * query has a mapper whose columns it supplies: ROW_MAPPER for the plain listing, TOTAL_MAPPER for
 * the two per-level aggregates, TOTAL_FDATE_MAPPER for per-day counts and FDATE_MAPPER for rows
 * with a day string. Using a mapper with a query that lacks one of its columns fails in
 * getColumnIndexOrThrow. The day queries treat date as epoch milliseconds and turn it into a UTC
 * YYYY-MM-DD string.
 */
package com.w.schulte.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcelable;

import com.w.schulte.database.CursorHelper;

import io.reactivex.functions.Function;

public abstract class MemoryNumberItem implements Parcelable {

    /**
     * level is a TEXT column, so the sort is textual and '10' comes before '9'.
     */
    public static String SELECT_ALL_BY_LEVEL =
            "SELECT * FROM memory_number_item ORDER BY level";

    /**
     * One row per level with its row count and source sum; the bare source column comes from one
     * row of each group, which SQLite allows for ungrouped columns.
     */
    public static String SELECT_LEVEL_TOTALS =
            "SELECT level ,source , COUNT(*) AS total , "
                    + "SUM(source) AS total_source FROM memory_number_item GROUP BY level";

    /**
     * date/1000 turns milliseconds into seconds for the unixepoch modifier, so 86400000 becomes
     * 86400, the day after the epoch. Rows of the level bound as the only argument are grouped by
     * that day, newest first, keeping at most 60 days, and total counts each day's rows.
     */
    public static String SELECT_DATES_FOR_LEVEL =
            "SELECT *,strftime('%Y-%m-%d',datetime(date/1000, 'unixepoch')) as fdate "
                    + ", COUNT(*) AS total FROM memory_number_item WHERE level = ? GROUP BY fdate ORDER BY fdate DESC limit 60 offset 0";

    /**
     * Binds level, then a day string in the same YYYY-MM-DD form; the WHERE clause filters on the
     * fdate alias, which SQLite resolves to the computed expression.
     */
    public static String SELECT_BY_LEVEL_AND_DATE =
            "SELECT * ,strftime('%Y-%m-%d',datetime(date/1000, 'unixepoch')) as fdate FROM memory_number_item "
                    + "where level = ? AND fdate = ? ORDER BY fdate DESC";

    /**
     * Binds level, then page size, then offset: limit 20 with offset 40 returns rows 41 to 60 of
     * that level.
     */
    public static String SELECT_BY_LEVEL_PAGED =
            "SELECT *,strftime('%Y-%m-%d',datetime(date/1000, 'unixepoch')) as fdate FROM memory_number_item "
                    + "WHERE level = ? "
                    + "limit ? offset ?";

    /**
     * Both placeholders take the same lower bound on date. For each level, the subquery picks the
     * smallest source among rows at or after that bound, while the outer query counts those rows
     * and sums their source.
     */
    public static String SELECT_TOTALS_SINCE =
            "SELECT (SELECT source FROM memory_number_item WHERE level = ST.level AND date >= ? order by source limit 1 offset 0 ) AS source,"
                + "level , COUNT(*) AS total , SUM(source) AS total_source"
                + " FROM memory_number_item as ST WHERE ST.date >= ? "
                + "GROUP BY level";

    public abstract long getId();

    public abstract String getLevel();

    public abstract long getSource();

    public abstract String getDate();

    public abstract long getTotalCount();

    public abstract long getTotalSource();

    public abstract String getFdate();

    /**
     * Fits SELECT_ALL_BY_LEVEL; fields that query does not return are filled with zeros and an
     * empty string.
     */
    public static final Function<Cursor, MemoryNumberItem> ROW_MAPPER = new Function<Cursor, MemoryNumberItem>() {
        @Override
        public MemoryNumberItem apply(Cursor cursor) {
            long id = CursorHelper.getLong(cursor, "_id");
            long source = CursorHelper.getLong(cursor, "source");
            String level = CursorHelper.getString(cursor, "level");
            String date = CursorHelper.getString(cursor, "date");
            return new ParcelableMemoryNumberItem(id, level, source, date, 0l, 0l, "");
        }
    };

    /**
     * Reads the aggregate columns of SELECT_LEVEL_TOTALS and SELECT_TOTALS_SINCE; id is 0 because
     * those rows carry no _id.
     */
    public static final Function<Cursor, MemoryNumberItem> TOTAL_MAPPER = new Function<Cursor, MemoryNumberItem>() {
        @Override
        public MemoryNumberItem apply(Cursor cursor) {
            long source = CursorHelper.getLong(cursor, "source");
            long total_count = CursorHelper.getLong(cursor, "total");
            long total_source = CursorHelper.getLong(cursor, "total_source");
            String level = CursorHelper.getString(cursor, "level");
            return new ParcelableMemoryNumberItem(0l, level, source, "", total_count, total_source, "");
        }
    };

    /**
     * Fits SELECT_DATES_FOR_LEVEL, the only query here that returns both total and fdate;
     * totalSource stays 0.
     */
    public static final Function<Cursor, MemoryNumberItem> TOTAL_FDATE_MAPPER =
            new Function<Cursor, MemoryNumberItem>() {
                @Override
                public MemoryNumberItem apply(Cursor cursor) {
                    long id = CursorHelper.getLong(cursor, "_id");
                    long source = CursorHelper.getLong(cursor, "source");
                    String level = CursorHelper.getString(cursor, "level");
                    String date = CursorHelper.getString(cursor, "date");
                    String fdate = CursorHelper.getString(cursor, "fdate");
                    long total_count = CursorHelper.getLong(cursor, "total");
                    return new ParcelableMemoryNumberItem(id, level, source, date, total_count, 0l, fdate);
                }
            };

    /**
     * Fits SELECT_BY_LEVEL_AND_DATE and SELECT_BY_LEVEL_PAGED, which add fdate but no totals.
     */
    public static final Function<Cursor, MemoryNumberItem> FDATE_MAPPER =
            new Function<Cursor, MemoryNumberItem>() {
                @Override
                public MemoryNumberItem apply(Cursor cursor) {
                    long id = CursorHelper.getLong(cursor, "_id");
                    long source = CursorHelper.getLong(cursor, "source");
                    String level = CursorHelper.getString(cursor, "level");
                    String date = CursorHelper.getString(cursor, "date");
                    String fdate = CursorHelper.getString(cursor, "fdate");
                    return new ParcelableMemoryNumberItem(id, level, source, date, 0l, 0l, fdate);
                }
            };

    public static final class MemoryNumberItemBuilder {
        private final ContentValues values = new ContentValues();

        /**
         * Returns the live ContentValues; level and date are NOT NULL with no default and must be
         * set, while an unset source takes the column default of 0.
         */
        public ContentValues toContentValues() {
            return values;
        }

        public MemoryNumberItemBuilder setLevel(String level) {
            values.put("level", level);
            return this;
        }

        public MemoryNumberItemBuilder setSource(long source) {
            values.put("source", source);
            return this;
        }

        public MemoryNumberItemBuilder setDate(String date) {
            values.put("date", date);
            return this;
        }
    }
}
