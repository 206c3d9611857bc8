/*
 * Wraps an inflated footer layout in a RelativeLayout so a list can show a text label below its
 * items. Every constructor ends in the three-argument one, which stores the context before calling
 * initView because inflation needs it. Callers then use show and hide for visibility, and setLabel
 * and setLabelTextColor to restyle the label.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class DropCourseListFooter extends RelativeLayout {

    public Context context;
    public TextView labelView;
    public ImageView iconView;
    public View footerView;

    public DropCourseListFooter(Context context) {
        this(context, null);
    }

    public DropCourseListFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropCourseListFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public final void initView() {
        // Inflating with a null root drops the layout root's own params, so the next line supplies
        // full-width, wrap-content params instead.
        footerView = LayoutInflater.from(context).inflate(R.layout.drop_course_list_footer, null);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(footerView, params);
        labelView = ((TextView) footerView.findViewById(R.id.tv_label));
    }

    public void show() {
        footerView.setVisibility(VISIBLE);
    }

    public void hide() {
        footerView.setVisibility(GONE);
    }

    public void setLabel(String text) {
        labelView.setText(text);
    }

    public void setLabelTextColor(int color) {
        labelView.setTextColor(color);
    }

}
