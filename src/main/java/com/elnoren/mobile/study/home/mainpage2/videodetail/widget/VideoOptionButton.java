/*
 * Vertical button with an icon above a single-line label, both centred horizontally and created in
 * code by the constructor. The setters replace the icon or the label afterwards. setDesc restores
 * the same dark grey that initViews starts with, while setDescWithColor takes any color.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;

public class VideoOptionButton extends LinearLayout {

    public VideoOptionButton(Context context) {
        this(context, null);
    }

    public VideoOptionButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoOptionButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        initViews();
    }

    public ImageView icon;
    public TextView desc;

    /**
     * Must run before any setter, because the setters dereference icon and desc; the
     * three-argument constructor calls it once.
     */
    public final void initViews() {
        icon = new ImageView(getContext());
        addView(icon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        desc = new TextView(getContext());
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        desc.setTextColor(Color.parseColor("#333333"));
        // Long labels stay on one line and end with an ellipsis instead of wrapping below the
        // icon.
        desc.setSingleLine();
        desc.setEllipsize(TextUtils.TruncateAt.END);
        MarginLayoutParams params = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts a 4 dp gap between the icon and the label, converted to pixels for this context's
        // density.
        params.topMargin = (int) DimensionUtils.dpToPx(getContext(), 4);
        addView(desc, params);

    }

    public void setDescWithColor(String descStr, @ColorInt int color) {
        desc.setText(descStr);
        desc.setTextColor(color);
    }

    public void setDesc(String descStr) {
        desc.setText(descStr);
        desc.setTextColor(Color.parseColor("#333333"));
    }

    public void setImage(@DrawableRes int res) {
        icon.setImageResource(res);
    }
}
