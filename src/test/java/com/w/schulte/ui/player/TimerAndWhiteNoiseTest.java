/*
 * Three separate checks, all with the content server running: a countdown on the focus screen, a
 * track from the white-noise list, and a download the server cannot serve. Time moves on by idling
 * the main looper for set durations. Playback runs on ShadowMediaPlayer, with every source
 * reporting the same fixed media info.
 */
package com.w.schulte.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvitec.SolviTec;
import com.w.schulte.Host;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.player.MusicPlayService;
import com.w.schulte.util.NetworkClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerAndWhiteNoiseTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @Test
    public void tenMinuteCountdownRunsOutAndBringsTheOptionsBack() throws Exception {
        FullScreenTodoActivity activity = Robolectric.buildActivity(FullScreenTodoActivity.class).setup().get();
        activity.findViewById(R.id.tvCountDown).performClick();
        // Item 0 of the duration dialog picks ten minutes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TextView countDown = activity.findViewById(R.id.tvCountDown);
        assertEquals("10:00", countDown.getText().toString());

        activity.findViewById(R.id.tvStart).performClick();
        // The options row is hidden while the countdown runs.
        assertEquals(View.GONE, activity.findViewById(R.id.llOption).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // After five minutes the display reads 05:0x, which allows a few seconds of slack in the
        // tick timing.
        assertTrue(countDown.getText().toString().startsWith("05:0"));
        // A further five minutes and one second passes the full ten minutes, so the display shows
        // the complete text and the options and start button come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        assertEquals(activity.getString(R.string.complete), countDown.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llOption).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvStart).getVisibility());
    }

    @Test
    public void tappedTrackIsDownloadedAndPlayedThenPaused() throws Exception {
        // Every source reports 60000 ms with no preparation delay, which is why the total time
        // reads 01:00.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MusicsActivity activity = Robolectric.buildActivity(MusicsActivity.class).setup().get();
        // The service is set up here so that its static state, such as isPlaying and the current
        // track, exists for the checks below.
        Robolectric.setupService(MusicPlayService.class);
        final RecyclerView list = ((SolviTec) activity.findViewById(R.id.rf_layout)).getRecyclerView();
        // The server's list holds three tracks; the first is tapped once all three are bound.
        Host.await(() -> list.getChildCount() == 3);
        list.getChildAt(0).performClick();
        final TextView title = activity.findViewById(R.id.musics_player_name);
        Host.await(() -> MusicPlayService.isPlaying && title.getText().toString().equals("雨声"));
        // The current track's URL is a local file path once the track has been downloaded, so its
        // length shows that it was saved.
        assertTrue(new File(MusicPlayService.getCurrentMusic().getUrl()).length() > 44);
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.musics_player_total_time)).getText().toString());

        // The same control button pauses playback, after which isPlaying is false.
        activity.findViewById(R.id.musics_player_play_ctrl_btn).performClick();
        Host.idle(300);
        assertFalse(MusicPlayService.isPlaying);
        assertEquals(1, MusicPlayService.getPlayState());
    }

    @Test
    public void aTrackTheServerLacksIsNotSaved() throws Exception {
        final List<String> done = new ArrayList<>();
        NetworkClient.getInstance().downloadFile("https://schulte.example/music/wind.mp3", new NetworkClient.DownloadListener() {
            @Override
            public void onComplete(String path) {
                // String.valueOf turns a null path into the text "null", which is how a failed
                // download shows up below.
                done.add(String.valueOf(path));
            }

            @Override
            public void onStart() {
            }
        });
        Host.await(() -> !done.isEmpty());
        assertEquals("null", done.get(0));
        // No file is left behind under the track's name after the failed download.
        assertFalse(new File(SApplication.getInstance().getFilesDir(), "wind.mp3").exists());
    }
}
