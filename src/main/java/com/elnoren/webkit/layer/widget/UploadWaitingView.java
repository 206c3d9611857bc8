/*
 * Dims its area with a translucent overlay and spins an inflated icon while an upload waits. show
 * and hide toggle visibility and the rotation together, and the spinning flag keeps repeated show
 * calls from restarting the animation.
 */
package com.elnoren.webkit.layer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;

/**
 * 上传等待View
 */
public class UploadWaitingView extends FrameLayout {
    private RotateAnimation rotateAnimation;
    private ImageView spinner;
    /**
     * Guards show against restarting, and tells hide whether there is an animation to clear.
     */
    private boolean spinning;

    public UploadWaitingView(Context context) {
        this(context, null);
    }

    public UploadWaitingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadWaitingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void hide() {
        if (spinning) {
            spinner.clearAnimation();
        }
        setVisibility(GONE);
        spinning = false;
    }

    private void initView() {
        setBackgroundColor(Color.parseColor("#26000000"));
        // Inflates into this view itself, so the layout must contain the iv_waiting icon.
        LayoutInflater.from(getContext()).inflate(R.layout.webview_video_waiting, this);
        spinner = findViewById(R.id.iv_waiting);
    }

    public void show() {
        if (spinning) return;
        if (rotateAnimation == null) {
            // Makes one full turn about the icon's centre each second at constant speed and
            // repeats until hide clears it. It is built on the first show and reused afterwards.
            rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }
        spinner.startAnimation(rotateAnimation);
        setVisibility(VISIBLE);
        spinning = true;
    }
}
