/*
 * Empty-list tip that inflates its layout into itself and exposes an arrow view and a tip text.
 * Both constructors call initViews right after super, so hideArrow, showArrow and setTipText work
 * as soon as the view exists. The two list fragments call hideArrow and setTipText during their
 * own setup.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.AndroidUtil;
import com.gartetor.R;

public class NoDataTipView extends LinearLayout {
    public TextView arrowView;
    public TextView tipView;

    public NoDataTipView(Context context) {
        super(context);
        initViews();
    }


    public NoDataTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        // The layout is attached to this view as root, so its children become direct contents that
        // the findChildView lookups below can reach.
        LayoutInflater.from(getContext()).inflate(R.layout.view_no_data_tip, this);
        arrowView = (TextView) AndroidUtil.findChildView(this, R.id.view_arrow);
        tipView = (TextView) AndroidUtil.findChildView(this, R.id.tv_no_data_tip);
    }

    public void hideArrow() {
        arrowView.setVisibility(GONE);
    }

    public void showArrow() {
        arrowView.setVisibility(VISIBLE);
    }

    public void setTipText(String tip) {
        tipView.setText(tip);
    }
}
