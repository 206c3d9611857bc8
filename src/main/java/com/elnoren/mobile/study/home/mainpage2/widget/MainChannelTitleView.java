/*
 * Pager title view for the channel bar: a FrameLayout with 5dp side padding that centers one
 * single-line, ellipsized 13dp TextView. The navigator calls onSelected and onDeselected, which
 * switch the text color and the TextView's selected state. That state lets a selector set through
 * setTitleBackground show a different background for the current tab. Both colors start at 0,
 * which is fully transparent, so they must be set before the first selection change.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.elnoren.android.util.DimensionUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class MainChannelTitleView extends FrameLayout implements IMeasurablePagerTitleView {

    public TextView titleView;

    public int normalColor;
    public int selectedColor;

    public MainChannelTitleView(Context context) {
        super(context);
        int hPadding = (int) DimensionUtils.dpToPx(getContext(), 5F);
        setPadding(hPadding, 0, hPadding, 0);
        initViews();
    }

    /**
     * No per-frame transition during a swipe; the color changes only when a selection settles.
     */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

    }

    @Override
    public void onDeselected(int index, int totalCount) {
        titleView.setSelected(false);
        titleView.setTextColor(normalColor);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        titleView.setSelected(true);
        titleView.setTextColor(selectedColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

    }

    /**
     * Runs from the constructor after the outer padding is set; titleView is non-null from then
     * on, which the setters below rely on.
     */
    public final void initViews() {
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F);
        titleView.setGravity(Gravity.CENTER);
        int hPadding = (int) DimensionUtils.dpToPx(getContext(), 8F);
        int vPadding = (int) DimensionUtils.dpToPx(getContext(), 5F);
        titleView.setPadding(hPadding, vPadding, hPadding, vPadding);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(titleView, layoutParams);
    }

    /**
     * The content bounds are the whole view's frame, padding included, so anything measuring the
     * content spans the full title cell.
     */
    @Override
    public int getContentBottom() {
        return getBottom();
    }

    @Override
    public int getContentLeft() {
        return getLeft();
    }

    @Override
    public int getContentRight() {
        return getRight();
    }

    @Override
    public int getContentTop() {
        return getTop();
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleBackground(@DrawableRes int resId) {
        titleView.setBackgroundResource(resId);
    }

}
