/*
 * Shows one column per level, each the total count of records since the day named in the date
 * label. The activity only hosts the fragment. The fragment opens a database query when its view
 * is created, and each emission rebuilds every column on the main thread. The stored result is
 * read again when a column is tapped, to toast that level's average and best times. The
 * subscription is disposed when the view is destroyed.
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
import android.widget.TextView;

import com.squareup.sqlbrite2.BriteDatabase;
import com.w.schulte.R;
import com.w.schulte.database.model.MemoryNumberItem;
import com.w.schulte.util.ShareUtil;
import com.w.schulte.util.ToastUtil;
import com.w.schulte.base.SApplication;
import com.w.schulte.base.BaseActivity2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * 条形图
 */
public class ColumnChartActivity extends BaseActivity2 {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ColumnChartActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second chart in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ColumnChartFragment())
                    .commit();
        }
    }

    public static class ColumnChartFragment extends Fragment {

        private ColumnChartView chartView;
        private ColumnChartData chartData;

        private BriteDatabase database;
        private Disposable subscription;
        private boolean showAxisX = true;
        // 轴告名
        private boolean showAxisName = true;
        // 是否显示每个column的value
        private boolean labelsEnabled = false;
        // 是否可以点击
        private boolean valueSelectionEnabled = false;

        /**
         * Each call flips labelsEnabled, so the single call from loadData turns it from false to
         * true; columns then show their values, and value selection is switched off on the view.
         */
        private void toggleValueSelection() {
            labelsEnabled = !labelsEnabled;
            if (labelsEnabled) {
                valueSelectionEnabled = false;
                chartView.setValueSelectionEnabled(valueSelectionEnabled);
            }
        }

        private SimpleDateFormat sdf;
        private TextView tvDate;
        // 列表记录
        public List<MemoryNumberItem> records;

        /**
         * The columns pick up labelsEnabled and valueSelectionEnabled as they stand after the
         * toggle at the top, so that call must come before the query result is handled.
         */
        private void loadData(int limit) {
            toggleValueSelection();

            ((BaseActivity2) getActivity()).setToolbarTitle(getString(R.string.statistic_title_1));

            // Fallback start time, a fixed offset before now; it is used only when the label text
            // fails to parse.
            long timeStamp = System.currentTimeMillis() - 8640000L;
            // 输入指定时间
            try {
                // The label holds a "yyyy-M-d" string, so parsing yields local midnight of that
                // day; right after onCreateView it is the start of today.
                timeStamp = sdf.parse(tvDate.getText().toString()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The same timestamp is passed for both query arguments. The subscription is kept in a
            // field so onDestroyView can reach it.
            subscription = database.createQuery("memory_number_item",
                    MemoryNumberItem.SELECT_TOTALS_SINCE,
                    String.valueOf(timeStamp),
                    String.valueOf(timeStamp))
                    .mapToList(MemoryNumberItem.TOTAL_MAPPER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<MemoryNumberItem>>() {
                        @Override
                        public void accept(List<MemoryNumberItem> result) {
                            // Kept for ColumnValueListener, which looks up the tapped level's row
                            // again.
                            records = result;
                            int numSubcolumns = 1;
                            // Column i stands for levelNames[i] and is matched through
                            // levelKeys[i], so both arrays must have at least numColumns entries
                            // in the same order.
                            int numColumns = SApplication.levelNames.length;
                            List<Column> columns = new ArrayList<Column>();
                            List<SubcolumnValue> values;
                            // 每一段的文本
                            List<AxisValue> axisValues = new ArrayList<>();
                            for (int i = 0; i < numColumns; ++i) {

                                values = new ArrayList<SubcolumnValue>();
                                for (int j = 0; j < numSubcolumns; ++j) {
                                    boolean flag = true;
                                    // Only the first matching record fills the column; with three
                                    // levels and rows for only the last one, the values come out
                                    // as 0, 0, then that row's total count.
                                    for (MemoryNumberItem memoryNumberItem : result) {
                                        // 通过级别title 判断当前集合是存在该级别的记录
                                        if (SApplication.levelKeys[i].contains(memoryNumberItem.getLevel())) {
                                            values.add(new SubcolumnValue(memoryNumberItem.getTotalCount(),
                                                    ChartUtils.pickColor()));
                                            flag = false;
                                            break;
                                        }
                                    }
                                    // A level with no row still gets a zero-height column, so
                                    // column indexes stay equal to level indexes for the tap
                                    // listener.
                                    if (flag) {
                                        values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
                                    }

                                }
                                axisValues.add(new AxisValue(i).setLabel(SApplication.levelNames[i]));
                                Column column = new Column(values);
                                column.setHasLabels(labelsEnabled);
                                column.setHasLabelsOnlyForSelected(valueSelectionEnabled);
                                columns.add(column);
                            }
                            chartData = new ColumnChartData(columns);
                            Axis axisX;
                            // The axis built here is set on the left as the Y axis; the bottom
                            // axis set in either branch is replaced a few lines down by the
                            // labelled level axis.
                            if (showAxisX) {
                                Axis emptyAxis = new Axis();
                                axisX = new Axis().setHasLines(true);
                                if (showAxisName) {
                                    axisX.setName(getString(R.string.times));
                                }
                                chartData.setAxisXBottom(emptyAxis);
                            } else {
                                chartData.setAxisXBottom(null);
                                axisX = null;
                            }
                            // 设置y轴
                            chartData.setAxisYLeft(axisX);
                            // x轴text
                            Axis x = new Axis(axisValues).setHasLines(true);
                            // The bottom axis carries one label per level, placed at the column
                            // index i.
                            chartData.setAxisXBottom(x);
                            chartView.setColumnChartData(chartData);

                        }
                    });
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // The menu is inflated from the activity's inflater; the filter item is hidden because
            // this chart has no level to choose.
            getActivity().getMenuInflater().inflate(R.menu.filter_menu, menu);

            MenuItem itemFile = menu.findItem(R.id.filter);
            itemFile.setVisible(false);

            MenuItem itemShare = menu.findItem(R.id.share);
            itemShare.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    ShareUtil.share(getActivity(), ((BaseActivity2) getActivity()).getToolbar().getTitle().toString(), "");
                    // Returning false leaves the click unconsumed, so the menu system may still
                    // handle the item after sharing starts.
                    return false;
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Without this the fragment's onCreateOptionsMenu is never called and the share item
            // is not shown.
            setHasOptionsMenu(true);

            View rootView = inflater.inflate(R.layout.fragment_column_chart, container, false);
            database = SApplication.getInstance().getDatabase();

            chartView = (ColumnChartView) rootView.findViewById(R.id.chart);
            tvDate = (TextView) rootView.findViewById(R.id.tv_time);
            // 值的点击事件
            chartView.setOnValueTouchListener(new ColumnValueListener());
            chartView.setZoomEnabled(false);
            // 时间格式 yyyy-M-d
            sdf = new SimpleDateFormat("yyyy-M-d");
            Date date = new Date(System.currentTimeMillis());
            tvDate.setText(sdf.format(date));
            // Runs before the view is returned; the query result is delivered later on the main
            // thread, after chartView and tvDate are assigned.
            loadData(2);

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Disposing stops the query from calling back into a view that no longer exists.
            if (subscription != null) {
                subscription.dispose();
            }
        }

        private class ColumnValueListener implements ColumnChartOnValueSelectListener {

            @Override
            public void onValueDeselected() {
                // nothing
            }

            @Override
            public void onValueSelected(int columnIndex, int subColumnIndex, SubcolumnValue value) {
                try {
                    // Column i is level i, and records holds only the levels that have rows.
                    MemoryNumberItem record = null;
                    // Scans all records and keeps the last one whose level matches the tapped
                    // column's key.
                    for (MemoryNumberItem item : records) {
                        if (SApplication.levelKeys[columnIndex].contains(item.getLevel())) record = item;
                    }
                    // Stored values are in hundredths of a second: a total source of 4500 over a
                    // total count of 3 gives 4500 / 100 / 3 = 15.0s average, and a source of 1200
                    // gives a best of 12.0s.
                    String msg = getString(R.string.today_statistic) + "\n" +
                            getString(R.string.average_time) + ":" +
                            record.getTotalSource() / 100.00f / record.getTotalCount() + "s" + "\n" +
                            getString(R.string.best_source) + ":" + record.getSource() / 100f + "s";
                    ToastUtil.show(msg);
                } catch (Exception e) {
                    // A level without rows lands here, so the tap shows no toast.
                    e.printStackTrace();
                }
            }
        }
    }
}
