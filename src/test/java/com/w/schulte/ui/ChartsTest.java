/*
 * For each game, check() writes four rows into that game's table through the application database.
 * It then opens the column, line, dependency and pie activities in turn, passing a level index in
 * the id extra, waits until each chart is filled and compares its numbers. The two tests differ
 * only in the table name and the activity classes. The expected numbers all follow from the four
 * rows: level_4 has three rows on two days, and level_5 has one.
 */
package com.w.schulte.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.w.schulte.Host;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * The four statistics charts of each game, over rows of two levels on two days.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    @Test
    public void schulteChartsHoldTheirRows() throws Exception {
        check("schulte_item", com.w.schulte.ui.schulte.chart.ColumnChartActivity.class,
                com.w.schulte.ui.schulte.chart.LineChartActivity.class,
                com.w.schulte.ui.schulte.chart.LineColumnDependencyActivity.class,
                com.w.schulte.ui.schulte.chart.PieChartActivity.class);
    }

    @Test
    public void memoryChartsHoldTheirRows() throws Exception {
        check("memory_number_item", com.w.schulte.ui.memory.chart.ColumnChartActivity.class,
                com.w.schulte.ui.memory.chart.LineChartActivity.class,
                com.w.schulte.ui.memory.chart.LineColumnDependencyActivity.class,
                com.w.schulte.ui.memory.chart.PieChartActivity.class);
    }

    private void check(String table, Class<? extends Activity> column, Class<? extends Activity> line,
                       Class<? extends Activity> dependency, Class<? extends Activity> pie) throws Exception {
        // The dates are relative to now, so the rows fall on recent days that the charts cover.
        long now = System.currentTimeMillis();
        // No rows of level_3, so the columns and the rows of level_4 and level_5 do not line up.
        insert(table, "level_4", 1000, now - 2000);
        insert(table, "level_4", 3000, now - 1000);
        insert(table, "level_4", 2000, now - 86400000L);
        insert(table, "level_5", 5000, now);

        final ColumnChartView columns = open(column, 0).findViewById(R.id.chart);
        // The column chart has one column per entry of SApplication.levelNames, so a full count
        // means the data has loaded.
        Host.await(() -> columns.getColumnChartData().getColumns().size() == SApplication.levelNames.length);
        assertEquals(Arrays.asList(0f, 2f, 1f), values(columns.getColumnChartData().getColumns()).subList(0, 3));
        Column fiveByFive = columns.getColumnChartData().getColumns().get(2);
        // The touch listener is called directly with column index 2 and that column's first value,
        // the same arguments a tap on that column would give.
        columns.getOnValueTouchListener().onValueSelected(2, 0, fiveByFive.getValues().get(0));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(":50.0s"));

        final LineChartView lines = open(line, 1).findViewById(R.id.chart);
        Host.await(() -> !lines.getLineChartData().getLines().isEmpty());
        // With level index 1, the line holds the three level_4 sources 1000, 2000 and 3000 as 10,
        // 20 and 30, one hundredth each. The values are sorted because the point order is not
        // checked.
        assertEquals(Arrays.asList(10f, 20f, 30f), sorted(lines.getLineChartData().getLines().get(0).getValues()));

        final ColumnChartView days = open(dependency, 1).findViewById(R.id.chart_bottom);
        Host.await(() -> days.getColumnChartData().getColumns().size() == 2);
        List<Float> perDay = values(days.getColumnChartData().getColumns());
        Collections.sort(perDay);
        // The bottom chart counts rows per day: two level_4 rows near now and one a day earlier
        // give 2 and 1.
        assertEquals(Arrays.asList(1f, 2f), perDay);

        final PieChartView share = open(pie, 0).findViewById(R.id.chart);
        Host.await(() -> share.getPieChartData().getValues().size() == 2);
        List<Float> slices = new ArrayList<>();
        for (SliceValue slice : share.getPieChartData().getValues()) {
            slices.add(slice.getValue());
        }
        Collections.sort(slices);
        // The pie has one slice per level that has rows, counting them: level_4 has 3 and level_5
        // has 1, and level_3, with no rows, has no slice.
        assertEquals(Arrays.asList(1f, 3f), slices);
    }

    private static Activity open(Class<? extends Activity> type, int level) {
        // Each chart activity reads its level from the int extra "id". setup() takes the activity
        // through create, start, resume and visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", level);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<Float> values(List<Column> columns) {
        List<Float> values = new ArrayList<>();
        for (Column column : columns) {
            // Only the first value of each column is read; the charts checked here hold one value
            // per column.
            values.add(column.getValues().get(0).getValue());
        }
        return values;
    }

    private static List<Float> sorted(List<PointValue> points) {
        List<Float> values = new ArrayList<>();
        for (PointValue point : points) {
            values.add(point.getY());
        }
        Collections.sort(values);
        return values;
    }

    private static void insert(String table, String level, long source, long date) {
        // Writing through the app's own database means the activities opened afterwards read these
        // same rows.
        SApplication.getInstance().getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO " + table + " (level, source, date) VALUES (?, ?, ?)", new Object[]{level, source, String.valueOf(date)});
    }
}
