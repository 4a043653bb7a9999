package com.w.schulte.database;

import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.squareup.sqlbrite2.BriteDatabase;
import com.squareup.sqlbrite2.SqlBrite;

import io.reactivex.schedulers.Schedulers;

public final class DatabaseModule {

  public BriteDatabase provideDatabase(SqlBrite config, SQLiteOpenHelper helper) {
      BriteDatabase sqlBrite = config.wrapDatabaseHelper(helper,
          Schedulers.io());
    sqlBrite.setLoggingEnabled(true);
    return sqlBrite;
  }

  public SQLiteOpenHelper provideOpenHelper(Application application) {
    // Builds a new helper on every call.
    return new AppDatabaseHelper(application);
  }

  public SqlBrite provideConfig() {
    return new SqlBrite.Builder()
        .logger(new SqlBrite.Logger() {
          @Override public void log(String message) {
            // Every message goes to Logcat at verbose level under the tag "Database".
            Log.v("Database", message);
          }
        })
        .build();
  }
}
