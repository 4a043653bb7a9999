/*
 * An animation listener whose three callbacks do nothing, shared as one object by the background
 * slide.
 */
package com.w.schulte.ui.player

import android.view.animation.Animation

object NoOpAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
