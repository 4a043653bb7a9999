/*
 * Shows a full-screen splash ad and closes itself once the ad is done or fails, or when the stored
 * ad_setting turns the ad off. onCreate goes fullscreen and, on Android M and later, first checks
 * three runtime permissions. Loading then starts either right away or from the permission
 * callback. loadAd either schedules a delayed finish or creates a SplashAD, which reports back
 * through the SplashADListener methods here. The resumed flag, shared by onResume, onPause and
 * onSplashDone, makes a dismissal that arrives while the page is in the background wait until the
 * page returns before finishing.
 */
package com.w.schulte.ui.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.app.utils.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity2 extends BaseActivity2 implements SplashADListener {

    private SplashAD splashAd;
    private ViewGroup adContainer;
    private TextView skipView;

    /**
     * Static launcher that starts this activity from the given one with a plain explicit intent.
     */
    public static void startSplash(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity2.class);
        activity.startActivity(intent);
    }

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		// Every transition request, including the fade passed in finish, is replaced by -1 for
		// both animations.
		super.overridePendingTransition(-1, -1);
	}

    private void loadAd(Activity activity, final ViewGroup adContainer, View skipView, String appId, String posId, SplashADListener adListener, int fetchDelay) {
    	// ad_setting 1 shows the ad at most once per calendar day, 2 never shows it and closes
    	// after one second, and any other value loads it.
    	int setting = Preferences.getInstance().getInt("ad_setting");
    	switch (setting) {
		case 1:
			String last = Preferences.getInstance().getString("ad_show_date",
					"20000101");
			String now = new SimpleDateFormat("yyyyMMdd")
					.format(System.currentTimeMillis());
			// A match means the ad was already shown today. Otherwise today is recorded before
			// loading, so a later launch on the same day skips the ad.
			if (now.equals(last)) {
				finishAfterDelay(1000);
				return;
			} else {
				Preferences.getInstance().putString("ad_show_date", now);
			}
			break;
		case 2:
			finishAfterDelay(1000);
			return;
		default:
			break;
		}
        // Constructing the SplashAD is what starts the fetch. Its results arrive at the listener
        // passed in, which is this activity in every call shown.
        splashAd = new SplashAD(activity, adContainer, skipView, appId, posId, adListener, fetchDelay);
    }

    private void finishAfterDelay(int delay) {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishes unconditionally once the delay elapses; no flag is checked.
                finish();
            }
        }, delay);
    }

    /**
     * 为 true 时，广告关闭或页面回到前台会结束本页面
     */
    public boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before content is set, so the feature request above
        // and this fullscreen flag come before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);

        adContainer = (ViewGroup) this.findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        
        // On M and later, loading is left to checkPermissions, which either loads at once or
        // defers to onRequestPermissionsResult. Returning here keeps the ad from being loaded
        // twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
            return;
        }
        String appId = "YOUR_GDT_APP_ID";
        String posId = "YOUR_GDT_POS_ID";
        loadAd(this, adContainer, skipView, appId, posId, this, 0);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Nothing is missing, so no permission callback will come and the ad is loaded straight
        // away.
        if (lackedPermission.size() == 0) {
        	String appId = "YOUR_GDT_APP_ID";
        	String posId = "YOUR_GDT_POS_ID";
            loadAd(this, adContainer, skipView, appId, posId, this, 0);
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The result arrives in onRequestPermissionsResult, which loads the ad.
            requestPermissions(requestPermissions, 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 无论是否授权都加载广告
        String appId = "YOUR_GDT_APP_ID";
    	String posId = "YOUR_GDT_POS_ID";
        loadAd(this, adContainer, skipView, appId, posId, this, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only sets the flag. A later resume that finds the flag still true means
        // onSplashDone ran while paused, so this call finishes the page.
        if (resumed) {
            onSplashDone();
        }
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here is what lets onSplashDone tell a foreground dismissal from a
        // background one.
        resumed = false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void onSplashDone() {
        // Example: the ad opens another page, so onPause clears the flag, and a dismissal then
        // only sets it. The next onResume sees it true and finishes. In the foreground the flag is
        // already true, so the page finishes at once.
        if (resumed) {
            this.finish();
        } else {
            resumed = true;
        }
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        onSplashDone();
    }

    @Override
    public void onNoAD(AdError error) {
        // The error code and message come from the SDK's AdError.
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                error.getErrorMsg()));
        /**
         * 拉取广告失败时延迟关闭页面
         */
        finishAfterDelay(1000);
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
        // The skip view becomes visible only once the ad is actually on screen.
        skipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
    }

    @Override
    public void onADExposure() {

    }
}
