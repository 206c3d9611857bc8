/*
 * Fragment-activity base class with the same swipe-to-close behaviour. It adds setSwipeMode, which
 * chooses between no sliding, sliding from anywhere and sliding from the screen edge. A completed
 * swipe calls onBeforeFinish and then finishes once.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.SwipeBackLayout;

public class BaseSwipeBackFragmentActivity extends DefaultFragmentActivity implements SwipeBackLayout.SwipeBackListener {
    /** 禁止滑动 */
    public static final int MODE_FORBID_SLIDE = 0;
    /** 可以滑动,不指定边缘 */
    public static final int MODE_SLIDE_NO_EDGE = 1;
    /** 可以滑动,指定边缘 */
    public static final int MODE_SLIDE_EDGE = 2;
    public SwipeBackLayout swipeBackLayout;

    public void onBeforeFinish(){

    }

    /**
     * 设置侧滑状态
     * @param mode
     */
    public void setSwipeMode(int mode){
        // Before onCreate has created the layout, the call is silently ignored.
        if(swipeBackLayout == null){
            return;
        }

        // Only the three MODE_ constants change anything. Any other value leaves the current swipe
        // settings unchanged.
        if(mode == MODE_FORBID_SLIDE){
            swipeBackLayout.setForbidSlide(true);
        }else if(mode == MODE_SLIDE_NO_EDGE){
            swipeBackLayout.setScreenEdge(false);
            swipeBackLayout.setForbidSlide(false);
        }else if(mode == MODE_SLIDE_EDGE){
            swipeBackLayout.setForbidSlide(false);
            swipeBackLayout.setScreenEdge(true);
        }
    }

    @Override
    public void onSwipeBack() {
        onBeforeFinish();
        // The check avoids calling finish a second time if the activity is already finishing.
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
