/*
 * Hosts one fragment that draws two linked charts for a single mode: a column chart of per-day
 * totals and a line chart of each result recorded on one of those days. onCreateView draws a
 * placeholder line and starts the daily query. Each daily result rebuilds the columns and opens
 * the detail for the last column. A column tap opens the detail for that column's day, and the
 * filter menu reloads everything for another mode. Both queries share the subscription field, so
 * starting either one disposes the other, and onDestroyView disposes whichever is live.
 */
package com.w.schulte.ui.schulte.chart;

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
import com.w.schulte.database.model.SchulteItem;
import com.w.schulte.util.ShareUtil;
import com.w.schulte.util.ToastUtil;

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
 * The activity only places the fragment; the fragment reads the mode index from this activity's
 * intent.
 */
public class LineColumnDependencyActivity extends BaseActivity2 {

    /**
     * The id travels as the "id" extra. The fragment uses it as a position in
     * SApplication.levelNames and levelKeys, so it must be a valid mode index.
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
        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LineColumnDependencyFragment())
                    .commit();
        }
    }

    public static class LineColumnDependencyFragment extends Fragment {

        private LineChartView lineChart;
        private TextView dateText;
        private ColumnChartView columnChart;

        /**
         * Holds whichever query is live, the daily one from loadRecords or the per-day one from
         * showRecordDetail, so only one of them delivers at a time.
         */
        private Disposable subscription;
        private ColumnChartData columnData;
        private LineChartData lineData;
        private BriteDatabase database;
        /**
         * Daily rows in column order, so a column index is a position in this list; it stays null
         * until the first non-empty daily result, and showRecordDetail indexes it.
         */
        public List<SchulteItem> records;

        /**
         * Draws a single point at (0,0) labelled "1" with a fixed viewport from 0 to 6 across and
         * 0 to 110 up, so the top chart has axes before any day's data arrives.
         */
        private void setupLineChart() {
            List<PointValue> values = new ArrayList<PointValue>();
            List<AxisValue> axisValues = new ArrayList<AxisValue>();
            for (int i = 0; i < 1; ++i) {
                values.add(new PointValue(i, 0));
                axisValues.add(new AxisValue(i).setLabel(String.valueOf(i + 1)));
            }
            Line line = new Line(values);
            line.setColor(ChartUtils.COLOR_GREEN).setCubic(true);
            List<Line> lines = new ArrayList<Line>();
            lines.add(line);

            lineData = new LineChartData(lines);
            lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
            lineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
            lineChart.setLineChartData(lineData);
            // Automatic viewport calculation is switched off so the fixed viewport set next is not
            // replaced by one fitted to the data.
            lineChart.setViewportCalculationEnabled(false);
            Viewport v = new Viewport(0, 110, 6, 0);
            lineChart.setMaximumViewport(v);
            lineChart.setCurrentViewport(v);
            lineChart.setZoomType(ZoomType.HORIZONTAL);
        }

