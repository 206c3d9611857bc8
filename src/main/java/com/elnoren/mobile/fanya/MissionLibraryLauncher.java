/*
 * Opens the PersonalMissionLibrary screen for one course and class and hands the chosen ClassTask
 * list back to a callback. launch stores the callback in a static field before starting the
 * activity, deliverResult invokes it and then clears it, and clearCallback drops it without
 * calling it. Only one callback is held at a time, so a second launch replaces the first one's
 * callback.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.PersonalMissionLibrary;

import java.util.List;

/**
 * 打开个人任务库页面，并回传选中任务的 Launcher
 */
public class MissionLibraryLauncher {

    public interface ChooseCallback{
        void onClassChosen(List<ClassTask> chooseList);
    }

    /**
     * Static, so shared by all launches; holds the latest launch's callback until deliverResult or
     * clearCallback sets it to null.
     */
    public static ChooseCallback currentCallback;

    public static void launch(Context context, String courseId, String clazzId,
                              String extraInfo, ChooseCallback callback) {
        currentCallback = callback;
        Intent intent = new Intent(context, PersonalMissionLibrary.class);
        Bundle bundle = new Bundle();
        // Course and Clazz carry only their ids; every other field keeps its default.
        Course course = new Course();
        course.id = courseId;
        Clazz clazz = new Clazz();
        clazz.id = clazzId;
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", clazz);
        bundle.putString("extraInfo", extraInfo);
        intent.putExtras(bundle);
        // A non-Activity context has no task to start the screen in, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void clearCallback() {
        if (currentCallback != null) {
            currentCallback = null;
        }
    }

    public static void deliverResult(List<ClassTask> chooseList) {
        if (currentCallback != null) {
            currentCallback.onClassChosen(chooseList);
        }
        // Cleared even when no callback was set, so each launch delivers at most one result.
        currentCallback = null;
    }
}
