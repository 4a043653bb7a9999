/*
 * Draws three bottom-aligned bars whose heights are fractions of the view height, each driven by
 * its own 1.2 s animator running 1, 0.3, 1. Delays of 0, 300 and 600 ms make the bars dip one
 * after another.
 */
package com.schulte.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

import java.util.ArrayList;

/**
 * Three bars that rise and fall one after the other.
 */
public class SlowBarIndicator extends Indicator {

    /**
     * Fractions of the full height; 1 means the bar fills it.
     */
    private final float[] heights = {1f, 1f, 1f};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        // Five slots of width/5 hold bar, gap, bar, gap, bar: with width 100 the bars span 0 to
        // 20, 40 to 60 and 80 to 100.
        float width = getWidth() / 5f;
        for (int i = 0; i < heights.length; i++) {
            float left = width * (2 * i);
            // top is measured down from the top edge: a fraction of 0.3 on a 100 px view gives top
            // 70, a bar 30 px tall.
            float top = getHeight() * (1 - heights[i]);
            canvas.drawRect(left, top, left + width, getHeight(), paint);
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < heights.length; i++) {
            final int index = i;
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.3f, 1f);
            animator.setDuration(1200);
            // The delay applies only before the first cycle, so the 300 ms stagger holds on every
            // repeat.
            animator.setStartDelay(i * 300);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    heights[index] = (float) animation.getAnimatedValue();
                }
            });
            animators.add(animator);
        }
        return animators;
    }
}
