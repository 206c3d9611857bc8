/*
 * Shows a voice-input panel that records audio through the shared AudioRecordManager and, unless
 * the mode is voice-only, streams the same audio to a speech recognizer so the recognized text
 * appears alongside the recording. Taps on the panel go through onClick to startRecord, sendRecord
 * or deleteRecord. The manager reports back through the RecordListener and StreamListener
 * callbacks, and each report redraws the panel with refreshViewState and updateEditorHeight from
 * the manager's current state. Recordings are tagged with recordUuid, so only the fragment that
 * started a recording releases it. Finished audio, text or both are handed to the host through
 * RecordCallback, and then resetRecord starts a fresh session.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libspeechrecognizer.SpeechRecognizerHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.libspeechrecognizer.widget.RecordTextView;
import com.elnoren.mobile.chat.widget.VoiceLevelView;
import com.elnoren.mobile.chat.widget.VoiceRecordModePopupWindow;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.record.manager.AudioRecordManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event2.PublishFlag;
import app.event4.PanelState;

/**
 * The class is both the click listener for its own views and the record and stream listener that
 * startRecord registers on the manager instance, so a single object drives the UI and reacts to
 * recorder events.
 */
@NBSInstrumented
public class VoiceInputFragment extends BaseFragment implements View.OnClickListener, AudioRecordManager.RecordListener, AudioRecordManager.StreamListener {

    /**
     * Request code for the text-editing screen; onActivityResult matches on it to take back edited
     * text.
     */
    public static final int REQUEST_EDIT_VOICE = 101;
    /**
     * Request code passed to checkPermissionAndRecord; onActivityResult uses it to recheck the
     * overlay permission on API 23 and above.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 118;
    public NBSTraceUnit traceUnit;
    public RecordCallback callback;
    public View container;
    public View closeButton;
    public TextView clearButton;
    public TextView sendButton;
    public TextView cancelTip;
    public TextView recordTip;
    public TextView recordModeText;
    public TextView timeText;
    public View recordButton;
    public VoiceLevelView voiceLevelView;
    public ImageView recordIcon;
    public RecordTextView recordText;
    public View buttonLayout;

    /**
     * Last duration reported by onDurationChanged, in milliseconds; sendRecordFile reports it to
     * the host with a floor of 1000.
     */
    public long recordTime;
    /**
     * Mode as read from preferences or chosen in the popup. Mode 1 hides the text view and skips
     * recognition, and mode 2 refuses to send when there is no text.
     */
    public int recordMode;
    /**
     * Source tag handed to the manager. releaseIfSource and checkConflict compare against it, and
     * it is regenerated on every reset.
     */
    public String recordUuid;
    public FragmentActivity activity;
    /**
     * Taken from the "type" argument; value 1 switches the button labels, the preferences key and
     * the send path.
     */
    public int sourceType;
    /**
     * Set by startRecognition and cleared by stopRecognition. The recognizer callbacks read it to
     * decide whether to restart after a final result or an error.
     */
    public boolean recognizing = false;
    /**
     * The zone is set to GMT in onActivityCreated, so formatting a duration in milliseconds as a
     * date gives the elapsed time without a local offset.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    public Handler handler = new Handler();
    /**
     * Holds all recognized text for the current session; recognition appends to it, and an edit
     * result or a reset replaces it.
     */
    public StringBuilder textBuffer = new StringBuilder();
    /**
     * Set at the end of onActivityCreated, so onHiddenChanged refreshes the UI only once the
     * arguments and mode have been loaded.
     */
    public boolean activityCreated = false;

    @Override
    public void onStateChanged() {
    }

    /**
     * Keeps recordTime in step with the manager so that the value sent later matches the displayed
     * timer.
     */
    @Override
    public void onDurationChanged(long time) {
        recordTime = time;
        String duration = formatDuration(time);
        timeText.setText(duration);
    }

    /**
     * Frees the manager only if this fragment's tag owns it, then passes the host the attachment
     * and the current recognized text. sendRecord also calls this with a null attachment for
     * text-only replies.
     */
    @Override
    public void onAttachmentReady(Attachment attachment) {
        AudioRecordManager.releaseIfSource(recordUuid);
        if (callback != null) {
            callback.sendAttachment(attachment, recordText.getText().toString());
        }
        resetRecord();
    }

    @Override
    public void stopRecordingCallback() {
        if (callback != null) {
            callback.onRecordReset();
        }
    }

