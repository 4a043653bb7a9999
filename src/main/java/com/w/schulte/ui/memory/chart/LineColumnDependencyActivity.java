package com.w.schulte.ui.memory.chart;

import reactive.core.android.schedulers.AndroidSchedulers;
import reactive.core.callback.ResultCallback;
import reactive.core.disposable.Disposable;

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

import com.storage.query.DataQuery;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.MemoryNumberItem;
import com.w.schulte.util.ToastUtil;
import com.w.schulte.util.ShareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.f.c_2;
import lecho.lib.hellocharts.f.e_2;
import lecho.lib.hellocharts.f.f;
import lecho.lib.hellocharts.f.g;
import lecho.lib.hellocharts.f.h;
import lecho.lib.hellocharts.f.j;
import lecho.lib.hellocharts.f.m;
import lecho.lib.hellocharts.f.o;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

/** 
 * 记忆数字专注力、稳定性、集中力折线图演示
 */
public class LineColumnDependencyActivity extends BaseActivity2 {
    
	/**
	 * The "id" extra carries a level index, not a record id. The fragment reads it with a default
	 * of 0 and uses it to index both SApplication.levelNames and levelKeys, so it must be within
	 * their bounds.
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
        // The fragment is added only on first creation. After a recreate, the fragment manager
        // restores the existing one, and adding another would stack a second fragment in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DependencyChartFragment()).commit();
        }
    }
    
	/**
	 * Both queries share the one subscription field. Starting either query disposes whichever one
	 * is still running, so at most one query stays live at a time.
	 */
	public static class DependencyChartFragment extends Fragment {
		// 底部柱状图表组件
		private ColumnChartView columnChart;
		// 底部柱状图的数据
		private f columnChartData;
		// 顶部折线图表组件
		private LineChartView lineChart;
		// 顶部折线图的数据
		private h lineChartData;
		// 顶部折线图的日期提示
		private TextView timeText;
		
		private DataQuery dataSource;
		private Disposable subscription;
		public List<MemoryNumberItem> records;

		private void setupLineChart() {
			List<c_2> values = new ArrayList<c_2>();
			List<j> rows = new ArrayList<j>();
			for (int i = 0; i < 1; i++) {
				float x = i;
				rows.add(new j(x, 0));
				int page = i + 1;
				values.add(new c_2(x).a(String.valueOf(page)));
			}
			g line = new g(rows);
			line.a(lecho.lib.hellocharts.i.b_2.e).e(true);
			List<g> lines = new ArrayList<g>();
			lines.add(line);
			lineChartData = new h(lines);
			lineChartData.a(new lecho.lib.hellocharts.f.b_2(values).a(true));
			lineChartData.b(new lecho.lib.hellocharts.f.b_2().a(true).a(3));
			lineChart.setLineChartData(lineChartData);
			lineChart.setViewportCalculationEnabled(false);
			// 这里一开始会先设y轴上下距离一样，横向只显示6个，如果不够就往左滑
			o v = new o(0, 110, 6, 0);
			lineChart.setMaximumViewport(v);
			lineChart.setCurrentViewport(v);
			lineChart.setZoomType(lecho.lib.hellocharts.d.f.HORIZONTAL);
		}

