/*
 * Describes counters in the statistics table, each keyed by a type and a tag, and the queries that
 * read them. The mapper reads only the count column. That suits sumQuery, where count is the total
 * across all tags of one type. id, type and tag come back as 0 and empty strings.
 */
package com.w.schulte.database.model;

import android.content.ContentValues;
import android.database.Cursor;

import io.reactivex.functions.Function;

import com.w.schulte.database.CursorHelper;

/**
 * 统计记录<br/>
 * 包含属性：<br/>
 * {@link Statistics#getType()} 统计类别<br/>
 * {@link Statistics#getCount()} 计数<br/>
 * {@link Statistics#getId()} 当条记录ID <br/>
 * {@link Statistics#getTag()} 统计标签<br/>
 */
public abstract class Statistics {

    public static final Function<Cursor, Statistics> cursorMapper =
            (cursor) -> {
                long count = CursorHelper.getLong(cursor, "count");
                return new AutoValue_Statistics(0, "", "", count);
            };
    public static String sumQuery = "SELECT sum(count) AS count FROM statistics WHERE type = ?";
    /**
     * Finds the row for one exact type and tag pair, the same two keys Builder writes with setType
     * and setTag.
     */
    public static String byTypeTagQuery = "SELECT * FROM statistics WHERE type = ? and tag = ?";

    public abstract long getId();

    public abstract String getType();

    public abstract String getTag();

    public abstract long getCount();

    /**
     * Collects type, tag and count into ContentValues for inserting or updating a statistics row.
     */
    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public ContentValues toValues() {
            return values;
        }

        public Builder setType(String type) {
            values.put("type", type);
            return this;
        }

        public Builder setCount(long count) {
            values.put("count", count);
            return this;
        }

        public Builder setTag(String tag) {
            values.put("tag", tag);
            return this;
        }
    }
}
