/*
 * Handles CLIENT_OPEN_MYLESSONRES by calling CourseLauncher.openCourse with the current activity
 * and the fixed argument 1; the page's parameters are not read.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import com.elnoren.mobile.resource.CourseLauncher;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/** 打开我的资源 */
@Protocol(name = "CLIENT_OPEN_MYLESSONRES")
public class OpenMyLessonResProtocol extends BaseJsExecutor {

    public OpenMyLessonResProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        CourseLauncher.openCourse(getActivity(), 1);
    }
}
