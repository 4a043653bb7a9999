/*
 * Builds the settings screen in code as a scrolling column. It holds six preference switches made
 * by addSwitch, then clickable rows made by addRow for the reminder time, the ad mode, feedback,
 * support and the version. Each control reads its value from Preferences when created and writes
 * back immediately on change; nothing is saved on leaving the screen. Controls appear in the order
 * they are added, and rows must exist before either helper runs.
 */
package com.w.schulte.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.app.utils.AppUtils;
import com.app.utils.DimenUtils;
import com.app.utils.Preferences;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;

import java.util.Locale;

/**
 * The preferences that the game, the splash and the reminders read.
 */
public class SettingActivity extends BaseActivity2 {

    /**
     * The column that addSwitch and addRow append to; it is set in onCreate before the first
     * helper call.
     */
    private LinearLayout rows;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setupToolbar(R.string.more);
        ScrollView scrollView = new ScrollView(this);
        rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rows);
        ((FrameLayout) findViewById(R.id.container)).addView(scrollView);

        // Each switch stores the value its readers test: 1/0 where they check != 0, and the
        // inverse where 0 means on (vibrator, train_timer_enable).
        addSwitch(R.string.reverse, "reverse", 0, false);
        addSwitch(R.string.setting_landscape, "landscape", 0, false);
        addSwitch(R.string.setting_vibrator, "vibrator", 0, true);
        addSwitch(R.string.setting_number_exist, "number_exist", 1, false);
        addSwitch(R.string.setting_play_music, "play_music", 0, false);
        addSwitch(R.string.setting_train_timer_enable, "train_timer_enable", 0, true);
        // The label shows the stored time, or "20:00" when none is stored.
        addRow(getString(R.string.setting_train_timer) + " " + Preferences.getInstance().getString("train_timer", "20:00"), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The stored "HH:mm" value is split to seed the picker, which runs in 24-hour
                // mode, so 20:00 opens at hour 20, minute 0.
                String[] time = Preferences.getInstance().getString("train_timer", "20:00").split(":");
                new TimePickerDialog(SettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Zero-padded with Locale.US so the string splits and parses back the next
                        // time; for example, 7:05 becomes "07:05".
                        String value = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                        Preferences.getInstance().putString("train_timer", value);
                        ((TextView) v).setText(getString(R.string.setting_train_timer) + " " + value);
                    }
                }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
            }
        });
        addRow(getString(R.string.setting_ad), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 shows the splash ad every start, 1 once a day, 2 never.
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(R.string.setting_ad)
                        .setSingleChoiceItems(R.array.ad_settings, Preferences.getInstance().getInt("ad_setting"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen position in ad_settings is stored as is, and it is
                                // pre-selected when the dialog opens again.
                                Preferences.getInstance().putInt("ad_setting", which);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        addRow(getString(R.string.faq), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.sendFeedback(SettingActivity.this);
            }
        });
        addRow(getString(R.string.setting_support), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openSupport(SettingActivity.this);
            }
        });
        // The version name is appended directly after the label text.
        addRow(getString(R.string.current_version) + AppUtils.getVersionName(this), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showVersionDialog(SettingActivity.this);
            }
        });
    }

    /**
     * Adds a check box bound to an int preference, checked when (stored == 0) equals onIsZero. For
     * vibrator (default 0, onIsZero true), a missing value shows checked. For number_exist
     * (default 1, onIsZero false), (1 == 0) is false and equals false, so it also shows checked.
     * For reverse (default 0, onIsZero false), it shows unchecked.
     */
    private void addSwitch(int label, final String key, int defaultValue, final boolean onIsZero) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(label);
        checkBox.setPadding(DimenUtils.dp(8), DimenUtils.dp(16), DimenUtils.dp(8), DimenUtils.dp(16));
        checkBox.setChecked((Preferences.getInstance().getInt(key, defaultValue) == 0) == onIsZero);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The inverse of the read rule: unchecking vibrator stores 1, and checking reverse
                // stores 1.
                Preferences.getInstance().putInt(key, isChecked == onIsZero ? 0 : 1);
            }
        });
        rows.addView(checkBox);
    }

    private void addRow(String text, View.OnClickListener listener) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setPadding(DimenUtils.dp(16), DimenUtils.dp(16), DimenUtils.dp(16), DimenUtils.dp(16));
        row.setBackgroundResource(R.drawable.btn_bg_selector);
        row.setOnClickListener(listener);
        rows.addView(row);
    }
}
