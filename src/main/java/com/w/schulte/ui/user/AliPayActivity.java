/*
 * Shows the promotion text followed by the red_package_code string in one padded view. A single
 * tap copies that code to the clipboard and then opens Alipay through IntentUtil.openUri.
 */
package com.w.schulte.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.utils.AppUtils;
import com.app.utils.DimenUtils;
import com.app.utils.IntentUtil;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;

/**
 * The red-package promotion: tapping copies its code and opens Alipay, where the code is pasted.
 */
public class AliPayActivity extends BaseActivity2 {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AliPayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setupToolbar(R.string.red_package);
        TextView text = new TextView(this);
        // The code shown on screen is the same string resource that gets copied, so what the user
        // reads matches what is pasted.
        text.setText(getString(R.string.alipay_activity) + "\n\n" + getString(R.string.red_package_code));
        text.setPadding(DimenUtils.dp(16), DimenUtils.dp(16), DimenUtils.dp(16), DimenUtils.dp(16));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy happens first, so the code is already on the clipboard when Alipay
                // comes to the front.
                AppUtils.copyToClipboard(AliPayActivity.this, getString(R.string.red_package_code));
                IntentUtil.openUri(AliPayActivity.this, "alipays://platformapi/startApp");
            }
        });
        ((FrameLayout) findViewById(R.id.container)).addView(text);
    }
}
