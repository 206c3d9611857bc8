/*
 * Image button that fades in and out over 300 ms instead of switching visibility at once. show and
 * hide start an animation only when the current visibility allows it, and the animation listeners
 * then change visibility: the fade-in makes the view VISIBLE as it starts, and the fade-out makes
 * it GONE when it ends. Both animations are built once in the constructor and keep their final
 * alpha afterwards.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * 首页浮动按钮
 */
public class HomePageFloatButton extends AppCompatImageButton {
    public AlphaAnimation showAnimation;
    public AlphaAnimation hideAnimation;

    public HomePageFloatButton(Context context) {
        this(context, null);
    }

    public HomePageFloatButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageFloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAnimations();
    }

    public void show() {
        // Only a GONE button fades in; calling show while already visible, or while a fade-out is
        // still running (the view is still VISIBLE then), does nothing.
        if (getVisibility() == GONE) {
            setAnimation(showAnimation);
            startAnimation(showAnimation);
        }
    }

    public void hide() {
        // During a fade-in the view is already VISIBLE from the start callback, so hide can
        // interrupt it.
        if (getVisibility() == VISIBLE) {
            setAnimation(hideAnimation);
            startAnimation(hideAnimation);
        }
    }

    public final void initAnimations() {
        // 渐显
        showAnimation = new AlphaAnimation(0f, 1f);
        showAnimation.setDuration(300);
        // Fill-after keeps alpha at 1 after the fade ends instead of snapping back to the start
        // value.
        showAnimation.setFillAfter(true);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set when the animation starts so the fade is drawn, because a GONE
                // view is not drawn at all.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 渐隐
        hideAnimation = new AlphaAnimation(1f, 0f);
        hideAnimation.setDuration(300);
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only after the fade, so it stays drawn while its alpha drops.
                // The filled alpha of 0 stays on the view under GONE.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
