/*
 * Charts one column per level in SApplication.levelNames. Each column's height is the total that
 * the schulte_item summary query returns for that level since the start of the day shown in the
 * date text. The activity only hosts ColumnChartFragment. The fragment sets up its views in
 * onCreateView, writes today into the date text and runs loadData, whose subscriber rebuilds the
 * whole chart on every emission. records keeps the latest result so that tapping a column can
 * toast that level's average and best time, and the subscription is disposed when the view is
 * destroyed.
 */
package com.w.schulte.ui.schulte.chart;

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
import com.w.schulte.database.model.SchulteItem;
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

public class ColumnChartActivity extends BaseActivity2 {

    /**
     * Starts the screen with no extras; the fragment reads everything it shows from the database.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ColumnChartActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        // On recreation the fragment manager restores the earlier fragment, so adding one only on
        // first creation keeps a second chart from stacking in the container.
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
        private boolean hasAxisX = true;
        private boolean hasAxisName = true;
        /**
         * Starts false and is flipped by toggleSelection at the start of loadData, so it is true
         * for the first load and every column shows its value label.
         */
        private boolean selectionMode = false;
        private boolean valueSelectionEnabled = false;
        private TextView timeText;
        private SimpleDateFormat dateFormat;
        /**
         * Latest result of the summary query, read by ColumnValueTouchListener; null until the
         * first emission arrives.
         */
        public List<SchulteItem> records;

        /**
         * When selectionMode becomes true, value selection is switched off on the chart too, so
         * labels go on all columns rather than only a selected one.
         */
        private void toggleSelection() {
            selectionMode = !selectionMode;
            if (selectionMode) {
                valueSelectionEnabled = false;
                chartView.setValueSelectionEnabled(
                        valueSelectionEnabled);
            }
        }

        /**
         * The limit argument is not read. onCreateView writes today's date in the same format just
         * before this runs, so the parse normally yields midnight of today in the default time
         * zone.
         */
        private void loadData(int limit) {
            toggleSelection();
            ((BaseActivity2) getActivity()).setToolbarTitle(getString(R.string.statistic_title_1));
            // Used only if the date text fails to parse; the exception is printed and the query
            // still runs with this value.
            long date = System.currentTimeMillis() - 8640000L;
            try {
                date = dateFormat.parse(timeText.getText().toString()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The same millisecond value fills both query arguments as text, and rows are mapped
            // with totalMapper and delivered on the main thread, where the chart may be touched.
            subscription = database.createQuery("schulte_item", SchulteItem.summarySinceQuery, String.valueOf(date), String.valueOf(date))
                    .mapToList(SchulteItem.totalMapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<SchulteItem>>() {
                        @Override
                        public void accept(List<SchulteItem> data) {
                            records = data;
                            // The column count comes from levelNames alone. levelKeys must have
                            // at least as many entries, because it is indexed with the same i.
                            int numValues = SApplication.levelNames.length;
                            List<Column> columns = new ArrayList<Column>();
                            List<AxisValue> axisValues = new ArrayList<AxisValue>();

                            // Columns are built in level order, so column index i is level index
                            // i, which the touch listener relies on.
                            for (int i = 0; i < numValues; ++i) {
                                int index = -1;
                                List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
                                // Runs exactly once, giving each column a single subcolumn.
                                for (int j = 0; j < 1; ++j) {
                                    for (SchulteItem item : data) {
                                        // contains does a substring test of the row's level
                                        // against the level key. The first matching row sets the
                                        // column height, and the break ignores any later match.
                                        if (SApplication.levelKeys[i].contains(item.getLevel())) {
                                            index = i;
                                            values.add(new SubcolumnValue(
                                                    item.getTotal(), ChartUtils.pickColor()));
                                            break;
                                        }
                                    }
                                    // A level with no row still gets a zero-height column, which
                                    // keeps columns aligned with levelNames.
                                    if (index==-1) {
                                        values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
                                    }
                                }

                                axisValues.add(
                                        new AxisValue(i).setLabel(
                                                SApplication.levelNames[i]));

                                Column column = new Column(values)
                                        ;

                                // After the first toggle selectionMode is true and
                                // valueSelectionEnabled false, so every column carries its label.
                                column.setHasLabels(selectionMode);
                                column.setHasLabelsOnlyForSelected(valueSelectionEnabled);

                                columns.add(column);
                            }

                            chartData = new ColumnChartData(columns);

                            Axis axis;
                            // With hasAxisX set, the left axis gets grid lines and the times
                            // caption; otherwise there is no left axis.
                            if (hasAxisX) {
                                Axis axisX = new Axis();
                                axis = new Axis().setHasLines(true);
                                if (hasAxisName) {
                                    axis.setName(getString(R.string.times));
                                }
                                chartData.setAxisXBottom(axisX);
                            } else {
                                axis = null;
                                chartData.setAxisXBottom(null);
                            }

                            chartData.setAxisYLeft(axis);

                            // Whatever was set above, the bottom axis ends up as this one, with
                            // each level name under its column index.
                            chartData.setAxisXBottom(new Axis(axisValues)
                            .setHasLines(true));

                            // Replacing the data on each emission redraws the chart whenever the
                            // queried table changes.
                            chartView.setColumnChartData(chartData);
                        }
                    });
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            getActivity().getMenuInflater().inflate(R.menu.filter_menu, menu);
            // The shared menu's filter item is hidden here, so only share stays usable.
            menu.findItem(R.id.filter).setVisible(false);
            menu.findItem(R.id.share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Shares the toolbar title that loadData set, with an empty second argument.
                    // Returning false leaves the click unconsumed.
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
            View rootView = inflater.inflate(R.layout.fragment_column_chart, container, false);
            database = SApplication.getInstance().getDatabase();
            chartView = (ColumnChartView) rootView.findViewById(R.id.chart);
            timeText = (TextView) rootView.findViewById(R.id.tv_time);
            chartView.setOnValueTouchListener(new ColumnValueTouchListener());
            chartView.setZoomEnabled(false);

            // The month and day fields are unpadded. loadData parses with this same instance, so
            // the text written below parses back.
            dateFormat = new SimpleDateFormat("yyyy-M-d");
            Date cur = new Date();
            timeText.setText(dateFormat.format(cur));
            // Called last because loadData uses chartView, timeText, dateFormat and database, all
            // set above.
            loadData(2);
            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Still null if the view goes before any query has been made.
            if (subscription != null) {
                subscription.dispose();
            }
        }

        private class ColumnValueTouchListener implements ColumnChartOnValueSelectListener {

            @Override
            public void onValueDeselected() {
            }

            @Override
            public void onValueSelected(int position, int columnIndex, SubcolumnValue value) {
                try {
                    // Column i is level i, and records holds only the levels that have rows.
                    SchulteItem record = null;
                    // This loop has no break, so the last matching row wins. If records is still
                    // null or no row matches, the code below throws, and the catch only prints it,
                    // so no toast appears.
                    for (SchulteItem item : records) {
                        if (SApplication.levelKeys[position].contains(item.getLevel())) record = item;
                    }
                    // Stored values are divided by 100 to print seconds. For example, totalSource
                    // 4500 with total 3 gives 4500/100/3 = 15.0s average, and source 1234 gives
                    // 12.34s best.
                    String message = getString(R.string.today_statistic) + "\n" + getString(R.string.average_time) + ":" + record.getTotalSource()/100.0f/record.getTotal() + "s\n"
                            + getString(R.string.best_source) + ":" + record.getSource() / 100.0f + "s";
                    ToastUtil.show(message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }
}
