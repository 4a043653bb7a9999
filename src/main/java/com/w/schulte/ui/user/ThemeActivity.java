/*
 * Lists ThemeProvider's themes as rows coloured with each theme's colour resource, marking the one
 * whose index equals the stored "theme" preference. Tapping a row stores that index and passes it
 * to the provider's setTheme.
 */
package com.w.schulte.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.utils.DimenUtils;
import com.app.utils.Preferences;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.SApplication;
import com.w.schulte.bean.ThemeBean;

/**
 * The themes of ThemeProvider, each in its colour. Choosing one keeps it and recreates every open
 * screen in it.
 */
public class ThemeActivity extends BaseActivity2 {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ThemeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setupToolbar(R.string.style);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rows);
        ((FrameLayout) findViewById(R.id.container)).addView(scrollView);
        // Read once, so the check mark reflects the theme that was current when this screen was
        // built.
        int current = Preferences.getInstance().getInt("theme");
        for (final ThemeBean theme : SApplication.getInstance().getThemeProvider().getThemes()) {
            TextView row = new TextView(this);
            // Themes are matched by index, not by name, so two themes sharing a name are still
            // told apart.
            row.setText(theme.getIndex() == current ? "✓ " + theme.getName() : theme.getName());
            row.setTextColor(getResources().getColor(R.color.white));
            row.setBackgroundColor(getResources().getColor(theme.getResColor()));
            row.setPadding(DimenUtils.dp(16), DimenUtils.dp(16), DimenUtils.dp(16), DimenUtils.dp(16));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is stored before setTheme runs, so anything that reads the "theme"
                    // preference during the switch already sees the new value.
                    Preferences.getInstance().putInt("theme", theme.getIndex());
                    SApplication.getInstance().getThemeProvider().setTheme(theme.getIndex());
                }
            });
            rows.addView(row);
        }
    }
}
