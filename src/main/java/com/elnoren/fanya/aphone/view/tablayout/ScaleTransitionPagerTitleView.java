/*
 * A pager tab title that keeps the inherited color fade and adds a size change: the tab being
 * entered grows from minScale to full size and turns fake-bold, while the tab being left shrinks
 * back and drops the bold.
 */
package com.elnoren.fanya.aphone.view.tablayout;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 带缩放动画的切换标题
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    public float minScale = 47.0f / 50.0f;

    public ScaleTransitionPagerTitleView(Context context) {
	super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent,
	    boolean leftToRight) { // 进入
	super.onEnter(index, totalCount, enterPercent, leftToRight);
	// Linear in enterPercent: with the default 0.94 and 0.5 entered, scale is 0.94 + 0.06 × 0.5 =
	// 0.97.
	setScaleX(minScale + (1.0f - minScale) * enterPercent);
	setScaleY(minScale + (1.0f - minScale) * enterPercent);
	getPaint().setFakeBoldText(true);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent,
	    boolean leftToRight) { // 离开
	super.onLeave(index, totalCount, leavePercent, leftToRight);
	// Mirror of onEnter, reaching minScale when leavePercent is 1.
	setScaleX(1.0f + (minScale - 1.0f) * leavePercent);
	setScaleY(1.0f + (minScale - 1.0f) * leavePercent);
	getPaint().setFakeBoldText(false);
    }

    public float getMinScale() {
	return minScale;
    }

    public void setMinScale(float minScale) {
	this.minScale = minScale;
    }
}
