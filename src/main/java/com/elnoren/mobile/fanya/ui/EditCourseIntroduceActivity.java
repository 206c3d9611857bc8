/*
 * Lets the user edit a course's introduction text and save it to the server. onCreate reads the
 * course and its authority from the intent and picks the keyboard mode, then initView fills and
 * enables the editor; a course set value of 0 makes the screen read-only. Each text change goes
 * through updateSubmitButton, and the toolbar's right action hides the keyboard and calls
 * submitIntroduce. The server reply is turned into a Result by parseRawData and handled in
 * onSaveResult, which returns the updated course to the caller and finishes on status 1.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import api.service.CourseApi;
import app.config.DomainConfig;
import com.elnoren.library.helper.KeyboardUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class EditCourseIntroduceActivity extends BaseActivity {

    public CToolbar toolbar;
    public EditText contentEdit;
    public View loadingView;

    public Course course;

    /**
     * Read from the intent and may be null; a null authority is treated like an editable course,
     * while getCourseset() == 0 disables the editor and hides the right action.
     */
    public CourseAuthority courseAuthority;

    public NBSTraceUnit traceUnit;

    /**
     * Set to true by updateSubmitButton and sent back as the "changed" extra only by
     * finishWithResult; onSaveResult does not include it.
     */
    public boolean changed = false;


    /**
     * Only afterTextChanged acts. It also fires for the setText in initView, so a course that
     * already has an introduction starts with the right action shown.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitButton(true);
        }
    };

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            // The left action behaves like the back key. The right action hides the keyboard
            // before it saves.
            if (view == cToolbar.getLeftAction()) {
                EditCourseIntroduceActivity.this.onBackPressed();
            } else if (view == cToolbar.getRightAction()) {
                KeyboardUtils.hideSoftInput(getWindow().getDecorView());
                submitIntroduce();
            }
        }
    };


    /**
     * Passed to VerifiedResponseParser as its retry callback, so a retry rebuilds the request from
     * the editor's current text.
     */
    private void retrySubmit() {
        submitIntroduce();
    }

    /**
     * Status 1 copies the edited text into the course and returns it as the "course" extra with
     * RESULT_OK. Any other status shows the message and re-enables the right action so the user
     * can submit again.
     */
    public final void onSaveResult(Result result) {
        if (result.getStatus() == 1) {
            course.infocontent = contentEdit.getText().toString();
            Intent intent = new Intent();
            intent.putExtra("course", (Parcelable) course);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
            toolbar.getRightAction().setEnabled(true);
        }
    }

    /**
     * This turns the server JSON into a status on the Result. A true "status" becomes 1, and
     * anything else becomes 0 with "msg" as the message. If the raw data is empty, the Result is
     * left untouched, so onSaveResult treats it as a failure whenever the Result's own default
     * status is not 1. If it is not valid JSON, the status becomes 0 with the parse error as the
     * message.
     */
    public final void parseRawData(Result result) {
        String raw = result.getRawData();
        if (StringUtils3.isEmpty(raw)) {
            return;
        }
        try {
            JSONObject jObj = new JSONObject(raw);
            boolean b = jObj.optBoolean("status");
            if (b) {
                result.setStatus(1);
            } else {
                String msg = jObj.optString("msg");
                result.setMessage(msg);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }

    public final void submitIntroduce() {
        // convert wraps each raw response body in a new Result and lets parseRawData set its
        // status and message, so the observer below gets a Result whose status decides success.
        VerifiedResponseParser<Result> parser = new VerifiedResponseParser<Result>(this, () ->{
            EditCourseIntroduceActivity.this.retrySubmit();
        }) {
            @Override
            public Result convert(String rawData) throws IOException {
                Result result = new Result<>();
                result.setRawData(rawData);
                parseRawData(result);
                return result;
            }
        };
        // The keyboard is hidden here as well because the retry path calls this method directly
        // and bypasses the toolbar listener.
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        final String content = EditCourseIntroduceActivity.this.contentEdit.getText().toString();
        final String url = ApiUrls.buildUpdateCourseInfoUrl();
        // The body carries the editor text and the course id. course must be non-null here, as it
        // must be in initView.
        final HashMap<String, Object> bodys = new HashMap<>();
        bodys.put("infoContent", content);
        bodys.put("courseId", course.id);
        // A new client is built on every submit, with this call's parser as its JSON converter.
        CourseApi api = new HttpClientBuilder().setJsonConverter(parser).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class);
        // The observer is bound to this activity's lifecycle, so updates stop once the activity is
        // destroyed.
        api.postActiveUrlData(url, bodys).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                // While loading, the right action is disabled, which blocks a second submit until
                // the request ends.
                if (apiResponse.isLoading()) {
                    toolbar.getRightAction().setEnabled(false);
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    toolbar.getRightAction().setEnabled(true);
                    // The right action is re-enabled before onSaveResult runs, so a failed save
                    // leaves it usable.
                    onSaveResult(apiResponse.data);
                } else if (apiResponse.isError()) {
                    toolbar.getRightAction().setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        setContentView(R.layout.activity_edit_course_introduce);
        course = getIntent().getParcelableExtra("course");
        courseAuthority = getIntent().getParcelableExtra("courseAuthority");
        // The keyboard starts hidden for read-only courses and visible otherwise. The mode is set
        // before super.onCreate.
        if (courseAuthority != null && courseAuthority.getCourseset() == 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        super.onCreate(savedInstanceState);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same result as a successful save, but it also reports whether the text was changed.
     */
    public final void finishWithResult() {
        course.infocontent = contentEdit.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("changed", changed);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Read-only courses hide the right action and leave changed untouched. Otherwise changed
     * becomes true, and the argument picks the look: true gives blue text and enabled, false gives
     * grey text and disabled.
     */
    public final void updateSubmitButton(boolean changed) {
        if (courseAuthority != null && courseAuthority.getCourseset() == 0) {
            toolbar.getRightAction().setVisibility(View.GONE);
            return;
        }

        this.changed = true;
        toolbar.getRightAction().setText(R.string.oprate_ok);
        if (changed) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            toolbar.getRightAction().setEnabled(true);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            toolbar.getRightAction().setEnabled(false);
        }
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.getTitleView().setText(R.string.course_introduction);
        toolbar.setOnActionClickListener(toolbarListener);

        contentEdit = findViewById(R.id.et_content);
        // Focus goes to the editor, which pairs with the visible keyboard mode chosen in onCreate
        // for editable courses.
        contentEdit.requestFocus();
        contentEdit.addTextChangedListener(textWatcher);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        // The cursor is placed after the last character. An empty or missing introduction leaves
        // the editor blank, and no text change fires.
        if (!StringUtils3.isEmpty(course.infocontent)) {
            contentEdit.setText(course.infocontent);
            contentEdit.setSelection(contentEdit.getText().length());
        }

        // This runs after setText, so even a read-only course shows its existing introduction.
        if (courseAuthority != null && courseAuthority.getCourseset() == 0) {
            contentEdit.setEnabled(false);
        } else {
            contentEdit.setEnabled(true);
        }
    }

    /**
     * Each lifecycle override wraps the superclass call with the NBS agent's start and end hooks.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
