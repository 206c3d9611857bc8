/*
 * Handles the CLIENT_COURSE_SHARED_LIB call from a web page. It reads a course id, name and open
 * mode from the JSON parameters and opens CoursePreparationListActivity for a result. When that
 * screen returns RESULT_OK, the course id and name are sent back to the page through
 * triggerCallback. The two public fields carry the course from the launch to the result, so the
 * callback echoes whatever the most recent call parsed.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.fanya.aphone.ui.course.CoursePreparationListActivity;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

/** 进入课程共享库 */
@Protocol(name = "CLIENT_COURSE_SHARED_LIB")
public class CourseSharedLibProtocol extends BaseJsExecutor {
    /**
     * Ties the result seen in onActivityResult to the launch in openCoursePreparationList; results
     * with any other code are ignored.
     */
    public static final int REQUEST_CODE = 35208;
    /**
     * Set on each parsed call and read later in onActivityResult, so this field and courseName are
     * shared state between the two methods.
     */
    public String courseId;
    public String courseName;

    public CourseSharedLibProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        openCoursePreparationList(params);
    }

    public void openCoursePreparationList(String params) {
        try {
            // Blank input opens nothing and leaves the fields from any earlier call unchanged.
            if(StringUtils3.isBlank(params)) return;
            JSONObject jsonObject = new JSONObject(params);
            // optString gives an empty string for a missing key, so a missing id or name is passed
            // on and echoed back as empty.
            courseId = jsonObject.optString("courseId");
            courseName = jsonObject.optString("courseName");
            // A missing openMode counts as 0.
            int openMode = jsonObject.optInt("openMode", 0);
            // Only modes 0, 1 and 2 launch the screen; for example openMode 3 still overwrites
            // courseId and courseName but opens nothing.
            if(openMode == 0 || openMode == 1 || openMode == 2) {
                Course course = new Course();
                course.id = courseId;
                course.name = courseName;
                Intent intent = new Intent(activity, CoursePreparationListActivity.class);
                intent.putExtra("course", (Parcelable) course);
                intent.putExtra("openMode", openMode);
                startFragmentForResult(intent, REQUEST_CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result sends no callback to the page.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("courseId", courseId);
                jsonObject.put("courseName", courseName);
                triggerCallback(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
