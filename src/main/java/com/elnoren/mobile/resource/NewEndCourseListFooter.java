/*
 * Footer view for a course list. It inflates new_course_list_footer into itself and offers show,
 * hide and label text and color setters that act on that inflated layout.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class NewEndCourseListFooter extends RelativeLayout {
    public View footerView;
    public TextView labelView;
    public Context context;
    /**
     * Every constructor leads to the three-argument one, so initView runs once and footerView and
     * labelView are set before any setter can be called.
     */
    public NewEndCourseListFooter(Context context) {
        this(context, null);
    }

    public NewEndCourseListFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewEndCourseListFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Hides only the inflated child; the RelativeLayout itself keeps its own visibility.
     */
    public void hide() {
        footerView.setVisibility(View.GONE);
    }

    public final void initView() {
        // Inflated with no parent, so the root's layout params from the XML are not applied; the
        // params here give full width and a height that wraps the content.
        footerView = LayoutInflater.from(context).inflate(R.layout.new_course_list_footer, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(footerView, params);
        labelView = (TextView) footerView.findViewById(R.id.tv_label);
    }

    public void show() {
        footerView.setVisibility(View.VISIBLE);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }
    public void setLabelTextColor(int color){
        labelView.setTextColor(color);
    }
}
