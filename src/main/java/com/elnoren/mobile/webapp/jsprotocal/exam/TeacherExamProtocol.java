/*
 * A deprecated executor that opens nothing: every call only shows the deprecated-executor toast,
 * whatever the message contains.
 */
package com.elnoren.mobile.webapp.jsprotocal.exam;

import android.app.Activity;
import android.view.View;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * 打开作业/考试
 */
@Protocol(name = "CLIENT_TEACHER_OPEN_WORKOREXAM")
@Deprecated
public class TeacherExamProtocol extends BaseJsExecutor {

    public TeacherExamProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(final String message) {
        CxToast.makeText(activity,activity.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);

    }


}
