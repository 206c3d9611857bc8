/*
 * Opens the teacher's class group manager for the course and class in the page's request. It picks
 * the new screen when openMode is 1 and the older one otherwise. Both screens receive the class
 * id, the course id, the title and a trailing 0. Nothing is sent back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import com.elnoren.mobile.course.ui.NewTeacherClassGroupManagerActivity;
import com.elnoren.mobile.fanya.ui.TeacherClassGroupManagerActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 打开班级信息页面
 */
@Protocol(name = "CLIENT_OPEN_CLASSMANAGER")
public class OpenClassManagerProtocol extends BaseJsExecutor {
    public OpenClassManagerProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsonString) {
        // Empty input opens nothing.
        if (StringUtils3.isEmpty(jsonString))
            return;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String courseId = jsonObject.optString("courseId");
            String classId = jsonObject.optString("classId");
            String classManagerTitle = jsonObject.optString("classManagerTitle");
            // 0 为旧版班级管理
            // 1 为新版班级管理
            int openMode = jsonObject.optInt("openMode", 0);
            if (openMode==1){
                NewTeacherClassGroupManagerActivity.start(activity,classId,courseId,classManagerTitle,null,0);
            }else {
                TeacherClassGroupManagerActivity.launch(activity,classId,courseId,classManagerTitle,0);
            }

        } catch (Exception e) {
            // Malformed JSON is logged and opens nothing.
            e.printStackTrace();
        }
    }


}
