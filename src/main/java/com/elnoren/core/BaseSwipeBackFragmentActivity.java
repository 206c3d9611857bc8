/*
 * Fragment-activity base that inflates a swipe-back layout in onCreate and attaches it to itself.
 * A completed swipe runs onPreFinish and then finishes unless already finishing, and setSlideMode
 * switches the layout's forbid-slide and screen-edge flags.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.core.widget.SwipeBackLayout;
import com.gartetor.R;

/**
 * desc   : BaseFragmentActivity封装SwipeBack，采用容器包裹方式，
 */
public class BaseSwipeBackFragmentActivity extends DefaultFragmentActivity implements SwipeBackLayout.OnSwipeBackListener {

    public static final int MODE_FORBID_SLIDE = 0;//禁止滑动，滑动容器，和EdgeBack共用
    public static final int MODE_SCREEN_EDGE_OFF = 1;//开启滑动容器，关闭EdgeBack
    public static final int MODE_SCREEN_EDGE_ON = 2;//关闭滑动容器，开启EdgeBack

    public SwipeBackLayout swipeBackLayout;

    /**
     * Hook called before finish on a swipe; it is empty here for subclasses.
     */
    public void onPreFinish() {
    }

    @Override
    public void onSwipeBack() {
        onPreFinish();
        if (!isFinishing()) {
            finish();
        }
    }


    /**
     * Ignored before onCreate has set swipeBackLayout; values other than the three modes change
     * nothing.
     */
    public void setSlideMode(int mode) {
        if (swipeBackLayout == null) {
            return;
        }
        if (mode == MODE_FORBID_SLIDE) {
            swipeBackLayout.setForbidSlide(true);
        } else if (mode == MODE_SCREEN_EDGE_OFF) {
            swipeBackLayout.setScreenEdge(false);
            swipeBackLayout.setForbidSlide(false);
        } else if (mode == MODE_SCREEN_EDGE_ON) {
            swipeBackLayout.setForbidSlide(false);
            swipeBackLayout.setScreenEdge(true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so swipeBackLayout is still null during the superclass's
        // onCreate.
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipe_back_layout, null);
        swipeBackLayout.attachToActivity(this);
    }
}
