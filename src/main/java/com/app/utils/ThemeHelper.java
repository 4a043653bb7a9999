/*
 * Resolves theme attributes against the wrapped context's theme into colour values, and applies
 * them as a view background or text colour; each getInstance call creates a new helper.
 */
package com.app.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Colours of the current theme's attributes.
 */
public class ThemeHelper {

    private final Context context;

    private ThemeHelper(Context context) {
        this.context = context;
    }

    public static ThemeHelper getInstance(Context context) {
        return new ThemeHelper(context);
    }

    /**
     * The colour that the theme gives the attribute.
     */
    public int getColor(int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, an attribute that points at a colour resource is followed to the
        // colour itself, so data holds the final ARGB value.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public void applyBackground(View view, int attr) {
        view.setBackgroundColor(getColor(attr));
    }

    public void setTextColor(TextView view, int attr) {
        view.setTextColor(getColor(attr));
    }
}
