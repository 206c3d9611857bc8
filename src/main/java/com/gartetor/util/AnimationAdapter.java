package com.gartetor.util;

import android.view.animation.Animation;

/** An animation listener whose callbacks do nothing; override the ones needed. */
public abstract class AnimationAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
