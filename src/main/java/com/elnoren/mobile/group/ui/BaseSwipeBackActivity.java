/*
 * Base activity for screens that close when the user swipes back. onCreate inflates a
 * SwipeBackLayout and attaches it to the activity. A completed swipe calls the onBeforeFinish
 * hook, then finishes unless the activity is already finishing.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.SwipeBackLayout;

public class BaseSwipeBackActivity extends DefaultActivity implements SwipeBackLayout.SwipeBackListener {
    public SwipeBackLayout swipeBackLayout;

    /**
     * Hook for subclasses that runs just before a swipe closes the activity. It does nothing by
     * default.
     */
    public void onBeforeFinish(){

    }

    /**
     * 设置禁止侧滑
     * @param isForbidSlide
     */
    public void setSlideForbidden(boolean isForbidSlide){
        // swipeBackLayout is assigned only in onCreate, so this must be called after onCreate.
        swipeBackLayout.setForbidSlide(isForbidSlide);
    }

    @Override
    public void onSwipeBack() {
        onBeforeFinish();
        if(!isFinishing()){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        swipeBackLayout = (SwipeBackLayout) inflater.inflate(R.layout.base_swipe_back_layout, null);
        swipeBackLayout.attachToActivity(this);

    }
}
