/*
 * Shakes a view sideways by 10·sin(20t) pixels as t goes from 0 to 1, about 3.2 full swings; at t
 * = 1 the offset is about 9.1 pixels.
 */
package com.w.schulte.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ShakeAnimation extends Animation {
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        float translateX = (float) Math.sin(interpolatedTime * 20.0f) * 10.0f;
        transformation.getMatrix().setTranslate(translateX, 0);
    }
}
