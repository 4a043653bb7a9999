/*
 * Provider methods that assemble the SqlBrite database stack. provideOpenHelper gives the schema
 * helper and provideSqlBrite a logger-backed SqlBrite, and provideDatabase wraps the helper so
 * query notifications run on the RxJava io scheduler.
 */
package com.w.schulte.database;

import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.squareup.sqlbrite2.BriteDatabase;
import com.squareup.sqlbrite2.SqlBrite;

import io.reactivex.schedulers.Schedulers;

public final class DatabaseModule {

  public BriteDatabase provideDatabase(SqlBrite sqlBrite, SQLiteOpenHelper helper) {
      BriteDatabase database = sqlBrite.wrapDatabaseHelper(helper,
          Schedulers.io());
    // Logged statements go to the logger set in provideSqlBrite, which writes them at verbose
    // level under the Database tag.
    database.setLoggingEnabled(true);
    return database;
  }

  public SQLiteOpenHelper provideOpenHelper(Application application) {
    return new AppDatabaseHelper(application);
  }

  public SqlBrite provideSqlBrite() {
    return new SqlBrite.Builder()
        .logger(new SqlBrite.Logger() {
          @Override public void log(String message) {
            Log.v("Database", message);
          }
        })
        .build();
  }
}
