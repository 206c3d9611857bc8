/*
 * LinearLayout bar that inflates a reply-bar layout as its only full-width child and shows a count
 * in that layout's text view, left blank when the count is not positive.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class MyReplyBar extends LinearLayout {

    public View replyView;
    public TextView countView;

    public MyReplyBar(Context context) {
        super(context);
        initView(context);
    }

    public MyReplyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyReplyBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's root params are not applied; itemParams below
        // give full width and wrap-content height instead.
        replyView = layoutInflater.inflate(R.layout.widget_myreply_bar, null);
        android.widget.LinearLayout.LayoutParams itemParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countView = (TextView) replyView.findViewById(R.id.tvCount);
        addView(replyView, itemParams);
    }

    public void setCount(int count) {
        // Zero or negative counts clear the text; for example, 0 shows "" and 7 shows "7".
        if (count <= 0) {
            countView.setText("");
        } else {
            countView.setText(count + "");
        }

    }
}
