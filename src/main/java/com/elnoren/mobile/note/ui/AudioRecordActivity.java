/*
 * Hosts a RecordVoiceFragment that records and uploads an audio attachment, then returns the
 * outcome to the caller. The fragment reports progress through RecordVoiceListener callbacks,
 * which set the recording and uploading flags. Those flags decide whether back or a tap on the
 * container may close the screen. An uploaded attachment is returned with RESULT_OK under the
 * attachment extra, while leaving without one returns RESULT_CANCELED. The audioType extra changes
 * behavior: 4 asks the fragment to resume, 1 relaxes the close checks, and 0 makes finish release
 * the record manager for record_uuid.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AudioRecordActivity extends BaseActivity implements RecordVoiceFragment.RecordVoiceListener, View.OnClickListener {
    public View containerView;

    public TextView uploadingView;
    public RecordVoiceFragment recordFragment;
    public boolean recording;
    public boolean finished;
    public boolean uploading;

    /**
     * Comes from the audioType extra and stays 0 when there are no extras or the key is missing,
     * which makes finish release the record manager.
     */
    public int audioType;
    public String recordUuid;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        // Only for type 0 does closing the screen release the recording manager tied to
        // recordUuid.
        if (audioType == 0) {
            AudioRecordManager.releaseIfSource(recordUuid);
        }

        super.finish();
    }

    @Override
    public void onAttachmentReady(Attachment attachment) {
        // Clears both flags before finishing so nothing blocks the close, and returns the
        // attachment to the caller.
        recording = false;
        uploading = false;
        uploadingView.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.putExtra("attachment", attachment);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRecordCancelled() {
        recording = false;
    }

    @Override
    public void onUploadStart() {
        uploadingView.setVisibility(View.VISIBLE);
        uploading = true;
    }

    @Override
    public void onUploadStarted() {
        // Marks recording active and clears finished. From here recording blocks back and
        // container taps for every type except 1.
        recording = true;
        finished = false;
    }

    @Override
    public void onUploadFailed() {
        // A failed upload clears both flags and hides the uploading label, so the screen can be
        // closed again.
        recording = false;
        uploading = false;
        uploadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResumeRecord() {
    }

    @Override
    public void onRecordDeleted() {
    }

    @Override
    public void onStopped() {
        finished = true;
    }

    @Override
    public void onConfirmWithoutRecord() {
        recording = false;
        uploading = false;
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPermissionResult(boolean pause) {
    }

    @Override
    public void onRecordClose() {
    }

    @Override
    public void onBackPressed() {
        // audio type 1 is only blocked while uploading
        if (audioType == 1) {
            if (uploading) return;
        } else {
            // For every other type, an active recording or an upload blocks back.
            if (recording || uploading) return;
        }
        // In manager states 4 or 1, the floating view is shown before the screen closes; onResume
        // hides it again when this screen returns.
        if (AudioRecordManager.peekInstance() != null &&
                (AudioRecordManager.peekInstance().getState() == 4 || AudioRecordManager.peekInstance().getState() == 1)) {
            AudioRecordManager.peekInstance().showFloatView();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each return path calls onClickEventExit, so every enter call has a matching exit.
        NBSActionInstrumentation.onClickEventEnter(v);
        // A tap on the container view follows the same gating as back, then cancels.
        if (v == containerView) {
            if (audioType == 1) {
                if (uploading) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            } else {
                if (recording || uploading) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            }
            if (AudioRecordManager.peekInstance() != null &&
                    (AudioRecordManager.peekInstance().getState() == 4 || AudioRecordManager.peekInstance().getState() == 1)) {
                AudioRecordManager.peekInstance().showFloatView();
            }
            setResult(RESULT_CANCELED);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);
        uploadingView = findViewById(R.id.tvUploading);
        uploadingView.setVisibility(View.GONE);
        containerView = findViewById(R.id.rl_container);
        containerView.setOnClickListener(this);
        recordFragment = new RecordVoiceFragment();
        // The extras are also handed to the fragment as its arguments. With no extras, audioType
        // stays 0 and recordUuid stays null.
        Bundle option = getIntent().getExtras();
        if (option != null) {
            audioType = option.getInt("audioType");
            recordUuid = option.getString("record_uuid");
            if (audioType == 4) {
                recordFragment.setNeedResume(true);
            }
        }
        recordFragment.setArguments(option);
        recordFragment.setListener(this);
        recording = false;
        finished = false;
        uploading = false;
        // After recreation the fragment manager already holds a restored RecordVoiceFragment. That
        // instance replaces the new one and gets the listener again, and the freshly built
        // fragment is dropped. Otherwise the new fragment is added with commitAllowingStateLoss,
        // so the commit does not throw if state was already saved.
        if (getSupportFragmentManager().findFragmentById(R.id.rl_fragment) instanceof RecordVoiceFragment) {
            recordFragment = (RecordVoiceFragment) getSupportFragmentManager().findFragmentById(R.id.rl_fragment);
            recordFragment.setListener(this);
        } else {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.rl_fragment, recordFragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        // Hides the floating view when this screen returns; back or a container tap shows it again
        // when the manager is in state 1 or 4.
        if (AudioRecordManager.peekInstance() != null) {
            AudioRecordManager.peekInstance().hideFloatView();
        }
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
