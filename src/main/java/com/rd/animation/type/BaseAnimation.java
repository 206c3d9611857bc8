package com.rd.animation.type;

import android.animation.Animator;

import androidx.annotation.NonNull;

import controller.AnimationHost;

/**
 * One indicator animation: the animator it builds, its duration, and the listener told each value.
 */
public abstract class BaseAnimation<T extends Animator> {
    /** Milliseconds; 350 until set. */
    public long animationDuration = 350;
    public AnimationHost.UpdateListener listener;
    public T animator;

    public BaseAnimation(AnimationHost.UpdateListener listener) {
        this.listener = listener;
        this.animator = createAnimator();
    }

    @NonNull
    public abstract T createAnimator();

    /** Moves the animation to this fraction (0..1) of its duration. */
    public abstract BaseAnimation progress(float progress);

    public BaseAnimation duration(long duration) {
        animationDuration = duration;
        if (animator != null) {
            animator.setDuration(duration);
        }
        return this;
    }
}
