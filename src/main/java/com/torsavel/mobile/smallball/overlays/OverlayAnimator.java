/*
 * Animates a floating window between two sizes over 200 ms after an optional delay, all driven by
 * one 0-to-1 fraction. Each frame interpolates width, height and corner radius linearly and blends
 * the fill from the stroke color toward the fill color. It then puts the shared GradientDrawable
 * on the content view and pushes the new size to the window manager while the button is attached.
 * The update listener reads the fields on every frame, so the setters belong before start. The
 * action callback runs after the last frame.
 */
package com.torsavel.mobile.smallball.overlays;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.elnoren.mobile.login.ui.ActionCallback;

/**
 * Grows or shrinks a FloatingActionButton's window from a start size to an end size, turning its
 * content's rounded background from the start corner to the end corner with the given stroke and
 * fill; the action runs when the animation ends.
 */
public class OverlayAnimator {
    private static final long DURATION_MS = 200;

    private final FloatingActionButton button;
    private int startWidth, endWidth, startHeight, endHeight;
    private int startCorner, endCorner;
    private int strokeColor, fillColor;
    private long delay;
    private ActionCallback actionListener;

    public OverlayAnimator(FloatingActionButton button) {
        this.button = button;
    }

    public void setStartWidth(int startWidth) {
        this.startWidth = startWidth;
    }

    public void setEndWidth(int endWidth) {
        this.endWidth = endWidth;
    }

    public void setStartHeight(int startHeight) {
        this.startHeight = startHeight;
    }

    public void setEndHeight(int endHeight) {
        this.endHeight = endHeight;
    }

    public void setStartCorner(int startCorner) {
        this.startCorner = startCorner;
    }

    public void setEndCorner(int endCorner) {
        this.endCorner = endCorner;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setActionListener(ActionCallback actionListener) {
        this.actionListener = actionListener;
    }

    public void start() {
        final View content = button.getContentView();
        // One drawable is made per start and changed in place on each frame. Its stroke stays 1 px
        // of strokeColor throughout.
        final GradientDrawable background = new GradientDrawable();
        background.setStroke(1, strokeColor);
        final ArgbEvaluator colors = new ArgbEvaluator();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setStartDelay(delay);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            // Worked example: a start of 100, an end of 300 and f = 0.25 give a width of 150.
            // Math.round picks the nearest whole pixel to the linear value.
            button.updateSize(Math.round(startWidth + (endWidth - startWidth) * f),
                    Math.round(startHeight + (endHeight - startHeight) * f));
            background.setCornerRadius(startCorner + (endCorner - startCorner) * f);
            // At f = 0 the fill equals the stroke color, and at f = 1 it is fillColor.
            background.setColor((int) colors.evaluate(f, strokeColor, fillColor));
            if (content != null) {
                content.setBackground(background);
            }
            // updateViewLayout works only on a view that is in the window manager, so the size is
            // pushed only while the button is attached.
            if (button.isAttachedToWindow()) {
                button.getWindowManager().updateViewLayout(button, button.getLayoutParams());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With no listener set, the animation simply ends with no action.
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }
        });
        animator.start();
    }
}
