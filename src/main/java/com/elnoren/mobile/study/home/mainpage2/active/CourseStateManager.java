/*
 * Keeps a process-wide list of course keys. It loads that list in a background job and hands a
 * fresh copy to every registered listener after each successful load. start registers this object
 * on the default EventBus and loads once, and every later event of the subscribed type triggers
 * another load. Listeners are bound to a lifecycle owner and dropped when that owner is destroyed.
 * release undoes start and clears the singleton, so the next getInstance builds a new manager.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import event.AttachmentUtil;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.resource.MyCourseManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 课程监控器
 */
public class CourseStateManager {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile CourseStateManager instance;
    public List<String> courseList = new ArrayList<>();
    public List<CourseChangeListener> listeners = new ArrayList<>();

    public static CourseStateManager getInstance() {

        if (instance == null) {
            synchronized (CourseStateManager.class) {
                if (instance == null) {
                    instance = new CourseStateManager();
                }
            }
        }
        return instance;
    }

    public interface CourseChangeListener {

        void onCourseChanged(List<String> courses);

    }

    /**
     * If the owner is null or already destroyed, the listener is not added at all. Adding the same
     * listener twice stores it twice, and removeListener then drops every entry holding that
     * reference.
     */
    public void addListener(LifecycleOwner owner, CourseChangeListener listener) {
        if (owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // Removing both the observer and the listener on destroy keeps neither alive
                    // past the owner.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                        removeListener(listener);
                    }
                }
            });
            listeners.add(listener);
        }
    }

    public List<String> getCourseListCopy() {
        return new ArrayList<>(courseList);
    }

    public final void dispatchCourseList() {
        for (CourseChangeListener listener : listeners) {
            if (listener != null) {
                // Each listener gets its own copy, so a change one listener makes to its list
                // reaches neither courseList nor the other listeners.
                List<String> list = new ArrayList<>(courseList);
                listener.onCourseChanged(list);
            }
        }
    }


    public void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadCourses();
    }

    public final void loadCourses() {

        JobFactory.createBatchJob().submit(new BackgroundWork<List<String>>() {
            @Override
            public List<String> doInBackground() {
                // The keys returned here are copied into courseList only in onComplete.
                return MyCourseManager.getInstance().loadKeyList(AppLifecycleManager.getInstance().getApplication());
            }
        }).enqueue(new TaskCallback<List<String>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete(List<String> keys) {

                courseList.clear();
                courseList.addAll(keys);
                dispatchCourseList();
            }
        });
    }

    @Subscribe
    public void onReceiveCourseEvent(AttachmentUtil event) {

        // Each event reloads the whole list rather than applying the event's contents.
        loadCourses();
    }


    public void release() {
        EventBus.getDefault().unregister(this);
        courseList.clear();
        instance = null;
    }

    public void removeListener(CourseChangeListener listener) {
        Iterator<CourseChangeListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == listener) {
                iterator.remove();
            }
        }
    }


}
