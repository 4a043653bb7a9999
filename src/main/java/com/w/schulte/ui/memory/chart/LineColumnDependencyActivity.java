/*
 * Shows, for one level, a column chart with one column per date (its height is that date's total
 * count) and a line chart of the scores recorded on one selected date. The activity only hosts
 * DependencyChartFragment, and the fragment reads the level index from the activity's "id" extra.
 * loadData queries the dates, builds the columns and then loads the newest column's detail through
 * loadLineChartDetail; tapping a column loads that date instead. Both loaders write one
 * subscription field, so starting either disposes whatever query was running, and records maps
 * column indexes back to rows.
 */
package com.w.schulte.ui.memory.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.sqlbrite2.BriteDatabase;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.MemoryNumberItem;
import com.w.schulte.util.ToastUtil;
import com.w.schulte.util.ShareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

/** 
 * 记忆数字专注力、稳定性、集中力折线图演示
 */
public class LineColumnDependencyActivity extends BaseActivity2 {
    
	/**
	 * The "id" extra is read by the fragment as an index into SApplication.levelNames and
	 * levelKeys, so it must be a valid level index.
	 */
	public static void launch(Activity activity, int id) {
		Intent intent = new Intent(activity, LineColumnDependencyActivity.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // On a restore the fragment manager re-creates the fragment itself, so adding it again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DependencyChartFragment()).commit();
        }
    }
    
	public static class DependencyChartFragment extends Fragment {
		// 底部柱状图表组件
		private ColumnChartView columnChart;
		// 底部柱状图的数据
		private ColumnChartData columnChartData;
		// 顶部折线图表组件
		private LineChartView lineChart;
		// 顶部折线图的数据
		private LineChartData lineChartData;
		// 顶部折线图的日期提示
		private TextView timeText;
		
		private BriteDatabase database;
		/**
		 * The single live query; loadData and loadLineChartDetail each dispose it before replacing
		 * it, so at most one of the two queries runs at a time.
		 */
		private Disposable subscription;
		/**
		 * Date rows in column order; a column index doubles as an index here when loading the
		 * detail for a date.
		 */
		public List<MemoryNumberItem> records;

		/**
		 * Gives the line chart one placeholder point at (0,0) labelled "1", so the view has axes
		 * before any query returns.
		 */
		private void setupLineChart() {
			List<AxisValue> values = new ArrayList<AxisValue>();
			List<PointValue> rows = new ArrayList<PointValue>();
			for (int i = 0; i < 1; i++) {
				float x = i;
				rows.add(new PointValue(x, 0));
				int page = i + 1;
				values.add(new AxisValue(x).setLabel(String.valueOf(page)));
			}
			Line line = new Line(rows);
			line.setColor(ChartUtils.COLOR_GREEN).setCubic(true);
			List<Line> lines = new ArrayList<Line>();
			lines.add(line);
			lineChartData = new LineChartData(lines);
			lineChartData.setAxisXBottom(new Axis(values).setHasLines(true));
			lineChartData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
			lineChart.setLineChartData(lineChartData);
			lineChart.setViewportCalculationEnabled(false);
			// 这里一开始会先设y轴上下距离一样，横向只显示6个，如果不够就往左滑
			Viewport v = new Viewport(0, 110, 6, 0);
			// Automatic viewport calculation is off, so this fixed box of x 0 to 6 and y 0 to 110
			// stays until loadLineChartDetail sets a new one.
			lineChart.setMaximumViewport(v);
			lineChart.setCurrentViewport(v);
			lineChart.setZoomType(ZoomType.HORIZONTAL);
		}

