/*
 * Shows the voice input panel with three image buttons: recognize, recording mark and recording
 * end. Each click is forwarded to the matching RecordVoiceListener callback. onCreateView inflates
 * the layout and calls initView, which finds the views and registers this fragment as their click
 * listener. onClick then tells the buttons apart by comparing view references. setRecognizing lets
 * the caller switch the recognize icon between its start and end images once the fragment is
 * attached. The listener is optional, so clicks do nothing while it is null. The NBS calls around
 * the lifecycle and click methods are tracing hooks and do not change behavior.
 */
package com.elnoren.libhtmleditor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.libhtmleditor.R;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 语音输入录音fragment
 */
@NBSInstrumented
public class EditorRecordVoiceFragment extends BaseFragment implements View.OnClickListener {

    public View recordingLayout;
    public ImageView recognizeButton;
    public ImageView recordingMarkButton;
    public ImageView recordingEndButton;
    /**
     * Optional; while null, every button click is ignored.
     */
    public RecordVoiceListener listener;
    public NBSTraceUnit traceUnit;

    public void setRecordListener(RecordVoiceListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing unless the fragment is attached and its context is alive; true shows the end
     * icon and false the start icon.
     */
    public void setRecognizing(boolean flag) {
        if (!isAdded() || ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (flag) {
            recognizeButton.setImageResource(R.drawable.icon_recognize_end);
        } else {
            recognizeButton.setImageResource(R.drawable.icon_recognize_start);
        }
    }

    /**
     * Must run before onClick or setRecognizing, since both rely on these fields; onCreateView
     * calls it right after inflating.
     */
    public final void initView(View panel) {
        recordingLayout = panel.findViewById(R.id.rl_recording);
        recognizeButton = panel.findViewById(R.id.iv_recognize);
        recordingMarkButton = panel.findViewById(R.id.iv_recording_mark);
        recordingEndButton = panel.findViewById(R.id.iv_recording_end);
        recognizeButton.setOnClickListener(this);
        recordingMarkButton.setOnClickListener(this);
        recordingEndButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == recognizeButton) {
            if (listener != null) {
                listener.onRecognize();
            }
        } else if (view == recordingMarkButton) {
            if (listener != null) {
                listener.onRecordingMark();
            }
        } else if (view == recordingEndButton) {
            if (listener != null) {
                listener.onRecordingEnd();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorRecordVoiceFragment", container);
        // Inflates without a parent, then wires the buttons before the view is returned.
        View panel = inflater.inflate(R.layout.fra_editor_record_voice, null);
        initView(panel);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorRecordVoiceFragment");
        return panel;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorRecordVoiceFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorRecordVoiceFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.libhtmleditor.ui.EditorRecordVoiceFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.EditorRecordVoiceFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * One callback per button, each called from onClick when its button is pressed.
     */
    public interface RecordVoiceListener {

        void onRecognize();

        void onRecordingMark();

        void onRecordingEnd();

    }

}
