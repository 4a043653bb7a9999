/*
 * Draws a line chart of one level's stored results, one point per row with its time in seconds.
 * The activity passes the level index as the "id" extra, and the fragment reads it to run its
 * first query. Picking a level from the filter dialog disposes the running query and starts a new
 * one for that level. Each result replaces the line, sets the axes and fixes the viewport by hand,
 * because automatic viewport calculation is turned off. Tapping a point shows that row's date and
 * time in the label.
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
import com.w.schulte.database.model.MemoryNumberItem;
import com.w.schulte.util.ShareUtil;
import com.w.schulte.util.ToastUtil;
import com.w.schulte.base.SApplication;
import com.w.schulte.base.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 折线图
 */
public class LineChartActivity extends BaseActivity2 {

    /**
     * @param id 级别的序号
     */
    public static void start(Activity activity, int id) {
        Intent intent = new Intent(activity, LineChartActivity.class);
        // Read back as "id" in onCreateView and used as the index into levelNames and levelKeys; 0
        // is used when the extra is missing.
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // The fragment is added only on a fresh start, since after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LineChartFragment())
                    .commit();
        }
    }

    public static class LineChartFragment extends Fragment {

        /**
         * Only one line is drawn, and its index picks the line color from ChartUtils.COLORS.
         */
        private int lineCount = 1;
        private int initialPointCount = 4;
        /**
         * Starting width used by resetViewport before any data arrives; each non-empty result
         * overwrites it with the row count.
         */
        private int pointCount = 12;

        private boolean showAxisX = true;
        private boolean hasPoints = true;
        private boolean hasLines = true;
        private boolean cubicLines = true;
        private ValueShape pointShape = ValueShape.CIRCLE;
        private boolean filled = false;
        private boolean hasLabels = true;
        private boolean hasLabelsOnlyForSelected = false;
        private boolean showPointLabels = false;
        // 将最大值设置为初始显示楼层
        private float maxValue = 100;

        private LineChartView chartView;
        // 最重要的数据，是所有线的集合，如果绘制一条线
        private LineChartData chartData;
        private BriteDatabase database;
        private Disposable subscription;
        private boolean alternateColors;

        /**
         * Sets both the maximum and current viewport to 0..maxValue high and 0..pointCount-1 wide;
         * with the starting values that is 0..100 by 0..11.
         */
        private void resetViewport() {
            // Reset viewport height range to (0,maxValue)
            final Viewport v = new Viewport(chartView.getMaximumViewport());
            v.bottom = 0;
            v.top = maxValue;
            v.left = 0;
            v.right = pointCount - 1;
            chartView.setMaximumViewport(v);
            chartView.setCurrentViewport(v);
        }

        private List<MemoryNumberItem> records;

        private void loadData(final int position) {
            // The old subscription is passed to dispose() before the field is overwritten, so its
            // reference is not lost when the filter starts another load.
            if (subscription != null) {
                subscription.dispose();
            }
            // 重置标题
            ((BaseActivity2) getActivity()).setToolbarTitle(SApplication.levelNames[position] + "-" + getString(R.string.statistic_title_2));

            // The level's key is passed with "100" and "0" as the last two arguments; rows are
            // mapped with FDATE_MAPPER, so each row carries the date shown on tap.
            subscription = database.createQuery("memory_number_item",
                    MemoryNumberItem.SELECT_BY_LEVEL_PAGED,
                    SApplication.levelKeys[position],
                    "100", "0")
                    .mapToList(MemoryNumberItem.FDATE_MAPPER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<MemoryNumberItem>>() {
                        @Override
                        public void accept(final List<MemoryNumberItem> result) {
                            // On a null or empty result the chart is emptied, so it never shows
                            // another level under this level's title.
                            if (result == null || result.isEmpty()) {
                                ToastUtil.show(R.string.no_data);
                                chartView.setLineChartData(new LineChartData());
                                return;
                            }
                            // Kept for LineValueListener, whose point index is the row index in
                            // this list.
                            records = result;
                            pointCount = result.size();

                            final List<Line> lines = new ArrayList<Line>();
                            final List<AxisValue> axisValues = new ArrayList<AxisValue>();
                            for (int i = 0; i < lineCount; ++i) {
                                final List<PointValue> values = new ArrayList<PointValue>();
                                for (int j = 0; j < pointCount; ++j) {
                                    // x,y(随不同记录的不同而不同，总的耗时)
                                    values.add(new PointValue(j, result.get(j).getSource() / 100f));
                                    // x轴分割线
                                    axisValues.add(new AxisValue(j).setLabel(String.valueOf(j+1)));
                                }
                                // 点线关联
                                final Line line = new Line(values);
                                // 线的颜色
                                line.setColor(ChartUtils.COLORS[i]);
                                // 点的形状
                                line.setShape(pointShape);
                                // 是否平滑线条
                                line.setCubic(cubicLines);
                                // 是否给线填色
                                line.setFilled(filled);
                                // 点的 text
                                line.setHasLabels(hasLabels);
                                // 是否只在选中时显示点的 text
                                line.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);
                                // 是否显示线条
                                line.setHasLines(hasLines);
                                // 是否显示点
                                if (hasPoints) {
                                    // hasPoints is true, so the line always draws its points.
                                    line.setHasPoints(true);
                                }
                                // alternateColors is never set here, so it stays false and points
                                // keep the line color.
                                if (alternateColors) {
                                    line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
                                }
                                // 每一条线
                                lines.add(line);
                            }
                            // 最终数据 lines
                            chartData = new LineChartData(lines);
                            // x轴
                            Axis axisX;
                            // Y轴
                            Axis axisY;
                            // When the axis is hidden both axes are null, so the chart draws
                            // neither.
                            if (showAxisX) {
                                // 设置分割线,在x轴的坐标
                                axisX = new Axis(axisValues);
                                axisY = new Axis().setHasLines(true);
                                chartData.setAxisXBottom(axisX);
                            } else {
                                axisX = null;
                                axisY = null;
                                chartData.setAxisXBottom(null);
                            }
                            // y轴的分割线
                            chartData.setAxisYLeft(axisY);
                            // 第一个数据
                            long max = result.get(0).getSource();
                            // The loop finds the largest source; the first row seeds max, so a
                            // single-row result skips it.
                            if (result.size() > 1) {
                                for (int i = 1; i < result.size(); i++) {
                                    if (max < result.get(i).getSource()) {
                                        max = result.get(i).getSource();
                                    }
                                }
                            }
                            // 重置viewport(起始刻度和显示的第一个点)
                            final Viewport v = new Viewport(0, (max / 100) + 10, pointCount == 1 ? 1.0f : pointCount - 1, 0);

                            // Automatic viewport calculation is off, so without these two calls
                            // the chart would keep the previous range.
                            chartView.setMaximumViewport(v);
                            chartView.setCurrentViewport(v);
                            chartData.setBaseValue(Float.NEGATIVE_INFINITY);
                            // 刷新折线图
                            chartView.setLineChartData(chartData);
                        }
                    });
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            getActivity().getMenuInflater().inflate(R.menu.filter_menu, menu);
            // filter 监听器
            MenuItem itemFile = menu.findItem(R.id.filter);
            itemFile.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The dialog lists levelNames, and the tapped position goes straight into
                    // loadData as the level index.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.filter)
                            .setIcon(R.drawable.ic_launcher)
                            .setItems(SApplication.levelNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    loadData(position);
                                    ToastUtil.show(R.string.refreshing);
                                }
                            }).show();
                    // Returning true consumes the click; the share handler below returns false and
                    // leaves its click unconsumed.
                    return true;
                }
            });

            MenuItem itemShare = menu.findItem(R.id.share);
            itemShare.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    ShareUtil.share(getActivity(), ((BaseActivity2) getActivity()).getToolbar().getTitle().toString(), "");
                    return false;
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            setHasOptionsMenu(true);

            View rootView = inflater.inflate(R.layout.fragment_line_chart, container, false);

            database = SApplication.getInstance().getDatabase();

            tvDate = (TextView) rootView.findViewById(R.id.tv_time);


            // The listener uses tvDate, so that view is looked up first.
            chartView = (LineChartView) rootView.findViewById(R.id.chart);
            chartView.setOnValueTouchListener(new LineValueListener());
            int level = getActivity().getIntent().getIntExtra("id", 0);
            // The result is delivered later on the main thread, so the viewport calls below run
            // first and show the 0..100 by 0..11 range until data replaces it.
            loadData(level);
            // From here the chart keeps the viewports set in code instead of fitting them to the
            // data.
            chartView.setViewportCalculationEnabled(false);
            resetViewport();

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Stops the query from calling back after the view is gone.
            if (subscription != null) {
                subscription.dispose();
            }
        }


        private TextView tvDate;

        private class LineValueListener implements LineChartOnValueSelectListener {

            @Override
            public void onValueDeselected() {

            }

            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                if (records != null) {
                    // "-0" is replaced before "-" so a zero-padded part loses its zero: "-07"
                    // becomes "/7", and any other "-" then becomes "/".
                    String date = records.get(pointIndex).getFdate().replaceAll("-0", "/").replaceAll("-", "/");
                    // value.getY() is the plotted seconds, already divided by 100.
                    tvDate.setText(date + "\n" + getString(R.string.time) + ":" + value.getY() + "s");
                }

            }

        }
    }

}
