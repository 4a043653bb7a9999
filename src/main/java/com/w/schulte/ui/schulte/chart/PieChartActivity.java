package com.w.schulte.ui.schulte.chart;

import a.a.d.d_2;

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

import lecho.lib.hellocharts.f.i;
import lecho.lib.hellocharts.f.l;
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
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PieChartFragment())
                    .commit();
        }
    }

    /**
     * Draws one slice per row of the level summary. Each slice is labelled with its mode name, run
     * count and average.
     */
    public static class PieChartFragment extends Fragment {

        private PieChartView pieChart;

        private i pieData;

        private a.a.b.b_2 subscription;

        /**
         * These flags are never changed in this class, so the pie always uses these settings and
         * the center-circle scale block never runs.
         */
        private boolean hasLabels = true;
        private boolean hasLabelsOutside = false;
        private boolean hasCenterCircle = false;
        private boolean hasLabelsOnlyForSelected = false;
        private boolean hasCenterText = false;
        private boolean useCenterCircleScale = false;
        private boolean hasSliceSpacing = false;

        private void loadPieData() {
            subscription = SApplication.getInstance().getDatabase()
                    .a("schulte_item", SchulteItem.levelSummaryQuery)
                    .b(SchulteItem.totalMapper)
                    .a(a.a.a.b.a_2.a())
                    .b(new d_2<List<SchulteItem>>() {
                        @Override
                        public void a(List<SchulteItem> entities) {
                            if (entities == null || entities.isEmpty()) {
                                ToastUtil.show(R.string.no_data);
                                return;
                            }
                            List<l> values = new ArrayList<>();
                            for (SchulteItem entry : entities) {
                                // An entry is assigned to the first mode whose modeLevels entry
                                // contains its level. A level that matches no mode falls back to
                                // position 0.
                                int filterPosition = 0;
                                for (int i = 0; i < SApplication.modeLevels.length; i++) {
                                    if (SApplication.modeLevels[i].contains(entry.getLevel())) {
                                        filterPosition = i;
                                        break;
                                    }
                                }
                                l value = new l(entry.getTotal(), lecho.lib.hellocharts.i.b_2.a());
                                // The average is totalSource / total, then divided by 100. For
                                // example, a totalSource of 9000 over 3 runs gives 3000, shown as
                                // 30.0s.
                                value.a(getString(R.string.model) + SApplication.modeNames[filterPosition] + " "
                                        + getString(R.string.times) + ":" + entry.getTotal() + "-"
                                        + getString(R.string.avg) + ":" + entry.getTotalSource() / entry.getTotal() / 100.0F + "s");
                                values.add(value);
                            }
                            pieData = new i(values);
                            pieData.a(hasLabels);
                            pieData.b(hasSliceSpacing);
                            pieData.c(hasLabelsOutside);
                            pieData.d(hasCenterCircle);

                            if (useCenterCircleScale) {
                                pieData.a(24);
                            }

                            pieChart.setPieChartData(pieData);
                        }
                    });
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            getActivity().getMenuInflater().inflate(R.menu.filter_menu, menu);
            // The pie already covers every mode at once, so the mode filter is hidden.
            menu.findItem(R.id.filter).setVisible(false);
            menu.findItem(R.id.share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ShareUtil.share(getActivity(), ((BaseActivity2) getActivity()).getToolbar().getTitle().toString(),"");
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
            // The query starts before the toolbar title is set. The title does not depend on its
            // result.
            loadPieData();
            ((BaseActivity2) getActivity()).setToolbarTitle(getString(R.string.statistic_title_4));
            return rootView;
        }

        @Override
        public void onPause() {
            super.onPause();
            // The subscription is null if the view was never created.
            if (subscription != null) {
                subscription.a();
            }
        }

        /**
         * Touching a slice and clearing the selection are both accepted but change nothing.
         */
        private class PieChartTouchListener implements lecho.lib.hellocharts.e.h {

            @Override
            public void a(int arcIndex, l value) {
            }

            @Override
            public void a() {
            }
        }
    }
}
