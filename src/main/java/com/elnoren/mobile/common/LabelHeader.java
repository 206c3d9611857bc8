/*
 * Header row with a circular icon and a label, inflated straight into this RelativeLayout. The
 * constructors chain down to the three-argument one, whose initViews fills the fields before any
 * setter runs. Two methods switch the views with ids view_d8 and view_d1 in opposite directions,
 * and showRightArrow puts an end drawable on the label.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.CircleImageView;

public class LabelHeader extends RelativeLayout {
    public CircleImageView iconView;
    public TextView labelView;
    public View rootView;

    public LabelHeader(Context context) {
        this(context, null);
    }


    public LabelHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // With this as the attaching root, View.inflate returns this view itself, so rootView is
        // the header and hide or show changes the whole header.
        rootView = View.inflate(getContext(), R.layout.header_label, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // findViewById searches this layout, which now holds the inflated children.
        iconView = (CircleImageView) findViewById(R.id.iv_icon);
        labelView = (TextView) findViewById(R.id.tv_label);
    }

    public void hide() {
        rootView.setVisibility(GONE);
    }

    public void show() {
        rootView.setVisibility(VISIBLE);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setLabelTextColor(int color) {
        labelView.setTextColor(color);
    }

    /**
     * The two views are toggled as a pair, so after either call exactly one of them is visible;
     * each call looks them up again by id.
     */
    public void showArrowHidePlain() {
        rootView.findViewById(R.id.view_d8).setVisibility(VISIBLE);
        rootView.findViewById(R.id.view_d1).setVisibility(GONE);
    }

    public void hideArrowShowPlain() {
        rootView.findViewById(R.id.view_d8).setVisibility(GONE);
        rootView.findViewById(R.id.view_d1).setVisibility(VISIBLE);
    }

    public void hideIcon() {
        iconView.setVisibility(GONE);
    }

    public void showRightArrow() {
        // Passing 0 for the other three sides clears any left, top or bottom drawable the label
        // already had.
        labelView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_right_arrow,0);
    }
}
