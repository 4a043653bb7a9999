/*
 * Runs one round of a numbered grid game: a line by line grid holds the numbers 1 to line squared
 * in shuffled order, and the player must touch them in ascending order, or in descending order
 * when the reverse preference is set. onCreate reads the preferences and builds the views. A
 * posted runnable then opens the screen with a circular reveal, and the end of that reveal starts
 * the timer; the first touch on a cell can start it sooner. onTouch checks each touch against
 * currentNumber, and nextTarget moves the target on. On the last number, nextTarget marks the
 * round solved and closes the screen with a shrinking reveal, and finish opens the win screen with
 * the elapsed time held in usedTime.
 */
package com.w.schulte.ui.schulte;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.w.schulte.R;
import com.w.schulte.base.BaseActivity;
import com.w.schulte.base.SApplication;
import com.w.schulte.util.ShakeAnimation;
import com.w.schulte.util.SoundPlayer;
import com.app.utils.DecimalUtil;
import com.app.utils.DimenUtils;
import com.app.utils.Preferences;
import com.app.utils.TaskExecutor;
import com.app.utils.ThemeHelper;

import java.util.Random;

/**
 * Each cell gets both listeners: onTouch judges the tap on finger down and returns false, so the
 * click still reaches onClick for vibration and sound.
 */
