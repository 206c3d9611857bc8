/*
 * Shows a course's logo, name and creator, and on a button press checks with the server whether
 * the course may be cloned before moving on to course creation. The course and its clone data
 * arrive as intent extras in onCreate. Pressing clone calls requestClone, which loads the clone
 * data's verification URL through CourseRepository and observes the result on this activity's
 * lifecycle. handleCloneResult then either opens CreateCourseActivity with the same course and
 * clone data, or shows the server's message. The lifecycle overrides wrap each superclass call
 * with tracing hooks.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;
import app.util4.ImageUrlUtils;

@NBSInstrumented
public class CourseCloneMiddleActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    public TextView titleText;//标题
    public Button backButton;//返回

    public RoundedImageView logoView;//课程logo
    public TextView nameView;//课程名称
    public TextView creatorView;//创建者（老师）
    public TextView introductionView;//简介

    public Button cloneButton;//开启复用

    public View waitView;//等待

    /**
     * Read from the intent extras in onCreate and passed on unchanged to CreateCourseActivity by
     * startCreateCourse.
     */
    public Course course;
    public CourseCloneJson cloneJson;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after initView, so the whole creation,
        // including layout inflation, is timed.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_middle_course_clone);
        Bundle bundle = getIntent().getExtras();
        course = bundle.getParcelable("course");
        cloneJson = bundle.getParcelable("cloneData");
        // Without clone data there is no verification URL to request, so the user sees a toast and
        // the activity finishes.
        if(cloneJson == null){
            CxToast.makeText(this, "").show();
            finish();
        }
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event is reported to the gesture instrumentation first; dispatch and its
        // return value are left to the superclass.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void initView() {
        titleText = findViewById(R.id.tvTitle);
        titleText.setText(R.string.clone_course_title);

        backButton = findViewById(R.id.btnLeft);
        logoView = findViewById(R.id.ivLogo);
        nameView = findViewById(R.id.tvName);

        creatorView = findViewById(R.id.tvCreater);
        introductionView = findViewById(R.id.tvIntroduction);
        cloneButton = findViewById(R.id.btnClone);
        waitView = findViewById(R.id.pbWait);

        cloneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The logo URL is first passed through ImageUrlUtils.squareUrl with 120;
        // ic_course_cover_select is the placeholder drawable.
        ImageLoader2.loadImage(CourseCloneMiddleActivity.this, ImageUrlUtils.squareUrl(course.imageurl, 120),
                logoView, R.drawable.ic_course_cover_select);
        nameView.setText(course.name);
        creatorView.setText(course.teacherfactor);
    }

    @Override
    public void onClick(View v) {
        // Both branches fall through to onClickEventExit, so every enter call is paired with an
        // exit call.
        NBSActionInstrumentation.onClickEventEnter(v);
        if(v == backButton){
            finish();
        }else if(v == cloneButton){
            requestClone();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * observe is called again on each press of the clone button; each observer is bound to this
     * activity's lifecycle, so it stops receiving updates once the activity is destroyed.
     */
    public final void requestClone() {
        String verifyUrl = cloneJson.getVerificationUrl();
        CourseRepository.getInstance().loadByUrl(verifyUrl).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                // While loading, the wait view is shown with a white background. Any other state
                // hides it and hands resource.data to handleCloneResult, which also accepts null.
                if(resource.isLoading()){
                    waitView.setVisibility(View.VISIBLE);
                    waitView.setBackgroundColor(Color.WHITE);
                }else{
                    waitView.setVisibility(View.GONE);
                    handleCloneResult(resource.data);
                }
            }
        });
    }

    public final void handleCloneResult(Result result) {
        // Only status 1 counts as success. A null result, or any other status, shows the result's
        // message, or a toast without text when there is no message.
        if(result != null && result.getStatus() == 1){
            startCreateCourse();
        }else{
            CxToast.makeText(this, result!=null? (StringUtils3.isEmpty(result.getMessage())?"":result.getMessage()):"").show();
        }
    }

    /**
     * The activity is not finished here, so a back press from course creation returns to this
     * screen.
     */
    public final void startCreateCourse() {
        Intent intent = new Intent(CourseCloneMiddleActivity.this, CreateCourseActivity.class);
        Bundle bundle = new Bundle();
        // course clone mode
        bundle.putInt("mode", 30723);
        // Passes on the same course and clone data objects that this screen received, so course
        // creation gets the input that was verified.
        bundle.putParcelable("course", course);
        bundle.putParcelable("cloneData", cloneJson);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override reports to the instrumentation around the superclass call. onStart
     * and onStop notify the state monitor before calling super.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
