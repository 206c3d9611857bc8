/*
 * Activity base that inflates a swipe-back layout in onCreate and attaches it to itself; a
 * completed swipe runs the onPreFinish hook, then finishes unless already finishing.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.core.widget.SwipeBackLayout;
import com.gartetor.R;

public class BaseSwipeBackActivity extends DefaultActivity implements SwipeBackLayout.OnSwipeBackListener {
    public SwipeBackLayout swipeBackLayout;

    @Override
    public void onSwipeBack() {
        onPreFinish();
        if (!isFinishing()) {
            finish();
        }
    }

    public void onPreFinish() {
    }

    /**
     * swipeBackLayout is null until onCreate has run.
     */
    public void setSlideForbidden(boolean forbidden) {
        swipeBackLayout.setForbidSlide(forbidden);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipe_back_layout, null);
        swipeBackLayout.attachToActivity(this);
    }
}
