/*
 * Hosts the lesson-course voice input fragment and follows its recording lifecycle through the
 * RecordCallback it installs. onCreate adds a fragment only when none was restored, and then
 * attaches recordCallback in both cases. The callback keeps isRecording and isSubmitted up to
 * date. When the fragment reports it stopped while a recording is running and not yet submitted, a
 * PanelState(true) event is posted on the EventBus.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import app.event4.PanelState;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.attachment.Attachment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class VoiceInput4LessonCourseActivity extends BaseActivity2 {

    /**
     * Set by onRecordStarted and cleared by stop, cancel, reset and a sent attachment.
     */
    public boolean isRecording = false;
    /**
     * Becomes true only in onAttachmentSent and is cleared only by onStateReset.
     */
    public boolean isSubmitted = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_input_lesson_course);
        // After a recreation the fragment manager has put the fragment back; it only needs the callback.
        VoiceInput4LessonCourseFragment fragment = (VoiceInput4LessonCourseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null) {
            fragment = new VoiceInput4LessonCourseFragment();
            // A new fragment gets type 1 and a fresh random UUID as record_uuid; a restored
            // fragment keeps the arguments it was first created with.
            Bundle args = new Bundle();
            args.putInt("type", 1);
            args.putString("record_uuid", UUID.randomUUID().toString());
            fragment.setArguments(args);
            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved, at the cost of the add not being kept in that saved state.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
        fragment.setCallback(recordCallback);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Assigned in the field initializer, which runs when the activity is constructed, so it is
     * already non-null when onCreate passes it to the fragment. The empty overrides ignore those
     * events.
     */
    public VoiceInput4LessonCourseFragment.RecordCallback recordCallback = new VoiceInput4LessonCourseFragment.RecordCallback() {
        @Override
        public void onRecordStarted() {
            isRecording = true;
        }

        @Override
        public void onFloatToggled(boolean show) {

        }

        @Override
        public void onStateReset() {
            isRecording = false;
            isSubmitted = false;
        }

        @Override
        public void onRecordStopped() {
            isRecording = false;
        }

        @Override
        public void onUploadFailed() {

        }

        @Override
        public void onUploadStart() {

        }

        @Override
        public void onStopped() {
            // Example: onRecordStarted then onStopped posts PanelState(true); after
            // onAttachmentSent, isRecording is false and isSubmitted true, so nothing is posted.
            if (isRecording && !isSubmitted) {
                EventBus.getDefault().post(new PanelState(true));
            }
        }

        @Override
        public void onUploadStarted() {

        }

        @Override
        public void onRecordingStateChanged(boolean remove) {

        }

        @Override
        public void onAttachmentSent(Attachment attachment, String recognizeResult) {
            isRecording = false;
            isSubmitted = true;
        }

        @Override
        public void onVoiceFileReady(int recordMode, File recordFile, String result, long soundLength) {

        }

        @Override
        public void onRecordCancelled() {
            isRecording = false;
        }
    };

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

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

    /**
     * Keys, including back, pass straight to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
