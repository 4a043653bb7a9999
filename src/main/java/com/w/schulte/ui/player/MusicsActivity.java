/*
 * Shows a grid of downloadable sound tracks and a small player panel, and controls playback in
 * MusicPlayService only through broadcasts. The adapter's refresh loads the track list and marks
 * each entry by whether its file already exists in the app's files directory. Tapping a track
 * downloads it, makes it the service's current music and broadcasts play. A broadcast with action
 * ACTION_MUSIC_BUNDLE_BROADCAST carries a track and its duration, which MusicReceiver passes to
 * updatePlayerInfo. The playing flag records the last command sent and decides whether the play
 * button pauses or replays.
 */
package com.w.schulte.ui.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvitec.BaseLoadMoreAdapter;
import com.solvitec.SolviTec;
import com.solvitec.holder.ViewHolderHelper;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.GameConfig;
import com.w.schulte.base.SApplication;
import com.w.schulte.bean.MusicsListEntity;
import com.w.schulte.player.MusicPlayService;
import com.w.schulte.ui.common.GotoKtplayUIActivity;
import com.w.schulte.util.ImageLoader;
import com.w.schulte.util.NetworkClient;
import com.w.schulte.util.ToastUtil;
import com.schulte.widgets.ScalingDotsIndicator;
import com.schulte.widgets.SlowBarIndicator;
import com.app.utils.AppUtils;
import com.app.utils.FilePathUtil;
import com.app.utils.ThemeHelper;
import com.app.utils.TimeFormatter;
import com.w.utils.bean.DataResponse;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.List;

public class MusicsActivity extends BaseActivity2 implements View.OnClickListener {

    ScalingDotsIndicator widgetHolder=new ScalingDotsIndicator();
    private SolviTec refreshLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView playerNameView;
    private ImageView discImageView;
    private TextView currentTimeView;
    private SeekBar progressSeekBar;
    private TextView totalTimeView;

    private ImageButton playCtrlButton;

    private MusicReceiver receiver;

    /**
     * Starts true, so the first tap on the play button takes the pause branch. showPlaying, play,
     * stop and pause each rewrite it, and onClick reads it.
     */
    private boolean playing = true;

    public static void start(Activity context) {
        Intent intent = new Intent(context, MusicsActivity.class);
        context.startActivity(intent);
    }

    /**
     * The flag is stored under the extra key "data". The full-screen menu item reads it back to
     * choose between going back and opening FullScreenTodoActivity; start omits it, so it reads as
     * false there.
     */
    public static void startWithData(Activity context, boolean full) {
        Intent intent = new Intent(context, MusicsActivity.class);
        intent.putExtra("data", full);
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView, because each lookup searches the inflated activity_musics
     * layout; onCreate uses refreshLayout and loadingIndicator right after this call.
     */
    private void initViews() {
        setupToolbar(R.string.white_noise);
        refreshLayout = (SolviTec) findViewById(R.id.rf_layout);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.av_loading);
        playerNameView = (TextView) findViewById(R.id.musics_player_name);
        discImageView = (ImageView) findViewById(R.id.player_disc_image);
        currentTimeView = (TextView) findViewById(R.id.musics_player_current_time);
        progressSeekBar = (SeekBar) findViewById(R.id.musics_player_seekbar);
        totalTimeView = (TextView) findViewById(R.id.musics_player_total_time);
        playCtrlButton = (ImageButton) findViewById(R.id.musics_player_play_ctrl_btn);
        playCtrlButton.setOnClickListener(this);
    }

    /**
     * Used only by replay: sets the flag, reveals the loading indicator and shows the pause icon
     * before the replay broadcast goes out.
     */
    private void showPlaying() {
        this.playing = true;
        showLoading();
        playCtrlButton.setImageResource(R.drawable.btn_pause_selector);
    }

    /**
     * Sets alpha 0.8 on every show, replacing the 0.3 or 1 that onCreate may have set.
     */
    private void showLoading() {
        loadingIndicator.setAlpha(0.8f);
        loadingIndicator.smoothToShow();
    }

