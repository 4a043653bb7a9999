/*
 * Runs a grid game over any text: each character of the content becomes one cell in a shuffled
 * square grid, and the player must touch the characters in text order, or from the end when the
 * reverse preference is set. start and startWithPattern remove line breaks and spaces and check
 * the length against the smallest and the largest grid option squared. They then pass the content,
 * the reveal centre and a pattern value in the intent. onCreate splits the content in parseCells,
 * picks the first target and builds the views, then opens with a circular reveal whose end starts
 * the timer. onTouch judges each touch and nextTarget walks currentIndex through cells; the last
 * correct touch sets solved, so finish opens the win screen with usedTime and gamePattern.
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
import android.text.TextUtils;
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

public class GameLayoutActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private ShakeAnimation shakeAnimation = new ShakeAnimation();
    private boolean timerStarted;
    private String usedTime = "0";
    /**
     * Position in cells of the character to touch next; onCreate and nextTarget keep currentValue
     * equal to cells[currentIndex].
     */
    private int currentIndex = 0;
    private String currentValue = "";
    private TextView timeText;
    private TextView nextText;
    private boolean solved;
    private boolean reverse;
    private int revealX;
    private int revealY;
    private int screenWidth, screenHeight;
    private Vibrator vibrator;
    /**
     * Text from the intent, with line breaks and spaces already removed by start; each character
     * fills one cell.
     */
    private String content;
    /**
     * Passed on to the win screen; it is -1 when the round is launched by start or when the extra
     * is missing.
     */
    private int gamePattern;
    /**
     * One-character strings of content in their original order, which is the order in which they
     * must be touched.
     */
    private String cells[];
    /**
     * Number of characters; it can be smaller than gridSize squared, in which case the extra cells
     * stay blank.
     */
    private int cellCount;
    private boolean numberExist;
    private int gridSize;

    private final int totalTime = 6000000;

    /**
     * Same 10 ms countdown as in the numbered game: elapsed seconds are 6000.00 minus the
     * remaining seconds, and they stop changing once the round is solved.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(totalTime, 10) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!solved) {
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
            timeText.setText(R.string.memory_fial);
        }
    };
    private LinearLayout rootLayout;

    /**
     * closing true closes toward 0 and then finishes. false opens to the layout diagonal and then
     * starts the timer.
     */
    private Animator createRevealAnimator(boolean closing, int x, int y) {
        float startRadius = 0;
        float endRadius = (float) Math.hypot(rootLayout.getHeight(), rootLayout.getWidth());
        if (closing) {
            startRadius = endRadius;
            endRadius = 0;
        }
        Animator animator = ViewAnimationUtils.createCircularReveal(rootLayout, x, y, startRadius, endRadius);
        animator.setDuration(800);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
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
     * Returns silently for empty content or for a length outside the range of grid options, so the
     * caller gets neither a screen nor an error. Only CR, LF and plain spaces are removed before
     * measuring, so tabs and other whitespace remain and each counts as a cell.
     */
    public static void start(Activity activity, String content, int x, int y) {
        if (TextUtils.isEmpty(content))
            return;
        content = content.replaceAll("\r|\n", "");
        content = content.replaceAll(" ", "");
        double length = content.length();
        // With a first grid option of n, content shorter than n squared is refused, and so is
        // anything longer than the last option squared.
        if (length < Math.pow(SApplication.gridLineOptions[0], 2))
            return;
        if (length > Math.pow(SApplication.gridLineOptions[SApplication.gridLineOptions.length - 1], 2))
            return;
        Intent intent = new Intent(activity, GameLayoutActivity.class);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        intent.putExtra("content", content);
        // -1 marks a launch without a pattern; finish passes it on unchanged.
        intent.putExtra("gamePattern", -1);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Same checks as start, but the given gamePattern is passed on to the win screen.
     */
    public static void startWithPattern(Activity activity, String content, int gamePattern, int x, int y) {
        if (TextUtils.isEmpty(content))
            return;
        content = content.replaceAll("\r|\n", "");
        content = content.replaceAll(" ", "");
        double length = content.length();
        if (length < Math.pow(SApplication.gridLineOptions[0], 2))
            return;
        if (length > Math.pow(SApplication.gridLineOptions[SApplication.gridLineOptions.length - 1], 2))
            return;
        Intent intent = new Intent(activity, GameLayoutActivity.class);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        intent.putExtra("content", content);
        intent.putExtra("gamePattern", gamePattern);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Rows follow the numbered game's layout. Cells are filled in reading order, and each of the
     * first cellCount cells gets a random content position not yet used, which shuffles the
     * characters across the grid.
     */
    private void buildBoard(int line) {
        int[] placed = new int[cellCount];
        Random random = new Random();
        int boardText = 0;


        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / line);
        rowParams.setMargins(0, 0, 0, 0);
        cellParams.setMargins(0, 0, 0, 0);

        rowParams.weight = 1;
        cellParams.weight = 1;


        for (int i = 0; i < line + 1; i++) {

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            if (i == 0) {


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

                    TextView tv;
                    int type = random.nextInt(3);

                    if (type == 0) {
                        tv = new AppCompatTextView(this);
                    } else if (type == 1) {
                        tv = new TextView(this);
                    } else {
                        tv = new AppCompatTextView(this);
                    }
                    tv.setPadding(0, 0, 0, 0);


                    int textSize = DimenUtils.dp(12);
                    if (line >= 6 && line < 8) {
                        textSize = DimenUtils.dp(8);
                    } else if (line >= 8) {
                        textSize = DimenUtils.dp(6);
                    }

                    tv.setTextSize(textSize);
                    tv.setGravity(Gravity.CENTER);

                    // cells past the end of the content stay empty
                    int index = (i - 1) * line + ii + 1;
                    // Cells are numbered row by row from 1: row 1 column 0 is 1, and in a 6 by 6
                    // grid over 30 characters, row 6 column 0 is 31 and stays blank.
                    if (cellCount < index) {
                        tv.setText(null);
                    } else {
                        // keeps drawing until the last draw lands on a cell not yet placed
                        for (int iii = 0; iii < cellCount; iii++) {
                            // Draws cover 1 to cellCount rather than the grid size, so only real
                            // character positions are placed, and each is placed once.
                            boardText = random.nextInt(cellCount) + 1;
                            if (placed[boardText - 1] == 1) {
                                iii--;
                            }

                        }
                        placed[boardText - 1] = 1;
                        // Each position is placed once, but a character that occurs several times
                        // in the content shows up in several cells, and any of them matches when
                        // it is the target.
                        tv.setText(cells[boardText-1]);
                        tv.setTag(String.valueOf(boardText-1));
                    }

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

    /**
     * Splits content into one-character cells and sizes the grid as the ceiling of the square root
     * of the count: 30 characters give a root of about 5.48, so the grid is 6 by 6 with 36 cells,
     * 6 of them blank. It also reads numberExist, whose default of 1 keeps the cell text after a
     * correct touch.
     */
    private void parseCells() {
        numberExist = Preferences.getInstance().getInt("number_exist", 1) != 0;
        cellCount = content.length();
        cells = new String[cellCount];
        for (int i = 0; i < cellCount; i++) {
            cells[i] = content.substring(i, i + 1);
        }
        gridSize = (int) Math.ceil(Math.sqrt(cellCount));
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
     * Expects parseCells and the first target to have run, since nextText shows currentValue and
     * the board is built at gridSize.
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
        nextText.setText(getString(R.string.next).concat(currentValue));


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        rootLayout = new LinearLayout(this);
        rootLayout.setPadding(0, 25, 0, 0);
        ThemeHelper.getInstance(this).applyBackground(rootLayout, R.attr.custom_attr_app_bg);

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout);
        addCoverView();
        buildBoard(gridSize);
        rootLayout.setVisibility(View.INVISIBLE);
        if (cellCount == 0) {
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

        // Both the opening reveal and the first touch call this, and the flag lets the countdown
        // start only once.
        if (!timerStarted) {
            timerStarted = true;
            countDownTimer.start();
        }
    }

    /**
     * Going forward, the round is solved after the character at cellCount - 1 is touched; in
     * reverse order it is solved after index 0. Otherwise the index moves one step and
     * currentValue and the header follow it, so for content starting with abc the targets run a,
     * b, c.
     */
    private void nextTarget() {
        if (reverse) {
            if (currentIndex == 0) {
                solved = true;
                onBackPressed();
                return;
            }
            --currentIndex;
        } else {
            if (currentIndex == cellCount - 1) {
                solved = true;
                onBackPressed();
                return;
            }
            ++currentIndex;
        }
        currentValue = cells[currentIndex];
        nextText.setText(getString(R.string.next).concat(currentValue));
    }

    @Override
    public void finish() {
        // Once finishing, a second closing circle opens no second win screen.
        if (solved && !isFinishing()) {
            // gamePattern comes from the intent extra and is -1 when started through start.
            WinActivity.open(this, usedTime, gamePattern);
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
            // TaskExecutor; every tap gets this feedback, including taps on blank cells.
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
        try {
            if (Preferences.getInstance().getInt("landscape") != 0 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            super.onCreate(savedInstanceState);
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
            // A missing pattern extra falls back to -1 and a missing content extra to null; null
            // or empty content leads to onBackPressed and a return before anything is built.
            gamePattern = getIntent().getIntExtra("gamePattern", -1);
            content = getIntent().getStringExtra("content");
            if (TextUtils.isEmpty(content)) {
                onBackPressed();
                return;
            }
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            parseCells();

            // Reverse order starts from the last character; currentValue and currentIndex are both
            // set before initViews writes the target into the header.
            reverse = Preferences.getInstance().getInt("reverse") != 0;
            if (reverse) {
                currentValue = cells[cellCount - 1];
                currentIndex = cellCount - 1;
            } else {
                currentValue = cells[0];
            }
            initViews();
            // Posted so it runs after the first layout pass, when rootLayout has the size the
            // reveal radius needs; before Lollipop the board simply appears and the timer waits
            // for the first touch.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        revealX = getIntent().getIntExtra("x", 0);
                        revealY = getIntent().getIntExtra("y", 0);
                        createRevealAnimator(false, revealX, revealY).start();

                    }
                    rootLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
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

            // Every target is one character long, so blanked cells and the empty cells past the
            // content never match.
            if (tv.getText().equals(currentValue)) {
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
