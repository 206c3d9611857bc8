/*
 * Marked deprecated: CLIENT_OPEN_GROUP_TASK ignores its params and only shows a toast with the
 * string_deprecated_js_executor text, so a page calling it gets no task list.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * 已废弃的, 任务列表协议
 */
@Deprecated
@Protocol(name = "CLIENT_OPEN_GROUP_TASK")
public class GroupTaskProtocol extends BaseJsExecutor {

    public GroupTaskProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        // The toast text comes from resources, so it follows the device language.
        CxToast.makeText(this.activity, activity.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }
}
