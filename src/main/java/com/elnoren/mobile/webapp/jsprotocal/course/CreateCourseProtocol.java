/*
 * Opens the course creation screen and reports the created course back to the page.
 * handleCreateRequest reads funTag, which stays 0 when the JSON fails to parse. openCreateCourse
 * starts CreateCourseActivity from the fragment and subscribes resourceObserver to the
 * create_course_success event. The first non-null Resource posted there is sent to the page as
 * JSON through triggerCallback, and the observer then removes itself. destory removes it as well,
 * for the case where no result arrives.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.livedata.EventBus2;
import app.json.JsonUtils;

@Protocol(name = "CLIENT_CREATE_COURSE")
public class CreateCourseProtocol extends BaseJsExecutor {

    /**
     * Given to startActivityForResult; the created course reaches this class through the event
     * rather than through a result.
     */
    public static final int REQUEST_CREATE_COURSE = 33795;

    public CreateCourseProtocol(Activity activity, WebClient callback) {
        super(activity, callback);
    }

    @Override
    public void execute(String params) {
        handleCreateRequest(params);

    }

    public final void openCreateCourse(int funTag) {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        intent.putExtra("mode", 30721);
        intent.putExtra("funTag",funTag);
        intent.putExtra("folderId", "0");
        getFragment().startActivityForResult(intent, REQUEST_CREATE_COURSE);
        // Observing with the fragment as owner bounds the subscription to its lifecycle; adding
        // the same observer again with the same owner keeps a single subscription.
        if (EventBus2.getLiveDataFor("create_course_success", Resource.class) != null) {
            EventBus2.getLiveDataFor("create_course_success", Resource.class).observe(getFragment(), resourceObserver);
        }
    }

    public final void handleCreateRequest(String params) {
        int funTag = 0;
        try {
            JSONObject root = new JSONObject(params);
            funTag = root.optInt("funTag", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openCreateCourse(funTag);
    }

    public Observer<Resource> resourceObserver = new Observer<Resource>() {
        @Override
        public void onChanged(@Nullable Resource resource) {
            if (resource != null) {
                // Serialised with JsonUtils, so the page receives the whole Resource as JSON.
                triggerCallback(JsonUtils.toJson(resource));
                // Unsubscribing after the first result keeps later events from calling back into
                // this page again.
                unregisterObserver();
            }

        }
    };

    public final void unregisterObserver() {
        if (EventBus2.getLiveDataFor("create_course_success", Resource.class) != null) {
            EventBus2.getLiveDataFor("create_course_success", Resource.class).removeObserver(resourceObserver);
        }
    }

    @Override
    public void destory() {
        super.destory();
        unregisterObserver();

    }
}
