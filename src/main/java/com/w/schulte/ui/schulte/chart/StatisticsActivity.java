/*
 * Presents four statistics entries, each tapped to open one chart screen. The activity handles all
 * four clicks itself and dispatches them by view id. The two per-mode screens first show the list
 * of mode names and pass the tapped position on.
 */
package com.w.schulte.ui.schulte.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.w.schulte.R;
import com.w.schulte.base.BaseActivity;
import com.w.schulte.base.SApplication;

public class StatisticsActivity extends BaseActivity implements View.OnClickListener {
    private int itemId;

    private LinearLayout statistical1Layout;
    private LinearLayout statistical2Layout;
    private LinearLayout statistical3Layout;
    private LinearLayout statistical4Layout;

    /**
     * The intent always carries an id of 0.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, StatisticsActivity.class);
        intent.putExtra("id", 0);
        activity.startActivity(intent);
    }

    /**
     * Must run after setContentView, since each view is looked up in the inflated layout; all four
     * entries share this activity as their click listener.
     */
    private void bindViews() {
        statistical1Layout = (LinearLayout) findViewById(R.id.ll_statistical_1);
        statistical1Layout.setOnClickListener(this);

        statistical2Layout = (LinearLayout) findViewById(R.id.ll_statistical_2);
        statistical2Layout.setOnClickListener(this);

        statistical3Layout = (LinearLayout) findViewById(R.id.ll_statistical_3);
        statistical3Layout.setOnClickListener(this);

        statistical4Layout = (LinearLayout) findViewById(R.id.ll_statistical_4);
        statistical4Layout.setOnClickListener(this);
    }

    /**
     * Entries 1 and 4 open their chart directly. Entries 2 and 3 first ask for a mode and pass its
     * position in SApplication.levelNames.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_statistical_1:
                // The first entry opens its chart with no mode argument.
                ColumnChartActivity.start(StatisticsActivity.this);
                break;
            case R.id.ll_statistical_2:
                new AlertDialog.Builder(this).setTitle(R.string.filter)
                        .setIcon(R.drawable.ic_launcher)
                        .setItems(SApplication.levelNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped position in levelNames, passed on as the
                                // mode for that chart.
                                LineChartActivity.start(StatisticsActivity.this, which);
                            }
                        }).show();
                break;
            case R.id.ll_statistical_3:
                new AlertDialog.Builder(this).setTitle(R.string.filter)
                        .setIcon(R.drawable.ic_launcher)
                        .setItems(SApplication.levelNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The target reads this as its "id" extra and indexes levelNames
                                // and levelKeys with it.
                                LineColumnDependencyActivity.launch(StatisticsActivity.this, which);
                            }
                        }).show();
                break;
            case R.id.ll_statistical_4:
                PieChartActivity.launch(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical);
        // The views exist only once the layout is set, so bindViews has to follow setContentView.
        bindViews();
        setTitleText(getString(R.string.schulte).concat(getString(R.string.statistics)));
        // A missing "id" extra gives 0.
        itemId = getIntent().getIntExtra("id", 0);
    }
}
