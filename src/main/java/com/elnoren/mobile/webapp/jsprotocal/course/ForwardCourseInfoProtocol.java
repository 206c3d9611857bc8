/*
 * Turns the page's JSON into a CourseInfoBean with Gson and starts the single-item forward flow
 * for it, tagged with source type 21. Nothing is sent back to the page, and a Gson parse error is
 * not caught here.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import app.content.GsonHolder;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * 转发课程
 */
@Protocol(name = "FORWORD_COURSE_INFO")
public class ForwardCourseInfoProtocol extends BaseJsExecutor {

    public ForwardCourseInfoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsonString) {
        // Fields absent from the JSON keep their default values in the bean.
        CourseInfoBean courseInfoBean = GsonHolder.gson().fromJson(jsonString, CourseInfoBean.class);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(21);
        sourceData.setCourseInfoBean(courseInfoBean);
        ForwardAttachmentFactory.startForwardSingle(activity, sourceData);
    }
}
