/*
 * Builds a list footer from an inflated layout holding a label, a rounded icon inside a container,
 * and two alternative views, view_d8 and view_d1. The constructors chain to the three-argument
 * one, which saves the context and then runs initView to inflate the layout and look up its
 * children, so every other method relies on that having run. showMainContent and showAltContent
 * each make one of the two alternative views visible and hide the other; hideIcon removes the
 * whole icon container from layout.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class EndCourseListFooter extends RelativeLayout {

    public Context context;
    public TextView labelView;
    public RoundedImageView iconView;
    public View footerView;
    public View iconContainer;

    public EndCourseListFooter(Context context) {
        this(context, null);
    }

    public EndCourseListFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EndCourseListFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public final void initView() {
        // With a null root the layout root's params are dropped, so explicit full-width,
        // wrap-content params are passed to addView.
        footerView = LayoutInflater.from(context).inflate(R.layout.course_list_footer, null);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(footerView, params);
        iconContainer = footerView.findViewById(R.id.rl_icon);
        iconView = ((RoundedImageView) footerView.findViewById(R.id.iv_icon));
        labelView = ((TextView) footerView.findViewById(R.id.tv_label));
    }

    public void show() {
        footerView.setVisibility(VISIBLE);
    }

    /**
     * Hides the inflated child rather than this layout, so the wrapper itself stays attached.
     */
    public void hide() {
        footerView.setVisibility(GONE);
    }

    public void showMainContent(){
        footerView.findViewById(R.id.view_d8).setVisibility(VISIBLE);
        footerView.findViewById(R.id.view_d1).setVisibility(GONE);
    }

    public void showAltContent(){
        footerView.findViewById(R.id.view_d8).setVisibility(GONE);
        footerView.findViewById(R.id.view_d1).setVisibility(VISIBLE);
    }

    public void setLabel(String text) {
        labelView.setText(text);
    }

    public void setLabelTextColor(int color) {
        labelView.setTextColor(color);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void hideIcon() {
        iconContainer.setVisibility(GONE);
    }

}
