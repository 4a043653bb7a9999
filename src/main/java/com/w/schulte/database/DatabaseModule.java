package com.w.schulte.database;

import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.b.a.a_2;
import com.b.a.e_2;

public final class DatabaseModule {

  public a_2 provideDatabase(e_2 config, SQLiteOpenHelper helper) {
      a_2 sqlBrite = config.a(helper,
          a.a.h.a_2.a());
    sqlBrite.a(true);
    return sqlBrite;
  }

  public SQLiteOpenHelper provideOpenHelper(Application application) {
    // Builds a new helper on every call.
    return new AppDatabaseHelper(application);
  }

  public e_2 provideConfig() {
    return new e_2.a_2()
        .a(new e_2.b_2() {
          @Override public void a(String message) {
            // Every message goes to Logcat at verbose level under the tag "Database".
            Log.v("Database", message);
          }
        })
        .a();
  }
}