	    private void loadData(int level){

			if (subscription != null) {
				subscription.dispose();
			}
			((BaseActivity2) getActivity()).setToolbarTitle(SApplication.levelNames[level] + "-" + getString(R.string.statistic_title_3));
			// Disposing first stops results for a previously picked level from redrawing the
			// columns after this level's query is set up.
			subscription = dataSource
					.createQuery("memory_number_item", MemoryNumberItem.SELECT_DATES_FOR_LEVEL, SApplication.levelKeys[level])
					.mapToList(MemoryNumberItem.TOTAL_FDATE_MAPPER)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new ResultCallback<List<MemoryNumberItem>>() {
						@Override
						public void onResult(List<MemoryNumberItem> pList) {
							if (pList == null || pList.isEmpty()) {
								ToastUtil.show(R.string.no_data);
								return;
							}
							// The list is reversed before it is stored in records. Column i, axis
							// value i and records.get(i) must stay in the same order, because a
							// tapped column index is used to look up records.
							Collections.reverse(pList);
							records = pList;
							int count = pList.size();
							List<c_2> axisValues = new ArrayList<c_2>();
							List<e_2> columns = new ArrayList<e_2>();
							
							for (int i = 0; i < count; ++i) {
								List<m> values = new ArrayList<m>();
								for (int j = 0; j < 1; ++j) {
									values.add(new m(pList.get(i).getTotalCount(), lecho.lib.hellocharts.i.b_2.a()));
								}
								// Every "-0" is replaced before any remaining "-", so "YYYY-0M-0D"
								// becomes "YYYY/M/D". A two-digit part such as "-12" only has its
								// dash swapped.
								String fdate=pList.get(i).getFdate().replaceAll("-0", "/").replaceAll("-", "/");
								// The label keeps only the text after the first "/", so "YYYY/M/D"
								// shows as "M/D".
								axisValues.add(new c_2(i).a(fdate.substring(fdate.indexOf("/")+1, fdate.length())));
								e_2 column = new e_2(values).b(true).a(true);
								columns.add(column);
							}

							columnChartData = new f(columns);
							// 设置底部柱状图数据
							columnChartData.a(new lecho.lib.hellocharts.f.b_2(axisValues).a(true));
							columnChartData.b(new lecho.lib.hellocharts.f.b_2().a(true).a(2));
							// 设置底部柱状图组件
							columnChart.setColumnChartData(columnChartData);

							columnChart.setOnValueTouchListener(new ColumnValueTouchListener());
							columnChart.setValueSelectionEnabled(true);
							columnChart.setZoomType(lecho.lib.hellocharts.d.f.HORIZONTAL);
							// The last column's detail is loaded first, and its first value's c()
							// is passed on as the line colour. This call disposes the date query
							// that is calling it.
							loadLineChartDetail(((m) columns.get(count-1).b().get(0)).c(), 100, count-1);
						}
					});

	    }
		