    /**
     * Called by MusicReceiver and by onCreate when the service is already running. A null entity
     * leaves the title and disc image unchanged, and a duration of 0 or less keeps the previous
     * seek bar maximum. For example, onCreate passes 1, so the maximum becomes 1. In every case
     * the indicator shows and the button switches to the pause icon.
     */
    public void updatePlayerInfo(MusicsListEntity entity, int duration) {
        showLoading();
        playCtrlButton.setImageResource(R.drawable.btn_pause_selector);

        if (entity != null){
            playerNameView.setText(entity.getTitle());
            ImageLoader.loadImageWithPlaceholder(this, entity.getPicture(), R.drawable.disc_base, R.drawable.disc_base, discImageView);
        }

        if (duration > 0){
            progressSeekBar.setMax(duration);
        }

        String totalTime = TimeFormatter.formatDuration(duration);
        // A null or empty formatted string keeps the total time text that is already shown.
        if (totalTime != null && !TextUtils.isEmpty(totalTime)){
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Unlike play, this also shows the loading indicator. The button's resume path uses this
     * method, while a finished download uses play.
     */
    public void replay(){
        showPlaying();
        Intent intent = new Intent("ACTION_MUSIC_REPLAY");
        sendBroadcast(intent);
    }

    public void play(){
        playing = true;
        playCtrlButton.setImageResource(R.drawable.btn_pause_selector);
        Intent intent = new Intent("ACTION_MUSIC_PLAY");
        sendBroadcast(intent);
    }

    /**
     * Only onDestroy calls this, and it runs before the service itself is stopped there.
     */
    public void stop(){
        playing = false;
        loadingIndicator.smoothToHide();
        playCtrlButton.setImageResource(R.drawable.btn_play_selector);
        Intent intent = new Intent("ACTION_MUSIC_STOP");
        sendBroadcast(intent);
    }

    /**
     * Also called from a download's onStart, so playback pauses while a new track downloads.
     */
    public void pause(){
        playing = false;
        loadingIndicator.smoothToHide();
        playCtrlButton.setImageResource(R.drawable.btn_play_selector);
        Intent intent = new Intent("ACTION_MUSIC_PAUSE");
        sendBroadcast(intent);
    }

    /**
     * Only the play control button is registered with this listener, in initViews.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.musics_player_play_ctrl_btn:
                if (playing){
                    pause();
                }else{
                    replay();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_musics);

        initViews();

        // Posting with a 1 ms delay runs the refresh after onCreate returns, by which time the
        // layout manager and adapter set below are in place.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        },1L);

        // Four track cells per row.
        refreshLayout.getRecyclerView().setLayoutManager(new GridLayoutManager(this,4));

        refreshLayout.setEnabledUP(false);
        refreshLayout.setEnabledDown(true);

        refreshLayout.setEmptyView(R.drawable.empty);
        refreshLayout.setErrorView(R.drawable.empty);

        // Each cell reflects the entity's state as described below. Download callbacks change that
        // state and then call notifyDataSetChanged, so the spinner and dimming are redrawn from
        // it.
        BaseLoadMoreAdapter<MusicsListEntity> adapter = new BaseLoadMoreAdapter<MusicsListEntity>(this, R.layout.layout_music_item) {

            @Override
            public void convert(ViewHolderHelper holder, final MusicsListEntity entity, int position) {

                final TextView tv = holder.findTextView(R.id.tv_content);
                final ImageView imageView = holder.findImageView(R.id.img_conver);
                final ProgressBar bar = (ProgressBar) holder.findView(R.id.pb_down);

                // state: -1 downloading, 0 not downloaded, 1 downloaded
                bar.setVisibility(entity.getState() == -1? View.VISIBLE:View.GONE);

                tv.setText(entity.getTitle());
                // Only downloaded tracks (state 1) draw at full opacity; states 0 and -1 draw at
                // half.
                imageView.setAlpha(entity.getState() == 1? 1f:0.5f);
                tv.setAlpha(entity.getState() == 1? 1f:0.5f);
                ImageLoader.loadImageWithPlaceholder(MusicsActivity.this,
                        entity.getPicture(),R.drawable.frame_mode_translation_turn_day_01,
                        R.drawable.frame_mode_translation_turn_day_01,imageView);

                holder.getItemView().setBackgroundResource(R.drawable.btn_bg_selector);

                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A visible bar means state -1, so a tap during a download is ignored
                        // instead of starting a second download of the same file.
                        if (bar.getVisibility() == View.VISIBLE){
                            return;
                        }

                        // onStart marks the entity as downloading and pauses playback. In
                        // onComplete, an empty path resets the state to 0 and shows a failure
                        // toast. Otherwise the state becomes 1, the entity's url is replaced by
                        // the local path, the entity becomes the service's current music and play
                        // is broadcast.
                        NetworkClient.getInstance().downloadFile(entity.getUrl(), new NetworkClient.DownloadListener() {
                            @Override
                            public void onStart() {
                                entity.setState(-1);
                                pause();
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onComplete(String path) {
                                if (TextUtils.isEmpty(path)) {
                                    entity.setState(0);
                                    ToastUtil.show(R.string.download_fail);
                                }else{
                                    entity.setState(1);
                                    // From here on getUrl() holds the local path, and the refresh
                                    // check derives the file name from that path through
                                    // FilePathUtil.getFileName.
                                    entity.setUrl(path);
                                    MusicPlayService.setCurrentMusic(entity);
                                    play();
                                }

                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }

            // On success, items already in the adapter are reused; the server list is used only
            // when the adapter is empty, so a pull-down keeps entities whose urls were replaced by
            // local paths. Each item's state is recomputed from disk. For example, an item whose
            // file name exists in getFilesDir becomes 1, and any other becomes 0. A null list
            // skips the loop but is still passed to setData. A failed response leaves the adapter
            // untouched.
            @Override
            public void onRefresh() {
                NetworkClient.getInstance().requestData(GameConfig.MUSIC_LIST_URL, MusicsListEntity.class, new NetworkClient.ResponseCallback() {
                    @Override
                    public void onResponse(DataResponse response) {
                        if (response.isSuccess()) {
                            List<MusicsListEntity> data = null;
                            if (!getItems().isEmpty()){
                                data = getItems();
                            }else{
                                data = (List<MusicsListEntity>) response.getData();
                            }

                            if (data != null) {
                                for (MusicsListEntity entity :
                                        data) {
                                    entity.setState(new File(SApplication.getInstance().getFilesDir(), FilePathUtil.getFileName(entity.getUrl())).exists() ? 1 : 0);
                                }
                            }
                            setData(data);
                        }
                    }

                }, this, 86400);
            }



            @Override
            public void onItemClick(int position) {
            }
        };

        refreshLayout.setAdapter(adapter);

        // Registered here and unregistered at the end of onDestroy; only the bundle broadcast
        // action passes this filter.
        receiver = new MusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MUSIC_BUNDLE_BROADCAST");
        this.registerReceiver(receiver,filter);

        loadingIndicator.setIndicator(new SlowBarIndicator());
        loadingIndicator.setAlpha(0.3f);
        ThemeHelper helper = ThemeHelper.getInstance(this);
        loadingIndicator.setIndicatorColor(helper.getColor(R.attr.custom_attr_app_bg));

        // If the service is not running, it is started. If it is running, has a current music and
        // reports play state 2, that track's info is shown at once with duration 1 and a fully
        // opaque indicator.
        if (!MusicPlayService.isRunning){
            startService(new Intent(this, MusicPlayService.class));
        }else{
            if (MusicPlayService.getCurrentMusic() != null && MusicPlayService.getPlayState() == 2){
                updatePlayerInfo(MusicPlayService.getCurrentMusic(),1);
                loadingIndicator.setAlpha(1f);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.music_menu,menu);
        return true;
    }

    /**
     * Unless the service reports play state 2, this stops playback, stops the service, clears its
     * isRunning flag and releases the app's lifecycle manager. In state 2 the service is left
     * running after this screen closes. The receiver is unregistered in both cases.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MusicPlayService.getPlayState() != 2){
            stop();
            stopService(new Intent(this,MusicPlayService.class));
            MusicPlayService.isRunning = false;
            SApplication.getInstance().getLifecycleManager().release();
        }

        unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to the superclass call below. The shortcut item asks AppUtils
        // to add a launcher shortcut that opens this activity.
        switch (item.getItemId()){
            case R.id.menu_exchange:
                GotoKtplayUIActivity.start(this, 958);
                break;
            case R.id.menu_full:
                boolean full = getIntent().getBooleanExtra("data",false);
                if (full){
                    this.onBackPressed();
                }else{
                    FullScreenTodoActivity.Companion.start(this);
                }
                break;
            case R.id.menu_shortcut:
                AppUtils.createShortcut(this,MusicsActivity.class,getString(R.string.white_noise),R.drawable.headset);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Ignores a null or empty action, any other action and a missing extras bundle. getInt returns
     * 0 when the duration key is absent, and updatePlayerInfo then keeps the old seek bar maximum.
     */
    private class MusicReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && !TextUtils.isEmpty(action)){
                if (action.equals("ACTION_MUSIC_BUNDLE_BROADCAST")){
                    Bundle bundle = intent.getExtras();
                    if (bundle != null){
                        MusicsListEntity entity = bundle.getParcelable("KEY_MUSIC_PARCELABLE_DATA");
                        int totalDuration = bundle.getInt("KEY_MUSIC_TOTAL_DURATION");
                        updatePlayerInfo(entity,totalDuration);
                    }
                }
            }
        }
    }
}
