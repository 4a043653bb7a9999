/*
 * Shows a pie chart with one slice per row of a per-level summary query, each slice sized by the
 * row's count of results and labelled with its mode name, count and average. The query starts in
 * onCreateView, rebuilds the pie on each emission and is disposed in onDestroyView. The menu shows
 * only share, which sends the toolbar title, and the slice touch listener reacts to nothing.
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

import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.SchulteItem;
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

public class PieChartActivity extends BaseActivity2 {

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, PieChartActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would put two pies in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PieChartFragment())
                    .commit();
        }
    }

    public static class PieChartFragment extends Fragment {

        private PieChartView pieChart;

        private PieChartData pieData;

        private Disposable subscription;

        /**
         * These flags are never changed in this class, so the pie always uses these settings and
         * the slice spacing block never runs.
         */
        private boolean hasLabels = true;
        private boolean hasLabelsOutside = false;
        private boolean hasCenterCircle = false;
        private boolean hasLabelsOnlyForSelected = false;
        private boolean hasCenterText = false;
        private boolean hasSliceSpacing = false;

        /**
         * sqlbrite re-runs the query whenever "schulte_item" changes through the database, so each
         * emission replaces the whole pie.
         */
        private void loadPieData() {
            subscription = SApplication.getInstance().getDatabase()
                    .createQuery("schulte_item", SchulteItem.levelSummaryQuery)
                    .mapToList(SchulteItem.totalMapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<SchulteItem>>() {
                        @Override
                        public void accept(List<SchulteItem> entities) {
                            // An empty result keeps whatever pie was drawn before.
                            if (entities == null || entities.isEmpty()) {
                                ToastUtil.show(R.string.no_data);
                                return;
                            }
                            List<SliceValue> values = new ArrayList<>();
                            for (SchulteItem entry : entities) {
                                // An entry is assigned to the first mode whose levelKeys entry
                                // contains its level. A level that matches no mode falls back to
                                // position 0.
                                int filterPosition = 0;
                                for (int i = 0; i < SApplication.levelKeys.length; i++) {
                                    if (SApplication.levelKeys[i].contains(entry.getLevel())) {
                                        filterPosition = i;
                                        break;
                                    }
                                }
                                // The slice's size is the row's total, so slices compare how many
                                // results each level has.
                                SliceValue value = new SliceValue(entry.getTotal(), ChartUtils.pickColor());
                                // The average is the summed result divided by the count and then
                                // by 100; a summed result of 3000 over 2 results gives 1500, shown
                                // as 15.0.
                                value.setLabel(getString(R.string.model) + SApplication.levelNames[filterPosition] + " "
                                        + getString(R.string.times) + ":" + entry.getTotal() + "-"
                                        + getString(R.string.avg) + ":" + entry.getTotalSource() / entry.getTotal() / 100.0F + "s");
                                values.add(value);
                            }
                            pieData = new PieChartData(values);
                            pieData.setHasLabels(hasLabels);
                            pieData.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);
                            pieData.setHasLabelsOutside(hasLabelsOutside);
                            pieData.setHasCenterCircle(hasCenterCircle);

                            if (hasSliceSpacing) {
                                pieData.setSlicesSpacing(24);
                            }

                            pieChart.setPieChartData(pieData);
                        }
                    });
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            getActivity().getMenuInflater().inflate(R.menu.filter_menu, menu);
            // The filter item is hidden because the pie already covers every mode at once.
            menu.findItem(R.id.filter).setVisible(false);
            menu.findItem(R.id.share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ShareUtil.share(getActivity(), ((BaseActivity2) getActivity()).getToolbar().getTitle().toString(),"");
                    // Returning false leaves the click unconsumed, so normal menu handling still
                    // runs.
                    return false;
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            setHasOptionsMenu(true);
            View rootView = inflater.inflate(R.layout.fragment_pie_chart, container, false);
            pieChart = (PieChartView) rootView.findViewById(R.id.chart);
            pieChart.setOnValueTouchListener(new PieChartTouchListener());
            // pieChart is assigned before the query starts because the result callback draws into
            // it.
            loadPieData();
            ((BaseActivity2) getActivity()).setToolbarTitle(getString(R.string.statistic_title_4));
            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Stops the query from delivering into a chart whose view no longer exists.
            if (subscription != null) {
                subscription.dispose();
            }
        }

        private class PieChartTouchListener implements PieChartOnValueSelectListener {

            @Override
            public void onValueSelected(int arcIndex, SliceValue value) {
            }

            @Override
            public void onValueDeselected() {
            }
        }
    }
}
