/*
 * Draws one stroked circle whose radius and opacity both follow a single repeating animation from
 * 0 to 1 over 1.5 s, so the ring grows from the centre toward the edge while fading out, then
 * restarts.
 */
package com.schulte.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

import java.util.ArrayList;

/**
 * A ring that grows and fades.
 */
public class RingPulseIndicator extends Indicator {

    /**
     * Starts at 1, so before the first animator update the ring is at full size and fully
     * transparent.
     */
    private float scale = 1f;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // Alpha falls as scale rises: scale 0.25 gives 191 and scale 1 gives 0, so the ring
        // vanishes just as it reaches full size.
        paint.setAlpha((int) (255 * (1 - scale)));
        // The 4 px taken off leaves room for the 4 px stroke, half of which lies outside the
        // circle's path, so the ring stays inside the bounds.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 4;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * scale, paint);
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
            }
        });
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        animators.add(animator);
        return animators;
    }
}
