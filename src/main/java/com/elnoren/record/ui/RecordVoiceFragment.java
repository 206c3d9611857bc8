/*
 * Drives a voice-recording panel on top of a shared AudioRecordManager instance. It reads its
 * setup from fragment arguments, creates or reuses the manager, and turns taps and bus events into
 * start, stop, restart and upload calls on it. The manager reports back through the RecordListener
 * methods, which redraw the panel with refreshViews according to the manager's integer state and
 * pass results on to a RecordVoiceListener set by the host. Starting goes through a permission
 * check whose answer arrives either in a callback or in onActivityResult, and both paths end in
 * onStartPermissionResult or onPausePermissionResult, chosen by the request code. With fromType 1,
 * finished files are uploaded through CallBackHub and the outcome becomes the hosting activity's
 * result before it finishes.
 */
package com.elnoren.record.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.view.VoicePlayProgressView;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.callback2.CallBackHub;
import app.event2.PublishFlag;
import app.event4.PanelState;

/**
 * 录音模块
 */

@NBSInstrumented
public class RecordVoiceFragment extends BaseFragment implements View.OnClickListener, AudioRecordManager.RecordListener {
    public TextView tagTextView;
    public TextView remindTextView;
    public VoicePlayProgressView progressView;
    public Button cancelButton, okButton;
    public View bottomLayout;
    public View timeLayout;
    public TextView noticeTextView;
    public ImageView leftImage, rightImage;
    public AnimationDrawable leftAnimation, rightAnimation;
    public RecordVoiceListener listener;
    /**
     * Request code for permission flows started by startRecording4; onActivityResult routes it
     * back to onStartPermissionResult.
     */
    public static final int REQUEST_START_RECORD = 41009;
    /**
     * Request code for flows started by the record toggle; onActivityResult routes it back to
     * onPausePermissionResult, which never finishes the activity.
     */
    public static final int REQUEST_TOGGLE_RECORD = 41010;
    /**
     * Handed to the manager as its upload url only when this fragment creates the instance, so
     * setSavePath must come before the first start or toggle.
     */
    public String savePath;
    /**
     * Read from the "from" argument; a value of 1 makes confirm and publish upload the file here
     * through CallBackHub instead of leaving the upload to the manager.
     */
    public int fromType;
    /**
     * Cleared by the first permission result that shows the float view, so that show is forced
     * only once.
     */
    public boolean immediateRecord = false;//是否立即录音
    /**
     * Passed to setUploadPending when the instance is created, and also required before
     * onResumeRecord is sent for a manager in state 4.
     */
    public boolean needResume = false;
    public MirrorConfig mirrorConfig;
    /**
     * Formats a duration in milliseconds as if it were a time since the epoch; onActivityCreated
     * switches it to GMT so hours start at zero, and formatTime rewrites its pattern on every
     * call.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    /**
     * A value of 1 means the recording starts automatically, the panel is not refreshed during
     * setup, and the activity closes after a stop or after the start permission result.
     */
    public int audioType;
    /**
     * Identifies this fragment's recording to the manager for conflict checks, the source tag and
     * releaseIfSource; a random UUID is used when none is passed.
     */
    public String recordUuid;
    public boolean needSyncUpload;
    public String uploadConfig;
    public String uploadParams;
    public NBSTraceUnit traceUnit;

