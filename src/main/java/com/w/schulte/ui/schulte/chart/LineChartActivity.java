/*
 * Plots the stored times of one level's rows as a single line, one point per row, read with
 * levelPageQuery. The activity passes the level index as the "id" extra. The fragment reads it in
 * onCreateView and calls loadData, and the filter menu calls loadData again with a level picked
 * from a dialog. Each call disposes the earlier subscription before starting a new one, and its
 * subscriber rebuilds lines, axes and viewport on the main thread. records keeps the rows behind
 * the points, so tapping a point writes its date and time into the text view.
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
import com.w.schulte.database.model.SchulteItem;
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

public class LineChartActivity extends BaseActivity2 {


    /**
     * id indexes SApplication.levelNames and levelKeys, so it must stay within both arrays.
     */
    public static void start(Activity activity, int id) {
        Intent intent = new Intent(activity, LineChartActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        // On recreation the fragment manager restores the earlier fragment, so adding one only on
        // first creation avoids a duplicate chart.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LineChartFragment())
                    .commit();
        }
    }

    public static class LineChartFragment extends Fragment {

        private LineChartView chartView;
        private LineChartData chartData;
        private BriteDatabase database;
        private Disposable subscription;
        private List<SchulteItem> records;

        /**
         * Only one line is drawn. The colour index i in loadData must stay within
         * ChartUtils.COLORS.
         */
        private int lineCount = 1;
        private int gridRows = 4;
        /**
         * The default only shapes the placeholder viewport set in onCreateView; loadData replaces
         * it with the row count.
         */
        private int pointCount = 12;
        private boolean hasAxisX = true;
        private boolean hasPoints = true;
        private boolean hasLabels = true;
        private boolean hasLines = true;
        private ValueShape pointShape = ValueShape.CIRCLE;
        private boolean isFilled = false;
        private boolean isCubic = true;
        private boolean hasLabelsOnlyForSelected = false;
        private boolean hasSelection = false;
        /**
         * Top of the placeholder viewport that resetViewport sets before any data arrives.
         */
        private float maxViewportY = 100;
        /**
         * Defaults to false, so point colours follow the line colour.
         */
        private boolean alternateColors;
        private TextView timeText;

        /**
         * Sets both the maximum and the current viewport to 0 to maxViewportY vertically and 0 to
         * pointCount - 1 horizontally, which is 0 to 11 with the defaults. The subscriber replaces
         * both later.
         */
        private void resetViewport() {

            final Viewport v = new Viewport(chartView.getMaximumViewport());
            v.bottom = 0;
            v.top = maxViewportY;
            v.left = 0;
            v.right = pointCount - 1;
            chartView.setMaximumViewport(v);
            chartView.setCurrentViewport(v);
        }

        private void loadData(int id) {
            // Disposing first stops a query for the previous level from emitting after the switch
            // and drawing under the new level's title.
            if (subscription != null) {
                subscription.dispose();
            }
            ((BaseActivity2) getActivity()).setToolbarTitle(SApplication.levelNames[id] + "-" +
                            getString(R.string.statistic_title_2)
            );
            // The level key and two fixed text arguments fill the query. Rows are mapped by
            // pageMapper and handled on the main thread.
            subscription = database.createQuery("schulte_item", SchulteItem.levelPageQuery, SApplication.levelKeys[id], "100","0")
                    .mapToList(SchulteItem.pageMapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<SchulteItem>>() {
                        @Override
                        public void accept(List<SchulteItem> data) {
                            // On an empty or null result a toast appears and the chart is emptied,
                            // so it never shows another level under this level's title.
                            if (data == null || data.isEmpty()) {
                                ToastUtil.show(R.string.no_data);
                                chartView.setLineChartData(new LineChartData());
                            } else {
                                // records is replaced only on a non-empty result. After an empty
                                // one the chart holds no points, so a tap cannot reach the older
                                // list.
                                records = data;
                                // pointCount now follows the data, so point j is built from
                                // data.get(j). The touch listener depends on this to index records
                                // by point index.
                                pointCount = data.size();
                                List<Line> lines = new ArrayList<Line>();
                                List<AxisValue> axisValues = new ArrayList<AxisValue>();

                                for (int i = 0; i < lineCount; ++i) {

                                    List<PointValue> values = new ArrayList<PointValue>();

                                    for (int j = 0; j < pointCount; ++j) {
                                        // The stored source divided by 100 gives seconds as a
                                        // float, so 2345 plots as 23.45.
                                        values.add(new PointValue(j, data.get(j).getSource()/100.0f));
                                        // Axis labels are 1-based, so point 0 is labelled 1. They
                                        // are added inside the line loop, which runs once with
                                        // lineCount 1.
                                        axisValues.add(new AxisValue(j).setLabel(String.valueOf(j + 1)));
                                    }

                                    Line line = new Line(values);
                                    line.setColor(ChartUtils.COLORS[i]);
                                    line.setShape(pointShape);
                                    line.setCubic(isCubic);
                                    line.setFilled(isFilled);
                                    line.setHasLabels(hasLabels);
                                    line.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);
                                    line.setHasLines(hasLines);
                                    line.setHasPoints(hasPoints);

                                    // Only when alternateColors is set do the points take the next
                                    // colour in the palette, wrapping around at the end.
                                    if (alternateColors) {
                                        line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
                                    }

                                    lines.add(line);
                                }

                                chartData = new LineChartData(lines);

                                Axis axisY;
                                // Without hasAxisX, neither axis is set.
                                if (hasAxisX) {
                                    Axis axisX = new Axis(axisValues);
                                    axisY = new Axis().setHasLines(true);
                                    chartData.setAxisXBottom(axisX);
                                } else {
                                    axisY = null;
                                    chartData.setAxisXBottom(null);
                                }

                                chartData.setAxisYLeft(axisY);

                                // Scans for the largest source. data.get(0) exists because empty
                                // results were handled above.
                                long maxValue = data.get(0).getSource();
                                for (int i = 1; i < data.size(); ++i) {
                                    if (maxValue < data.get(i).getSource()) {
                                        maxValue = data.get(i).getSource();
                                    }
                                }

                                // The arguments are left, top, right and bottom. The top uses
                                // integer division on the long, so a maximum of 2345 gives 23 + 10
                                // = 33, leaving headroom above the highest point. A single point
                                // would give right 0, a zero-width range, so it becomes 1.
                                final Viewport v = new Viewport(
                                        0, maxValue/100 + 10,
                                        pointCount == 1 ? 1 : pointCount - 1, 0);
                                // With automatic viewport calculation turned off in onCreateView,
                                // this range is kept when the data is set below instead of being
                                // refitted.
                                chartView.setMaximumViewport(v);
                                chartView.setCurrentViewport(v);

                                chartData.setBaseValue(Float.NEGATIVE_INFINITY);
                                chartView.setLineChartData(chartData);
                            }
                        }
                    });
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            getActivity().getMenuInflater().inflate(R.menu.filter_menu, menu);
            // The chosen position in levelNames goes straight to loadData as the level index, so
            // its order must match levelKeys. Returning true consumes the click.
            menu.findItem(R.id.filter).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    new AlertDialog.Builder(getActivity()).setTitle(R.string.filter)
                            .setIcon(R.drawable.ic_launcher)
                            .setItems(SApplication.levelNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    loadData(i);
                                    ToastUtil.show(R.string.refreshing);
                                }
                            }).show();
                    return true;
                }
            });
            menu.findItem(R.id.share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Shares the toolbar title that loadData set, for example the level name and
                    // statistic title. Returning false leaves the click unconsumed.
                    ShareUtil.share(getActivity(), ((BaseActivity2) getActivity()).getToolbar().getTitle().toString(), "");
                    return false;
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Without this, onCreateOptionsMenu is not called for the fragment.
            setHasOptionsMenu(true);
            View rootView = inflater.inflate(R.layout.fragment_line_chart, container, false);
            database = SApplication.getInstance().getDatabase();
            timeText = (TextView) rootView.findViewById(R.id.tv_time);
            chartView = (LineChartView) rootView.findViewById(R.id.chart);
            chartView.setOnValueTouchListener(new LineValueTouchListener());
            // Falls back to level 0 when no id extra is present. The result is delivered through
            // the main-thread scheduler, so it arrives after this method returns, once the
            // placeholder viewport below is in place.
            loadData(getActivity().getIntent().getIntExtra("id", 0));

            // Turned off so the viewports set by resetViewport and by the subscriber are kept
            // rather than fitted to the data.
            chartView.setViewportCalculationEnabled(false);

            resetViewport();
            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Stops the query from updating a chart whose view is gone.
            if (subscription != null) {
                subscription.dispose();
            }
        }

        private class LineValueTouchListener implements LineChartOnValueSelectListener {

            @Override
            public void onValueDeselected() {
            }

            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                // records stays null until the first non-empty result arrives.
                if (records != null) {
                    // Replacing "-0" first drops a leading zero of the month or day together with
                    // its dash. Any remaining dash then becomes a slash.
                    String time = records.get(pointIndex).getFdate()
                            .replaceAll("-0", "/")
                            .replaceAll("-", "/");
                    // value.getY() is already in seconds, because it was divided by 100 when the
                    // point was built.
                    timeText.setText(time + "\n"+ getString(R.string.time) + ":" + value.getY()+"s");
                }
            }

        }

    }
}
