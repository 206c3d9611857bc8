/*
 * Sends the contacts picked elsewhere to the server as new members of one course class, then
 * closes. startForResult passes the class, course, verification flag and member type as extras,
 * which onCreate reads back. The persons themselves come from ContactSelectionCache. onCreate
 * either waits for the request popup or calls submitMembers at once. submitMembers builds the form
 * through buildMemberInfo and observes the network call, and handleResult reads the reply and
 * closes the activity. The fields set in onCreate, the progress bar and the popup are shared by
 * these steps, so submitMembers must not run before onCreate has filled them.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.fanya.ui.JoinRequestPopup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.service.CourseApi;
import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import network.ResponseConverter;
import okhttp3.ResponseBody;
import selection.ContactSelectionCache;

/**
 * Adds the persons picked in the contact lists (handed over through ContactSelectionCache) to a
 * course class as members of memberType. A class that needs verification first asks for the
 * request message; the others are added at once. RESULT_OK goes back once the class took them.
 */
public class AddCourseStudentDialogActivity extends BaseActivity {
    public String classId;
    public String courseId;
    public boolean needVerification;
    public int memberType;
    /**
     * Never null once onCreate has run, because a null from the cache becomes an empty list.
     */
    public List<ContactPersonInfo> persons;
    public FrameLayout rootView;
    public ProgressBar progressBar;
    /**
     * Set only when needVerification is true and null otherwise, so the observer and handleResult
     * check it before each use.
     */
    public JoinRequestPopup requestPopup;

    /**
     * The persons do not travel in the intent, so the caller must fill ContactSelectionCache
     * first. If it is empty, onCreate closes without a result.
     */
    public static void startForResult(Activity activity, String classId, String courseId, boolean needVerification,
                                      int memberType, int requestCode) {
        // These extra keys must match the ones onCreate reads back.
        Intent intent = new Intent(activity, AddCourseStudentDialogActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("needVerification", needVerification);
        intent.putExtra("memberType", memberType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(android.view.View.GONE);
        rootView.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(rootView);
        Intent intent = getIntent();
        classId = intent.getStringExtra("classId");
        courseId = intent.getStringExtra("courseId");
        needVerification = intent.getBooleanExtra("needVerification", false);
        memberType = intent.getIntExtra("memberType", 0);
        ArrayList<ContactPersonInfo> cached = ContactSelectionCache.get(true);
        persons = cached != null ? cached : new ArrayList<>();
        // Finishing without setResult gives the caller RESULT_CANCELED, with no request sent.
        if (persons.isEmpty() || TextUtils.isEmpty(courseId)) {
            finish();
            return;
        }
        if (needVerification) {
            // The popup needs the window attached, so it is shown once the root is laid out.
            requestPopup = new JoinRequestPopup(this);
            rootView.post(() -> requestPopup.show(rootView, new JoinRequestPopup.OnRequestListener() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onSubmit(String about) {
                    submitMembers(about);
                }
            }));
        } else {
            // The empty message is never sent, because submitMembers adds msgContent only when
            // needVerification is true.
            submitMembers("");
        }
    }

    /** The persons go as {"memberInfo":[{uid, uname, name, email, phone} ...]}; those without a puid are left out. */
    public final String buildMemberInfo() throws JSONException {
        JSONArray memberInfo = new JSONArray();
        for (ContactPersonInfo info : persons) {
            if (info == null || TextUtils.isEmpty(info.getPuid())) {
                continue;
            }
            JSONObject person = new JSONObject();
            person.put("uid", info.getPuid());
            person.put("uname", info.getUname());
            person.put("name", info.getName());
            person.put("email", info.getEmail());
            person.put("phone", info.getPhone());
            memberInfo.put(person);
        }
        // Example: of two persons where one has no puid, only one object ends up in the array. The
        // whole JSON text then becomes a single string value in the form map.
        JSONObject params = new JSONObject();
        params.put("memberInfo", memberInfo);
        return params.toString();
    }

    public final void submitMembers(String about) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            map.put("memberInfo", buildMemberInfo());
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            return;
        }
        map.put("classId", classId);
        map.put("courseId", courseId);
        map.put("memberType", memberType);
        map.put("needVerification", needVerification);
        if (needVerification) {
            map.put("msgContent", about);
        }
        // With verification the teach-class URL is used and the message goes along. Without it the
        // multi-member URL is used.
        String apiUrl = needVerification ? ApiUrls.teachClassAddMembersUrl() : ApiUrls.addClsMultiMemberUrl();
        progressBar.setVisibility(android.view.View.VISIBLE);
        new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        Result result = new Result();
                        result.setRawData(body.string());
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .postActiveUrlData(apiUrl, map)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> response) {
                        // Loading states are ignored, so the progress bar stays visible until a
                        // final success or failure arrives.
                        if (response == null || response.isLoading()) {
                            return;
                        }
                        progressBar.setVisibility(android.view.View.GONE);
                        if (requestPopup != null) {
                            requestPopup.onComplete();
                        }
                        // A failed response passes null, which handleResult treats as result 0. It
                        // then closes without RESULT_OK and without a toast.
                        handleResult(response.isSuccess() ? response.data : null);
                    }
                });
    }

    /** result 1 closes with RESULT_OK and the server's message; anything else shows errorMsg and closes. */
    public final void handleResult(Result response) {
        String raw = response != null ? response.getRawData() : null;
        // The default 0 means any path that cannot read a result of 1 ends without RESULT_OK.
        int result = 0;
        String message = null;
        if (!TextUtils.isEmpty(raw)) {
            try {
                JSONObject json = new JSONObject(raw);
                result = json.optInt("result");
                message = result == 1 ? json.optString("msg") : json.optString("errorMsg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (response != null) {
            message = response.getMessage();
        }
        if (!TextUtils.isEmpty(message)) {
            CxToast.makeText(this, message).show();
        }
        // The popup is dismissed before finish so it does not outlive the window it was shown on.
        if (requestPopup != null) {
            requestPopup.dismissPopup();
        }
        if (result == 1) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
