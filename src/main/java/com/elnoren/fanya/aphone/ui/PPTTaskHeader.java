/*
 * Provides a label header inflated from item_ppt_label whose content_view can be hidden or shown
 * on demand.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;

public class PPTTaskHeader extends RelativeLayout {
    public View contentView;

    public PPTTaskHeader(Context context) {
        this(context,null);
    }

    public PPTTaskHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PPTTaskHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(),R.layout.item_ppt_label,this);
        contentView = findViewById(R.id.content_view);
    }

    /**
     * Unlike the other headers and footers here, hide and show set visibility every time without
     * first checking the current state.
     */
    public void hide(){
        contentView.setVisibility(GONE);
    }

    public void show(){
        contentView.setVisibility(VISIBLE);


    }
}
