/*
 * Hosts a voice input fragment and turns what it reports into this activity's result. On a fresh
 * start it adds a new fragment with its arguments; when recreated with saved state it re-attaches
 * the listener to the fragment the framework restored. The listener keeps two flags, recording and
 * resultSent. onRecordReset reads them to decide whether to post a PanelState event. A sent
 * attachment and recognized text are packed into one JSON string under the "result" extra before
 * the activity finishes, while a discard finishes with no result.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.attachment.Attachment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.UUID;

import app.event4.PanelState;
import app.json.JsonUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class VoiceInputActivity extends BaseActivity2 {
    public NBSTraceUnit traceUnit;
    /**
     * True only after onInputResume, until the next onInputStart, startRecording, sendAttachment
     * or discardRecording clears it.
     */
    public boolean recording = false;
    /**
     * Set when sendAttachment starts building a result, and cleared only by discardRecording.
     */
    public boolean resultSent = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_input);
        // After recreation the framework has already put the old fragment back into fl_container,
        // so it is looked up before anything is added.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The restored fragment is a new instance that needs this new activity's listener, and
        // adding another fragment would stack a second one in the container.
        if (savedInstanceState != null && restored instanceof VoiceInputFragment) {
            ((VoiceInputFragment) restored).setRecordCallback(voiceInputListener);
            // The create-end instrumentation call has to run on this early-return path as well.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        VoiceInputFragment voiceInputFragment = new VoiceInputFragment();
        Bundle extras = new Bundle();
        extras.putInt("type",1);
        // A fresh UUID per newly added fragment gives each recording session its own id; a
        // fragment restored with the activity keeps its own.
        extras.putString("record_uuid",UUID.randomUUID().toString());
        voiceInputFragment.setArguments(extras);
        voiceInputFragment.setRecordCallback(voiceInputListener);
        // commitAllowingStateLoss does not throw if state was already saved, but such a commit may
        // then not be restored with the activity.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, voiceInputFragment).commitAllowingStateLoss();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public VoiceInputFragment.RecordCallback voiceInputListener = new VoiceInputFragment.RecordCallback() {
        @Override
        public void onInputStart() {
            recording = false;
        }

        @Override
        public void onInputResume() {
            recording = true;
        }

        @Override
        public void onInputStop() {
        }

        @Override
        public void onInputCancel() {
        }


        @Override
        public void onRecordReset() {
            // For example, onInputResume sets recording to true, so a reset with no result sent
            // posts PanelState(true); after sendAttachment, recording is false and nothing is
            // posted.
            if (recording && !resultSent) {
                EventBus.getDefault().post(new PanelState(true));
            }
        }

        @Override
        public void onRecordStarted() {

        }

        @Override
        public void startRecording() {
            recording = false;
        }

        @Override
        public void setRecordingVisible(boolean visible) {

        }

        @Override
        public void sendAttachment(Attachment attachment, String text) {
            recording = false;
            resultSent = true;
            // If the attachment is null and the text is empty, the result is still sent, as "{}".
            JSONObject result = new JSONObject();
            try {
                if (attachment != null) {
                    // Gson output is parsed back into a JSONObject, so it nests as an object and
                    // not as an escaped string.
                    JSONObject attachmentJson = new JSONObject(JsonUtils.getGson().toJson(attachment));
                    result.put("attachment", attachmentJson);
                }
                // TextUtils.isEmpty treats both null and "" as empty.
                if (!TextUtils.isEmpty(text)) {
                    result.put("speechRecText", text);
                }
                // If JSONException is thrown, setResult and finish are skipped and the activity
                // stays open with resultSent already true.
                Intent data = new Intent();
                data.putExtra("result", result.toString());
                setResult(RESULT_OK, data);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void discardRecording() {
            recording = false;
            resultSent = false;
            // No result is set here, so the caller receives the default RESULT_CANCELED.
            finish();
        }

        @Override
        public void sendRecording(int style, File recordFile, String text, long recTime) {

        }

        @Override
        public void setRecordingLayout(boolean visible) {

        }
    };

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call with begin/end instrumentation calls.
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
