/*
 * A white bar holding an inflated search box whose visibility, background and margins can be
 * changed. The shorter constructors chain to the three-argument one, which calls initViews.
 * initViews inflates the layout into this view, keeps the content_view child, applies default
 * margins of 10 dp above and 6 dp below, then looks up the hint and the icon. show and hide toggle
 * only the content child, so the white parent stays in place.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

/**
 * title: 工具栏：
 * content: 搜索框
 */
public class StiffSearchBar extends RelativeLayout {
    public TextView hintView;
    public View contentView;
    public ImageView searchIcon;

    public StiffSearchBar(Context context) {
        this(context, null);
    }

    public StiffSearchBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StiffSearchBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        contentView = View.inflate(getContext(), R.layout.view_stiff_search_bar, this)
                .findViewById(R.id.content_view);
        setBackgroundColor(Color.WHITE);
        // setContentMargins uses contentView, so it must come after the inflate.
        setContentMargins(10, 6);
        hintView = (TextView) this.findViewById(R.id.tv_hint);
        searchIcon = (ImageView) this.findViewById(R.id.ivSearch);
    }

    /**
     * Takes a drawable resource id, whereas setParentViewBackground takes a color value.
     */
    public void setContentViewBackground(int resId) {
        contentView.setBackgroundResource(resId);
    }

    public void setParentViewBackground(int color) {
        setBackgroundColor(color);
    }

    public void setHint(String hint) {
        hintView.setText(hint);
    }

    public void show() {
        contentView.setVisibility(VISIBLE);
    }

    public void hide() {
        contentView.setVisibility(GONE);
    }

    /**
     * Replaces the content's layout params entirely: full width, wrapped height, top and bottom
     * margins from the dp arguments, and a fixed 16 dp on the left and right. Any layout rules the
     * child had from its layout file are dropped.
     */
    public void setContentMargins(int top, int bottom) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) DimensionUtils.dpToPx(contentView.getContext(), top);
        layoutParams.bottomMargin = (int) DimensionUtils.dpToPx(contentView.getContext(), bottom);
        layoutParams.leftMargin = (int) DimensionUtils.dpToPx(contentView.getContext(), 16);
        layoutParams.rightMargin = (int) DimensionUtils.dpToPx(contentView.getContext(), 16);
        contentView.setLayoutParams(layoutParams);
    }
}
