/*
 * Shows one row per entry of SApplication.levelNames. The row at index i starts a memory game
 * whose side is gridLineOptions[i], so the two arrays are read as parallel. Tapping a row also
 * stores that side in the static SApplication.gridLines before the game is launched.
 */
package com.w.schulte.ui.memory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.DimenUtils;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.SApplication;
import com.w.schulte.ui.memory.chart.StatisticsActivity;

/**
 * The memory game's levels, 3x3 to 9x9; its menu opens the memory statistics.
 */
public class MemoryMainActivity extends BaseActivity2 {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MemoryMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setupToolbar(R.string.memory_number);
        LinearLayout levels = new LinearLayout(this);
        levels.setOrientation(LinearLayout.VERTICAL);
        ((FrameLayout) findViewById(R.id.container)).addView(levels);
        for (int i = 0; i < SApplication.levelNames.length; i++) {
            TextView level = new TextView(this);
            level.setText(SApplication.levelNames[i]);
            level.setTextColor(getResources().getColor(R.color.text_noraml_color));
            level.setGravity(Gravity.CENTER);
            level.setBackgroundResource(R.drawable.draw_oval_blue);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dp(40));
            params.setMargins(10, 10, 10, 10);
            levels.addView(level, params);
            // Copied into a final local so that each listener keeps its own level's size.
            final int size = SApplication.gridLineOptions[i];
            level.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SApplication.gridLines = size;
                    // Builds the numbers 1 to n² with a trailing comma; size 3 gives
                    // "1,2,3,4,5,6,7,8,9,", and the game drops the empty last piece.
                    String data = "";
                    for (int number = 1; number <= size * size; number++) {
                        data += number + ",";
                    }
                    // At 500 ms per number, a 3x3 board stays visible for 4.5 s and a 9x9 board
                    // for 40.5 s; touchX and touchY are passed on truncated to int.
                    GameLayoutMemoryActivity.start(MemoryMainActivity.this, data, 500, (int) touchX, (int) touchY);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.statistics_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens statistics whichever item was chosen, then lets the superclass handle the item as
        // well.
        StatisticsActivity.launch(this);
        return super.onOptionsItemSelected(item);
    }
}
