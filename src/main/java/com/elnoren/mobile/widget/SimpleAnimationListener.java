package com.elnoren.mobile.widget;

import android.view.animation.Animation;

/**
 * An AnimationListener that does nothing, so a caller overrides only the callbacks it needs.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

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
