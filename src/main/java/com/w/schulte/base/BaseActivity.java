/*
 * Base class for this app's plain Activity screens. Before the screen is created it applies the
 * theme stored in preferences. It then joins the application's lifecycle list, so a theme tick
 * recreates the screen, and it forwards pause and resume to KTPlay. Subclasses turn on the
 * floating music view by overriding isMusicEnabled; updateMusic then runs on each resume and
 * reset. The toolbar helpers look up R.id.toolbar, so they must run after setContentView, and
 * toolbar stays null when the layout has none.
 */
package com.w.schulte.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ktplay.open.KTPlay;
import com.w.schulte.R;
import com.w.schulte.base.listener.TickListener;
import com.w.schulte.bean.ThemeBean;
import com.w.schulte.player.MusicPlayService;
import com.w.schulte.util.SoundPlayer;
import com.schulte.widgets.MusicFloatView;
import com.app.utils.Preferences;

import java.lang.reflect.Field;

public class BaseActivity extends Activity implements TickListener {

	/**
	 * Created once, by the first updateMusic that finds music enabled and the service playing;
	 * musicStarted guards every later use of it.
	 */
	private MusicFloatView musicHelper;
	protected boolean musicStarted;
	/**
	 * Position of the most recent touch event of any kind, kept for subclasses.
	 */
	protected float touchX;
	protected float touchY;
	protected boolean destroyed;
	protected Toolbar toolbar;

	// Clears the static flag "z" of a KTPlay internal class via reflection
	public static void resetKtFlag() {
		try {
			// Any failure is printed and swallowed, so a touch never fails here; examples are a
			// missing class or a field that getField cannot see because it is not public.
			final Class<?> aClass = KTPlay.ktClassLoader().loadClass("com.ktplay.int.lc");
			final Field field = aClass.getField("z");
			// The field is static, so the object passed to get and set is ignored.
			final boolean bool = (boolean) field.get(aClass);
			if (bool) {
				field.set(aClass, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Reads the stored "theme" index into ThemeProvider's list; an index outside 0..11, or any
	 * other exception, is printed and the manifest theme stays.
	 */
	private void applyTheme() {
		try {
			int index = Preferences.getInstance().getInt("theme");
			ThemeBean themeBean = SApplication.getInstance().getThemeProvider().getThemes().get(index);
			setTheme(themeBean.getRes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void afterSetContentView() {
	}

	/**
	 * KTPlay is started only while it reports itself disabled; errors are printed, so the screen
	 * still opens without it.
	 */
	protected void startKtPlay() {
		try {
			if (!KTPlay.isEnabled()) {
				Log.w("ww", "KTPlay.startWithAppKey");
				KTPlay.startWithAppKey(this, GameConfig.KT_APP_KEY, GameConfig.KT_APP_SECRET);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setupToolbar(int title) {
		// Works only after setContentView: before that the lookup finds nothing and no toolbar is
		// set up.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(title);
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
			// The back arrow acts like the system back key.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

	}

	protected void setupToolbar(String title) {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(title);
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

	}

	/**
	 * Title of the toolbar, or of the window when the layout has none.
	 */
	public void setTitleText(String title) {
		setupToolbar(title);
		if (toolbar == null) {
			setTitle(title);
		}
	}

	public void setTitleText(int title) {
		setTitleText(getString(title));
	}

	/**
	 * Unlike setTitleText, this sets no window title when the layout has no toolbar.
	 */
	public void setToolbarTitle(int title) {
		setupToolbar(title);
	}

	public boolean hasToolbar() {
		return toolbar != null;
	}

	/**
	 * The view is created at most once; after that each call only refreshes its visibility, even
	 * if playback has since stopped. Example: a first onResume while the service is idle does
	 * nothing, and a later onReset while it plays creates the view.
	 */
	public void updateMusic() {
		if (isMusicEnabled() && !musicStarted && MusicPlayService.isPlaying) {
			musicHelper = new MusicFloatView(this);
			musicStarted = true;
		}
		if (musicStarted) {
			musicHelper.updateVisibility();
		}
	}

	@Override
	public void onTick(int index) {
		// The index is ignored: recreating reruns onCreate, whose applyTheme reads the stored
		// theme preference again.
		recreate();
	}

	/**
	 * Subclasses that show the floating music view override this to return true.
	 */
	protected boolean isMusicEnabled() {
		return false;
	}

	@Override
	public void onReset() {
		updateMusic();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = ev.getX();
		touchY = ev.getY();
		// Runs before the event is dispatched, so the flag is already clear when any view handles
		// the press.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			resetKtFlag();
		}
		return super.dispatchTouchEvent(ev);
	}



	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme must come before super.onCreate and setContentView, or the views inflate with
		// the manifest theme.
		applyTheme();
		super.onCreate(savedInstanceState);
		// Joining the application's lifecycle list lets theme ticks and resets reach this screen;
		// onDestroy removes it again.
		SApplication.getInstance().getLifecycleManager().addListener(this);
		startKtPlay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed after super.onDestroy so the list no longer holds the finished screen; destroyed
		// then marks it for subclasses.
		SApplication.getInstance().getLifecycleManager().removeListener(this);
		destroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The no-argument getInstance can be null until SApplication's delayed setup, 500 ms after
		// start, has run. The key is always passed on to super.
		if (SoundPlayer.getInstance() != null)
			SoundPlayer.getInstance().adjustVolume(keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			KTPlay.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Music is refreshed on every resume, so coming back to the screen shows or hides the
		// float view.
		updateMusic();

		try {
			KTPlay.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		afterSetContentView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		afterSetContentView();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
}
