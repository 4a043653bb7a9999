/*
 * Adds a 48dp headset button to the bottom end corner of the activity's content frame, 16dp from
 * the edges. Tapping it calls MusicsActivity.startWithData with true. Its visibility follows
 * MusicPlayService.isPlaying only when updateVisibility is called, so callers must call it again
 * whenever playback changes.
 */
package com.schulte.widgets;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.utils.DimenUtils;
import com.w.schulte.R;
import com.w.schulte.player.MusicPlayService;
import com.w.schulte.ui.player.MusicsActivity;

/**
 * A small button over the activity's content while white noise plays; it opens the player.
 */
public class MusicFloatView {

    /**
     * Created and attached in the constructor, so each MusicFloatView adds one more button to the
     * content frame.
     */
    private final ImageView view;

    public MusicFloatView(final Activity activity) {
        view = new ImageView(activity);
        view.setImageResource(R.drawable.headset);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicsActivity.startWithData(activity, true);
            }
        });
        int size = DimenUtils.dp(48);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        // Margins only on the end and bottom sides, matching the BOTTOM | END gravity.
        params.setMargins(0, 0, DimenUtils.dp(16), DimenUtils.dp(16));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view, params);
    }

    /**
     * Shown while the music plays, hidden otherwise.
     */
    public void updateVisibility() {
        // Until the first call the button is visible, since an ImageView starts VISIBLE; GONE
        // rather than INVISIBLE takes it out of layout.
        view.setVisibility(MusicPlayService.isPlaying ? View.VISIBLE : View.GONE);
    }
}
