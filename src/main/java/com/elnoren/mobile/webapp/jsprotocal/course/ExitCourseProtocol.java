/*
 * Handles the page's request to leave a course. It deletes the local course resource for the
 * current user and the given clazzid, then asks the course manager to refresh. The cleanup runs
 * only for non-null, parsable input. Stamping both subscription versions with the current time and
 * finishing the activity happen in every case.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import app.favorite.RssPrefs;
import app.resource.db.CourseResourceDao;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出课程
 */
@Protocol(name = "CLIENT_EXIT_COURSE")
public class ExitCourseProtocol extends BaseJsExecutor {
    public ExitCourseProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsonString) {
        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // A missing clazzid becomes an empty string and is passed to deleteByKey as it is.
                String clazzId = jsonObject.optString("clazzid");
                CourseResourceDao.getInstance(activity).deleteByKey(
                        AccountManager.getInstance().getAccount().getUid(),
                        "100000002",
                        clazzId, "");
                MyCourseManager.getInstance().refreshCourses(activity);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        // Both versions get the current time, read separately, so they can differ by a
        // millisecond.
        RssPrefs.setSubRefreshVersion(activity, System.currentTimeMillis());
        RssPrefs.setSubscriptionVersion(activity, System.currentTimeMillis());
        getActivity().finish();


    }
}
