/*
 * Wraps an inflated footer layout in a RelativeLayout and collapses or restores it by changing
 * that view's height rather than its visibility.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class HomeSearchFooter extends RelativeLayout {
    public View footerView;
    public Context context;

    public HomeSearchFooter(Context context) {
        super(context);
        this.context = context;
        // 获取XML布局对象
        footerView = LayoutInflater.from(context).inflate(R.layout.footer_home_search, null);
        // Full width and content height. These params become footerView's layout params, which
        // hide and show later edit.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(footerView, layoutParams);
    }

    public void hide() {
        ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
        // Height 0 keeps the view attached but takes no space.
        layoutParams.height = 0;
        footerView.setLayoutParams(layoutParams);
    }

    public void show() {
        ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
        // -2 is LayoutParams.WRAP_CONTENT, restoring the height set in the constructor.
        layoutParams.height = -2;
        footerView.setLayoutParams(layoutParams);
    }
}
