/*
 * Keeps an in-memory copy of the course list from the MyCourseManager singleton and passes it to
 * an OnDataReadyListener. The constructor registers two listeners with the manager, and
 * stopObserving unregisters them again. startLoading asks for a refresh, and courseCallback copies
 * each delivered list and takes the root resource. An empty list falls back to observeCourses
 * until loadFailed is set, and the loading flag blocks overlapping startLoading calls.
 */
package com.elnoren.mobile.main;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.Result;

import java.util.ArrayList;
import java.util.List;

public class CourseListHelper {
    public Context context;
    public OnDataReadyListener<Resource> readyListener;

    public List<Resource> courses = new ArrayList<>();
    public boolean loadFailed = false;
    public Resource currentResource = null;
    public LifecycleOwner owner;
    public boolean loading = false;

    /**
     * Each delivered list is copied into courses instead of being kept, so readyListener always
     * receives the same list instance.
     */
    public MyCourseManager.CourseLoadListener courseCallback = new MyCourseManager.CourseLoadListener() {
        @Override
        public void onCoursesLoaded(List<Resource> courseList) {
            loading = false;
            courses.clear();
            courses.addAll(courseList);
            currentResource = MyCourseManager.getInstance().getRootResource();
            // An empty list leads to observeCourses only while loadFailed is false, and
            // readyListener is still told about the empty list right away.
            if(courses.isEmpty() && !loadFailed){
                observeCourses();
            }
            readyListener.onDataReady(courses);
        }

        @Override
        public void onStart() {

        }
    };

    /**
     * Both the success and the failure outcome set loadFailed before refetching, so after any
     * detail result an empty course list is passed on without another observeCourses call.
     */
    public MyCourseManager.CourseDetailListener errorCallback = new MyCourseManager.CourseDetailListener() {
        @Override
        public void onSuccess(List<Resource> list, String url, Result result) {
            loadFailed = true;
            fetchCourses();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(String errorMsg) {
            loadFailed = true;
            fetchCourses();
        }
    };

    public CourseListHelper(Context context,
                            LifecycleOwner lifecycleOwner,
                            final OnDataReadyListener onCourseReadyListener) {
        // Only the application context is kept, so the helper holds no reference to the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.readyListener = onCourseReadyListener;
        this.owner = lifecycleOwner;
        MyCourseManager.getInstance().addCourseLoadListener(courseCallback);
        MyCourseManager.getInstance().addCourseDetailListener(errorCallback);
    }

    public void startLoading(){
        // loading is cleared only in onCoursesLoaded, so repeated calls before a list arrives
        // start no extra refresh.
        if(loading){
            return;
        }
        loading = true;
        fetchCourses();
    }

    public Resource getCurrentResource(){
        return this.currentResource;
    }

    public final void fetchCourses() {
        MyCourseManager.getInstance().refreshCourses(context);
    }

    public final void observeCourses(){
        MyCourseManager.getInstance().fetchCourses(context, owner);
    }

    public void stopObserving(){
        MyCourseManager.getInstance().removeCourseLoadListener(courseCallback);
        MyCourseManager.getInstance().removeCourseDetailListener(errorCallback);
    }
}
