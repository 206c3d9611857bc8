/*
 * Handles CLIENT_OPEN_COURSE_CHAPTER by forwarding the page's raw parameter string, unparsed, to
 * MoocActionManager.openJsonPage together with this class's request code.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

/**
 * 课程章节界面
 */
@Protocol(name = "CLIENT_OPEN_COURSE_CHAPTER")
public class OpenCourseChapterProtocol extends BaseJsExecutor {
    public static final int REQUEST_CODE = 17671;

    public OpenCourseChapterProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        openCourseChapter(params);
    }

    public final void openCourseChapter(String params) {
        // Blank input ends the call here, so openJsonPage is only reached with non-blank content.
        if (StringUtils3.isBlank(params)) return;
        MoocActionManager.getInstance().openJsonPage(activity, params, REQUEST_CODE);
    }
}