		private void loadLineChartDetail(final int color, float count, int position){
			// A deselect passes -1 and returns before disposing anything, so the line chart and
			// any running detail query are left as they are.
			if(position==-1)
				return;

			if (subscription != null) {
				subscription.dispose();
			}
			
			// The date text uses the same "-0" and "-" replacement as the column labels. The query
			// itself uses the unchanged getFdate().
			String date=records.get(position).getFdate().replaceAll("-0", "/").replaceAll("-", "/");
			timeText.setText(date);
			subscription = dataSource
					.createQuery("memory_number_item", MemoryNumberItem.SELECT_BY_LEVEL_AND_DATE, records.get(position).getLevel(), records.get(position).getFdate())
					.mapToList(MemoryNumberItem.ROW_MAPPER)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new ResultCallback<List<MemoryNumberItem>>() {
						@Override
						public void onResult(List<MemoryNumberItem> pList) {
							if (pList == null || pList.isEmpty()) {
								ToastUtil.show(R.string.no_data);
								return;
							}
							
							int count = pList.size();
							List<c_2> values = new ArrayList<c_2>();
							List<j> rows = new ArrayList<j>();
							for (int i = 0; i < count; i++) {
								float x = i;
								rows.add(new j(x, 0));
								int page = i + 1;
								values.add(new c_2(x).a(String.valueOf(page)));
							}
							g line = new g(rows);
							line.a(lecho.lib.hellocharts.i.b_2.e).e(true);
							List<g> lines = new ArrayList<g>();
							line.c(true);
							lines.add(line);
							lineChartData = new h(lines);
							lineChartData.a(new lecho.lib.hellocharts.f.b_2(values).a(true));
							lineChartData.b(new lecho.lib.hellocharts.f.b_2().a(true).a(3));
							lineChart.setLineChartData(lineChartData);
							lineChart.setViewportCalculationEnabled(false);
							
							// y轴上限取最大成绩，横向铺满所有点
							long max = pList.get(0).getSource();
							// pList is non-empty here because of the early return, so element 0 is
							// a safe starting maximum.
							for (int i = 1; i < pList.size(); ++i) {
								if (max < pList.get(i).getSource()) {
									max = pList.get(i).getSource();
								}
							}
							
							// Integer division runs before adding 10: a max of 2350 gives 2350/100
							// + 10 = 33. The third argument is count-1, the last point's x, except
							// that a single point gives 1 instead of 0.
							o v= new o(0, max/100+10, 
									count==1 ? 1 : count-1, 0);
							lineChart.setMaximumViewport(v);
							lineChart.setCurrentViewport(v);
							lineChart.setZoomType(lecho.lib.hellocharts.d.f.HORIZONTAL);
							
							lineChart.a();
							
							line.a(color);
							
							// Each point was created with 0 as its second value and is set here to
							// getSource()/100f, so 2350 becomes 23.5. Index i matches pList
							// because one point was added per row.
							for (int i = 0; i < line.b().size(); ++i) {
								((j) line.b().get(i)).b(((j) line.b().get(i)).b(), pList.get(i).getSource() / 100f);
							}
							
							lineChart.a(300L);
						}
					});

		}
	    
		@Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        super.onCreateOptionsMenu(menu, inflater);
	    	
	    	getActivity().getMenuInflater().inflate(R.menu.filter_menu, menu);
	        menu.findItem(R.id.filter).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem paramMenuItem) {
	            	new AlertDialog.Builder(getActivity())
	                .setTitle(R.string.filter)
	                .setIcon(R.drawable.ic_launcher)
	                .setItems(SApplication.levelNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	                		loadData(paramInt);
	                		ToastUtil.show(R.string.refreshing);
						}
					})
					.show();
	            	return true;
	            }
	        });
	        menu.findItem(R.id.share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem paramMenuItem) {
	               ShareUtil.share(getActivity(), ((BaseActivity2)getActivity()).getToolbar().getTitle().toString(), "");
	            	return false;
	            }
	        });
	    }
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			setHasOptionsMenu(true); 
	        View view = inflater.inflate(R.layout.fragment_line_column_dependency, container, false);

			lineChart = (LineChartView) view.findViewById(R.id.chart_top);
			timeText=(TextView) view.findViewById(R.id.tv_time);
			lineChart.setOnValueTouchListener(new lecho.lib.hellocharts.e.f() {
				
				@Override
				public void a(int paramInt1, int paramInt2, j paramPointValue) {
					ToastUtil.showText(String.valueOf(paramPointValue.c()));
				}
				
				@Override
				public void a() {
					
				}
			});
			// setupLineChart must run before loadData, so that lineChartData and the line chart's
			// viewport exist before any query result arrives.
			setupLineChart();

			columnChart = (ColumnChartView) view.findViewById(R.id.chart_bottom);
			// columnChart and dataSource must be assigned before loadData, because loadData uses
			// dataSource immediately and its callback uses columnChart.
			dataSource = SApplication.getInstance().getDataQuery();
		
			loadData(getActivity().getIntent().getIntExtra("id", 0));

	        return view;
	    }
	    
	    @Override
		public void onPause() {
			super.onPause();
			// No code in this fragment subscribes again on resume. After a pause, the charts keep
			// their last drawing until a level is picked from the filter.
			if (subscription != null) {
				subscription.dispose();
			}
		}
	    
		/**
	     * 柱状图表点击响应类
	     *
	     */
		private class ColumnValueTouchListener implements lecho.lib.hellocharts.e.a_2 {
			/**
			 * 点击柱子时，触发的事件
			 * 
			 * @param columnIndex 点击的柱子对应的列
			 * @param subcolumnIndex 点击柱子的子项索引，如果只有一个就是选中第0个
			 * @param value 点击的柱子数据
			 */
			@Override
			public void a(int columnIndex, int subcolumnIndex, m value) {
				// columnIndex matches records because columns were built in records order. The
				// tapped value's c() becomes the line colour.
				loadLineChartDetail(value.c(), 100, columnIndex);
			}

			@Override
			public void a() {
				// 取消选中时不刷新折线图
				loadLineChartDetail(lecho.lib.hellocharts.i.b_2.e, 0, -1);
			}
		}
	}
}
