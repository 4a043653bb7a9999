/*
 * Plays short sound effects through a SoundPool and passes volume-key presses on to the music
 * stream. getInstance(Context) creates the shared instance, loads each sound in soundIds and maps
 * its array index to the pool's sample id. playSound takes that index. Sounds play only when the
 * play_music preference is not zero.
 */
package com.w.schulte.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.view.KeyEvent;

import com.w.schulte.R;
import com.app.utils.Preferences;

import java.util.HashMap;

/**
 * 声音播放器
 */

public class SoundPlayer {

    //Sound resources, indexed by sound id.
    private static final int[] soundIds = {R.raw.fanfare, R.raw.pickup};
    /**
     * getInstance() with no context returns null until getInstance(Context) has run once.
     */
    private static SoundPlayer instance;
    private Context context;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundMap;
    private AudioManager audioManager;
    /**
     * Stream volume.
     */
    private int streamVolume;

    public SoundPlayer(Context theContext) {
        context = theContext;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initSounds();
    }

    public static SoundPlayer getInstance() {
        return instance;
    }

    public static SoundPlayer getInstance(Context context) {
        // Only the first call creates the player; contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    private void initSounds() {
        //Set up sound effects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //Maximum sound stream.
            builder.setMaxStreams(soundIds.length);

            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //Set audio stream information for the sound pool.
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(soundIds.length, AudioManager.STREAM_MUSIC, 100);
        }

        //Load sounds.
        soundMap = new HashMap<Integer, Integer>();
        for (int i = 0; i < soundIds.length; i++) {
            loadSound(soundIds[i], i);
        }

        // streamVolume is read once here; adjustVolume does not update it.
        streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * soundMap maps the index to the SoundPool sample id. If load throws, that index has no entry,
     * and playSound then throws while unboxing the null id; its catch prints that exception.
     */
    private void loadSound(int sound, int soundId) {
        try {
            soundMap.put(soundId, soundPool.load(context, sound, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void adjustVolume(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
            }
            break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
            }
            break;
        }
    }

    public void playSound(int soundID, int loop) {
        try {
            if (Preferences.getInstance().getInt("play_music") != 0) {
                // Plays at full left and right volume, priority 1 and normal rate. loop is passed
                // through, so 0 plays once and -1 loops until stopped.
                soundPool.play(soundMap.get(soundID), 1f, 1f, 1, loop, 1.0f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