        /**
         * Loads the daily totals for the mode at position filter. filter indexes
         * SApplication.levelNames and levelKeys in parallel, and the toolbar title changes to
         * match.
         */
        private void loadRecords(int filter) {
            // Disposing the earlier query first stops a previous mode's results, or a day's
            // detail, from arriving after the switch.
            if (subscription != null) {
                subscription.dispose();
            }
            ((BaseActivity2) getActivity()).setToolbarTitle(SApplication.levelNames[filter] + "-" + getString(R.string.statistic_title_3));
            // A sqlbrite query on "schulte_item" emits again whenever that table is changed
            // through the BriteDatabase, so the columns rebuild on new records.
            subscription = database.createQuery("schulte_item", SchulteItem.dailyQuery, SApplication.levelKeys[filter])
                    .mapToList(SchulteItem.dailyMapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<SchulteItem>>() {

                        @Override
                        public void accept(List<SchulteItem> entities) {
                            // On an empty result the charts and records keep whatever they showed
                            // before.
                            if (entities == null || entities.isEmpty()) {
                                ToastUtil.show(R.string.no_data);
                                return;
                            }
                            // Reversing the query's order makes the query's first row the last
                            // column, which is the one opened in detail below.
                            Collections.reverse(entities);
                            records = entities;
                            int numColumns = entities.size();
                            List<AxisValue> axisValues = new ArrayList<>();
                            List<Column> columns = new ArrayList<>();
                            List<SubcolumnValue> values;
                            for (int i = 0; i < numColumns; i++) {
                                values = new ArrayList<>();
                                // The loop runs once, so each column has exactly one subcolumn,
                                // and the touch listener can read that single value's colour.
                                for (int j = 0; j < 1; j++) {
                                    values.add(new SubcolumnValue(entities.get(i).getTotal(), ChartUtils.pickColor()));
                                }
                                // For a zero-padded year-month-day string, replacing "-0" first
                                // drops the leading zero of month and day, then the remaining "-"
                                // become "/"; the axis label keeps only what follows the first
                                // "/", which is month/day.
                                String date = entities.get(i).getFdate().replaceAll("-0", "/").replaceAll("-", "/");
                                axisValues.add(new AxisValue(i).setLabel(date.substring(date.indexOf("/") + 1, date.length())));
                                // The column value label appears only while that column is
                                // selected.
                                Column column = new Column(values).setHasLabelsOnlyForSelected(true).setHasLabels(true);
                                columns.add(column);
                            }

                            columnData = new ColumnChartData(columns);
                            columnData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
                            columnData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(2));

                            columnChart.setColumnChartData(columnData);
                            columnChart.setOnValueTouchListener(new ColumnValueTouchListener());
                            // Selection must be enabled for a tapped column to stay highlighted
                            // and for ColumnValueTouchListener to receive it.
                            columnChart.setValueSelectionEnabled(true);
                            columnChart.setZoomType(ZoomType.HORIZONTAL);

                            // The line is given the colour of the last column, so the detail
                            // visibly matches the column it belongs to.
                            int target = columns.get(numColumns - 1).getValues().get(0).getColor();
                            showRecordDetail(target, 100, numColumns - 1);
                        }
                    });
        }

        /**
         * Fetches every row with the same level and day as records[i], builds one line point per
         * row at y 0, fits the viewport, then animates each point up to its result divided by 100.
         * Disposing the shared subscription here also ends the daily query.
         */
        private void showRecordDetail(int color, final float source, final int i) {
            // Deselection passes -1, so the current line and the current query are left as they
            // are.
            if (i == -1) {
                return;
            }

            if (subscription != null) {
                subscription.dispose();
            }
            // The header shows the full year/month/day form, while the axis labels show only
            // month/day.
            String date = records.get(i).getFdate().replaceAll("-0", "/").replaceAll("-", "/");
            dateText.setText(date);
            subscription = database.createQuery("schulte_item", SchulteItem.dayQuery, records.get(i).getLevel(), records.get(i).getFdate())
                    .mapToList(SchulteItem.cursorMapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<SchulteItem>>() {
                        @Override
                        public void accept(List<SchulteItem> list) {
                            if (list == null || list.isEmpty()) {
                                ToastUtil.show(R.string.no_data);
                                return;
                            }
                            int numValues = list.size();
                            List<AxisValue> axisValues = new ArrayList<>();
                            List<PointValue> values = new ArrayList<>();
                            for (int j = 0; j < numValues; ++j) {
                                // Points start at y 0 so the animation below lifts them from the
                                // baseline to their real values.
                                values.add(new PointValue(j, 0));
                                axisValues.add(new AxisValue(j).setLabel(String.valueOf(j + 1)));
                            }

                            Line line = new Line(values);
                            line.setColor(ChartUtils.COLOR_GREEN).setCubic(true);
                            List<Line> lines = new ArrayList<Line>();
                            line.setHasLabels(true);
                            lines.add(line);
                            lineData = new LineChartData(lines);
                            lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
                            lineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
                            lineChart.setLineChartData(lineData);
                            lineChart.setViewportCalculationEnabled(false);

                            // Highest raw result of the day, used to size the vertical range.
                            long max = list.get(0).getSource();
                            for (int i = 1; i < list.size(); i++) {
                                if (max < list.get(i).getSource()) {
                                    max = list.get(i).getSource();
                                }
                            }
                            // The top is max / 100 + 10, so a largest result of 2350 gives 23 + 10
                            // = 33. The right edge is the last point's x, except that one point
                            // gets 1 so the viewport never has zero width.
                            Viewport v = new Viewport(0, max / 100 + 10, numValues == 1 ? 1 : numValues - 1, 0);
                            lineChart.setMaximumViewport(v);
                            lineChart.setCurrentViewport(v);
                            lineChart.setZoomType(ZoomType.HORIZONTAL);

                            // Any animation still running from an earlier selection is stopped
                            // before new targets are set.
                            lineChart.cancelDataAnimation();
                            line.setColor(color);
                            for (int i = 0; i < line.getValues().size(); i++) {
                                // The line has exactly one point per row of list, so index i pairs
                                // each point with its row; a result of 1234 gets a target y of
                                // 12.34.
                                line.getValues().get(i).setTarget(line.getValues().get(i).getX(), list.get(i).getSource() / 100f);
                            }
                            // Over 300 ms each point moves from 0 to its target.
                            lineChart.startDataAnimation(300L);
                        }
                    });

        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Shared menu resource: filter opens the mode list and share sends the toolbar title.
            getActivity().getMenuInflater().inflate(R.menu.filter_menu, menu);
            menu.findItem(R.id.filter).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.filter)
                            .setIcon(R.drawable.ic_launcher)
                            .setItems(SApplication.levelNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the tapped position in levelNames, the same index
                                    // space loadRecords expects.
                                    loadRecords(which);
                                    ToastUtil.show(R.string.refreshing);
                                }
                            }).show();
                    return true;
                }
            });
            menu.findItem(R.id.share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The shared text is the current toolbar title, which loadRecords set to the
                    // mode name plus the heading.
                    ShareUtil.share(getActivity(), ((BaseActivity2) getActivity()).getToolbar().getTitle().toString(),"");
                    // Returning false leaves the click unconsumed, so the normal menu item
                    // handling still runs afterwards.
                    return false;
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Without this, onCreateOptionsMenu is not called for the fragment and the filter and
            // share items have no listeners.
            setHasOptionsMenu(true);
            View rootView = inflater.inflate(R.layout.fragment_line_column_dependency, container, false);


            lineChart = (LineChartView) rootView.findViewById(R.id.chart_top);
            dateText = (TextView) rootView.findViewById(R.id.tv_time);

            lineChart.setOnValueTouchListener(new LineChartOnValueSelectListener() {

                @Override
                public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                    // A tapped point shows its y value, that is the raw result divided by 100.
                    ToastUtil.show(String.valueOf(value.getY()));
                }

                @Override
                public void onValueDeselected() {
                }
            });

            // Must run after lineChart is looked up, since it writes into that view.
            setupLineChart();

            columnChart = (ColumnChartView) rootView.findViewById(R.id.chart_bottom);
            database = SApplication.getInstance().getDatabase();
            // columnChart and database are assigned first because the query and its callback use
            // both; a missing "id" extra falls back to mode 0.
            loadRecords(getActivity().getIntent().getIntExtra("id", 0));
            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The same null check as in loadRecords covers a view gone before any query started.
            if (subscription != null) {
                subscription.dispose();
            }
        }

        /**
         * Columns were built in the same order as records, so the column index from a tap is
         * directly a records position.
         */
        private class ColumnValueTouchListener implements ColumnChartOnValueSelectListener {

            @Override
            public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
                showRecordDetail(value.getColor(), 100, columnIndex);
            }

            @Override
            public void onValueDeselected() {
                // Passing -1 makes showRecordDetail return at once, so deselecting leaves the last
                // day's line on screen.
                showRecordDetail(ChartUtils.COLOR_GREEN, 0, -1);
            }

        }
    }
}
