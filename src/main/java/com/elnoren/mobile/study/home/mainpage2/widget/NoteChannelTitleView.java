/*
 * A tab title for a MagicIndicator navigator: a FrameLayout wrapping one centered, single-line
 * TextView whose selected state and text color switch between two preset colors when the navigator
 * selects or deselects it. Its content bounds are the view's own bounds, and entering or leaving
 * during a page swipe changes nothing.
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

public class NoteChannelTitleView extends FrameLayout implements IMeasurablePagerTitleView {
    public TextView titleView;
    /**
     * Both colors default to 0, which Android treats as transparent, so set them before the
     * navigator first selects or deselects the title.
     */
    public int normalColor;
    public int selectedColor;

    public NoteChannelTitleView(Context context) {
        super(context);
        // The 5dp horizontal padding separates neighbouring titles; the text's own padding is set
        // in initViews.
        int padding = (int) DimensionUtils.dpToPx(getContext(), 5);
        setPadding(padding, 0, padding, 0);
        initViews();
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

    }

    @Override
    public void onDeselected(int index, int totalCount) {
        // Toggling the selected state lets a state-list background, such as one set through
        // setTitleBackground, follow the selection.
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
     * Must run before any title setter, since they all use titleView; the constructor calls it
     * after setting the outer padding.
     */
    public final void initViews() {
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        titleView.setGravity(Gravity.CENTER);
        int paddingHorizontal = (int) DimensionUtils.dpToPx(getContext(), 8);
        int paddingVertical = (int) DimensionUtils.dpToPx(getContext(), 5);
        titleView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // Long titles stay on one line and end with an ellipsis instead of wrapping.
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleViewParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewParams.gravity = Gravity.CENTER;
        addView(titleView, titleViewParams);
    }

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

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setTitleBackground(@DrawableRes int background) {
        titleView.setBackgroundResource(background);
    }

    public void setTitleColor(@DrawableRes int color) {
        titleView.setTextColor(color);
    }
}
