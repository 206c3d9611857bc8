/*
 * Opens the homework students screen for one job. It copies courseid, clazzid, knowledgeid and
 * jobid from the page's request into extras with the same names, and totalstu into "students".
 * Nothing is sent back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.fanya.ui.HomeworkStudentsActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * 打开全部作业页面
 */
@Protocol(name = "CLIENT_TEACHER_OPEN_COMPLETE_PROCESS")
public class OpenHomeworkStudentsProtocol extends BaseJsExecutor {
    public OpenHomeworkStudentsProtocol(Activity activity,
                                        WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsonString) {
        try {
            // Malformed input throws inside the try and is only logged, so no screen opens.
            JSONObject jsonObject = new JSONObject(jsonString);
            String courseId = jsonObject.optString("courseid");
            String classId = jsonObject.optString("clazzid");
            String knowledgeId = jsonObject.optString("knowledgeid");
            String jobId = jsonObject.optString("jobid");
            // A missing totalstu becomes 0, and missing string fields become empty strings.
            int totalStudent = jsonObject.optInt("totalstu");

            Intent intent = new Intent(activity, HomeworkStudentsActivity.class);
            intent.putExtra("courseid", courseId);
            intent.putExtra("clazzid", classId);
            intent.putExtra("knowledgeid", knowledgeId);
            intent.putExtra("jobid", jobId);
            // The extra name differs from the JSON field: totalstu arrives at the screen as
            // "students".
            intent.putExtra("students", totalStudent);
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
