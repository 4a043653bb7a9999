/*
 * Shows the splash layout, then closes itself after a delay chosen in onCreate, or sooner when the
 * jump label is tapped. onCreate wires the label and then picks the delay. The fixed setting used
 * here gives one second. Otherwise the delay is three seconds, with a once-a-day check in the
 * first case. The close itself is a Runnable posted to the decor view, and it finishes only while
 * skipped is false.
 */
package com.w.schulte.ui.splash;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.app.utils.Preferences;

import java.text.SimpleDateFormat;

public class SplashActivity extends BaseActivity2 implements View.OnClickListener {

	private TextView jumpView;
	private boolean skipped = false;
	private boolean launched = false;

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		// Whatever animations a caller asks for, -1 is passed for both.
		super.overridePendingTransition(-1, -1);
	}

	private void scheduleFinish(int delayMillis) {
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The posted Runnable runs after the delay however the page was left, so finish
				// happens here only while skipped is false.
				if (!skipped) {
					finish();
				}
			}
		}, delayMillis);
	}

	private void initViews() {
		jumpView = (TextView) findViewById(R.id.tv_jump);
		jumpView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_jump:
			// A tap on the jump label is handled as a back press rather than as a direct finish.
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		
		initViews();
		
		
		Preferences.getInstance().getInt("ad_setting");
		// 广告设置固定为 2：1 秒后关闭
		switch (2) {
		case 1:
			String last = Preferences.getInstance().getString("ad_show_date",
					"20000101");
			String now = new SimpleDateFormat("yyyyMMdd")
					.format(System.currentTimeMillis());
			// If the stored day string equals today's, the page closes after one second. On a new
			// day, today is stored and the three-second close below is used.
			if (now.equals(last)) {
				scheduleFinish(1000);
				return;
			} else {
				Preferences.getInstance().putString("ad_show_date", now);
			}
			break;
		case 2:
			scheduleFinish(1000);
			return;
		default:
			break;
		}
		scheduleFinish(3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