    @Override
    public void onUploadStart() {
        if (callback != null) {
            callback.onInputStart();
        }
    }

    /**
     * The isAdded guard stops a tap on the floating view from touching views after the fragment
     * has been detached. Recognition restarts here because onFloatShow stopped it.
     */
    @Override
    public void onFloatViewClick() {
        if (!isAdded()) {
            return;
        }
        if (callback != null) {
            callback.onInputResume();
        }
        if (recordMode != 1) {
            startRecognition();
        }
        refreshViewState();
    }

    @Override
    public void onStopped() {
        if (callback != null) {
            callback.onInputStop();
        }
    }

    @Override
    public void onUploadFailed() {
        if (callback != null) {
            callback.onInputCancel();
        }
    }

    /**
     * Maps the manager state to the visible widgets. With no manager the state is treated as 0 and
     * the timer shows formatDuration(0), which is "00:01" because of the one-second floor. States
     * other than 0, 1 and 4 leave the widgets as they were but still resize the container.
     */
    public final void refreshViewState() {
        if (!isAdded()) {
            return;
        }
        int state = 0;
        if (AudioRecordManager.peekInstance() != null) {
            state = AudioRecordManager.peekInstance().getState();
        }
        String time = AudioRecordManager.peekInstance() == null ? formatDuration(0) : formatDuration(AudioRecordManager.peekInstance().getDisplayTime());
        timeText.setText(time);
        if (state == 0) {
            buttonLayout.setVisibility(View.GONE);
            voiceLevelView.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            recordModeText.setVisibility(View.VISIBLE);
            recordTip.setVisibility(View.VISIBLE);
            recordTip.setText("点击开始录音");
            recordText.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            recordIcon.setImageResource(R.drawable.voice_icon_mic_2);
            recordIcon.setBackgroundResource(R.drawable.bg_voice_btn_0099ff);
        } else if (state == 1) {
            buttonLayout.setVisibility(View.GONE);
            voiceLevelView.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) timeText.getLayoutParams()).bottomMargin = (int) DimensionUtils.dpToPx(activity, 25);
            recordModeText.setVisibility(View.GONE);
            recordTip.setVisibility(View.GONE);
            if (recordMode == 1) {
                recordText.setVisibility(View.GONE);
            } else {
                recordText.setVisibility(View.VISIBLE);
            }
            closeButton.setVisibility(View.GONE);
            recordIcon.setImageResource(R.drawable.voice_icon_mic_2);
            recordIcon.setBackgroundResource(R.drawable.bg_voice_btn_0099ff);
        } else if (state == 4) {
            buttonLayout.setVisibility(View.VISIBLE);
            voiceLevelView.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) timeText.getLayoutParams()).bottomMargin = (int) DimensionUtils.dpToPx(activity, 60);
            recordModeText.setVisibility(View.GONE);
            recordTip.setVisibility(View.VISIBLE);
            recordTip.setText("点击继续录音");
            if (recordMode == 1) {
                recordText.setVisibility(View.GONE);
            } else {
                recordText.setVisibility(View.VISIBLE);
            }
            closeButton.setVisibility(View.GONE);
            recordIcon.setImageResource(R.drawable.voice_icon_stop);
            recordIcon.setBackgroundResource(R.drawable.bg_voice_btn_fa5150);
        }
        updateEditorHeight();
    }

    /**
     * With no manager there is nothing to stop, so the host is told to discard and the session is
     * reset directly. Otherwise deleteRecord stops any active recording first.
     */
    public final void onCloseClicked() {
        if (AudioRecordManager.peekInstance() == null) {
            if (callback != null) {
                callback.discardRecording();
            }
            resetRecord();
            return;
        }
        deleteRecord();
    }

    /**
     * A recorder error ends recognition so that no more audio is written to the recognizer.
     */
    @Override
    public void onError4(Throwable error) {
        stopRecognition();
    }

    /**
     * Sets the container to 250dp when the state is 0 or the mode is 1, and to 330dp when
     * recognized text is shown. The text view opens the editor only in state 4 with a text mode;
     * in the other states its listener is removed. If the container has no layout params yet,
     * nothing changes, including the host callback.
     */
    public final void updateEditorHeight() {
        int state = 0;
        if (AudioRecordManager.peekInstance() != null) {
            state = AudioRecordManager.peekInstance().getState();
        }
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        if (state == 0) {
            recordText.setHint("");
            recordText.setOnClickListener(null);
            layoutParams.height = (int) DimensionUtils.dpToPx(activity, 250);
            if (callback != null) {
                callback.setRecordingLayout(false);
            }
        } else if (state == 1) {
            if (recordMode == 1) {
                layoutParams.height = (int) DimensionUtils.dpToPx(activity, 250);
                if (callback != null) {
                    callback.setRecordingLayout(true);
                }
            } else {
                recordText.setHint(com.elnoren.libspeechrecognizer.R.string.please_speak);
                recordText.setOnClickListener(null);
                layoutParams.height = (int) DimensionUtils.dpToPx(activity, 330);
                if (callback != null) {
                    callback.setRecordingLayout(true);
                }
            }
        } else if (state == 4) {
            if (recordMode == 1) {
                layoutParams.height = (int) DimensionUtils.dpToPx(activity, 250);
                if (callback != null) {
                    callback.setRecordingLayout(true);
                }
            } else {
                recordText.setHint(com.elnoren.libspeechrecognizer.R.string.please_speak);
                recordText.setOnClickListener(this);
                layoutParams.height = (int) DimensionUtils.dpToPx(activity, 330);
                if (callback != null) {
                    callback.setRecordingLayout(true);
                }
            }
        }
    }

    /**
     * Reads the arguments before the mode, because sourceType picks which preferences key holds
     * the saved mode. An empty record_uuid argument gets a new random id. Registration with
     * EventBus here is undone in onDestroy.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceType = bundle.getInt("type");
            recordUuid = bundle.getString("record_uuid");
        }
        if (sourceType == 1) {
            clearButton.setText(getString(com.elnoren.libhtmleditor.R.string.record_delete));
            sendButton.setText(getString(com.elnoren.libhtmleditor.R.string.record_upload));
            recordMode = SharedPrefsUtils.getInt2(getContext(), "voice_input_mode_reply", 0);
        } else {
            recordMode = SharedPrefsUtils.getInt2(getContext(), "voice_input_mode", 0);
        }
        if (StringUtils3.isEmpty(recordUuid)) {
            recordUuid = UUID.randomUUID().toString();
        }
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        EventBus.getDefault().register(this);
        updateRecordModeText();
        activityCreated = true;
    }

    /**
     * An edited text replaces the whole buffer rather than appending to it. If the editor also
     * asked to send, sendRecord runs with that text. For the overlay request, a denial frees the
     * manager only when no voice file exists yet, and a grant starts recording.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT_VOICE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String text = data.getStringExtra("editContent");
                if (!StringUtils3.isEmpty(text)) {
                    textBuffer = new StringBuilder();
                    textBuffer.append(text);
                    updateRecordText(false);
                }
                boolean sendVoice = data.getBooleanExtra("sendVoice", false);
                if (sendVoice) {
                    sendRecord();
                }
            }
        } else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    if (!AudioRecordManager.hasVoiceFile()) {
                        AudioRecordManager.releaseInstance();
                    }
                    CxToast.makeText(getActivity(), getString(R.string.alert_window_permission_denied)).show();
                } else {
                    AudioRecordManager.peekInstance().startRecording3(true);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Clicks are ignored when checkConflict reports a conflict for this tag, or while the manager
     * is uploading. Every branch calls onClickEventExit before leaving.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (AudioRecordManager.checkConflict(getActivity(), recordUuid)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().isUploading()) {
            NBSActionInstrumentation.onClickEventExit();
            return; // 上传中
        }
        if (view == sendButton) {
            sendRecord();
        } else if (view == clearButton) {
            deleteRecord();
        } else if (view == recordIcon) {
            startRecord();
        } else if (view == recordModeText) {
            showModeMenu();
        } else if (view == recordText) {
            // Opens the editor with the current text. The result comes back through
            // REQUEST_EDIT_VOICE in onActivityResult.
            Intent intent = new Intent(getContext(), VoiceInputEditActivity.class);
            intent.putExtra("editContent", recordText.getText().toString());
            startActivityForResult(intent, REQUEST_EDIT_VOICE);
        } else if (view == closeButton) {
            onCloseClicked();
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
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.VoiceInputFragment", container);
        View view = inflater.inflate(R.layout.layout_voice_input, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.VoiceInputFragment");
        return view;
    }

    /**
     * Resetting before unregistering frees a recording this fragment owns, so the shared manager
     * does not keep a session tied to a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        resetRecord();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (activityCreated && !hidden) {
            refreshViewState();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.VoiceInputFragment");
        // The panel is redrawn on every resume because the manager may have changed state while
        // the fragment was off screen.
        refreshViewState();
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.VoiceInputFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.VoiceInputFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.VoiceInputFragment");
    }

    /**
     * The state is read once before stopRecording, so a recording in state 1 is stopped and then
     * sent through the same branch as states 2 and 4. In state 0 the host is asked to start a
     * recording instead.
     */
    public final void sendRecord() {
        if (AudioRecordManager.peekInstance() == null) {
            return;
        }
        int state = AudioRecordManager.peekInstance().getState();
        if (state == 1) {
            AudioRecordManager.peekInstance().stopRecording();
        }
        if (state == 0) {
            if (callback != null) {
                callback.startRecording();
            }
        } else if (state == 1 || state == 2 || state == 4) {
            // For sourceType 1, text-only mode sends the text as an attachment-less reply, or
            // discards when it is empty. The other modes let the manager upload.
            if (sourceType == 1) {
                if (recordMode == 2) {
                    if (StringUtils3.isEmpty(recordText.getText().toString())) {
                        onCloseClicked();
                    } else {
                        onAttachmentReady(null);
                    }
                } else {
                    AudioRecordManager.peekInstance().uploadIfReady();
                }
            } else {
                // When no file is ready yet, uniteAmr builds one asynchronously and the send
                // continues in its listener.
                File file = AudioRecordManager.peekInstance().getRecordFile();
                if (file == null) {
                    AudioRecordManager.peekInstance().uniteAmr(true, new AudioRecordManager.FileReadyListener() {
                        @Override
                        public void onFileReady(File file) {
                            sendRecordFile(file);
                        }
                    });
                } else {
                    sendRecordFile(file);
                }
            }
        }
    }

    /**
     * Empty text is passed as null. In mode 2 a null text discards the recording instead of
     * sending. A recording shorter than a second is reported as 1000ms; for example, 400 gives
     * 1000.
     */
    public final void sendRecordFile(File file) {
        if (callback != null) {
            String text = recordText.getText().toString();
            if (StringUtils3.isEmpty(text)) {
                text = null;
            }
            if (recordMode == 2 && text == null) {
                onCloseClicked();
                return;
            }
            callback.sendRecording(recordMode, file, text, recordTime < 1000 ? 1000 : recordTime);
            resetRecord();
        }
    }

    /**
     * With no manager this does nothing. Otherwise recording is stopped only in state 1, and the
     * discard and reset follow in every case.
     */
    public final void deleteRecord() {
        if (AudioRecordManager.peekInstance() == null) {
            return;
        }
        if (AudioRecordManager.peekInstance().getState() == 1) {
            AudioRecordManager.peekInstance().stopRecording();
        }
        if (callback != null) {
            callback.discardRecording();
        }
        resetRecord();
    }

    /**
     * Called after every send, discard and destroy. Releasing before the new UUID is generated
     * matters, because releaseIfSource matches on the old tag. Clearing the buffer and redrawing
     * also empties the text view.
     */
    public final void resetRecord() {
        AudioRecordManager.releaseIfSource(recordUuid);
        recordUuid = UUID.randomUUID().toString();
        recordTime = 0;
        textBuffer = new StringBuilder();
        updateRecordText(false);
    }

    /**
     * A new manager is configured and tagged with this fragment's UUID. The listeners are set on
     * every call, so an existing instance reports to this fragment too. In state 1 a tap stops the
     * recording, and in states 0 and 4 recording starts after the permission check succeeds.
     */
    public final void startRecord() {
        if (AudioRecordManager.checkConflict(getActivity(), recordUuid)) {
            return;
        }
        if (AudioRecordManager.peekInstance() == null) {
            AudioRecordManager.createInstance(activity);
            AudioRecordManager.peekInstance().setUploadPending(false);
            AudioRecordManager.peekInstance().setRecordMode(0);
            AudioRecordManager.peekInstance().setUploadUrl(null);
            AudioRecordManager.setSourceTag(recordUuid);
        }
        AudioRecordManager.peekInstance().setStreamListener(this);
        AudioRecordManager.peekInstance().setRecordListener(this);

        int state = AudioRecordManager.peekInstance().getState();
        if (state == 1) {
            AudioRecordManager.peekInstance().stopRecording();
        } else if (state == 0 || state == 4) {
            AudioRecordManager.peekInstance().checkPermissionAndRecord(this, true, REQUEST_OVERLAY_PERMISSION, new AudioRecordManager.PermissionCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        AudioRecordManager.peekInstance().startRecording3(true);
                    }
                }
            });
        }
    }

    /**
     * Handles the publish event on the shared manager: hides the floating view and stops an active
     * recording, then uploads now when isPublish is true, or otherwise uploads only what is
     * pending.
     */
    @Subscribe
    public void directUpload(PublishFlag directUploadVoiceEvent) {
        if (AudioRecordManager.peekInstance() == null) {
            return;
        }
        int state = AudioRecordManager.peekInstance().getState();
        AudioRecordManager.peekInstance().hideFloatView();
        if (state == 1) {
            AudioRecordManager.peekInstance().stopRecording();
        }
        if (directUploadVoiceEvent.isPublish()) {
            AudioRecordManager.peekInstance().uploadIfReady();
        } else {
            AudioRecordManager.peekInstance().uploadPendingIfAny();
        }
    }

    /**
     * Binds the views that the rest of the class reads directly, so it must run before any
     * refresh. onCreateView calls it right after inflation.
     */
    public final void initView(View view) {
        container = view.findViewById(R.id.vg_container);
        closeButton = view.findViewById(R.id.vg_close_btn);
        clearButton = view.findViewById(R.id.tv_clear_btn);
        sendButton = view.findViewById(R.id.tv_send_btn);
        cancelTip = view.findViewById(R.id.tv_cancel_tip);
        recordTip = view.findViewById(R.id.tv_record_tip);
        recordModeText = view.findViewById(R.id.tv_record_mode);
        timeText = view.findViewById(R.id.tv_time);
        recordButton = view.findViewById(R.id.vg_record_btn);
        voiceLevelView = view.findViewById(R.id.view_voice_level);
        recordIcon = view.findViewById(R.id.iv_record_btn);
        recordText = view.findViewById(R.id.tv_record_text);
        buttonLayout = view.findViewById(R.id.ll_button);

        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        recordModeText.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        recordIcon.requestFocus();
        recordText.setOnClickListener(this);
        // The scrolling movement method lets long recognized text scroll inside the fixed-height
        // container.
        recordText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Mode 0 and mode 2 both show the text view and differ only in their label. Every other mode
     * value than 0 or 1 falls into the text-only label.
     */
    public final void updateRecordModeText() {
        if (this.recordMode == 0) {
            this.recordModeText.setText(activity.getString(R.string.voice_input_send_both));
            this.recordText.setVisibility(View.VISIBLE);
        } else if (this.recordMode == 1) {
            this.recordModeText.setText(activity.getString(R.string.voice_input_send_voice));
            this.recordText.setVisibility(View.GONE);
        } else {
            this.recordModeText.setText(activity.getString(R.string.voice_input_send_text));
            this.recordText.setVisibility(View.VISIBLE);
        }
        refreshViewState();
    }

    /**
     * Durations under one second are raised to 1000 so the timer never reads zero. The pattern is
     * switched on each call, so the shared formatter's previous pattern does not matter. For
     * example, 65000 gives "01:05" and 3725000 gives "1:02:05".
     */
    public final String formatDuration(long time) {
        if (time < 1000) {
            time = 1000;
        }
        String duration;
        if (time >= 3600 * 1000) {
            timeFormat.applyPattern("H:mm:ss");
            duration = timeFormat.format(time);
        } else {
            timeFormat.applyPattern("mm:ss");
            duration = timeFormat.format(time);
        }
        return duration;
    }

    /**
     * The chosen mode is saved under the same key that onActivityCreated reads for this
     * sourceType, so it persists across sessions.
     */
    public final void showModeMenu() {
        VoiceRecordModePopupWindow popupWindow = new VoiceRecordModePopupWindow(getContext(), this.recordMode);

        popupWindow.setOnModeSelectedListener(new VoiceRecordModePopupWindow.OnModeSelectedListener() {
            @Override
            public void onModeSelected(int mode) {
                recordMode = mode;
                if (sourceType == 1) {
                    SharedPrefsUtils.putInt2(getContext(), "voice_input_mode_reply", mode);
                } else {
                    SharedPrefsUtils.putInt2(getContext(), "voice_input_mode", mode);
                }
                updateRecordModeText();
            }
        });
        popupWindow.showAtLocation(recordIcon, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Setting the flag before starting lets onAudioData feed audio right away. Each result is
     * appended with the trailing-point flag on. When a final result arrives while the flag is
     * still set, the session is stopped and restarted, so recognition keeps running as long as
     * recording continues.
     */
    public final void startRecognition() {
        recognizing = true;
        SpeechRecognizerHelper.getInstance().startRecognition(activity, new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] bytes) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                if (recognizerResult == null) {
                    return;
                }
                // Results that arrive after the activity is destroyed are dropped before they
                // touch the views.
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                textBuffer.append(recognizerResult.getResultString());
                updateRecordText(true);
                if (isLast) {
                    if (recognizing) {
                        SpeechRecognizerHelper.getInstance().stopRecognition();
                        startRecognition();
                    } else {
                        SpeechRecognizerHelper.getInstance().stopRecognition();
                    }
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                if (recognizing) {
                    // Error code 11201 ends recognition for good and shows a message. Any other
                    // error while recognizing triggers a restart.
                    if (speechError.getErrorCode() == 11201) {
                        stopRecognition();
                        CxToast.makeText(activity, "使用次数已达上限，暂时无法识别").show();
                    } else {
                        SpeechRecognizerHelper.getInstance().stopRecognition();
                        startRecognition();
                    }
                } else {
                    SpeechRecognizerHelper.getInstance().stopRecognition();
                }

            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
            }
        });
    }

    /**
     * Clearing the flag first makes any late result or error stop the recognizer instead of
     * restarting it. The redraw without the trailing point waits 300ms on the handler.
     */
    public final void stopRecognition() {
        recognizing = false;
        SpeechRecognizerHelper.getInstance().stopRecognition();
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                updateRecordText(false);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300);
    }

    /**
     * The boolean goes straight to setTextAnimated. Recognition passes true, while resets, edits
     * and the delayed stop pass false.
     */
    public final void updateRecordText(boolean appendPoint) {
        recordText.setTextAnimated(textBuffer, appendPoint);
    }

    /**
     * While the floating view is showing, recognition stays stopped; onFloatViewClick restarts it.
     */
    @Override
    public void onFloatShow() {
        stopRecognition();
        refreshViewState();
    }

    @Override
    public void onRestart() {
        // The recorder has started or resumed; speech recognition runs with it when the mode
        // includes text.
        if (recordMode != 1) {
            startRecognition();
        }
        refreshViewState();
    }

    public void setRecordCallback(RecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReset() {

    }

    /**
     * Drives the level meter for every chunk. Audio reaches the recognizer only when the mode is
     * not voice-only and a recognition session is active.
     */
    @Override
    public void onAudioData(byte[] data, double volume) {
        voiceLevelView.setVolumeLevel(volume);
        if (recordMode != 1 && recognizing) {
            SpeechRecognizerHelper.getInstance().writeAudio(data);
        }
    }

    @Override
    public void onStopAndFinish() {
    }

    /**
     * Hides the floating recorder view while the panel is visible, and shows it when the panel is
     * hidden and no floating view is already showing.
     */
    @Subscribe
    public void showFloatView(PanelState recordVoiceHiddenEvent) {
        if (recordVoiceHiddenEvent.isPanelShown()) {
            if (AudioRecordManager.peekInstance() != null) {
                AudioRecordManager.peekInstance().hideFloatView();
            }
        } else {
            if (!AudioRecordManager.isFloatShowing()) {
                if (AudioRecordManager.peekInstance() != null) {
                    AudioRecordManager.peekInstance().showFloatView();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Host hooks for the panel: the fragment reports layout changes, sends finished audio,
     * attachments or text, and forwards input start, resume, stop and cancel events from the
     * recorder.
     */
    public interface RecordCallback {
        void setRecordingVisible(boolean visible);

        void setRecordingLayout(boolean visible);

        void onRecordStarted();

        void onRecordReset();

        void startRecording();

        void sendAttachment(Attachment attachment, String text);

        /**
         * The time is in milliseconds and is at least 1000 when called from sendRecordFile. The
         * text is null when nothing was recognized.
         */
        void sendRecording(int recordMode, File file, String text, long time);

        void discardRecording();

        void onInputStart();

        void onInputResume();

        void onInputStop();

        void onInputCancel();
    }
}
