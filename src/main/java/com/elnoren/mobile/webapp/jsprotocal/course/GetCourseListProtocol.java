/*
 * Answers the page with the course id list from CourseStateManager, wrapped as {"data": [...]}.
 * The request text is ignored. For example, ids "a" and "b" give {"data":["a","b"]}.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import app.json.JsonUtils;
import com.elnoren.mobile.study.home.mainpage2.active.CourseStateManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 获得所有课程id的列表
 */
@Protocol(name = "CLIENT_GET_COURSE_LIST")
public class GetCourseListProtocol extends BaseJsExecutor {

    public GetCourseListProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsonString) {
        List<String> courseIdList = CourseStateManager.getInstance().getCourseListCopy();
        JsonObject jsonObject = new JsonObject();
        // toJsonTree turns the list into a JSON array, so "data" holds an array rather than a
        // quoted string.
        jsonObject.add("data", JsonUtils.getGson().toJsonTree(courseIdList));
        triggerCallback(jsonObject.toString());
    }
}
