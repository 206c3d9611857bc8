/*
 * Lets the web page pick chapters of a course in a native screen and get the choice back. execute
 * builds a Course from courseId and courseTitle, launches the selector activity and registers a
 * callback on the shared ChapterSelectorManager. When chapters are chosen, the callback builds a
 * JSON description of the course and its chapters and sends it to the page under the same protocol
 * name.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import app.api2.ApiUrls;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.fanya.ui.ChapterSelectorManager;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择章节
 */
@Protocol(name = "CLIENT_LESSON_CHOOSECHPATER")
public class LessonChooseChapterProtocol extends BaseJsExecutor {
    public static final int requestCode = 0x1234;

    public LessonChooseChapterProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String message) {
        try {
            JSONObject request = new JSONObject(message);
            // A missing courseId becomes an empty string, and optString without a default also
            // gives an empty string for a missing title.
            String courseId = request.optString("courseId", ""); // 课程id
            String courseTitle = request.optString("courseTitle"); // 课程标题
            Course course = new Course();
            course.id = courseId;
            course.name = courseTitle;
            CourseChapterSelectorActivity.start(activity, course);
            // The callback is set in the same call that launches the selector, so it is already
            // registered before the user can make a choice.
            ChapterSelectorManager.getInstance().setCallback(new ChapterSelectorManager.ChapterSelectCallback() {
                @Override
                public void onChaptersSelected(Course course, ArrayList<Knowledge> knowledgeList) {
                    try {
                        JSONObject json = new JSONObject();
                        JSONObject returnRes = new JSONObject();
                        json.put("id", course.id);
                        json.put("imageurl", course.imageurl);
                        json.put("name", course.name);
                        JSONArray array = new JSONArray();
                        if (knowledgeList != null && !knowledgeList.isEmpty()) {
                            for (Knowledge knowledge : knowledgeList) {
                                JSONObject chapter = new JSONObject();
                                // Each chapter gets a link built from the course id and the
                                // chapter id; the other arguments are fixed.
                                String url = ApiUrls.knowledgeCardsUrl("", course.id, knowledge.id, 0, 1, "false", "");
                                chapter.put("id", knowledge.id);
                                chapter.put("name", knowledge.name);
                                chapter.put("label", knowledge.label);
                                chapter.put("url", url);
                                array.put(chapter);
                            }
                        }
                        json.put("chapterList", array);
                        // The course object is stored as a string, so selectInfo holds JSON text
                        // that the page must parse again, e.g.
                        // {"selectInfo":"{\"id\":...,\"chapterList\":[]}"} when no chapters were
                        // chosen.
                        returnRes.put("selectInfo", json.toString());
                        triggerJsBridge("CLIENT_LESSON_CHOOSECHPATER", returnRes.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
