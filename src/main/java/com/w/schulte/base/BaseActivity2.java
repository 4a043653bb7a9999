/*
 * AppCompat counterpart of BaseActivity, with the same handling of theme, lifecycle list, KTPlay,
 * touches and music. It differs in two ways: it installs the found toolbar as the support action
 * bar, and it exposes that toolbar through getToolbar. The stored theme is applied before
 * super.onCreate, and the screen joins the application's lifecycle list on create and leaves it on
 * destroy. A tick recreates the screen so the new theme takes effect. Toolbar setup needs
 * setContentView to have run first.
 */
package com.w.schulte.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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

public class BaseActivity2 extends AppCompatActivity implements TickListener {

	private MusicFloatView musicHelper;
	private boolean destroyed;
	protected float touchX;
	protected float touchY;
	protected boolean musicStarted;
	protected Toolbar toolbar;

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
	 * Null until a setupToolbar call has found R.id.toolbar in the layout.
	 */
	public Toolbar getToolbar() {
		return toolbar;
	}

	public void setupToolbar(int title) {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(title);
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
			// Makes the toolbar the action bar, so title and menu calls on the support action bar
			// go to it.
			setSupportActionBar(toolbar);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

	}

	public void setupToolbar(String title) {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			// A null or empty title clears the toolbar title instead of showing an empty string.
			if (!TextUtils.isEmpty(title)) {
				toolbar.setTitle(title);
			} else {
				toolbar.setTitle(null);

			}
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
			setSupportActionBar(toolbar);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

	}


	/**
	 * Sets up the layout's toolbar as the action bar with this title.
	 */
	public void setToolbarTitle(String title) {
		setupToolbar(title);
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

	/**
	 * Resolves the string resource and goes through setTitleText, so the window title is used when
	 * there is no toolbar.
	 */
	public void setPageTitle(int title) {
		setTitleText(getString(title));
	}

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

	@Override
	public void onTick(int index) {
		// The index is ignored; recreating reruns onCreate and applyTheme with the stored
		// preference.
		recreate();
	}

	public void updateMusic() {
		// Only when a subclass enables music and the service is playing is the floating view
		// created, at most once; later calls only refresh its visibility.
		if (isMusicEnabled() && !musicStarted && MusicPlayService.isPlaying) {
			musicHelper = new MusicFloatView(this);
			musicStarted = true;
		}
		if (musicStarted) {
			musicHelper.updateVisibility();
		}
	}

	@Override
	public void onReset() {
		updateMusic();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = ev.getX();
		touchY = ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The flag reset is shared with BaseActivity through its static method and runs before
			// any view sees the press.
			BaseActivity.resetKtFlag();
		}
		return super.dispatchTouchEvent(ev);
	}



	protected boolean isMusicEnabled() {
		return false;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede super.onCreate so the chosen theme is in place before any view inflates.
		applyTheme();
		super.onCreate(savedInstanceState);
		SApplication.getInstance().getLifecycleManager().addListener(this);
		startKtPlay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaves the lifecycle list so it no longer holds this destroyed screen.
		SApplication.getInstance().getLifecycleManager().removeListener(this);
		destroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Null until SApplication's delayed setup has created the sound player; the key still
		// reaches super.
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
		// Refreshing on each resume keeps the float view in step with playback that changed while
		// the screen was away.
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
