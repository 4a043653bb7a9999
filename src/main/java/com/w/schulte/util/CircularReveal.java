/*
 * Shows or hides a view with a circular clip animation. reveal() and conceal() create a Reveal
 * that either grows a circle from zero or shrinks it to zero, centred on an anchor view if one is
 * set. start() works out the centre and a radius that covers the whole view, runs the animator and
 * sets the final visibility when it ends. Before Lollipop, or if creating or starting the animator
 * throws, visibility is set at once with no animation. Visibility is applied before the optional
 * listener is told.
 */
package com.w.schulte.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * showing a view with circular reveal animation.
 */
public class CircularReveal {

    @SuppressLint("NewApi")
    public static class Reveal {
        private View view;
        private boolean showing;
        private View anchor;
        private long duration = 618;
        private Float startRadius;
        private Float endRadius;
        private RevealListener listener;

        /**
         * Sets the small end of the animation to zero; the other radius stays null until start()
         * fills it with the covering radius.
         */
        public Reveal(View theView, boolean isShowing) {
            this.view = theView;
            this.showing = isShowing;
            if (showing) {
                startRadius = 0F;
            } else {
                endRadius = 0F;
            }

        }

        /**
         * Hiding uses INVISIBLE rather than GONE, so the view keeps its place in the layout.
         */
        private void applyVisibility() {
            view.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);

            if (listener != null) {
                listener.onFinished();
            }
        }

        public Reveal setAnchor(View anAnchor) {
            anchor = anAnchor;
            return this;
        }

        /**
         * start circular reveal animation.
         * @param animListener animation listener
         */
        public void start(RevealListener animListener) {
            listener = animListener;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                applyVisibility();
            } else {
                int cx, cy;
                int w, h, max;
                if (anchor != null) {
                    int[] loc = new int[2];
                    anchor.getLocationInWindow(loc);
                    // Centre of the anchor in window coordinates. The next lines clamp it into the
                    // view's box, so an anchor outside the view starts the circle at the nearest
                    // edge, and then convert it to view-local coordinates.
                    int anchorX = loc[0] + anchor.getWidth() / 2;
                    int anchorY = loc[1] + anchor.getHeight() / 2;
                    view.getLocationInWindow(loc);
                    int left = loc[0];
                    int top = loc[1];
                    cx = anchorX;
                    cx = Math.max(left, cx);
                    cx = Math.min(left + view.getWidth(), cx);
                    cy = anchorY;
                    cy = Math.max(top, cy);
                    cy = Math.min(top + view.getHeight(), cy);
                    w = view.getWidth();
                    h = view.getHeight();
                    cx -= left;
                    cy -= top;
                    // Takes the distance to the farthest corner. For a 200x100 view with local
                    // centre (200, 20): w = 200, h = 80, and max = (int) sqrt(46400) + 1 = 216, so
                    // the circle covers every corner.
                    w = Math.max(cx, w - cx);
                    h = Math.max(cy, h - cy);
                    max = (int) Math.sqrt(w * w + h * h) + 1;
                    // A radius that is already set is kept; only the open end of the animation
                    // gets the covering radius.
                    if (showing && endRadius == null) {
                        endRadius = 0F + max;
                    } else if (!showing && startRadius == null) {
                        startRadius = 0F + max;
                    }
                } else {
                    // The centre in the view's own coordinates, as createCircularReveal expects.
                    cx = view.getWidth() / 2;
                    cy = view.getHeight() / 2;

                    w = view.getWidth();
                    h = view.getHeight();
                    max = (int) Math.sqrt(w * w + h * h) + 1;
                    if (showing && endRadius == null) {
                        endRadius = 0F + max;
                    } else if (!showing && startRadius == null) {
                        startRadius = 0F + max;
                    }
                }
                try {
                    Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, startRadius, endRadius);
                    // Makes the view visible first so that both a reveal and a conceal are drawn
                    // while they run; the final visibility is applied in onAnimationEnd.
                    view.setVisibility(View.VISIBLE);

                    anim.setDuration(duration);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            applyVisibility();
                        }

                    });
                    anim.start();
                } catch (Exception ex) {
                    // Any failure still puts the view in its target visibility and calls the
                    // listener, the same as the pre-Lollipop path.
                    ex.printStackTrace();
                    applyVisibility();
                }
            }
        }

        public void start() {
            start(null);
        }
    }


    public static Reveal reveal(View theView) {
        return new Reveal(theView, true);
    }

    public static Reveal conceal(View theView) {
        return new Reveal(theView, false);
    }

    /**
     * 圆形 reveal Listener
     */
    public interface RevealListener {
        void onFinished();
    }

}
