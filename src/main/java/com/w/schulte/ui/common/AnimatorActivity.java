/*
 * Fills the screen with a plain view painted in the theme's background attribute. After a 300 ms
 * delay it fades the view to transparent over 500 ms, then finishes.
 */
package com.w.schulte.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.utils.ThemeHelper;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity;

/**
 * A short screen in the new theme's colour that fades out while the open screens recreate.
 */
public class AnimatorActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AnimatorActivity.class));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        ThemeHelper.getInstance(this).applyBackground(view, R.attr.custom_attr_app_bg);
        setContentView(view);
        // The end action runs once the fade completes, so the activity closes about 800 ms after
        // creation, using the same fade pair that opened it.
        view.animate().alpha(0f).setStartDelay(300).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }
}
