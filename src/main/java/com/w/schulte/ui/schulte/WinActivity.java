/*
 * Shows the result screen after a game round. onCreate reads the score text and game pattern from
 * the Intent, then fills in the score line and today's statistics for that pattern. When the user
 * is logged in it reports the score to a KTPlay leaderboard, and it saves a record to the local
 * database. showSchulteStats and showMemoryStats set patternIndex from SApplication.gridLines, and
 * refreshLeaderboard and submitRecord read that index afterwards, so the calls must keep that
 * order. Every button routes to onClick, which restarts the same game, opens a chart screen,
 * shares, or starts a login.
 */
package com.w.schulte.ui.schulte;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTError;
import com.ktplay.open.KTLeaderboard;
import com.ktplay.open.KTPlay;
import com.ktplay.open.KTUser;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity;
import com.w.schulte.base.GameConfig;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.MemoryNumberItem;
import com.w.schulte.database.model.SchulteItem;
import com.w.schulte.ui.memory.GameLayoutMemoryActivity;
import com.w.schulte.ui.memory.chart.StatisticsActivity;
import com.w.schulte.util.ShareUtil;
import com.w.schulte.util.SoundPlayer;
import com.app.utils.AppUtils;
import com.app.utils.Preferences;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WinActivity extends BaseActivity implements View.OnClickListener {

    private TextView startButton;
    /**
     * Index into both SApplication.levelKeys and SApplication.levelNames. Only the schulte and
     * memory stats methods set it; otherwise it stays 0. It becomes the stored level and the
     * schulte leaderboard id.
     */
    private int patternIndex;
    /**
     * Holds only the today-statistics query subscription, which onDestroy disposes.
     */
    private Disposable disposable;
    private TextView loginButton, leaderboardButton, homeButton, shareButton, socialButton, historyScoreView, localRecordButton;
    /**
     * Parsed from the "score" extra. For storage and leaderboard reports it is multiplied by 100
     * and truncated to a long, e.g. 12.5 becomes 1250.
     */
    private Float scoreSeconds;
    private TextView scoreText;
    /**
     * Values 17, 195 and 196 select the branches below. It is -1 when the extra is absent, which
     * falls to the default paths.
     */
    private int gamePattern;
    private TextView todayDataView;
    /**
     * Read from the "reverse" preference. When true, no record is saved, today's line is hidden,
     * and the letter leaderboard uses index 1.
     */
    private boolean reverse;
    /**
     * Written by the query callbacks on the main thread. The share click reads it and adds a
     * prefix once it reaches 50.
     */
    int todayCount = 0;

    /**
     * seconds must be a number of seconds as text, because onCreate parses it with Float.valueOf.
     */
    public static void open(Activity context, String seconds, int gamePattern) {
        // These extra keys must match the ones onCreate reads back.
        Intent intent = new Intent(context, WinActivity.class);
        intent.putExtra("score", seconds);
        intent.putExtra("gamePattern", gamePattern);
        context.startActivity(intent);
    }

    private void showSchulteStats(String reverseStr) {
        try {
            // Picks the first level key whose text contains the grid line count as a string, so
            // the order of levelKeys decides between keys that both match. If no key matches,
            // patternIndex keeps its current value.
            for (int i = 0; i < SApplication.levelKeys.length; i++) {
                if (SApplication.levelKeys[i].contains(String.valueOf(SApplication.gridLines))) {
                    patternIndex = i;
                    break;
                }
            }
            // Builds reverse label + level name, a newline, then the seconds with "s". The social
            // share later turns that newline into "-".
            scoreText.setText(reverseStr.concat(SApplication.levelNames[patternIndex]).concat("\n").concat(String.valueOf(scoreSeconds)).concat("s"));
            // start of today in milliseconds
            long dateTime = 0;
            // Formatting today as date-only text and parsing it back yields local midnight in
            // milliseconds. If parsing failed, dateTime stays 0 and the query bound would start at
            // the epoch.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
            String todayStr = format.format(new Date());
            try {
                dateTime = format.parse(todayStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The same midnight value fills both query arguments. Results are observed on the main
            // thread because the callback writes to views, and the subscription is kept so
            // onDestroy can end it.
            disposable = SApplication.getInstance().getDatabase().createQuery("schulte_item", SchulteItem.summarySinceQuery, String.valueOf(dateTime), String.valueOf(dateTime)).mapToList(SchulteItem.totalMapper).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<SchulteItem>>() {
                @Override
                public void accept(List<SchulteItem> data) {
                    // With no rows the callback returns early, so both statistic views keep their
                    // layout text.
                    if (data == null || data.isEmpty()) return;
                    try {
                        String patternStr = SApplication.levelKeys[patternIndex];
                        for (SchulteItem item : data) {
                            // Only the row whose level equals the key at patternIndex is used, and
                            // the loop stops at the first such row.
                            if (!patternStr.equals(item.getLevel())) continue;
                            // The count of this level's row; 0 when the level has none today.
                            todayCount = (int) item.getTotal();
                            // Average is total source / 100 / total count, e.g. 3000 over 3 rounds
                            // shows 10.0s. The row's source divided by 100 fills the best line.
                            historyScoreView.setText((getString(R.string.today_statistic)) + "：\n" + getString(R.string.average_time) + ":" + item.getTotalSource() / 100.0F / item.getTotal() + "s\n" + getString(R.string.best_source) + ":" + item.getSource() / 100.0F + "s");
                            break;
                        }
                        String content;
                        // Fifty rounds a day is the goal. At 12 the need-times text gets 12 and
                        // 38; at 50 or more the complete text gets the count.
                        if (todayCount >= 50) {
                            content = String.format(getString(R.string.train_complete), todayCount);
                        } else {
                            content = String.format(getString(R.string.train_need_times), todayCount, 50 - todayCount);
                        }
                        todayDataView.setText(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors showSchulteStats but queries the memory table, uses MemoryNumberItem's mapper and
     * prefixes the score line with the memory label.
     */
    private void showMemoryStats(String reverseStr) {
        try {
            for (int i = 0; i < SApplication.levelKeys.length; i++) {
                if (SApplication.levelKeys[i].contains(String.valueOf(SApplication.gridLines))) {
                    patternIndex = i;
                    break;
                }
            }
            scoreText.setText(getString(R.string.memory) + reverseStr.concat(SApplication.levelNames[patternIndex]).concat("\n").concat(String.valueOf(scoreSeconds)).concat("s"));
            // start of today in milliseconds
            long dateTime = 0;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
            String todayStr = format.format(new Date());
            try {
                dateTime = format.parse(todayStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            disposable = SApplication.getInstance().getDatabase().createQuery("memory_number_item", MemoryNumberItem.SELECT_TOTALS_SINCE, String.valueOf(dateTime), String.valueOf(dateTime)).mapToList(MemoryNumberItem.TOTAL_MAPPER).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<MemoryNumberItem>>() {
                @Override
                public void accept(List<MemoryNumberItem> data) {
                    if (data == null || data.isEmpty()) return;
                    try {
                        String patternStr = SApplication.levelKeys[patternIndex];
                        // Resets on each emission, so a result without this level's row shows 0
                        // done and 50 needed.
                        int total = 0;
                        for (MemoryNumberItem item : data) {
                            if (!patternStr.equals(item.getLevel())) continue;
                            total = (int) item.getTotalCount();
                            historyScoreView.setText((getString(R.string.today_statistic)) + "：\n" + getString(R.string.average_time) + ":" + item.getTotalSource() / 100.0F / item.getTotalCount() + "s\n" + getString(R.string.best_source) + ":" + item.getSource() / 100.0F + "s");
                            break;
                        }
                        // Kept for the share text's completion prefix.
                        todayCount = total;
                        if (total >= 50) {
                            todayDataView.setText(String.format(getString(R.string.train_complete), total));
                        } else {
                            todayDataView.setText(String.format(getString(R.string.train_need_times), total, 50 - total));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Letter rounds run no query, and patternIndex is left untouched. The history view is removed
     * from layout entirely.
     */
    private void showLettersStats(String reverseStr) {
        scoreText.setText(reverseStr.concat(getString(R.string.letters_A_Z)).concat("\n").concat(String.valueOf(scoreSeconds)).concat("s"));
        historyScoreView.setVisibility(View.GONE);
    }

    /**
     * Report results are ignored, so a failed upload is not shown to the user.
     */
    KTLeaderboard.OnReportScoreListener reportListener = new KTLeaderboard.OnReportScoreListener() {
        @Override
        public void onReportScoreResult(boolean success, String leaderboardID, long score,
                                        String userId, KTError error) {
        }
    };

    /**
     * Button visibility is switched before the pattern check, so a logged-in user sees the
     * leaderboard button even for patterns that report nothing.
     */
    private void refreshLeaderboard() {
        try {
            if (KTAccountManager.isLoggedIn()) {
                loginButton.setVisibility(View.GONE);
                leaderboardButton.setVisibility(View.VISIBLE);
                String leaderboardId;
                // Pattern 195 uses the level key as the leaderboard id. Pattern 17 picks a letter
                // id by the reverse flag. Any other pattern returns without reporting.
                switch (gamePattern) {
                    case 195:
                        leaderboardId = SApplication.levelKeys[patternIndex];
                        break;
                    case 17:
                        leaderboardId = GameConfig.letterLeaderboardIds[reverse ? 1 : 0];
                        break;
                    default:
                        return;
                }
                // Reports hundredths of a second, truncated, and passes the same id for both id
                // arguments.
                KTLeaderboard.reportScore((long) (scoreSeconds * 100), leaderboardId, leaderboardId, reportListener);
            } else {
                loginButton.setVisibility(View.VISIBLE);
                leaderboardButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only non-reverse rounds of patterns 195 and 196 are stored; letter rounds never are.
     */
    private void submitRecord() {
        try {
            switch (gamePattern) {
                case 195:
                    if (reverse) return;
                    // The insert runs on the io scheduler so the UI thread is not blocked. The
                    // emitted 1 only completes the chain and is ignored.
                    Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> e) {
                            // Stores the current time in milliseconds as text, the level key at
                            // patternIndex and the score in hundredths.
                            SApplication.getInstance().getDatabase().insert("schulte_item", new SchulteItem.Builder().setDate(String.valueOf(System.currentTimeMillis())).setLevel(SApplication.levelKeys[patternIndex]).setSource((long) (scoreSeconds * 100)).toValues());
                            e.onNext(1);
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer op) {
                        }
                    });
                    break;
                case 196:
                    // This if guards only the Observable chain; the break after it always runs.
                    if (!reverse)
                        Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> e) {
                                SApplication.getInstance().getDatabase().insert("memory_number_item", new MemoryNumberItem.MemoryNumberItemBuilder().setDate(String.valueOf(System.currentTimeMillis())).setLevel(SApplication.levelKeys[patternIndex]).setSource((long) (scoreSeconds * 100)).toContentValues());
                                e.onNext(1);
                                e.onComplete();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer op) {
                            }
                        });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView. If a lookup throws, the remaining fields stay null, and each
     * caller wraps its use in its own try.
     */
    private void bindViews() {
        try {
            setTitleText(R.string.train);
            // This button replays the same pattern; onClick handles it.
            startButton = (TextView) findViewById(R.id.shimmerButton);
            startButton.setOnClickListener(this);

            loginButton = (TextView) findViewById(R.id.btn_login);
            loginButton.setOnClickListener(this);

            leaderboardButton = (TextView) findViewById(R.id.btn_leader_bored);
            leaderboardButton.setOnClickListener(this);

            shareButton = (TextView) findViewById(R.id.btn_share);
            shareButton.setOnClickListener(this);

            socialButton = (TextView) findViewById(R.id.btn_social);
            socialButton.setOnClickListener(this);

            homeButton = (TextView) findViewById(R.id.btn_home);
            homeButton.setOnClickListener(this);

            scoreText = (TextView) findViewById(R.id.score);
            historyScoreView = (TextView) findViewById(R.id.history_score);
            todayDataView = (TextView) findViewById(R.id.today_data);
            localRecordButton = (TextView) findViewById(R.id.local_record);
            localRecordButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Launches a new round of the current pattern, then finishes so this screen does
                // not stay below it. Patterns without a case only finish.
                case R.id.shimmerButton:
                    switch (gamePattern) {
                        case 17:
                            // Joins every entry of GameConfig.letters with no separator.
                            String letters = "";
                            for (String s : GameConfig.letters) {
                                letters += s;
                            }
                            GameLayoutActivity.startWithPattern(this, letters, 17, (int) touchX, (int) touchY);
                            break;
                        case 195:
                            GameLayout.start(this, (int) touchX, (int) touchY);
                            break;
                        case 196:
                            String data = "";
                            // Builds 1 to gridLines squared, each followed by a comma, e.g.
                            // gridLines 3 gives "1,2,3,4,5,6,7,8,9,".
                            final int count = (int) Math.pow(SApplication.gridLines, 2);
                            for (int i = 0; i < count; i++) {
                                data += String.valueOf(i + 1) + ",";
                            }
                            GameLayoutMemoryActivity.start(this, data, 500, (int) touchX, (int) touchY);
                            break;
                    }
                    finish();
                    break;
                case R.id.btn_home:
                    finish();
                    break;
                case R.id.local_record:
                    // Patterns 195 and 17 open the schulte chart screen by full name, 196 opens
                    // the imported memory chart, and other patterns do nothing.
                    switch (gamePattern) {
                        case 195:
                            com.w.schulte.ui.schulte.chart.StatisticsActivity.launch(this);
                            break;
                        case 196:
                            StatisticsActivity.launch(this);
                            break;
                        case 17:
                            com.w.schulte.ui.schulte.chart.StatisticsActivity.launch(this);
                            break;
                    }
                    break;
                case R.id.btn_share:
                    AppUtils.shareApp(this);
                    break;
                case R.id.btn_social:
                    // Title is ktshare_title plus the memory or schulte name. The body gets a
                    // fixed prefix when todayCount is at least 50, then ktshare_dis, ": " and the
                    // score text with newlines replaced, e.g. "Level\n12.5s" becomes
                    // "Level-12.5s". todayCount is 0 until a query emission sets it.
                    ShareUtil.share(this, getString(R.string.ktshare_title).concat(getString(gamePattern == 196 ? R.string.memory_number : R.string.schulte)), (todayCount >= 50 ? "50次打卡完成！" : "").concat(getString(R.string.ktshare_dis)).concat(": ").concat(scoreText.getText().toString().replace("\n", "-")));
                    break;
                case R.id.btn_login:
                    KTAccountManager.showLoginView(true, new KTAccountManager.KTLoginListener() {
                        @Override
                        public void onLoginResult(
                                boolean success,
                                KTUser user,
                                KTError error) {
                            // A successful login reruns refreshLeaderboard, which swaps the
                            // buttons and reports this round's score.
                            if (success) {
                                refreshLeaderboard();
                            }
                        }
                    });
                    break;
                case R.id.btn_leader_bored:
                    KTPlay.openDeepLink("ktplay://leaderboards");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Orientation is requested before super.onCreate and setContentView, so the layout is
            // inflated for landscape. It is only requested when the preference is nonzero and the
            // activity is not already landscape.
            if (Preferences.getInstance().getInt("landscape") != 0 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_win);
            bindViews();
            Intent intent = getIntent();
            // Float.valueOf throws on a null or non-numeric extra, and the outer catch then skips
            // the rest of setup.
            scoreSeconds = Float.valueOf(intent.getStringExtra("score"));
            gamePattern = intent.getIntExtra("gamePattern", -1);
            String reverseStr = "";
            // Read before the stats methods, refreshLeaderboard and submitRecord, which all depend
            // on it.
            reverse = Preferences.getInstance().getInt("reverse") != 0;
            if (reverse) {
                reverseStr = getString(R.string.reverse);
                // INVISIBLE keeps the view's space in the layout.
                todayDataView.setVisibility(View.INVISIBLE);
            }
            switch (gamePattern) {
                case 17:
                    showLettersStats(reverseStr);
                    break;
                case 195:
                    showSchulteStats(reverseStr);
                    break;
                case 196:
                    showMemoryStats(reverseStr);
                    break;
                default:
                    // An unknown pattern shows only the seconds and hides the replay button, since
                    // onClick has no launch branch for it.
                    scoreText.setText(String.valueOf(scoreSeconds).concat("s"));
                    startButton.setVisibility(View.GONE);
                    break;
            }
            // These run after the switch so patternIndex is already set when they read it.
            refreshLeaderboard();
            submitRecord();
            SoundPlayer.getInstance().playSound(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops query callbacks from writing to views after the activity is gone.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
