/*
 * Adds a GeneralSelectBar indicator to the radio-and-pager fragment and moves it with the pager.
 * onPageScrolled feeds continuous scroll offsets to the bar, and the last scroll state is kept so
 * onPageSelected can jump the bar when no scroll is moving it. onActivityCreated places the bar at
 * the restored selection.
 */
package com.elnoren.mobile.fragment.abstractFragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.GeneralSelectBar;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 类名:AbstractViewPagerAndSelectBarFragment
 */
@NBSInstrumented
public abstract class AbstractViewPagerAndSelectBarFragment extends
        AbstractViewPagerAndRadioGroupFragment {

    public final static String TAG = "AbstractViewPagerAndSelectBarFragment";

    public GeneralSelectBar selectBar;
    /**
     * Last pager scroll state, read in onPageSelected.
     */
    public int scrollState;

    public void updateSelectBar(int position, float offset) {
        selectBar.setScrollOffset(position, offset, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // selectBar is found in onViewCreated, which runs before this, so the bar is ready for the
        // initial position.
        updateSelectBar(getSelectedItemPosition(), 0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        super.onPageScrollStateChanged(arg0);
        scrollState = arg0;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        super.onPageScrolled(arg0, arg1, arg2);
        updateSelectBar(arg0, arg1);
    }

    @Override
    public void onPageSelected(int arg0) {
        NBSActionInstrumentation.onPageSelectedEnter(arg0, this);
        // Compared before super updates selectedPosition, so this sees the old page; while the
        // pager is dragging or settling, onPageScrolled already moves the bar.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE &&
                getSelectedItemPosition() != arg0) {
            updateSelectBar(arg0, 0);
        }
        super.onPageSelected(arg0);
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectBar = (GeneralSelectBar) view.findViewById(R.id.selectBar);
    }

}
