/*
 * Puts a search header inside the list's pull-down header and hides it there with negative top
 * padding. When the user pulls it at least half its height and releases, it is moved out into a
 * regular list header placed ahead of the other headers. addHeaderView records every header in
 * headerViews, so onActionUp can remove them and re-add them in their original order. initViews
 * must run before setHeader, because it resolves headContent and contentLayout from headView.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.gartetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持头部搜索栏的列表
 */

public class SearchListView extends SwipeListView {

    public ViewGroup headContent;
    public ViewGroup contentLayout;

    public View searchHeader;

    public int headerHeight = 0;
    public int headerExpanded = 0;
    public List<View> headerViews = new ArrayList<>();

    public SearchListView(Context context) {
        super(context);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measures the header before layout to learn its height. The first call hides headContent,
     * sizes the hidden area to the search header alone and adds headView to the list. Later calls
     * add to headContentHeight. The negative top padding then pushes the whole area above the top
     * of the list.
     */
    public void setHeader(View header) {
        if (header == null) return;
        searchHeader = header;
        contentLayout.addView(searchHeader);
        measureView(searchHeader);
        headerHeight = searchHeader.getMeasuredHeight();

        if (!headerAdded) {
            headContent.setVisibility(View.GONE);
            headContentHeight = headerHeight;
            addHeaderView(headView);
        } else {
            headContentHeight += headerHeight;
        }

        headerAdded = true;
        headView.setPadding(0, headContentHeight * -1, 0, 0);
        headerExpanded = 1;
    }

    @Override
    public void addHeaderView(View view) {
        // Forces full-width, wrap-content list params on each header and records it, so
        // headerViews holds headers in the order they were added.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        super.addHeaderView(view);
        headerViews.add(view);
    }

    @Override
    public void resetHeader() {
        super.resetHeader();
        headerAdded = true;
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        headContent = (ViewGroup)headView.findViewById(R.id.head_contentLayout);
        contentLayout = (ViewGroup)headView.findViewById(R.id.layoutContent);
    }

    @Override
    public void onActionUp() {
        if(headerExpanded != 1){
            super.onActionUp();
        }else{
            // The visible part is headContentHeight plus the negative padding. For example 120 +
            // (-80) = 40 is under half of a 120 header, so the normal release handling runs.
            if((headContentHeight + headView.getPaddingTop()) < headerHeight*0.5){
                super.onActionUp();
            }else{
                // 搜索栏移入普通头部，并保持原有头部的顺序
                if(headContent.getVisibility() == View.GONE || state == 1){
                    headContentHeight -= headerHeight;
                    headerExpanded = 0;
                    contentLayout.removeView(searchHeader);
                    List<View> headers = new ArrayList<>();
                    // Removing from the last index fills headers in reverse, so the backward loop
                    // below re-adds them in their original order after the search header.
                    // addHeaderView records each one again in headerViews.
                    for (int i = headerViews.size() - 1; i >= 0; i--) {
                        View view = headerViews.get(i);
                        headers.add(view);
                        headerViews.remove(i);
                        removeHeaderView(view);
                    }
                    addHeaderView(searchHeader);
                    if (!headers.isEmpty()) {
                        for (int i = headers.size() - 1; i >= 0; i--) {
                            View view = headers.get(i);
                            addHeaderView(view);
                        }
                        headers.clear();
                    }
                }
                super.onActionUp();
            }
        }
    }

    @Override
    public void layoutHeader(int left, int top, int right, int bottom) {
        // While the search header still sits in the pull header and headContent is hidden, a
        // positive top is clamped to 0.
        if (headerExpanded == 1 && headContent.getVisibility() == View.GONE && top > 0) {
            super.layoutHeader(left, 0, right, bottom);
        } else {
            super.layoutHeader(left, top, right, bottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
