/*
 * Presents four tappable entries that open the memory-number statistics screens. Two entries open
 * directly; the other two first show a dialog listing SApplication.levelNames and pass the picked
 * row index to the screen they open, which uses it as the level index.
 */
package com.w.schulte.ui.memory.chart;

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

/** 
 * 数字的统计与分析界面
 */

public class StatisticsActivity extends BaseActivity implements View.OnClickListener {
	/** 趋势统计布局 */
	private LinearLayout columnChartButton;
	/** 训练数目统计布局 */
    private LinearLayout lineChartButton;
    /** 专注力、稳定性及集中力统计布局 */
    private LinearLayout dependencyChartButton;
    /** 排行分析布局 */
    private LinearLayout pieChartButton;
    
    private int memoryId;
    
	/**
	 * Always sends 0 as the "id" extra, which onCreate reads into memoryId.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, StatisticsActivity.class);
		intent.putExtra("id", 0);
		activity.startActivity(intent);
	}
    
	/**
	 * Must run after setContentView, because findViewById looks the four entries up in that
	 * layout.
	 */
	private void initViews() {
		columnChartButton = (LinearLayout)findViewById(R.id.ll_statistical_1);
		columnChartButton.setOnClickListener(this);
		lineChartButton=(LinearLayout)findViewById(R.id.ll_statistical_2);
		lineChartButton.setOnClickListener(this);
		dependencyChartButton=(LinearLayout)findViewById(R.id.ll_statistical_3);
		dependencyChartButton.setOnClickListener(this);
		pieChartButton=(LinearLayout)findViewById(R.id.ll_statistical_4);
		pieChartButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_statistical_1:
			ColumnChartActivity.start(this);
			break;
		case R.id.ll_statistical_2:
         	// 点击后弹出数字类型的选择界面
        	new AlertDialog.Builder(this)
            .setTitle(R.string.filter)
            .setIcon(R.drawable.ic_launcher)
            .setItems(SApplication.levelNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
            		// which is the row picked from levelNames and is passed on as the level
            		// index.
            		LineChartActivity.start(StatisticsActivity.this, which);
				}
			})
			.show();
			break;
		// The picked row reaches LineColumnDependencyActivity as its "id" extra, which its
		// fragment uses as the level to query.
		case R.id.ll_statistical_3:
        	new AlertDialog.Builder(this)
            .setTitle(R.string.filter)
            .setIcon(R.drawable.ic_launcher)
            .setItems(SApplication.levelNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LineColumnDependencyActivity.launch(StatisticsActivity.this, which);
				}
			}).show();
			break;
		// The pie screen covers every level, so no level dialog is shown.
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
		// initViews follows setContentView so the entries exist when it looks them up.
		initViews(); 
		setTitleText(getString(R.string.memory_number) + getString(R.string.statistics));
		memoryId = getIntent().getIntExtra("id", 0);
	}

}
