/*
 * Draws one centered arrow image inside a vertical LinearLayout that callers flip between pointing
 * up and down. The image starts rotated 180 degrees, the same as pointUp.
 */
package com.elnoren.mobile.study.account.cache;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;

public class ArrowView extends LinearLayout {
    private ImageView arrowImage;

    public ArrowView(Context context) {
        this(context,null);
    }

    public ArrowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initArrow();
    }

    public void pointUp(){
        // setRotation sets an absolute angle, so repeated calls leave the arrow where it is; 180
        // turns the drawable upside down.
        arrowImage.setRotation(180);
    }

    public void pointDown(){
        // 360 degrees draws the same as 0, showing the drawable in its own orientation.
        arrowImage.setRotation(360);
    }

    private void initArrow(){
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        arrowImage = new ImageView(getContext());
        arrowImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        arrowImage.setImageResource(R.drawable.ic_login_cache_arrow);
        arrowImage.setRotation(180);
        addView(arrowImage);
    }
}
