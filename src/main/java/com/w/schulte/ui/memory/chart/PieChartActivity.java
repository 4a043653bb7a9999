/*
 * Shows a pie chart with one slice per level, sized by the level's total count and labelled with
 * the level name, the count and an average score in seconds. The activity only hosts
 * PieChartFragment; the fragment starts one database query in onCreateView, rebuilds the chart
 * data each time the query emits, and disposes the query in onDestroyView. The options menu only
 * offers sharing the toolbar title.
 */
package com.w.schulte.ui.memory.chart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.MemoryNumberItem;
import com.w.schulte.util.ShareUtil;
import com.w.schulte.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

/** 
 * 数字的记忆总排行饼图演示
 */
public class PieChartActivity extends BaseActivity2 {
    
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, PieChartActivity.class);
		activity.startActivity(intent);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // On a restore the fragment manager re-creates the fragment, so it is added only on a
        // fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PieChartFragment()).commit();
        }
    }

    public static class PieChartFragment extends Fragment {
    	// 饼图表组件
        private PieChartView pieChartView;
        // 饼图数据
        private PieChartData pieChartData;
        /**
         * Assigned once in loadPieChart and disposed in onDestroyView.
         */
        private Disposable subscription;
        // 是否显示分类数据的文字
        private boolean hasLabels = true;
        /**
         * Only hasLabels is true, so labels are drawn inside the slices for every slice; the other
         * flags keep their chart defaults off.
         */
        private boolean hasLabelsOutside = false;
        // 是否要中心圆
        private boolean hasCenterCircle = false;
        // 是否要在中心圆中显示所选中的数据的文字
        private boolean hasCenterText = false;
        // 是否在分类之间留出间隙
        private boolean hasSliceSpacing = false;
        // 点击后才显示分类的数据文字？
        private boolean hasLabelsOnlyForSelected = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	setHasOptionsMenu(true); 
            View view = inflater.inflate(R.layout.fragment_pie_chart, container, false);

            pieChartView = (PieChartView) view.findViewById(R.id.chart);

            // The listener's handlers are empty, so touching a slice triggers nothing beyond the
            // chart view's own handling.
            pieChartView.setOnValueTouchListener(new PieValueTouchListener());
            
            // Load data for the pie chart
            loadPieChart();
			((BaseActivity2) getActivity()).setToolbarTitle(getString(R.string.statistic_title_4));
            
            return view;
        }

        /**
         * Runs from onCreateView after pieChartView is assigned, since the callback writes to it.
         */
        private void loadPieChart() {
			// The subscription is kept only so onDestroyView can dispose it.
			subscription = SApplication.getInstance().getDatabase()
					.createQuery("memory_number_item", MemoryNumberItem.SELECT_LEVEL_TOTALS)
					.mapToList(MemoryNumberItem.TOTAL_MAPPER)
					.observeOn(AndroidSchedulers.mainThread())
	    			.subscribe(new Consumer<List<MemoryNumberItem>>() {
						@Override
						public void accept(List<MemoryNumberItem> items) {
							// With no rows the chart keeps whatever data it had and only a toast
							// is shown.
							if (items == null || items.isEmpty()) {
								ToastUtil.show(R.string.no_data);
								return;
							}
							
							List<SliceValue> values = new ArrayList<SliceValue>();
	
					        for (MemoryNumberItem memoryNumberItem : items) {
					        	int level = 0;
					        	// Finds the first level whose key contains the row's level text;
					        	// if none matches, level stays 0 and the slice is named after the
					        	// first level.
					        	for (int i = 0; i < SApplication.levelKeys.length; ++i) {
					        		if (SApplication.levelKeys[i].contains(memoryNumberItem.getLevel())) {
					        			level = i;
					        			break;
					        		}
					        	}
					            // The slice value is the total count, so slice sizes are
					            // proportional to how many times each level was trained.
					            SliceValue sliceValue = new SliceValue(memoryNumberItem.getTotalCount(), ChartUtils.pickColor());
					            
					            // The average is the total source divided by the total count and
					            // then by 100f; for a total of 7000 over 4 runs that gives 1750,
					            // shown as 17.5 followed by "s".
					            sliceValue.setLabel(getString(R.string.model)
					            		+ SApplication.levelNames[level]
					            		+ " "
					            		+ getString(R.string.times)
					            		+ ":" + memoryNumberItem.getTotalCount()
					            		+ "-"
					            		+ getString(R.string.avg)
					            		+ ":" + (memoryNumberItem.getTotalSource() / (memoryNumberItem.getTotalCount()) / 100f)
					            		+ "s");
					            values.add(sliceValue);
					        }
					
					        pieChartData = new PieChartData(values);
					        pieChartData.setHasLabels(hasLabels);
					        pieChartData.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);
					        pieChartData.setHasLabelsOutside(hasLabelsOutside);
					        pieChartData.setHasCenterCircle(hasCenterCircle);
									
					        // Slice spacing of 24 is applied only when hasSliceSpacing is true,
					        // which it is not here.
					        if (hasSliceSpacing) {
					        	pieChartData.setSlicesSpacing(24);
					        }
					        // Each emission replaces the chart data wholesale with a new
					        // PieChartData.
					        pieChartView.setPieChartData(pieChartData);
						}
					});
        }
        
        @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        super.onCreateOptionsMenu(menu, inflater);
	    	
	    	getActivity().getMenuInflater().inflate(R.menu.filter_menu, menu);
	        // The shared menu resource includes a level filter, hidden here because the pie
	        // already covers every level.
	        menu.findItem(R.id.filter).setVisible(false);
	        menu.findItem(R.id.share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem menuItem) {
	               ShareUtil.share(getActivity(), ((BaseActivity2)getActivity()).getToolbar().getTitle().toString(), "");
	            	// Returning false leaves the click unconsumed so normal menu handling
	            	// continues.
	            	return false;
	            }
	        });
	    }
        
        @Override
        public void onDestroyView() {
        	super.onDestroyView();
        	if (subscription != null) {
				subscription.dispose();
        	}
        }

        /**
         * 饼状图表点击响应类
         *
         */
        private class PieValueTouchListener implements PieChartOnValueSelectListener {
            @Override
            public void onValueSelected(int position, SliceValue v) {
            }

            @Override
            public void onValueDeselected() {
            }
        }
    }
}
