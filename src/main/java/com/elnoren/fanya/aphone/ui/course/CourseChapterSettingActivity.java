/*
 * Lets a user toggle whether a course's chapters are numbered, and saves the choice to the server.
 * onCreate derives the starting state from the passed Course, and initView sets the switch to it.
 * Each switch change posts the opposite boolean as isHiddenVal, and the observed response either
 * commits the switch value into showNumber or flips the switch back. showNumber is the confirmed
 * state, and both back press and swipe-to-close hand it to the caller under the "show" extra.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.api2.ApiUrls;
import app.net2.Resource2;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.gartetor.loader.Result;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.HashMap;
import java.util.Map;

/** 课程章节序号设置界面 */
@NBSInstrumented
public class CourseChapterSettingActivity extends BaseActivity {
    private View loadingView;
    private CToolbar toolbar;

    private SwitchButton switchButton;

    /**
     * Starts true only when the course's bulletformat is empty or "Number", and false for "Dot".
     * It is set to the value sent only after the server confirms a save.
     */
    private boolean showNumber = false;
    private Course course;
    public NBSTraceUnit traceUnit;

    /**
     * Only the left toolbar action is handled, and it goes through onBackPressed so the confirmed
     * value is returned to the caller.
     */
    CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * Status 1 means the server accepted the change, so the local flag is set to the value sent.
     * On any other status the switch is forced back to the last confirmed value.
     */
    private void onSaveResult(Result result, boolean sent) {
        if (result.getStatus() == 1) {
            showNumber = sent;
        } else {
            // setCheckedNoEvent leaves the change listener out, so no request is sent for it.
            switchButton.setCheckedNoEvent(showNumber);
        }
    }

    /**
     * show is the inverse of the switch state and goes out as isHiddenVal. For example, turning
     * the switch on gives show false, the request carries "false", and a status-1 reply passes
     * !show, which is true, to onSaveResult as the new showNumber.
     */
    private void requestSaveNumber(final boolean show) {
        HashMap<String, Object> params = new HashMap<>();
        String url = ApiUrls.bulletinFormatUrl();
        params.put("courseId", course.id);
        params.put("isHiddenVal", show + "");
        LiveData<Resource2<Result>> response =
                CourseRepository.getInstance().postParams(url, params, this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        requestSaveNumber(show);
                    }
                });
        // The observer is tied to this activity's lifecycle. Loading shows the overlay, success
        // hides it and applies the server status, and an error only hides it.
        response.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    onSaveResult(apiResponse.data, !show);
                } else if (apiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events are first reported to the NBS gesture instrumentation and then dispatched
        // normally.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void initView() {
        loadingView = findViewById(R.id.view_loading);

        toolbar = (CToolbar) findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(R.string.teacher_course_chapter_setting);
        switchButton = (SwitchButton) findViewById(R.id.number_switch_button);
        // The initial state is set before the listener is attached, so setting it does not trigger
        // a save request.
        switchButton.setChecked(showNumber);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A request goes out for every user change, and its result decides whether
                // showNumber follows the switch.
                requestSaveNumber(!isChecked);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The confirmed value travels in the "show" extra with RESULT_CANCELED, and setResult
        // comes before finish so the caller receives it.
        Intent intent = new Intent();
        intent.putExtra("show", showNumber);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_chapter_setting);
        Intent intent = getIntent();
        course = (Course) intent.getParcelableExtra("course");
        // requestSaveNumber reads course.id, so without a course the activity finishes before
        // initView and closes the create trace before returning.
        if (course == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        } else {
            String bulletformat = course.bulletformat;
            // Any bulletformat value other than empty, "Number" or "Dot" leaves showNumber at its
            // default false.
            if (TextUtils.isEmpty(bulletformat) || TextUtils.equals("Number", course.bulletformat)) {
                showNumber = true;
            } else if (TextUtils.equals("Dot", course.bulletformat)) {
                showNumber = false;
            }
        }
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Each lifecycle override wraps its super call with NBS begin and end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onSwipeToCloseBefore() {
        // Swipe-to-close sets the same result as onBackPressed before the base class handles the
        // close.
        Intent intent = new Intent();
        intent.putExtra("show", showNumber);
        setResult(Activity.RESULT_CANCELED, intent);
        super.onSwipeToCloseBefore();
    }
}
