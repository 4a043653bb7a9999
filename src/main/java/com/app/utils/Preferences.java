/*
 * Wraps the private SharedPreferences file named "data" in a single shared instance. init must
 * store a Context before the first getInstance call, because the constructor calls
 * getSharedPreferences on it and a null Context throws NullPointerException. Writes use apply,
 * which updates memory at once and saves to disk in the background.
 */
package com.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private SharedPreferences prefs;
    private static Preferences instance;
    private static Context appContext;
    private String prefName = "data";
    private Context context;

    public Preferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences(appContext);
        }

        return instance;
    }

    public static void init(Context appCt) {
        appContext = appCt;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int intValue) {
        prefs.edit().putInt(key, intValue).apply();
    }

    /**
     * A missing key reads as 0.
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * A missing key reads as null.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

}
