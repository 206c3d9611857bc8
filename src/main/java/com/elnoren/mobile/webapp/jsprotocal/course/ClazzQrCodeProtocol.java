/*
 * Shows a class invitation QR code requested by the page. handleClazzInfo stores the request type
 * and, for type 1, reads a class id from the data object. loadClazz fetches that class through
 * CourseHelper, keeps it in the clazz field and hands it to requestQrCode, which asks CourseApi
 * for the invitation code and passes the result to showQrDialog. The dialog reads clazz and type
 * from fields, so both must be set before it is shown. onActivityResult updates the stored class
 * name and the dialog after CreateClassActivity, opened by startCreateClass, returns.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.view.ClassQrCodeDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.DomainConfig;
import api.service.CourseApi;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;

@Protocol(name = "CLIENT_SHOW_CUSTOMER_DIALOG")
public class ClazzQrCodeProtocol extends BaseJsExecutor {
    /**
     * Request code that onActivityResult compares against to recognise a result from
     * CreateClassActivity.
     */
    public static final int REQUEST_CREATE_CLASS = 37640;
    public Clazz clazz;
    public int type;
    /**
     * Kept across calls so that later calls and onActivityResult work on the same dialog.
     */
    public ClassQrCodeDialog qrCodeDialog;
    /**
     * Copy of the constructor's activity, used for intents, strings and the dialog.
     */
    public Activity activity2;

    public ClazzQrCodeProtocol(Activity activity, WebClient callback) {
        super(activity, callback);
        activity2 = activity;
    }

    @Override
    public void execute(String params) {
        handleClazzInfo(params);
    }

    /**
     * Sends the course id, the class id and name, and a localized title to CreateClassActivity.
     */
    public final void startCreateClass(String course, Course c, Clazz clazz) {
        Intent intent = new Intent(activity2, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", c.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", activity2.getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startFragmentForResult(intent, REQUEST_CREATE_CLASS);
    }

    public final void loadClazz(String clazzId) {
        // A null class ends the flow with no request and no dialog.
        CourseHelper.loadClazz(activity2, clazzId, getFragment(), new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                if (clazz == null) {
                    return;
                }
                // Stored before the request because showQrDialog and onActivityResult read the
                // field rather than a parameter.
                ClazzQrCodeProtocol.this.clazz = clazz;
                requestQrCode(clazz);
            }
        });
    }

    public final void requestQrCode(Clazz clazz) {
        new HttpClientBuilder().build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getInvitationCode(clazz.courseid, clazz.id, "")
                .observe(getFragment(), new Observer<Resource2<TData<CourseQrCode>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<CourseQrCode>> apiResponse) {
                        // Loading updates are ignored; only a successful response with a body
                        // opens the dialog, and other outcomes show nothing.
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    // The course comes from the loaded class, and getData unwraps
                                    // the TData envelope to reach the code.
                                    showQrDialog(clazz.course, apiResponse.data.getData());
                                }
                            } else {
                                apiResponse.isError();
                            }
                        }
                    }
                });
    }

    /**
     * Converts only the first element of the JSON's data array with Gson; for example
     * {"data":[A,B]} maps A alone. Empty input, a missing or empty array, or malformed JSON yields
     * null.
     */
    public final CourseQrCode parseQrCode(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        CourseQrCode qrCode = null;
        try {
            JSONObject root = new JSONObject(json);
            JSONArray data = root.optJSONArray("data");
            if (data != null && data.length() > 0) {
                qrCode = GsonHolder.gson().fromJson(data.get(0).toString(), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qrCode;
    }

    public final void showQrDialog(Course course, CourseQrCode qrCode) {
        // A failed or empty lookup leaves the screen unchanged.
        if (qrCode == null) {
            return;
        }
        // A hidden dialog is reused; otherwise a new one is built
        if (qrCodeDialog == null || qrCodeDialog.isShowing()) {
            qrCodeDialog = new ClassQrCodeDialog(activity2);
            qrCodeDialog.setQrCode(qrCode);
            qrCodeDialog.setClazzId(clazz.id);
            qrCodeDialog.setClazzName(clazz.name);
            qrCodeDialog.setCourseName(course.name);
            qrCodeDialog.setCourse(course);
            // Requests of type 1 hide the course name.
            qrCodeDialog.setCourseNameVisible(type != 1);
            qrCodeDialog.show();
        } else {
            qrCodeDialog.setQrCode(qrCode);
            qrCodeDialog.setCourseName(course.name);
            qrCodeDialog.setCourse(course);
            qrCodeDialog.setCourseNameVisible(type != 1);
            qrCodeDialog.setClazzId(clazz.id);
            qrCodeDialog.setClazzName(clazz.name);
            qrCodeDialog.show();
        }
    }

    public final void handleClazzInfo(String params) {
        try {
            if (StringUtils3.isBlank(params)) return;
            JSONObject root = new JSONObject(params);
            // An absent type becomes 0; only type 1 starts a load, and other types just record the
            // value.
            type = root.optInt("type");
            if (type == 1) {
                JSONObject data = root.optJSONObject("data");
                String clazzId = data.optString("clazzId");
                loadClazz(clazzId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CREATE_CLASS && resultCode == Activity.RESULT_OK && intent != null) {
            String clazzId = intent.getStringExtra("clazzid");
            String clazzName = intent.getStringExtra("clazzname");
            // Applies only when a non-blank name came back for the same class id as the stored
            // one, so a result for another class is ignored.
            if (!StringUtils3.isBlank(clazzName) && StringUtils3.isEqual(clazzId, clazz.id)) {
                this.clazz.name = clazzName;
                qrCodeDialog.setClazzId(clazz.id);
                qrCodeDialog.setClazzName(clazz.name);
            }
        }
    }
}
