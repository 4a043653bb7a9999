/*
 * Declares a parcelable to-do list type whose Builder puts the list name into ContentValues under
 * the name column for writing.
 */
package com.w.schulte.database.model;

import android.content.ContentValues;
import android.os.Parcelable;

public abstract class TodoList implements Parcelable {

    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public ContentValues toValues() {
            return values;
        }

        public Builder setName(String name) {
            values.put("name", name);
            return this;
        }
    }
}
