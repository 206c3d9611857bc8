/*
 * Back button variant that puts a drawable left of the text and sets the text colour. It keeps
 * BackButton's padding of 3 and its click handling.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;

/**
 * 白色十六进制颜色值 #FFFFFF<br>
 * 用于二次封装图片和颜色可修改的按钮
 */
public class BackButtonWhite extends BackButton {
    public BackButtonWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_white, 0, 0, 0);
        setTextColor(0xffffffff);
    }
}
