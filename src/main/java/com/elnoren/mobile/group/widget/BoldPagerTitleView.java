/*
 * A pager tab title that is drawn in fake bold while its page is entering and at regular weight
 * once it leaves. It is centered on a single line, ellipsized at the end and has no padding.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class BoldPagerTitleView extends ColorTransitionPagerTitleView {

    public BoldPagerTitleView(Context context) {
        super(context);
        initTitleStyle();
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        getPaint().setFakeBoldText(true);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        getPaint().setFakeBoldText(false);
    }

    /**
     * The content edges exclude padding, which initTitleStyle sets to zero unless it is changed
     * later.
     */
    @Override
    public int getContentLeft() {
        return getLeft() + getPaddingLeft();
    }

    @Override
    public int getContentRight() {
        return getRight() - getPaddingRight();
    }

    public final void initTitleStyle() {
        setGravity(Gravity.CENTER);
        setPadding(0,0,0,0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

}
