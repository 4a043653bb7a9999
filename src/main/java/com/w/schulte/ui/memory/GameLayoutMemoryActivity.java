/*
 * Builds the board in code from the comma-separated numbers in the intent. It produces a sorted
 * touch order, a shuffled placement in a square grid, and a delayed task that blanks the cells and
 * starts the clock. Clicks are ignored until that task sets hidden. After that, each click is
 * checked against order at index next: a match reveals the cell and advances next, and the last
 * match reports the elapsed seconds to WinActivity and closes the screen.
 */
package com.w.schulte.ui.memory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.DimenUtils;
import com.app.utils.Preferences;
import com.app.utils.ThemeHelper;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity;
import com.w.schulte.ui.schulte.WinActivity;
import com.w.schulte.util.ShakeAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The memory game: the items are shown at random places, hidden after showMillis per item, and
 * then touched from memory in ascending order (descending in reverse mode). The time runs from
 * the moment they hide, and the label names the item to touch next.
 */
public class GameLayoutMemoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The numbers in the sequence they must be touched; next is the index of the one expected now.
     */
    private final List<Integer> order = new ArrayList<>();
    private final ShakeAnimation shakeAnimation = new ShakeAnimation();
    private TextView timeText;
    private boolean hidden;
    private long startTime;
    private int next;

    public static void start(Activity activity, String data, int showMillis, int x, int y) {
        Intent intent = new Intent(activity, GameLayoutMemoryActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("showMillis", showMillis);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Integer> items = new ArrayList<>();
        // Blank pieces are skipped, so the trailing comma in data such as "1,2,3," adds nothing.
        for (String item : getIntent().getStringExtra("data").split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(Integer.valueOf(item.trim()));
            }
        }
        // order is copied before the shuffle, so shuffling items changes only where the numbers
        // sit, not the touch sequence.
        order.addAll(items);
        Collections.sort(order);
        // A nonzero "reverse" preference flips the sequence, for example to 9, 8, … 1 on a 3x3
        // board.
        if (Preferences.getInstance().getInt("reverse") != 0) {
            Collections.reverse(order);
        }
        Collections.shuffle(items);

        shakeAnimation.setDuration(500);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        ThemeHelper.getInstance(this).applyBackground(rootLayout, R.attr.custom_attr_app_bg);
        timeText = new TextView(this);
        timeText.setGravity(Gravity.CENTER);
        timeText.setTextColor(getResources().getColor(R.color.white));
        timeText.setText(getString(R.string.memory));
        rootLayout.addView(timeText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp(48)));
        final List<TextView> cells = new ArrayList<>();
        // Side of the square grid: 9 numbers give 3, and 10 give ceil(3.16) = 4, which leaves 6
        // cells blank, with no tag and no listener.
        int line = (int) Math.ceil(Math.sqrt(items.size()));
        for (int row = 0; row < line; row++) {
            LinearLayout rowLayout = new LinearLayout(this);
            for (int column = 0; column < line; column++) {
                int index = row * line + column;
                TextView cell = new TextView(this);
                cell.setGravity(Gravity.CENTER);
                cell.setTextColor(getResources().getColor(R.color.white));
                cell.setBackgroundResource(R.drawable.btn_bg_selector);
                if (index < items.size()) {
                    cell.setTag(items.get(index));
                    cell.setText(String.valueOf(items.get(index)));
                    cell.setOnClickListener(this);
                    cells.add(cell);
                }
                // Equal weights split each row's width, and each row's share of the height,
                // evenly.
                rowLayout.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            rootLayout.addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(rootLayout);
        // The delay is showMillis per number, cast to long before multiplying; 9 numbers at the
        // default of 500 give 4500 ms.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (TextView cell : cells) {
                    cell.setText("");
                }
                hidden = true;
                // The clock starts only once the numbers vanish, so viewing time is not counted.
                startTime = SystemClock.elapsedRealtime();
                timeText.setText(getString(R.string.next).concat(String.valueOf(order.get(next))));
            }
        }, (long) getIntent().getIntExtra("showMillis", 500) * items.size());
    }

    @Override
    public void onClick(View v) {
        if (!hidden || next >= order.size()) {
            return;
        }
        // Tags hold Integer objects, so equals compares values rather than identity.
        if (v.getTag().equals(order.get(next))) {
            ((TextView) v).setText(String.valueOf(v.getTag()));
            // Removing the listener stops a revealed cell from being counted twice.
            v.setOnClickListener(null);
            next++;
            if (next == order.size()) {
                // For example, 12340 ms elapsed becomes "12.34"; Locale.US keeps the decimal point
                // whatever the device language.
                float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
                WinActivity.open(this, String.format(Locale.US, "%.2f", seconds), 196);
                finish();
            } else {
                timeText.setText(getString(R.string.next).concat(String.valueOf(order.get(next))));
            }
        } else {
            // A wrong cell only shakes; next does not move and the clock keeps running.
            v.startAnimation(shakeAnimation);
        }
    }
}
