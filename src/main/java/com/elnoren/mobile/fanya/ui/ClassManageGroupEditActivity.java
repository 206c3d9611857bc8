/*
 * Lets a user rename an existing class group or create a new one and returns the group to the
 * calling screen. The caller's extras pick the mode and supply the class, course, group and group
 * plan, and the screen finishes at once if any required value is missing. Each edit re-runs
 * updateSaveButton, which caps the name at 50 characters and enables or greys out the right-hand
 * button. That button sends a create or rename request, and an observer shows a spinner while the
 * request loads. On success the screen returns the group with RESULT_OK; on a failed status it
 * shows the server message and stays open.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.BrivoTiaPlan;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.IOException;

import api.service.CourseApi;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;

@NBSInstrumented
public class ClassManageGroupEditActivity extends BaseActivity {
    /**
     * Read with Bundle.getInt, so a missing key yields 0, which matches neither mode: no title is
     * set and submit does nothing.
     */
    public final static String MODE_EXTRA = "mode";

    public final static int MODE_EDIT = 1;
    public final static int MODE_CREATE = 2;

    private View leftButton;
    private Button rightButton;
    private EditText nameEditText;
    private View clearButton;
    private TextView titleView;
    private View progressBar;

    private int mode;
    /**
     * Required only in edit mode; its name is what the save button compares against, and its id is
     * sent with the rename request.
     */
    private ClassManageGroup group;
    private Course course;
    private Clazz clazz;
    /**
     * Used only when creating; if it is null, creation stops with a toast before any request is
     * sent.
     */
    private BrivoTiaPlan groupPlan;

    /**
     * Attached only in bindListeners, after initData has pre-filled the name, so it also runs for
     * programmatic setText calls from the clear button and from truncation.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    };

    /**
     * The bundle must hold the "class" and "course" parcelables and a "mode" int, plus "group" for
     * edit mode and "classGroupPlan" for create; the result arrives in the caller's
     * onActivityResult under resultId.
     */
    public static void launch(Activity activity, Bundle bundle, int resultId) {
        Intent intent = new Intent(activity, ClassManageGroupEditActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, resultId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_group_edit);
        // Finishing before initView and initData means those methods can rely on clazz and course
        // being set, and on group being set in edit mode.
        if (readIntentExtras() == false) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();
        initData();
        bindListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Returns false when there are no extras, when class or course is absent, or when edit mode
     * has no group; the group plan is not checked here.
     */
    private boolean readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }
        clazz = bundle.getParcelable("class");
        course = bundle.getParcelable("course");
        group = bundle.getParcelable("group");
        groupPlan = bundle.getParcelable("classGroupPlan");
        mode = bundle.getInt(MODE_EXTRA);
        if (clazz == null || course == null) {
            return false;
        }
        if (isEditMode() && group == null) {
            return false;
        }
        return true;
    }

    private void initData() {
        if (isEditMode()) {
            titleView.setText(getString(R.string.common_rename));
            nameEditText.setText(group.getGroupName());
            // Puts the cursor after the existing name; an empty name skips this so setSelection is
            // never asked for a position past the text.
            boolean empty = StringUtils3.isEmpty(group.getGroupName());
            if (!empty) {
                nameEditText.setSelection(group.getGroupName().length());
            }
        } else if (isCreateMode()) {
            titleView.setText(R.string.class_manager_new_group);
        }
        updateSaveButton();
    }

    private void initView() {
        leftButton = findViewById(R.id.btnLeft);
        rightButton = findViewById(R.id.btnRight);
        titleView = findViewById(R.id.tvTitle);
        nameEditText = findViewById(R.id.tvClassName);
        // Focus and the soft keyboard go to the name field as soon as the screen opens.
        nameEditText.requestFocus();
        clearButton = findViewById(R.id.iv_delete);
        progressBar = findViewById(R.id.pbWait);
        // Stays hidden until a request emits its loading state.
        progressBar.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        ImageLoader2.showSoftInput(this, nameEditText);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this.new ClickHandler());
        rightButton.setOnClickListener(this.new ClickHandler());
        clearButton.setOnClickListener(this.new ClickHandler());
        // setOnClickListener makes the button clickable again, so the state set in initData is
        // applied once more here.
        updateSaveButton();
        // Adding the watcher last means the setText in initData did not trigger it; that initial
        // state came from the explicit updateSaveButton calls.
        nameEditText.addTextChangedListener(nameWatcher);
    }

    /**
     * Enables the action button only when the text is a usable new name: grey and unclickable
     * otherwise, blue and clickable when allowed.
     */
    private void updateSaveButton() {
        String string = nameEditText.getText().toString();
        // For example, pasting 55 characters truncates the text to the first 50 with the cursor at
        // the end and shows the limit message. The setText fires the watcher again, so the nested
        // call styles the button for the 50-character text and this call returns.
        if (string.length() > 50) {
            nameEditText.setText(string.subSequence(0, 50));
            nameEditText.setSelection(50);
            CxToast.makeText(this, String.format(getString(R.string.group_interduce_message), 50)).show();
            return;
        }

        if (isEditMode()) {
            // In edit mode the button stays off while the trimmed text equals the current name, so
            // typing "A " when the name is "A" does not enable saving.
            if (StringUtils3.isEqual(nameEditText.getText().toString().trim(), group.getGroupName()) || StringUtils3.isEmpty(nameEditText.getText().toString())) {
                rightButton.setTextColor(Color.parseColor("#999999"));
                rightButton.setClickable(false);
            } else {
                rightButton.setTextColor(Color.parseColor("#0099FF"));
                rightButton.setClickable(true);
            }
            rightButton.setText(R.string.commen_Save);
        } else if (isCreateMode()) {
            rightButton.setText(R.string.oprate_ok);
            if (StringUtils3.isEmpty(nameEditText.getText().toString())) {
                rightButton.setTextColor(Color.parseColor("#999999"));
                rightButton.setClickable(false);
            } else {
                rightButton.setTextColor(Color.parseColor("#0099FF"));
                rightButton.setClickable(true);
            }
        }

    }

    private boolean isCreateMode() {
        return mode == MODE_CREATE;
    }

    private boolean isEditMode() {
        return mode == MODE_EDIT;
    }


    /**
     * Stateless, so the separate instances attached to the three views behave the same; each click
     * is routed by view id.
     */
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                submit();
            } else if (id == R.id.iv_delete) {
                // Clearing the field fires the watcher, which then disables the action button.
                nameEditText.setText("");
            }
        }
    }

    /**
     * Only reachable while updateSaveButton has left the button clickable.
     */
    private void submit() {
        if (isCreateMode()) {
            createGroup();
        } else if (isEditMode()) {
            renameGroup();
        }
    }

    private void retryCreateGroup() {
        createGroup();
    }

    /**
     * Checks the name and the group plan locally, then posts the untrimmed name with the course,
     * class and plan ids; the retry action passed to the parser starts this whole method again.
     */
    private void createGroup() {
        String string = nameEditText.getText().toString();
        if (StringUtils3.isEmpty(string)) {
            CxToast.makeText(this, "分组名称为空").show();
            return;
        }

        if (groupPlan == null) {
            CxToast.makeText(this, "分组方案不存在").show();
            return;
        }

        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(this, () -> {
            retryCreateGroup();
        }) {
            @Override
            public Result convert(String body) throws IOException {
                Result result = new Result();
                result.setRawData(body);
                // The name given to the parser is read from the field when the response is
                // converted, not taken from the value that was sent.
                ClassManageParser.getInstance().parseCreateGroupResult(result, nameEditText.getText().toString());
                return result;
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class)
                .createClsInnerGroup(course.id, clazz.id, string, 1, groupPlan.getGroupPlanId()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                // Loading shows the spinner; success hides it and handles the body; an error only
                // hides it, so the screen stays open for another try.
                if (apiResponse.isLoading()) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    progressBar.setVisibility(View.GONE);
                    handleCreateResult(apiResponse.data);
                } else if (apiResponse.isError()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A status of 1 means success; any other value keeps the screen open.
     */
    private void handleCreateResult(Result data) {
        if (data.getStatus() == 1) {
            ClassManageGroup obj = (ClassManageGroup) data.getData();
            if (obj == null) {
                // A fallback empty group means the caller always gets a "group" extra, even when
                // the parser produced no object.
                obj = new ClassManageGroup();
            }
            Intent intent = new Intent();
            intent.putExtra("group", obj);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // Hides the keyboard before showing the server's message.
            ImageLoader2.hideSoftInput(this, nameEditText);
            CxToast.makeText(this, data.getMessage()).show();
        }
    }

    private void retryRenameGroup() {
        renameGroup();
    }

    /**
     * Sends the typed name with the existing group's id and needs no group plan; the response body
     * is read into CourseBaseResponse with Gson, and the retry action re-runs this method.
     */
    private void renameGroup() {
        String string = nameEditText.getText().toString();
        if (StringUtils3.isEmpty(string)) {
            CxToast.makeText(this, "分组名称为空").show();
            return;
        }
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this, () -> {
            retryRenameGroup();
        }) {
            @Override
            public CourseBaseResponse convert(String body) throws IOException {
                return GsonHolder.gson().fromJson(body, CourseBaseResponse.class);
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class)
                .setClsGroup(course.id, clazz.id, string, group.getGroupId(), 1).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    progressBar.setVisibility(View.GONE);
                    handleRenameResult(apiResponse.data);
                } else if (apiResponse.isError()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * On success the returned group carries the new name but keeps every other field it was given.
     */
    private void handleRenameResult(CourseBaseResponse data) {
        if (data.isStatus()) {
            if (group == null) {
                group = new ClassManageGroup();
            }
            // Stores the untrimmed field text, the same string that was sent in the request.
            group.setGroupName(nameEditText.getText().toString());
            Intent intent = new Intent();
            intent.putExtra("group", group);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ImageLoader2.hideSoftInput(this, nameEditText);
            CxToast.makeText(this, data.getMsg()).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The overrides from here down only wrap the superclass lifecycle calls with instrumentation
     * begin and end hooks.
     */
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