    /**
     * Binds the child views and puts the panel in its idle look: actions hidden, time row
     * invisible (still taking space), hint shown, no progress bar.
     */
    public final void initView(View view) {
        tagTextView = AndroidUtil.findChildView(view, R.id.tvTag);
        progressView = AndroidUtil.findChildView(view, R.id.vPlayProgressView);
        cancelButton = AndroidUtil.findChildView(view, R.id.btnCancal);
        okButton = AndroidUtil.findChildView(view, R.id.btnOk);
        bottomLayout = AndroidUtil.findChildView(view, R.id.llbottom);
        remindTextView = AndroidUtil.findChildView(view, R.id.tvTagRemind);
        timeLayout = AndroidUtil.findChildView(view, R.id.lltime);
        noticeTextView = AndroidUtil.findChildView(view, R.id.tvNotice);
        leftImage = AndroidUtil.findChildView(view, R.id.iv1);
        rightImage = AndroidUtil.findChildView(view, R.id.iv2);
        bottomLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.INVISIBLE);
        remindTextView.setVisibility(View.VISIBLE);
        progressView.setShowProgress(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.record.ui.RecordVoiceFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_record_voice, null);
        // Must run here, because onActivityCreated and every RecordListener callback use the bound
        // fields.
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.record.ui.RecordVoiceFragment");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All arguments are optional. Missing ints read as 0 and missing booleans as false, so a
        // fragment without arguments records in mode 0 and waits for a tap.
        Bundle args = getArguments();
        if (args != null) {
            fromType = args.getInt("from");//用于处理录音完成之后的业务
            immediateRecord = args.getBoolean("imedite",false);//立即开始录音
            audioType = args.getInt("audioType");
            recordUuid = args.getString("record_uuid");//传递录音的唯一标识
            needSyncUpload = args.getBoolean("needSyncUpload");
            uploadConfig = args.getString("uploadConfig");
            uploadParams = args.getString("uploadParams");
            mirrorConfig = args.getParcelable("mirrorConfig");
        }
        // An empty or absent id is replaced by a random one, so conflict checks and the source tag
        // still have a key.
        if (StringUtils3.isEmpty(recordUuid)) {
            recordUuid = UUID.randomUUID().toString();
        }
        // Set before any formatTime call. In GMT a duration of 65,000 ms is the epoch plus 65
        // seconds and prints as 01:05; in another zone the hour field would carry that zone's
        // offset.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // The guard keeps a repeated onActivityCreated from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        progressView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // On a conflict for this id, setup stops here: click listeners are already attached, but
        // nothing is started and the panel is not refreshed.
        if (AudioRecordManager.checkConflict(getActivity(), recordUuid)) {
            return;
        }
        // 立即录音或 audioType 为 1 时自动开始录音
        if (immediateRecord || audioType == 1) {
            startRecording4();
        }
        // audioType 为 1 时不刷新界面
        if (audioType == 1) {
            return;
        }
        // Draws the panel from the manager's current state, which may belong to a recording
        // already running from an earlier instance.
        refreshViews();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.record.ui.RecordVoiceFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.record.ui.RecordVoiceFragment");
    }

    /**
     * Bus handler that is also called directly with a hidden-panel state. A shown panel hides the
     * float view; otherwise the float view is shown only if it is not already showing. Both
     * branches do nothing when no manager instance exists.
     */
    @Subscribe
    public void showFloatView(PanelState ps) {
        if (ps.isPanelShown() && AudioRecordManager.peekInstance() != null) {
            AudioRecordManager.peekInstance().hideFloatView();
        } else if (!AudioRecordManager.isFloatShowing() && AudioRecordManager.peekInstance() != null) {
            AudioRecordManager.peekInstance().showFloatView();
        }
    }

    /**
     * Creates the manager on first use and then acts on its state: 0 and 4 go through the
     * permission check with REQUEST_START_RECORD, 1 stops, and other states do nothing.
     * Upload-pending flag, mode, save path and source tag are set only on creation. Sync upload,
     * configs, extra params, mirror config and listener are reapplied on every call, so a reused
     * instance keeps its first path and mode but takes the newest upload settings.
     */
    public void startRecording4() {
        if (AudioRecordManager.peekInstance() == null) {
            AudioRecordManager.createInstance(getActivity());
            AudioRecordManager.peekInstance().setUploadPending(needResume);
            AudioRecordManager.peekInstance().setRecordMode(audioType);
            //设置保存的地址
            AudioRecordManager.peekInstance().setUploadUrl(savePath);
            AudioRecordManager.setSourceTag(recordUuid);
        }
        AudioRecordManager.peekInstance().setSyncUpload(needSyncUpload);
        AudioRecordManager.peekInstance().setUploadConfigs(uploadConfig);
        AudioRecordManager.peekInstance().setExtraParams(uploadParams);
        AudioRecordManager.peekInstance().updateMirrorConfig(mirrorConfig);
        // Registering this fragment on each call routes manager events to the current fragment,
        // even when an earlier one created the instance.
        AudioRecordManager.peekInstance().setRecordListener(this);
        //根据状态进行播放、停止或者恢复播放
        int state = AudioRecordManager.peekInstance().getState();
        if (state == 0) {
            // 开始录音
            AudioRecordManager.peekInstance().checkPermissionAndRecord(this,
                    true,
                    REQUEST_START_RECORD,
                    new AudioRecordManager.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            onStartPermissionResult(granted);
                        }
                    });
        } else if (state == 1) {
            // 结束录音
            AudioRecordManager.peekInstance().stopRecording();
            // 停止之后关闭当前页面；
            if (audioType == 1) {
                getActivity().finish();
                return;
            }
        } else if (state == 4) {
            // 再次开始录音
            AudioRecordManager.peekInstance().checkPermissionAndRecord(this,
                    true,
                    REQUEST_START_RECORD,
                    new AudioRecordManager.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            onStartPermissionResult(granted);
                        }
                    });
        }
    }

    /**
     * Handles the answer for REQUEST_START_RECORD. When granted, it records through
     * startRecording3(true), reports false, shows the float view once if the start was automatic,
     * and sends onResumeRecord when the manager is in state 4 and needResume is set. When denied,
     * it reports true if no voice file exists; otherwise it follows the granted path without
     * starting.
     */
    public void onStartPermissionResult(boolean granted) {
        if (granted) {
            AudioRecordManager.peekInstance().startRecording3(true);
            if (listener != null) {
                listener.onPermissionResult(false);
            }
            if (immediateRecord || audioType == 1) {
                showFloatView(new PanelState(false));
                immediateRecord = false;
            }
            // Read after startRecording3, so this fires only if the manager is still in state 4
            // once that call returns.
            if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 4 && needResume) {
                if (listener != null) listener.onResumeRecord();
            }
        } else {
            // The only place true is sent: permission refused and no voice file yet.
            if (!AudioRecordManager.hasVoiceFile()) {
                if (listener != null) {
                    listener.onPermissionResult(true);
                }
            } else {
                // A refusal with an existing voice file gets the same false report and float-view
                // handling as a grant.
                if (listener != null) {
                    listener.onPermissionResult(false);
                }
                if (immediateRecord || audioType == 1) {
                    showFloatView(new PanelState(false));
                    immediateRecord = false;
                }
                if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 4 && needResume) {
                    if (listener != null) {
                        listener.onResumeRecord();
                    }
                }
            }
        }
        // Runs after either answer, so a mode 1 start closes the activity even when permission was
        // refused.
        if (audioType == 1) {
            getActivity().finish();
        }
    }

    /**
     * Same as onStartPermissionResult but for REQUEST_TOGGLE_RECORD: only immediateRecord, not
     * mode 1, forces the float view, and the activity is never finished here.
     */
    public void onPausePermissionResult(boolean granted) {
        if (granted) {
            AudioRecordManager.peekInstance().startRecording3(true);
            if (listener != null) {
                listener.onPermissionResult(false);
            }
            if (immediateRecord) {
                showFloatView(new PanelState(false));
                immediateRecord = false;
            }
            if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 4 && needResume) {
                if (listener != null) listener.onResumeRecord();
            }
        } else {
            if (!AudioRecordManager.hasVoiceFile()) {
                if (listener != null) {
                    listener.onPermissionResult(true);
                }
            } else {
                if (listener != null) {
                    listener.onPermissionResult(false);
                }
                if (immediateRecord) {
                    showFloatView(new PanelState(false));
                    immediateRecord = false;
                }
                if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 4 && needResume) {
                    if (listener != null) {
                        listener.onResumeRecord();
                    }
                }
            }
        }
    }

    /**
     * Chooses the pattern by length: 3,725,000 ms reaches one hour and prints as 1:02:05, while
     * 65,000 ms prints as 01:05. The shared formatter keeps whichever pattern was applied last.
     */
    public final String formatTime(final long duration) {
        String strResult;
        if (duration >= 3600 * 1000) {
            timeFormat.applyPattern("H:mm:ss");
            strResult = timeFormat.format(duration);
        } else {
            timeFormat.applyPattern("mm:ss");
            strResult = timeFormat.format(duration);
        }
        return strResult;
    }

    /**
     * Empty public constructor, which the framework needs to recreate the fragment; setup arrives
     * through arguments and setters.
     */
    public RecordVoiceFragment() {

    }


    @Override
    public void onDestroy() {
        // Pairs with the registration made in onActivityCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Every return path calls onClickEventExit to balance the enter call. Clicks are ignored
     * during a conflict or while the manager is uploading.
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
            return;
        }
        if (view == okButton) {
            if (AudioRecordManager.peekInstance() == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // The state is read before stopping, so a confirm tap in state 1 only stops the
            // recording; neither branch below matches 1.
            int state = AudioRecordManager.peekInstance().getState();
            if (state == 1) {
                AudioRecordManager.peekInstance().stopRecording();
            }
            // In state 0 confirm only tells the host; states 2 and 4 lead to an upload.
            if (state == 0) {
                if (listener != null) {
                    listener.onConfirmWithoutRecord();
                }
            } else if (state == 2 || state == 4) {
                // With fromType 1 the file is uploaded here. If the manager has no single file
                // yet, uniteAmr(true, ...) builds one and the upload runs in its callback.
                if (fromType == 1) {
                    File recordedFile = AudioRecordManager.peekInstance().getRecordFile();
                    if (recordedFile == null) {
                        AudioRecordManager.peekInstance().uniteAmr(true, new AudioRecordManager.FileReadyListener() {
                            @Override
                            public void onFileReady(File file) {
                                uploadFile(file);
                            }
                        });
                    } else {
                        this.uploadFile(recordedFile);
                    }
                } else {
                    AudioRecordManager.peekInstance().uploadIfReady();
                }
            }
        } else if (view == cancelButton) {
            if (AudioRecordManager.peekInstance() == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Recording is stopped before the dialog opens, so dismissing the dialog leaves a
            // stopped recording rather than a running one.
            if (AudioRecordManager.peekInstance().getState() == 1) {
                AudioRecordManager.peekInstance().stopRecording();
            }
            showDeleteDialog();
        } else if (view == progressView) {
            onRecordToggleClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Asks before deleting. Only the positive button releases the manager instance and then
     * reports onRecordDeleted; the negative button has no handler and just closes the dialog.
     */
    public final void showDeleteDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(com.elnoren.libhtmleditor.R.string.delete_recode_not_recover);
        dialog.setNegativeButton(com.gartetor.R.string.cancel, null);
        dialog.setPositiveButton(com.gartetor.R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AudioRecordManager.releaseInstance();
                if (listener != null) {
                    listener.onRecordDeleted();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onStateChanged() {

    }

    /**
     * Updates the clock text on each tick. The progress bar counts whole seconds and moves only
     * while shown, so 65,400 ms sets it to 65.
     */
    @Override
    public void onDurationChanged(long mDuration) {
        String strResult = formatTime(mDuration);
        tagTextView.setText(strResult);
        if (progressView.getShowProgress()) {
            progressView.setCurLength(mDuration / 1000);
        }
    }

    /**
     * Returns the panel to its idle look with an empty progress bar. refreshViews runs first and
     * does not touch the progress fields.
     */
    @Override
    public void onReset() {
        refreshViews();
        progressView.setShowProgress(false);
        progressView.setMaxLength(0);
        progressView.setCurLength(0);
    }

    /**
     * Shows progress from zero up to the recorded length in seconds. Without a manager the maximum
     * falls back to 1.
     */
    @Override
    public void onRestart() {
        refreshViews();
        progressView.setShowProgress(true);
        long maxLength = AudioRecordManager.peekInstance() != null ? AudioRecordManager.peekInstance().getDisplayTime() / 1000 : 1;
        progressView.setMaxLength(maxLength);
        progressView.setCurLength(0);
    }

    @Override
    public void onFloatShow() {
        refreshViews();
    }

    @Override
    public void stopRecordingCallback() {
        if (listener != null) listener.onRecordCancelled();
    }

    @Override
    public void onStopAndFinish() {

    }

    @Override
    public void onStopped() {
        if (listener != null) listener.onStopped();
    }

    @Override
    public void onUploadStart() {
        if (listener != null) listener.onUploadStart();
    }

    /**
     * Releases the manager only if its source tag is this fragment's id, then passes the
     * attachment on.
     */
    @Override
    public void onAttachmentReady(Attachment attachment) {
        AudioRecordManager.releaseIfSource(recordUuid);
        if (listener != null) listener.onAttachmentReady(attachment);
    }

    /**
     * Ignored once the fragment is detached, because refreshViews needs an attached fragment.
     */
    @Override
    public void onFloatViewClick() {
        if (!isAdded()) {
            return;
        }
        if (listener != null) listener.onUploadStarted();
        refreshViews();
    }

    @Override
    public void onUploadFailed() {
        if (listener != null) listener.onUploadFailed();
    }

    /**
     * Redraws the panel from the manager state, treating a missing manager as state 0. It first
     * resets the shared parts (actions and notice hidden, 22sp clock, current time text); then
     * each state sets icon, animation, time row and hint. States 2 and 4 show the confirm and
     * cancel row, and state 4 also shows the notice with a 14sp clock. Any other state keeps only
     * the reset.
     */
    public void refreshViews() {
        // Skipped when detached, since getString throws on a fragment that is not attached.
        if (!isAdded()) {
            return;
        }
        int curState;
        if (AudioRecordManager.peekInstance() != null) {
            curState = AudioRecordManager.peekInstance().getState();
        } else {
            curState = 0;
        }

        bottomLayout.setVisibility(View.GONE);
        noticeTextView.setVisibility(View.GONE);
        tagTextView.setTextSize(22f);
        String strResult;
        if (AudioRecordManager.peekInstance() == null) {
            strResult = formatTime(0);
        } else {
            strResult = formatTime(AudioRecordManager.peekInstance().getDisplayTime());
        }

        tagTextView.setText(strResult);
        if (curState == 0) {
            progressView.setImageResource(R.drawable.icon_record_voice_pause);
            timeLayout.setVisibility(View.INVISIBLE);
            stopRecordingAnimation();
            remindTextView.setVisibility(View.VISIBLE);
            remindTextView.setText(getString(R.string.record_click_record));
        } else if (curState == 1) {
            progressView.setImageResource(R.drawable.icon_record_voice_recording);
            startRecordingAnimation();
            timeLayout.setVisibility(View.VISIBLE);
            remindTextView.setText(getString(R.string.record_click_record_pause));
            remindTextView.setVisibility(View.VISIBLE);

        } else if (curState == 2) {
            bottomLayout.setVisibility(View.VISIBLE);
            progressView.setImageResource(R.drawable.icon_voice_play_start);
            stopRecordingAnimation();
            timeLayout.setVisibility(View.VISIBLE);
            remindTextView.setVisibility(View.GONE);
        } else if (curState == 3) {
            progressView.setImageResource(R.drawable.icon_record_voice_stop);
            startRecordingAnimation();
            timeLayout.setVisibility(View.VISIBLE);
            remindTextView.setVisibility(View.GONE);
        } else if (curState == 4) {
            tagTextView.setTextSize(14f);
            bottomLayout.setVisibility(View.VISIBLE);
            progressView.setImageResource(R.drawable.icon_record_voice_pause);
            stopRecordingAnimation();
            noticeTextView.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            remindTextView.setVisibility(View.VISIBLE);
            remindTextView.setText(getString(R.string.record_click_continue));
        }
    }

    /**
     * Stops any running frames and swaps in static images. It also works before any animation has
     * started, because both fields are null-checked.
     */
    public final void stopRecordingAnimation() {
        if (leftAnimation != null) {
            leftAnimation.stop();
        }
        if (rightAnimation != null) {
            rightAnimation.stop();
        }
        leftImage.setImageResource(R.drawable.ic_record_voice_pause_left);
        rightImage.setImageResource(R.drawable.ic_record_voice_pause_right);
    }

    /**
     * The casts require both resources to be animation drawables. The new drawables replace the
     * fields, so stopRecordingAnimation stops the ones started last.
     */
    public final void startRecordingAnimation() {
        leftImage.setImageResource(R.drawable.voice_recording_animation_left);
        rightImage.setImageResource(R.drawable.voice_recording_animation_right);
        leftAnimation = (AnimationDrawable) leftImage.getDrawable();
        rightAnimation = (AnimationDrawable) rightImage.getDrawable();
        leftAnimation.start();
        rightAnimation.start();
    }

    /**
     * Callbacks to the host. onPermissionResult gets true only when permission was refused and no
     * voice file exists; every other answer passes false.
     */
    public interface RecordVoiceListener {
        void onConfirmWithoutRecord();

        void onUploadFailed();

        void onUploadStarted();

        void onUploadStart();

        void onAttachmentReady(Attachment attachment);

        void onStopped();

        void onRecordCancelled();

        void onRecordDeleted();

        void onPermissionResult(boolean isRefuseWithNewAuthority);

        void onResumeRecord();

        void onRecordClose();
    }

    /**
     * What a host of the voice recording panel in an editor hears about the panel and its
     * recording (the editor's bottom bar is one).
     */
    public interface VoiceRecordCallback {
        void onRecordPausedState(boolean paused);

        void onRecordCleared();

        void onRecordStartRequestedUi();

        void onEditorReady();

        void onRecordShow();

        void onPanelShown();

        void onRecordDeleted();
    }

    /**
     * Every forward in this class checks for null, so without a listener events are dropped.
     */
    public void setListener(RecordVoiceListener listener) {
        this.listener = listener;
    }

    /**
     * Reaches setUploadPending only if set before the manager instance is created; it is read live
     * when deciding on onResumeRecord.
     */
    public void setNeedResume(boolean needResume) {
        this.needResume = needResume;
    }

    /**
     * Used only when this fragment creates the manager instance.
     */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Handler for the record button. It uses the same setup as startRecording4, but permission
     * answers go to onPausePermissionResult with REQUEST_TOGGLE_RECORD, and stopping in state 1
     * never closes the activity. The conflict check runs before any instance is created.
     */
    public void onRecordToggleClick() {
        if (AudioRecordManager.checkConflict(getActivity(), recordUuid)) {
            return;
        }
        if (AudioRecordManager.peekInstance() == null) {
            AudioRecordManager.createInstance(getActivity());
            AudioRecordManager.peekInstance().setUploadPending(needResume);
            //设置录音的类型
            AudioRecordManager.peekInstance().setRecordMode(audioType);
            //设置保存的地址
            AudioRecordManager.peekInstance().setUploadUrl(savePath);
            AudioRecordManager.setSourceTag(recordUuid);
        }
        AudioRecordManager.peekInstance().setSyncUpload(needSyncUpload);
        AudioRecordManager.peekInstance().setUploadConfigs(uploadConfig);
        AudioRecordManager.peekInstance().setExtraParams(uploadParams);
        AudioRecordManager.peekInstance().updateMirrorConfig(mirrorConfig);
        AudioRecordManager.peekInstance().setRecordListener(this);
        //根据状态进行播放、停止或者恢复播放
        int state = AudioRecordManager.peekInstance().getState();
        if (state == 0) {
            AudioRecordManager.peekInstance().checkPermissionAndRecord(this, true, REQUEST_TOGGLE_RECORD, new AudioRecordManager.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    onPausePermissionResult(granted);
                }
            });
        } else if (state == 1) {
            AudioRecordManager.peekInstance().stopRecording();
        } else if (state == 4) {
            AudioRecordManager.peekInstance().checkPermissionAndRecord(this, true, REQUEST_TOGGLE_RECORD, new AudioRecordManager.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    onPausePermissionResult(granted);
                }
            });
        }
    }


    /**
     * Bus handler for a publish event. It does nothing without a manager; otherwise it hides the
     * float view, stops a running recording and uploads. With fromType 1 it uploads as confirm
     * does; other sources call uploadIfReady when publishing and uploadPendingIfAny otherwise.
     * Unlike onClick, it has no conflict or uploading check.
     */
    @Subscribe
    public void directUpload(PublishFlag publishFlag) {
        //主动发送之前，先将录音进行暂停
        if (AudioRecordManager.peekInstance() == null) {
            return;
        }
        int state = AudioRecordManager.peekInstance().getState();
        AudioRecordManager.peekInstance().hideFloatView();
        if (state == 1) {
            AudioRecordManager.peekInstance().stopRecording();
        }
        if (fromType == 1) {
            File recordedFile = AudioRecordManager.peekInstance().getRecordFile();
            if (recordedFile == null) {
                AudioRecordManager.peekInstance().uniteAmr(true, new AudioRecordManager.FileReadyListener() {
                    @Override
                    public void onFileReady(File file) {
                        uploadFile(file);
                    }
                });
            } else {
                this.uploadFile(recordedFile);
            }
        } else {
            if (publishFlag.isPublish()) {
                AudioRecordManager.peekInstance().uploadIfReady();
            } else {
                AudioRecordManager.peekInstance().uploadPendingIfAny();
            }
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.record.ui.RecordVoiceFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.record.ui.RecordVoiceFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Wraps one file's absolute path in a list. A null file skips the upload, so the activity
     * stays open.
     */
    public final void uploadFile(File recordedFile) {
        if (null != recordedFile) {
            List<String> files = new ArrayList<>();
            files.add(recordedFile.getAbsolutePath());
            uploadFiles(files);
        }
    }

    /**
     * A null or empty list starts nothing. The callback ignores start and progress and acts only
     * on the result.
     */
    public final void uploadFiles(List<String> files) {
        if (files != null && !files.isEmpty()) {
            //进行文件上传工作
            CallBackHub.getDalneTiaCallBack().uploadFiles(files, new UploadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int current, int total) {
                }

                @Override
                public void onResult(Result result) {
                    // Read before releaseInstance, so the duration comes from the instance that
                    // made the recording; it is 0 only when no instance existed.
                    long audioDuration = AudioRecordManager.peekInstance() != null ? AudioRecordManager.peekInstance().getDisplayTime() : 0;
                    // Released before the attach check, so this happens even when the fragment is
                    // gone.
                    AudioRecordManager.releaseInstance();
                    if (!isAdded()) { // 页面未绑定
                        return;
                    }
                    // Status 1 with at least one item sets RESULT_OK with the first item under
                    // resultData; any other result finishes without setting a result here.
                    if (result.getStatus() == 1) {
                        ArrayList<ThirdCloudData> audios = (ArrayList<ThirdCloudData>) result.getData();
                        if (null != audios && !audios.isEmpty()) {
                            Bundle bundle = new Bundle();
                            ThirdCloudData cloudData = audios.get(0);
                            // A missing or zero duration is filled with the measured one, for
                            // example 65,000 ms; a positive duration in the result is kept.
                            if (cloudData.getDuration() <= 0) {
                                cloudData.setDuration(audioDuration);  //增加时长信息
                            }
                            bundle.putParcelable("resultData", cloudData);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                        }
                    }
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Runs on return from the overlay permission screen, which counts as granted only if the app
     * can draw overlays. On refusal, the manager is released when no voice file exists, a toast is
     * shown, and the matching handler still runs with false. Below API 23 neither branch matches
     * and nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_START_RECORD && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = true;
            if (!Settings.canDrawOverlays(getActivity())) {
                granted = false;
                if (!AudioRecordManager.hasVoiceFile()) {
                    AudioRecordManager.releaseInstance();
                }
                CxToast.makeText(getActivity(), this.getString(R.string.alert_window_permission_denied)).show();
            }
            onStartPermissionResult(granted);
        } else if (requestCode == REQUEST_TOGGLE_RECORD && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = true;
            if (!Settings.canDrawOverlays(getActivity())) {
                granted = false;
                if (!AudioRecordManager.hasVoiceFile()) {
                    AudioRecordManager.releaseInstance();
                }
                CxToast.makeText(getActivity(), this.getString(R.string.alert_window_permission_denied)).show();
            }
            onPausePermissionResult(granted);
        }
    }
}
