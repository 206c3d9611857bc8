/*
 * Handles the CLIENT_OPEN_CURRICULUM call from the web page by opening the course schedule
 * fragment over the current activity. The incoming value is ignored, and the fragment always
 * starts with an empty Bundle.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.courseschedule.ui.CourseScheduleFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * 打开课表协议
 */
@Protocol(name = "CLIENT_OPEN_CURRICULUM")
public class CurriculumProtocol extends BaseJsExecutor {

    public CurriculumProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        FragmentLauncher.startFragment(activity, CourseScheduleFragment.class, new Bundle());
    }

}
