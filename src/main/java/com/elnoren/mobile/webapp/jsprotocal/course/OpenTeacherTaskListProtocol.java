/*
 * Opens the native class task list from the web page. The JSON argument supplies course, class and
 * person ids, and the task screen starts only when the course and class ids are both non-blank.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import app.util4.CommonUtils2;

import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师打开任务列表
 */
@Protocol(name = "CLIENT_OPEN_TEACHER_TASK_LIST")
public class OpenTeacherTaskListProtocol extends BaseJsExecutor {

    public OpenTeacherTaskListProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void openTaskList(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            String courseId = jsonObject.optString("courseId");
            String classId = jsonObject.optString("classId");
            String personId = jsonObject.optString("personId");
            // personId is passed even when it is empty, and the final argument is always 2;
            // malformed JSON is printed and nothing opens.
            if (CommonUtils2.isNotBlank(courseId) && CommonUtils2.isNotBlank(classId)) {
                ClassTaskActivity.startWithPerson(activity, personId, classId, courseId, 2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String message) {
        openTaskList(message);
    }
}
