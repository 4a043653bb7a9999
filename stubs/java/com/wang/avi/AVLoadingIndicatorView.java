/*
 * Stand-in for AVLoadingIndicatorView: a View that draws its Indicator and shows or hides it.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private Indicator indicator;
    private int color = 0xFFFFFFFF;

    /**
     * Ignores attrs; the library reads the indicator and its colour from them.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(Indicator indicator) {
        if (this.indicator != null) {
            this.indicator.stop();
            this.indicator.setCallback(null);
        }
        this.indicator = indicator;
        indicator.setColor(color);
        indicator.setCallback(this);
        indicator.setBounds(0, 0, getWidth(), getHeight());
        if (getVisibility() == VISIBLE) {
            indicator.start();
        }
        invalidate();
    }

    public void setIndicatorColor(int color) {
        this.color = color;
        if (indicator != null) {
            indicator.setColor(color);
        }
        invalidate();
    }

    /**
     * Shows at once; the library's show() waits a short delay first.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (indicator != null) {
            indicator.start();
        }
    }

    /**
     * No fade-in, unlike the library.
     */
    public void smoothToShow() {
        show();
    }

    public void smoothToHide() {
        if (indicator != null) {
            indicator.stop();
        }
        setVisibility(GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indicator != null) {
            indicator.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) {
            indicator.draw(canvas);
        }
    }
}
