/*
 * Builds the game's main menu: fixed buttons for the A–Z pattern game, the poetry list and the
 * collection list, plus level buttons generated from SApplication.levelNames in rows of three. A
 * level button writes a grid size into the static SApplication.gridLines and then starts
 * GameLayout. Choosing any options-menu item opens the statistics screen.
 */
package com.w.schulte.ui.schulte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.GameConfig;
import com.w.schulte.base.SApplication;
import com.w.schulte.ui.schulte.chart.StatisticsActivity;
import com.app.utils.DimenUtils;

public class SchulteMainActivity extends BaseActivity2 implements View.OnClickListener{

    public static void start(Activity activity){
        Intent intent = new Intent(activity,SchulteMainActivity.class);
        activity.startActivity(intent);
    }
    /**
     * Receives the generated rows of level buttons from setupLevels.
     */
    private LinearLayout levelContainer;
    private TextView azButton;
    private TextView poetryButton;
    private TextView collectButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, since setupLevels adds rows to levelContainer, which initViews
        // assigns.
        setContentView(R.layout.activity_schult_main);
        initViews();
        setupLevels();
    }

    private void setupLevels(){
        findViewById(R.id.btn_A_Z).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins every entry of GameConfig.letters, in order, into one string; an empty
                // array gives an empty pattern.
                String combination ="";
                for(String letter:GameConfig.letters){
                    combination = combination.concat(letter);
                }
                GameLayoutActivity.startWithPattern(SchulteMainActivity.this,combination,17, (int) touchX, (int) touchY);
            }
        });

        findViewById(R.id.btn_poetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoetryListActivity.start(SchulteMainActivity.this);
            }
        });

        findViewById(R.id.btn_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectListActivity.start(SchulteMainActivity.this);
            }
        });

        // One params object is shared by every row: full width, height from content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Null only before the loop: i is 0 on the first pass, so a row always exists before the
        // first button is added.
        LinearLayout childLayout = null;
        for (int i=0;i< SApplication.levelNames.length;i++){
            // A new row starts at every third index, e.g. 7 names give rows of 3, 3 and 1 buttons.
            if(i%3 == 0){
                childLayout = new LinearLayout(SchulteMainActivity.this);
                childLayout.setOrientation(LinearLayout.HORIZONTAL);
                levelContainer.addView(childLayout,params);
            }

            TextView textView = new TextView(SchulteMainActivity.this);
            textView.setText(SApplication.levelNames[i]);
            textView.setTextColor(ActivityCompat.getColor(this,R.color.text_noraml_color));
            textView.setPadding(10, 0, 10, 0);
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textView.setBackgroundResource(R.drawable.draw_oval_blue);
            // Zero width with weight 1 makes the buttons in a row split its width equally; in a
            // short last row, such as the single button above, that button stretches across the
            // whole row.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, DimenUtils.dp(40),1);
            p.setMargins(10,10,10,10);
            childLayout.addView(textView,p);
            // Copy of i for the listener, which reads the key at this position when the button is
            // clicked.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the last character of the key is parsed, e.g. a key ending in "4" gives
                    // level 4. A non-digit there throws NumberFormatException. activeLevelKeys
                    // must be at least as long as levelNames.
                    SApplication.gridLines =Integer.valueOf(SApplication.activeLevelKeys[index].substring(SApplication.activeLevelKeys[index].length()-1,SApplication.activeLevelKeys[index].length()));
                    GameLayout.start(SchulteMainActivity.this, (int) touchX, (int) touchY);
                }
            });
        }


    }
    private void initViews(){
        setupToolbar(R.string.schulte);
        levelContainer = (LinearLayout) findViewById(R.id.ll_game_level);
        azButton = (TextView) findViewById(R.id.btn_A_Z);
        poetryButton = (TextView) findViewById(R.id.btn_poetry);
        collectButton = (TextView) findViewById(R.id.btn_collect);
        // Set visible here so this screen shows the collection entry.
        collectButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.statistics_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens statistics for whichever menu item was chosen, without checking its id, then also
        // passes the selection to the base class.
        StatisticsActivity.launch(this);
        return super.onOptionsItemSelected(item);
    }
}
