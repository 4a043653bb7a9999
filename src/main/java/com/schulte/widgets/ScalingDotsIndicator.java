/*
 * Draws three filled dots in a row, each scaled by its own animator that runs 1, 0.3, 1 over 750
 * ms. Start delays of 0, 120 and 240 ms put the dots out of phase, so the shrinking moves along
 * the row.
 */
package com.schulte.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

import java.util.ArrayList;

/**
 * Three dots that grow and shrink one after the other.
 */
public class ScalingDotsIndicator extends Indicator {

    /**
     * One scale per dot; this length sets the number of dots for both drawing and animators.
     */
    private final float[] scales = {1f, 1f, 1f};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        // A radius of width/8 places the centres at r, 4r and 7r: with width 80 the radius is 10,
        // the centres are 10, 40 and 70, and the last dot ends at 80, the right edge.
        float radius = getWidth() / 8f;
        for (int i = 0; i < scales.length; i++) {
            canvas.drawCircle(radius + i * 3 * radius, getHeight() / 2f, radius * scales[i], paint);
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < scales.length; i++) {
            final int index = i;
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.3f, 1f);
            animator.setDuration(750);
            // A ValueAnimator applies its start delay only before the first cycle, so the offsets
            // between dots hold across repeats.
            animator.setStartDelay(i * 120);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                }
            });
            animators.add(animator);
        }
        return animators;
    }
}
