/*
 * Holds process-wide state and runs startup. onCreate stores the singleton that other code reaches
 * through getInstance, fills the two localized level names, selects the normal level keys and
 * initializes preferences. On the main thread it then defers the network client by 400 ms, and the
 * sound player and minute ticker by 500 ms. The theme provider, lifecycle list and database are
 * built on first request and then reused.
 */
package com.w.schulte.base;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.squareup.sqlbrite2.BriteDatabase;
import com.tencent.bugly.crashreport.CrashReport;
import com.w.schulte.R;
import com.w.schulte.base.observer.ListenerList;
import com.w.schulte.database.DatabaseModule;
import com.w.schulte.util.NetworkClient;
import com.w.schulte.util.SoundPlayer;
import com.w.schulte.widgets.launcher.TimeTickReceiver;
import com.app.utils.Preferences;

public class SApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	public static SApplication instance;

	public static boolean enabled = true;
	public static int gridLines;

	/**
	 * The level sizes 3 to 9. levelNames, levelKeys and reverseLevelKeys use the same indexes.
	 */
	public static final int[] gridLineOptions = {3, 4, 5, 6, 7, 8, 9};
	public static final String[] levelNames;

	static {
		// Indexes 6 and 2 are overwritten with string resources in onCreate, so index 6 is empty
		// only before that.
		levelNames = new String[]{"3x3", "4x4", "5x5", "6x6", "7x7", "8x8", ""};
	}

	/**
	 * Empty until onCreate calls useLevelKeys; afterwards it is the very array levelKeys or
	 * reverseLevelKeys, not a copy.
	 */
	public static String[] activeLevelKeys = new String[0];
	public static final String[] levelKeys;
	public static final String[] reverseLevelKeys;

	static {
		levelKeys = new String[]{"level_3", "level_4", "level_5", "level_6", "level_7", "level_8", "level_9"};
		reverseLevelKeys = new String[]{"level_reverse_3", "level_reverse_4", "level_reverse_5", "level_reverse_6", "level_reverse_7", "level_reverse_8", "level_reverse_9"};
	}

	private ListenerList lifecycleManager;
	private ThemeProvider themeProvider;


	private DatabaseModule databaseModule;
	private BriteDatabase database;

	/**
	 * Built when the application object is constructed on the main thread, so the posted runnables
	 * run there.
	 */
	private Handler mainHandler = new Handler();

	public static SApplication getInstance() {
		return instance;
	}

	private void initTimeTicker() {
		Log.e("w", "initTimer");
		TimeTickReceiver.ItemStore.INSTANCE.loadItems();
		IntentFilter filter = new IntentFilter();
		// TIME_TICK is broadcast every minute and reaches only receivers registered at runtime, as
		// this one is.
		filter.addAction("android.intent.action.TIME_TICK");
		getInstance().registerReceiver(new TimeTickReceiver(), filter);
	}

	public void useLevelKeys() {
		activeLevelKeys = levelKeys;
	}

	/**
	 * Example: with reverse keys active, index 2, the 5x5 level, maps to "level_reverse_5".
	 */
	public void useReverseLevelKeys() {
		activeLevelKeys = reverseLevelKeys;
	}

	public ListenerList getLifecycleManager() {
		if (lifecycleManager == null) {
			lifecycleManager = new ListenerList();
		}
		return lifecycleManager;
	}

	public ThemeProvider getThemeProvider() {
		if (themeProvider == null) {
			themeProvider = new ThemeProvider();
		}
		return themeProvider;
	}

	public BriteDatabase getDatabase() {
		// Rebuilt when either part is missing; after the first call the same BriteDatabase is
		// returned.
		if (databaseModule == null || database == null) {
			databaseModule = new DatabaseModule();
			database = databaseModule.provideDatabase(databaseModule.provideSqlBrite(), databaseModule.provideOpenHelper(this));
		}
		return database;
	}

	

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

		// Overwrites the final-array entries in place; the array reference is final, its contents
		// are not.
		levelNames[6] = getString(R.string.difficulty);
		levelNames[2] = getString(R.string.standard);
		useLevelKeys();

		Preferences.init(instance);

		// NetworkClient.getInstance also creates the client on demand, so a request made within
		// these 400 ms still works.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NetworkClient.initInstance(instance);
			}
		}, 400);

		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SoundPlayer.getInstance(instance);
				initTimeTicker();
			}
		}, 500);
	}
}
