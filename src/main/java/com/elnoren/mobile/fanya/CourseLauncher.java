/*
 * Turns a chat course card's JSON course info into a launch Intent and starts it. Both paths parse
 * the JSON with the shared Gson, copy the ids into new Clazz and Course objects that carry only
 * those ids, and hand the Intent to start.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;

import app.content.GsonHolder;

/**
 * Opens the course of a chat's course card, given as the JSON of its course info (courseid,
 * classid, chatid): a teacher gets the class's tasks, a student the course as a class member.
 */
public class CourseLauncher {

    /**
     * The class and course travel as two separate extras, "clazz" and "course". The Parcelable
     * casts make putExtra resolve to its Parcelable overload.
     */
    public static void launchTeacherCourse(Context context, String courseInfoJson) {
        ChatCourseInfo info = GsonHolder.gson().fromJson(courseInfoJson, ChatCourseInfo.class);
        Intent intent = new Intent(context, ClassTaskActivity.class);
        Clazz clazz = new Clazz();
        clazz.id = info.getClassid();
        Course course = new Course();
        course.id = info.getCourseid();
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        start(context, intent);
    }

    /**
     * Only a "clazz" extra is sent here, with the course nested inside it and the chat id added.
     */
    public static void launchStudentCourse(Context context, String courseInfoJson) {
        ChatCourseInfo info = GsonHolder.gson().fromJson(courseInfoJson, ChatCourseInfo.class);
        Intent intent = new Intent(context, StudentCourseActivity.class);
        Course course = new Course();
        course.id = info.getCourseid();
        Clazz clazz = new Clazz();
        clazz.id = info.getClassid();
        clazz.chatid = info.getChatid();
        clazz.course = course;
        intent.putExtra("clazz", (Parcelable) clazz);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // A Context that is not an Activity has no task to launch into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
