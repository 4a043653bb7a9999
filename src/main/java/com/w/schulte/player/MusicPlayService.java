/*
 * Keeps at most one looping MediaPlayer for the track set through setCurrentMusic, and drives it
 * from four broadcast actions delivered to a receiver registered in onCreate. play always releases
 * any earlier player before building a new one, pause and replay move between the paused and
 * playing states, and stop releases everything. The play state, the running flag and the current
 * track are static, so other screens can read them without binding. setState keeps isPlaying true
 * exactly when playState is playing.
 */
package com.w.schulte.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.w.schulte.bean.MusicsListEntity;

import java.io.IOException;

/**
 * Plays the current track's downloaded file in a loop. MusicsActivity drives it with the
 * ACTION_MUSIC_PLAY, _PAUSE, _STOP and _REPLAY broadcasts, and each start of playback is answered
 * with ACTION_MUSIC_BUNDLE_BROADCAST carrying the track and its length.
 */
public class MusicPlayService extends Service {

    private static final int STATE_STOPPED = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_PLAYING = 2;

    /**
     * Public statics read from outside; within this class isPlaying is written through setState
     * and isRunning in onCreate and onDestroy.
     */
    public static boolean isPlaying;
    public static boolean isRunning;
    private static MusicsListEntity currentMusic;
    private static int playState = STATE_STOPPED;

    private MediaPlayer player;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_MUSIC_PLAY".equals(action)) {
                play();
            } else if ("ACTION_MUSIC_REPLAY".equals(action)) {
                // A paused player resumes from where it stopped; in every other case, such as
                // after stop or on the first call, the track is loaded again and starts from the
                // beginning.
                if (player != null && playState == STATE_PAUSED) {
                    player.start();
                    setState(STATE_PLAYING);
                    sendInfo();
                } else {
                    play();
                }
            } else if ("ACTION_MUSIC_PAUSE".equals(action)) {
                // Pausing with no player, or with one that is not playing, is ignored and leaves
                // the state unchanged.
                if (player != null && player.isPlaying()) {
                    player.pause();
                    setState(STATE_PAUSED);
                }
            } else if ("ACTION_MUSIC_STOP".equals(action)) {
                release();
            }
        }
    };

    public static void setCurrentMusic(MusicsListEntity music) {
        currentMusic = music;
    }

    public static MusicsListEntity getCurrentMusic() {
        return currentMusic;
    }

    /**
     * 2 while playing, 1 when paused, 0 when stopped.
     */
    public static int getPlayState() {
        return playState;
    }

    private static void setState(int state) {
        playState = state;
        isPlaying = state == STATE_PLAYING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MUSIC_PLAY");
        filter.addAction("ACTION_MUSIC_PAUSE");
        filter.addAction("ACTION_MUSIC_STOP");
        filter.addAction("ACTION_MUSIC_REPLAY");
        registerReceiver(receiver, filter);
    }

    private void play() {
        // Releasing first means a second play never leaves an earlier player sounding; with no
        // current track the service ends up stopped with no player.
        release();
        if (currentMusic == null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(currentMusic.getUrl());
            player.setLooping(true);
            // prepare blocks until the source is ready. On an IOException the half-built player is
            // released and the state returns to stopped, so no info broadcast goes out.
            player.prepare();
            player.start();
            setState(STATE_PLAYING);
            sendInfo();
        } catch (IOException e) {
            e.printStackTrace();
            release();
        }
    }

    /**
     * Needs a live player for getDuration; both callers reach it right after a successful start.
     */
    private void sendInfo() {
        Intent intent = new Intent("ACTION_MUSIC_BUNDLE_BROADCAST");
        intent.putExtra("KEY_MUSIC_PARCELABLE_DATA", currentMusic);
        intent.putExtra("KEY_MUSIC_TOTAL_DURATION", player.getDuration());
        sendBroadcast(intent);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        setState(STATE_STOPPED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered so no further action reaches this service; release then
        // frees the player and resets the shared state to stopped.
        unregisterReceiver(receiver);
        release();
        isRunning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned, so clients control the service through the broadcasts rather than
        // a bound interface.
        return null;
    }
}
