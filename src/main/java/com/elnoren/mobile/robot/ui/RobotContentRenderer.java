/*
 * Renders a robot result into a container that holds one content view at a time, because each show
 * method first removes all children. renderResult checks the entity, its result, a non-empty data
 * type and non-null data. dispatchContent then either shows a list view or opens the first item's
 * URL.
 */
package com.elnoren.mobile.robot.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.elnoren.mobile.robot.bean.ContentEntity;
import com.elnoren.mobile.robot.bean.ResultEntity;
import com.elnoren.mobile.robot.bean.RobotEntity;
import com.elnoren.mobile.robot.ui.content.RobotCoverView;
import com.elnoren.mobile.robot.ui.content.RobotListView;
import com.elnoren.mobile.robot.ui.content.RobotTextView;

import webviewer2.WebViewerLauncher;

import java.util.List;

public class RobotContentRenderer {

    public Context context;
    public RelativeLayout contentContainer;

    public RobotContentRenderer(Context context, RelativeLayout contentContainer) {
        this.context = context;
        this.contentContainer = contentContainer;
    }

    public final void showListContent(List<ContentEntity> data) {
        contentContainer.removeAllViews();
        RobotListView listView = new RobotListView(context);
        contentContainer.addView(listView);
        listView.setData(data);
    }

    public final void openFirstContent(List<ContentEntity> data) {
        // A null or empty list does nothing. Only the first item is used: its title is shown as
        // text before its URL is opened.
        if (data != null && data.size() > 0) {
            ContentEntity content = data.get(0);
            showText(content.getContentTitle());
            WebViewerLauncher.openUrl(context, content.getContentUrl());
        }
    }

    public void showCoverContent() {
        contentContainer.removeAllViews();
        RobotCoverView coverView = new RobotCoverView(context);
        contentContainer.addView(coverView);
    }

    public final void dispatchContent(String dataType, List<ContentEntity> data) {
        // Type matching is exact and case-sensitive, and any other type leaves the current content
        // untouched.
        if ("event".equals(dataType) ||
                "text".equals(dataType)) {
            showListContent(data);
        } else if ("SCREENINGOPEN".equals(dataType) || "SCREENINGClOSE".equals(dataType)) {
            openFirstContent(data);
        }
    }

    public void renderResult(RobotEntity robotEntity) {
        // Each missing piece returns early; for example, a result with dataType "text" but null
        // data renders nothing.
        if (robotEntity == null) return;
        ResultEntity result = robotEntity.getResult();
        if (result == null) return;
        String dataType = result.getDataType();
        if (TextUtils.isEmpty(dataType)) return;
        List<ContentEntity> data = result.getData();
        if (data == null) return;
        dispatchContent(dataType, data);
    }

    /**
     * Same as showText but takes a string resource id.
     */
    public void showTextResource(int textRes) {
        contentContainer.removeAllViews();
        RobotTextView textView = new RobotTextView(context);
        textView.setTextResId(textRes);
        contentContainer.addView(textView);
    }

    public void showText(String text) {
        contentContainer.removeAllViews();
        RobotTextView textView = new RobotTextView(context);
        textView.setText(text);
        contentContainer.addView(textView);
    }

    public void clearContent() {
        contentContainer.removeAllViews();
    }
}