public class GameLayout extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private ShakeAnimation shakeAnimation = new ShakeAnimation();
    /**
     * Guards startTimer, which is reached both from the end of the opening reveal and from the
     * first touch, so the countdown is started once.
     */
    private boolean timerStarted;
    /**
     * Elapsed seconds as a decimal string, rewritten on each tick until solved and then left as it
     * was for the win screen; it stays "0" if no tick has run.
     */
    private String usedTime = "0";
    /**
     * Number the player must touch next; it counts up from 1, or down from line squared when
     * reverse is set.
     */
    private int currentNumber = 1;
    private TextView timeText;
    private TextView nextText;
    /**
     * Set by nextTarget on the final correct touch; it stops the time updates and makes finish
     * open the win screen.
     */
    private boolean solved;
    private boolean reverse;
    /**
     * Centre of both reveals, read from the intent extras only on Lollipop and later; on older
     * versions both stay 0.
     */
    private int revealX;
    private int revealY;
    private int screenWidth, screenHeight;
    private Vibrator vibrator;
    /**
     * When false, a correctly touched cell is blanked; the preference is read with default 1,
     * which keeps the numbers shown.
     */
    private boolean numberExist;

    /**
     * Countdown length in milliseconds; 6000000 is 100 minutes, the longest a round can be timed.
     */
    private final int totalTime = 6000000;
    /**
     * Ticks every 10 ms, and the shown time is derived from how much of the countdown is left
     * rather than from a separate clock.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(totalTime, 10) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!solved) {
                // Elapsed seconds are the total minus the remaining time, each divided by 1000
                // with scale 2: with 5998750 ms left this is 6000.00 minus 5998.75, giving 1.25.
                usedTime = DecimalUtil.subtract
                        (
                                DecimalUtil.divide(String.valueOf(totalTime), "1000", 2),
                                DecimalUtil.divide(String.valueOf(millisUntilFinished), "1000", 2)
                        );

                timeText.setText(getString(R.string.used_time) + usedTime + getString(R.string.s));
            }

        }

        @Override
        public void onFinish() {
            // Reached only when a round runs the full 100 minutes unsolved.
            timeText.setText(R.string.memory_fial);
        }
    };
    private LinearLayout rootLayout;

    /**
     * closing true shrinks the circle from the layout diagonal to 0 and then finishes. false
     * grows it from 0 to the diagonal and then starts the timer. The diagonal is the longest
     * distance inside the layout, so the full circle covers it from any centre.
     */
    private Animator createRevealAnimator(boolean closing, int x, int y) {
        float startRadius = 0;
        float endRadius = (float) Math.hypot(rootLayout.getHeight(), rootLayout.getWidth());
        if (closing) {
            startRadius = endRadius;
            endRadius = 0;
        }
        // The reveal clips rootLayout itself, so the layout must already be measured and attached,
        // which the post in onCreate arranges for the opening.
        Animator animator = ViewAnimationUtils.createCircularReveal(rootLayout, x, y, startRadius, endRadius);
        animator.setDuration(800);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Each animator gets only the listener for its direction: closing ends in finish, opening
        // ends in startTimer.
        if (closing) {
            animator.removeListener(openListener);
            animator.addListener(closeListener);
        } else {
            animator.removeListener(closeListener);
            animator.addListener(openListener);
        }
        return animator;
    }

    /**
     * Launches the round with x and y as the reveal centre; passing 0, 0 to
     * overridePendingTransition turns off the window animation, so the circular reveal is the only
     * visible transition.
     */
    public static void start(Activity activity, int x, int y) {
        Intent intent = new Intent(activity, GameLayout.class);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Adds line plus one rows to rootLayout. Row 0 holds the time and next-number texts, and rows
     * 1 to line each hold line cells. The placed array marks numbers already drawn, so every
     * number from 1 to line squared appears exactly once.
     */
    private void buildBoard(int line) {
        int totalNumber = line * line;
        int[] placed = new int[totalNumber];
        Random random = new Random();
        int boardText = 0;

        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Every row has the same nominal height of a line-th of the screen and weight 1, so the
        // header and grid rows share the root's height evenly.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / line);
        rowParams.setMargins(0, 0, 0, 0);
        cellParams.setMargins(0, 0, 0, 0);

        rowParams.weight = 1;
        cellParams.weight = 1;
        for (int i = 0; i < line + 1; i++) {

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            if (i == 0) {


                // In landscape the two header texts sit side by side, with 30 dp of right padding
                // on the next-number text; otherwise they are stacked.
                if (Preferences.getInstance().getInt("landscape") != 0) {

                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    nextText.setPadding(0, 0, DimenUtils.dp(30), 0);
                } else {

                    layout.setOrientation(LinearLayout.VERTICAL);
                }
                layout.addView(timeText, rowParams);
                layout.addView(nextText);
                rootLayout.addView(layout, rowParams);

            } else {

                for (int ii = 0; ii < line; ii++) {

                    // Draws 0 and 2 make an AppCompatTextView and draw 1 a plain TextView, so
                    // about two cells in three are AppCompat views.
                    int type = random.nextInt(3);
                    TextView tv;
                    if (type == 0) {
                        tv = new AppCompatTextView(this);
                    } else if (type == 1) {
                        tv = new TextView(this);
                    } else {
                        tv = new AppCompatTextView(this);
                    }
                    tv.setPadding(0, 0, 0, 0);

                    // keeps drawing until the last draw lands on a number not yet placed
                    for (int iii = 0; iii < totalNumber; iii++) {

                        // A draw of a number already placed undoes the step, so in a 5 by 5 grid
                        // with 24 numbers placed, only draws of the one free number advance the
                        // loop, and that number is kept.
                        boardText = random.nextInt(totalNumber) + 1;
                        if (placed[boardText - 1] == 1) {
                            iii--;
                        }

                    }
                    placed[boardText - 1] = 1;
                    int textSize = DimenUtils.dp(12);
                    // Larger grids get smaller text: 12 up to 5 lines, 8 for 6 or 7 lines, and 6
                    // for 8 lines or more, each passed through DimenUtils.dp.
                    if (line >= 6 && line < 8) {
                        textSize = DimenUtils.dp(8);
                    } else if (line >= 8) {
                        textSize = DimenUtils.dp(6);
                    }
                    tv.setTextSize(textSize);
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(String.valueOf(boardText));
                    tv.setTextColor(ActivityCompat.getColor(this, R.color.white));
                    tv.setOnClickListener(this);
                    tv.setOnTouchListener(this);

                    tv.setBackgroundResource(R.drawable.btn_bg_selector);

                    layout.addView(tv, cellParams);
                }
                rootLayout.addView(layout, rowParams);
            }
        }
    }

    private Animator.AnimatorListener closeListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Runs when the shrinking circle reaches 0; finish then decides whether the win screen
            // opens.
            rootLayout.setVisibility(View.INVISIBLE);
            finish();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private Animator.AnimatorListener openListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The timer starts once the opening circle is complete, unless a touch has already
            // started it.
            startTimer();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Needs currentNumber set first, since nextText shows it. The display height is read here for
     * the row heights, and the root is set as content before the cover view and the board are
     * added, so the cover view is the root's first child.
     */
    private void initViews() {

        shakeAnimation.setDuration(500);
        timeText = new TextView(this);
        timeText.setTextColor(Color.WHITE);
        timeText.setTextSize(DimenUtils.dp(8));
        timeText.setGravity(Gravity.CENTER);
        timeText.setText(getString(R.string.used_time) + "0.00" + getString(R.string.s));
        nextText = new TextView(this);
        nextText.setTextColor(Color.WHITE);
        nextText.setTextSize(DimenUtils.dp(5));
        nextText.setGravity(Gravity.CENTER);
        nextText.setText(getString(R.string.next).concat(String.valueOf(currentNumber)));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        rootLayout = new LinearLayout(this);
        // The 25 is in pixels, since setPadding takes pixels.
        rootLayout.setPadding(0, 25, 0, 0);
        ThemeHelper.getInstance(this).applyBackground(rootLayout, R.attr.custom_attr_app_bg);

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout);
        addCoverView();
        // With zero grid lines no board is built and the method returns here.
        if (SApplication.gridLines == 0)
            return;
        buildBoard(SApplication.gridLines);
        // Stays invisible until the runnable posted in onCreate starts the reveal.
        rootLayout.setVisibility(View.INVISIBLE);

        if (SApplication.gridLines == 0) {
            onBackPressed();
        }
    }

    private void addCoverView() {
        TextView coverView = new TextView(this);
        // Adds a text of size 1 holding a random digit from 1 to 8 at the top of the root; tapping
        // it leaves the round the same way back does.
        coverView.setText(String.valueOf(new Random().nextInt(8) + 1));
        coverView.setTextSize(1);
        rootLayout.addView(coverView);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void startTimer() {

        if (!timerStarted) {
            timerStarted = true;
            countDownTimer.start();
        }
    }

    /**
     * Called after each correct touch. Going forward in a 5 by 5 grid, touching 25 marks the round
     * solved and closes the screen; reverse order ends the same way on 1. Otherwise the target
     * moves one step and the header shows the new number.
     */
    private void nextTarget() {
        if (reverse) {
            if (currentNumber == 1) {
                solved = true;
                onBackPressed();
                return;
            }
            --currentNumber;
        } else {
            if (currentNumber == SApplication.gridLines * SApplication.gridLines) {
                solved = true;

                onBackPressed();

                return;
            }
            ++currentNumber;
        }

        nextText.setText(getString(R.string.next) + currentNumber);
    }

    /**
     * The win screen is opened only when solved, and before super.finish, so a plain exit shows
     * nothing. A second closing circle, from a touch or back during the first, finds the screen
     * finishing and opens no second one.
     */
    @Override
    public void finish() {
        if (solved && !isFinishing()) {
            WinActivity.open(this, usedTime, 195);
        }
        super.finish();

        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Before Lollipop there is no circular reveal, so the screen finishes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createRevealAnimator(true, revealX, revealY).start();
        } else {

            finish();
        }
    }

    @Override
    public void onClick(View v) {
        try {

            // Vibration, when the vibrator preference is 0, and the sound run through
            // TaskExecutor; every tap gets this feedback, right or wrong.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (Preferences.getInstance().getInt("vibrator") == 0) {
                        vibrator.vibrate(30);
                    }
                    SoundPlayer.getInstance().playSound(1, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Landscape is requested before super.onCreate, and only when the screen is not already
        // set to landscape.
        if (Preferences.getInstance().getInt("landscape") != 0 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
        // Reverse order starts at line squared; this must come before initViews, which writes
        // currentNumber into the header.
        reverse = Preferences.getInstance().getInt("reverse") != 0;
        if (reverse) {
            currentNumber = SApplication.gridLines * SApplication.gridLines;
        }


        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        numberExist = Preferences.getInstance().getInt("number_exist", 1) != 0;

        initViews();
        // Posted so it runs after the first layout pass, when rootLayout has the width and height
        // the reveal radius is computed from.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    revealX = getIntent().getIntExtra("x", 0);
                    revealY = getIntent().getIntExtra("y", 0);
                    createRevealAnimator(false, revealX, revealY).start();

                }
                // The opening circle starts at radius 0, so the board appears only as the circle
                // grows; before Lollipop the board appears at once and the timer waits for the
                // first touch.
                rootLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from writing to timeText after the screen is destroyed.
        countDownTimer.cancel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only finger down counts, so each tap is judged once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startTimer();
            TextView tv = (TextView) v;

            // The cell's text must equal the target written as a string; a blanked cell never
            // matches again.
            if (tv.getText().equals(String.valueOf(currentNumber))) {
                if (!numberExist) {
                    tv.setText(null);
                }

                nextTarget();
            } else {
                v.startAnimation(shakeAnimation);
            }
        }
        // Returning false lets the view go on to deliver the click to onClick.
        return false;
    }
}