	    /**
	     * level picks both the title text and the query key, so it must index
	     * SApplication.levelNames and levelKeys alike.
	     */
	    private void loadData(int level){

			if (subscription != null) {
				subscription.dispose();
			}
			((BaseActivity2) getActivity()).setToolbarTitle(SApplication.levelNames[level] + "-" + getString(R.string.statistic_title_3));
			subscription = database
					.createQuery("memory_number_item", MemoryNumberItem.SELECT_DATES_FOR_LEVEL, SApplication.levelKeys[level])
					.mapToList(MemoryNumberItem.TOTAL_FDATE_MAPPER)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<List<MemoryNumberItem>>() {
						@Override
						public void accept(List<MemoryNumberItem> items) {
							// With no rows the existing charts are left as they are and records
							// keeps its previous value.
							if (items == null || items.isEmpty()) {
								ToastUtil.show(R.string.no_data);
								return;
							}
							// The list is reversed in place before anything else, so both the
							// column order and records follow this reversed order.
							Collections.reverse(items);
							records = items;
							int count = items.size();
							List<AxisValue> axisValues = new ArrayList<AxisValue>();
							List<Column> columns = new ArrayList<Column>();
							
							for (int i = 0; i < count; ++i) {
								List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
								// Each column gets exactly one subcolumn, which is why the touch
								// listener can ignore subcolumnIndex.
								for (int j = 0; j < 1; ++j) {
									values.add(new SubcolumnValue(items.get(i).getTotalCount(), ChartUtils.pickColor()));
								}
								// For a dash-separated date, "-0" becomes "/" first so a leading
								// zero in month or day is dropped, then any remaining "-" becomes
								// "/"; for example, a month 03 and day 07 read "/3/7" and month 12
								// with day 10 reads "/12/10".
								String fdate=items.get(i).getFdate().replaceAll("-0", "/").replaceAll("-", "/");
								// The label keeps only the text after the first "/", which drops
								// the year and leaves month/day.
								axisValues.add(new AxisValue(i).setLabel(fdate.substring(fdate.indexOf("/")+1, fdate.length())));
								// Value labels are drawn only on the selected column, so the count
								// appears when a column is tapped.
								Column column = new Column(values).setHasLabelsOnlyForSelected(true).setHasLabels(true);
								columns.add(column);
							}

							columnChartData = new ColumnChartData(columns);
							// 设置底部柱状图数据
							columnChartData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
							columnChartData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(2));
							// 设置底部柱状图组件
							columnChart.setColumnChartData(columnChartData);

							columnChart.setOnValueTouchListener(new ColumnValueTouchListener());
							columnChart.setValueSelectionEnabled(true);
							columnChart.setZoomType(ZoomType.HORIZONTAL);
							// The last column's detail is loaded first, and its first value's getColor()
							// is passed on as the line colour. This call disposes the date query
							// that is calling it.
							loadLineChartDetail(columns.get(count-1).getValues().get(0).getColor(), 100, count-1);
						}
					});

	    }
		
		/**
		 * color becomes the line colour; position indexes records, and -1 means do nothing.
		 */
		private void loadLineChartDetail(final int color, float count, int position){
			// Returning here leaves the current subscription and line chart untouched; the
			// deselect listener depends on this.
			if(position==-1)
				return;

			if (subscription != null) {
				subscription.dispose();
			}
			
			// The same dash-to-slash rewrite as the column labels, but the year is kept for the
			// date text above the chart.
			String date=records.get(position).getFdate().replaceAll("-0", "/").replaceAll("-", "/");
			timeText.setText(date);
			// The row at position supplies both the level and the raw date for the query, so
			// records must already hold the list the columns were built from.
			subscription = database
					.createQuery("memory_number_item", MemoryNumberItem.SELECT_BY_LEVEL_AND_DATE, records.get(position).getLevel(), records.get(position).getFdate())
					.mapToList(MemoryNumberItem.ROW_MAPPER)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<List<MemoryNumberItem>>() {
						@Override
						public void accept(List<MemoryNumberItem> items) {
							if (items == null || items.isEmpty()) {
								ToastUtil.show(R.string.no_data);
								return;
							}
							
							int count = items.size();
							List<AxisValue> values = new ArrayList<AxisValue>();
							List<PointValue> rows = new ArrayList<PointValue>();
							// Every point starts at y 0 so the animation started below grows each
							// point up to its score.
							for (int i = 0; i < count; i++) {
								float x = i;
								rows.add(new PointValue(x, 0));
								int page = i + 1;
								values.add(new AxisValue(x).setLabel(String.valueOf(page)));
							}
							Line line = new Line(rows);
							line.setColor(ChartUtils.COLOR_GREEN).setCubic(true);
							List<Line> lines = new ArrayList<Line>();
							line.setHasLabels(true);
							lines.add(line);
							lineChartData = new LineChartData(lines);
							lineChartData.setAxisXBottom(new Axis(values).setHasLines(true));
							lineChartData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
							lineChart.setLineChartData(lineChartData);
							// With calculation off, the viewport set below fully decides the
							// visible range.
							lineChart.setViewportCalculationEnabled(false);
							
							// y轴上限取最大成绩，横向铺满所有点
							long max = items.get(0).getSource();
							// items is non-empty here because of the early return, so element 0 is
							// a safe starting maximum.
							for (int i = 1; i < items.size(); ++i) {
								if (max < items.get(i).getSource()) {
									max = items.get(i).getSource();
								}
							}
							
							// The top is max/100+10 using the integer type of max, so a best score
							// of 2350 gives 23+10 = 33; the right edge is count-1 so the points
							// fill the width, with 1 for a single point so the box is not zero
							// wide.
							Viewport v= new Viewport(0, max/100+10, 
									count==1 ? 1 : count-1, 0);
							lineChart.setMaximumViewport(v);
							lineChart.setCurrentViewport(v);
							lineChart.setZoomType(ZoomType.HORIZONTAL);
							
							// Any animation still running from a previous selection is stopped
							// before new targets are set.
							lineChart.cancelDataAnimation();
							
							// The colour is applied to the Line object already handed to the
							// chart, so it takes effect without setting the data again.
							line.setColor(color);
							
							// Each point was created with 0 as its second value and is set here to
							// getSource()/100f, so 2350 becomes 23.5. Index i matches items
							// because one point was added per row.
							for (int i = 0; i < line.getValues().size(); ++i) {
								line.getValues().get(i).setTarget(line.getValues().get(i).getX(), items.get(i).getSource() / 100f);
							}
							
							// Moves every point from 0 to its target over 300 ms.
							lineChart.startDataAnimation(300L);
						}
					});

		}
	    
		@Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        super.onCreateOptionsMenu(menu, inflater);
	    	
	    	// The menu is inflated with the activity's inflater and the fragment's
	    	// setHasOptionsMenu call makes this method run.
	    	getActivity().getMenuInflater().inflate(R.menu.filter_menu, menu);
	        menu.findItem(R.id.filter).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem menuItem) {
	            	new AlertDialog.Builder(getActivity())
	                .setTitle(R.string.filter)
	                .setIcon(R.drawable.ic_launcher)
	                .setItems(SApplication.levelNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
	                		// which is the row picked from levelNames and is used directly as the
	                		// level index, replacing both charts for that level.
	                		loadData(which);
	                		ToastUtil.show(R.string.refreshing);
						}
					})
					.show();
	            	return true;
	            }
	        });
	        menu.findItem(R.id.share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem menuItem) {
	               // Shares the current toolbar title, which loadData set to the level name and
	               // statistic title, with an empty second argument.
	               ShareUtil.share(getActivity(), ((BaseActivity2)getActivity()).getToolbar().getTitle().toString(), "");
	            	// Returning false leaves the click unconsumed, so the menu's normal item
	            	// handling still runs.
	            	return false;
	            }
	        });
	    }
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Without this, onCreateOptionsMenu would not be called for this fragment.
			setHasOptionsMenu(true); 
	        View view = inflater.inflate(R.layout.fragment_line_column_dependency, container, false);

			lineChart = (LineChartView) view.findViewById(R.id.chart_top);
			timeText=(TextView) view.findViewById(R.id.tv_time);
			lineChart.setOnValueTouchListener(new LineChartOnValueSelectListener() {
				
				@Override
				public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
					// Shows the touched point's y value, which is the score divided by 100.
					ToastUtil.show(String.valueOf(value.getY()));
				}
				
				@Override
				public void onValueDeselected() {
					
				}
			});
			// lineChart must be assigned before this call because setupLineChart writes to it.
			setupLineChart();

			columnChart = (ColumnChartView) view.findViewById(R.id.chart_bottom);
			// columnChart and database must be assigned before loadData, because loadData uses
			// database immediately and its callback uses columnChart.
			database = SApplication.getInstance().getDatabase();
		
			// The level index comes from the hosting activity's intent and defaults to 0 when
			// missing.
			loadData(getActivity().getIntent().getIntExtra("id", 0));

	        return view;
	    }
	    
	    @Override
		public void onDestroyView() {
			super.onDestroyView();
			// Held until the view goes, so a pause and resume keep the charts updating.
			if (subscription != null) {
				subscription.dispose();
			}
		}
	    
		/**
	     * 柱状图表点击响应类
	     *
	     */
		private class ColumnValueTouchListener implements ColumnChartOnValueSelectListener {
			/**
			 * 点击柱子时，触发的事件
			 * 
			 * @param columnIndex 点击的柱子对应的列
			 * @param subcolumnIndex 点击柱子的子项索引，如果只有一个就是选中第0个
			 * @param value 点击的柱子数据
			 */
			@Override
			public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
				// columnIndex matches records because columns were built in records order. The
				// tapped value's getColor() becomes the line colour.
				loadLineChartDetail(value.getColor(), 100, columnIndex);
			}

			/**
			 * Passing -1 hits the early return in loadLineChartDetail, so the line chart keeps
			 * showing the last selected date.
			 */
			@Override
			public void onValueDeselected() {
				// 取消选中时不刷新折线图
				loadLineChartDetail(ChartUtils.COLOR_GREEN, 0, -1);
			}
		}
	}
}
