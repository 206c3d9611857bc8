/*
 * Back button variant that puts a drawable left of the text, widens the drawable padding from 3 to
 * 5 and sets the text colour. Click handling comes from BackButton.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetor.R;

/**
 * 黑色十六进制颜色值 #333333<br>
 * 用于二次封装图片和颜色可修改的按钮
 */
public class BackButtonBlack extends BackButton{

    public BackButtonBlack(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigation_img_back, 0, 0, 0);
        setCompoundDrawablePadding(5);
        setTextColor(0xff333333);
    }
}
