/*
 * Runs a single shared voice-recording session. createInstance builds the one manager on the
 * application context and registers a call-state listener and an app foreground/background
 * listener. startRecording3 then reads microphone PCM on a background job, passes each chunk to an
 * AudioFileWriter and to any StreamListener with a volume estimate, while a separate timer job
 * posts the running duration to the float view and the RecordListener. stopRecording pauses by
 * releasing the AudioRecord and switching recordState, which ends the read loop; resuming calls
 * startRecording3 again with the same title and writer. To finish, uploadIfReady waits through
 * uniteAmr for the writer's file, then either hands a local Attachment to the RecordListener or
 * uploads the file through CallBackHub. Much state is static and shared with the lifecycle
 * listener, and releaseAll resets it and nulls instance, so callers of getInstance must expect
 * null.
 */
package com.elnoren.record.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import permission.PermissionRequester;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.record.AudioFileWriter;
import com.elnoren.record.view.FloatRecordView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.book.BookUtils;
import app.callback2.CallBackHub;
import app.file.AppDirectories;
import app.json.JsonUtils;
import app.util4.CommonUtils2;

import io.reactivex.functions.Consumer;

import holder.ResumeRecordEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import com.elnoren.library.async.job.BatchJob;

import permission.FloatWindowPermission;

public class AudioRecordManager {

    /**
     * Finished file from the writer's file LiveData; null means it has not arrived yet, which
     * makes uploadIfReady, uploadPendingIfAny and uploadFile start uniting instead of uploading.
     */
    public File voiceFile;
    /**
     * The one shared manager: set by createInstance and set back to null in releaseAll's finally
     * block, so getInstance and peekInstance return null between sessions.
     */
    public static AudioRecordManager instance;
    /**
     * Application context passed in by createInstance; it outlives any activity and is used for
     * toasts, system services and the overlay view.
     */
    public Context context;
    /**
     * Capture object created anew by each startRecording3 and released by stopRecording,
     * stopRecordAndFinish or resetState only while recordState is RECORD_STATE.
     */
    public AudioRecord audioRecord;


    public static final int SAMPLE_RATE = 8000;//8k采样率
    public static final int SAMPLE_RATE_HIGH = 16000;//16k采样率

    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;    //单声道

    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;    //16Bit

    public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;    //音频源：麦克风

    /**
     * Static target shared with the lifecycle listener; when it is non-empty, a float click
     * restores the caller's screen through onRestoreState, and hiding an activity hides the float
     * view early.
     */
    public static String pendingTarget;

    /**
     * Stays 0 until getMinBufferSize caches the platform minimum; the read loop also uses it as
     * the size of each read buffer.
     */
    public int minBufferSize = 0;
    /**
     * Created only when a recording starts with an empty fileTitle, then kept across pause and
     * resume so every segment goes to the same writer.
     */
    public AudioFileWriter voiceWriter;
    /**
     * Static id stamped on every Attachment built here; filled lazily with a random UUID by
     * startRecording3, sendVoiceAttachment, buildLocalAttachment or the upload result.
     */
    public static String currentCid;
    /**
     * Wall-clock time of the latest startTimer call, so the running duration is elapsedTime plus
     * now minus startTime.
     */
    public long startTime = 0;
    /**
     * Duration recorded before the current segment, taken from the writer's getDurationMs on each
     * stop; with 40000 here and a segment started 5000 ms ago, the duration shown is 45000 ms.
     */
    public long elapsedTime = 0;
    public static String sourceTag;
    public RecordListener recordListener;
    /**
     * Set while uniteAmr has an observer waiting for the writer's file, so repeated calls do not
     * add a second observer.
     */
    public boolean uniteStarted = false;
    /**
     * 0 when idle, RECORD_STATE while capturing, RecordStopState after a stop; the read loop runs
     * only while it equals RECORD_STATE.
     */
    public int recordState = 0;
    /**
     * Tells the waiting file observer whether the arriving file should go on to upload or to a
     * FileReadyListener; uniteAmr sets it before its early return, so a later call can still
     * switch it on.
     */
    public boolean uniting = false;
    public String fileTitle;
    public String localPath;
    public StreamListener streamListener;
    public static final String VOICE_DIR = "/voice/";
    public String recordSource;
    public Bundle extras;
    /**
     * Last duration delivered on the handler thread; listeners and the float view receive this
     * value.
     */
    public long displayTime = 0;
    /**
     * Guard that stops uploadIfReady from starting a second upload; cleared when the upload result
     * arrives, by sendVoiceAttachment, or by resetState.
     */
    public boolean uploading = false;
    /**
     * Handle of the background job running timerLoop; cancelling it ends the loop and makes queued
     * postDuration runnables return early.
     */
    public BackgroundTaskHandle<Void> timerTask;
    /**
     * A Handler built with no Looper argument binds to the looper of the thread running the
     * constructor; UI updates from the capture and timer jobs go through it.
     */
    public Handler mainHandler = new Handler();
    public String uploadConfigs;
    public String extraParams;
    public boolean fromFragment;
    public boolean syncUpload = false;
    public String uploadUrl;
    public MirrorConfig mirrorConfig;
    /**
     * Values for the static recordMode; showFloatView and the float click branch on them, and any
     * other value takes the default branch.
     */
    private static final int RECORD_MODE_FORE_GROUND = 1;
    private static final int RECORD_MODE_BACK_GROUND = 2;
    /**
     * When true, uploadIfReady and uploadPendingIfAny hand the file to the RecordListener as a
     * local attachment through sendVoiceAttachment instead of uploading it.
     */
    public boolean pendingUpload = false;
    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams = null;
    /**
     * Reused formatter whose pattern formatDuration switches on each call, so its pattern at any
     * moment depends on the last duration formatted.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    /**
     * Static mode set by setRecordMode; it decides the float view's position and what a click on
     * it does.
     */
    public static int recordMode;

    public TelephonyManager telephonyManager;
    /**
     * On a ringing or off-hook call the capture is stopped, but only if it is running; the idle
     * call state is ignored, so recording does not restart after the call.
     */
    public PhoneStateListener phoneListener=new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (state == TelephonyManager.CALL_STATE_RINGING||state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if(getRecordState(AudioRecordManager.this)==RECORD_STATE) {
                    AudioRecordManager.this.stopRecording();
                }
            }
        }
    };

    /**
     * Seeds mirrorConfig from the current account's fid, so an account must already be present
     * when a manager is constructed.
     */
    public AudioRecordManager(Context ctx) {

        this.context = ctx;
        mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(),0,"");
    }

    /**
     * Uses the application context so no activity is held, assigns the new manager to instance,
     * and registers the phone and foreground/background listeners before returning it.
     */
    public static AudioRecordManager createInstance(Context ctx) {
        instance = new AudioRecordManager(ctx.getApplicationContext());
        instance.registerListeners();
        return instance;

    }

    /**
     * Static tag naming who started the recording; releaseIfSourceMatch and checkConflict compare
     * against it, and resetState clears it.
     */
    public static void setSourceTag(String tag) {
        sourceTag = tag;
    }

    public static AudioRecordManager getInstance() {
        return instance;
    }

    /**
     * Does nothing when no session exists; otherwise releaseAll tears the session down and leaves
     * instance null.
     */
    public static void releaseInstance() {
        if (null != instance) {
            instance.releaseAll();
        }

    }

    public static void releaseIfSource(String src) {
        if (null != instance) {
            instance.releaseIfSourceMatch(src);
        }

    }

    /**
     * Builds root/Android/data/<package>/<uid>/voice/, where root comes from getRecordRootDir; the
     * uid segment keeps each account's recordings apart.
     */
    public static File getVoiceDir(String uid, Context ctx) {
        String folderPath = "/Android/data/" + ctx.getPackageName() + "/";
        folderPath += uid + VOICE_DIR;
        return new File(getRecordRootDir(ctx), folderPath);

    }

    public static String getPendingTarget() {
        return pendingTarget;
    }


    public static String getCurrentCid() {
        return currentCid;
    }

    /**
     * Lets a screen release only the session it started; TextUtils.equals treats two nulls as
     * equal, so a null source also matches an unset tag.
     */
    public final void releaseIfSourceMatch(String src) {
        if (TextUtils.equals(src, sourceTag)) {
            releaseAll();
        }
    }

    /**
     * Clears the shared instance's state, unregisters the call listener, detaches the service
     * context, clears the cid and removes the lifecycle listener; each risky step sits in its own
     * try so a failure cannot skip the finally that nulls instance.
     */
    public final void releaseAll() {

        try {
            AudioRecordManager manager = instance;
            if (manager != null) {
                manager.clearState();
            }
            try {
                if (null != this.phoneListener) {
                    if (null != telephonyManager) {
                        telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
                    }
                    // Dropping the listener makes a second releaseAll skip the unregister call.
                    this.phoneListener = null;
                }
            } catch (Exception e) {
            }
            try {
                CallBackHub.getRecordServiceCallBack().onDetachContext(this.context);
            } catch (Exception e) {
            }
            currentCid = null;
            if (null != activityCallback) {
                AppLifecycleManager.getInstance().removeFrontBackSwitchListener(activityCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            instance = null;
        }

    }

    /**
     * Telephony failures are swallowed so recording still works without a phone service; the
     * lifecycle listener is registered either way.
     */
    public void registerListeners() {
        try {
            telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
        }

        AppLifecycleManager.getInstance().addFrontBackSwitchListener(activityCallback);
    }


    public static void releaseState(AudioRecordManager ins) {
        ins.releaseAll();
    }


    /**
     * Stops the capture if it is running, then goes on to uploadIfReady only when the state is
     * RecordStopState or Uploading_StopState; an idle state of 0 returns without uploading.
     */
    public void onEndRecord() {
        if (recordState == RECORD_STATE) {
            stopRecording();
        }
        LogFacade.createWriter().i("AudioRecordManager", "onEndRecord==" + recordState);
        if (recordState != RecordStopState && recordState != Uploading_StopState) {
            return;
        }
        uploadIfReady();

    }



    /**
     * Values of recordState; 0 means idle or reset.
     */
    private static final int RECORD_STATE = 1;
    private static final int RecordStopState = 4;
    private static final int Uploading_StopState = 2;


    public static String getCidValue() {
        return currentCid;
    }

    public static String getPendingTargetValue() {
        return pendingTarget;
    }

    public void setUploadUrl(String u) {
        uploadUrl = u;
    }

    public int getState() {
        return recordState;
    }

    public boolean isUploading() {
        return uploading;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public String getLocalPathValue() {
        return localPath;
    }

    public String getTitle() {
        return fileTitle;
    }

    public Bundle getExtrasValue() {
        return extras;
    }

    public File getRecordFile() {
        return voiceFile;
    }

    public void setExtras(Bundle bundle) {
        extras = bundle;
    }

    public void setStreamListener(StreamListener stream) {
        streamListener = stream;
    }

    /**
     * Cancels the timer first so timerLoop exits, and drops the listener so no callbacks reach the
     * caller after release, then resets the rest.
     */
    public void clearState() {
        if (null != timerTask && !timerTask.isCanceled()) {
            timerTask.cancel();
        }
        recordListener = null;
        resetState();
    }

    /**
     * Releases the recorder only while it is capturing, since a stop has already released it, then
     * clears the float view and the static session fields so the next recording starts fresh.
     */
    public final void resetState() {
        if (audioRecord != null && recordState == RECORD_STATE) {
            audioRecord.release();
        }
        audioRecord = null;
        if (voiceFile != null) {
            voiceFile = null;
        }
        hideFloatView();
        pendingTarget = null;
        recordSource = null;
        allowUpload = true;
        extras = null;
        sourceTag = null;
        currentCid = null;
        recordState = 0;
        startTime = 0;
        elapsedTime = 0;
        displayTime = 0;
        uniteStarted = false;
        // An empty title makes the next startRecording3 treat the recording as new and create a
        // new file path and writer.
        fileTitle = "";
        uploading = false;
        uniting = false;
        syncUpload = false;
        uploadConfigs = null;
    }

    /**
     * Removes any existing overlay first so only one float view is attached; the initial text is
     * the running duration elapsedTime plus now minus startTime.
     */
    public void showFloatView() {
        hideFloatView();

        floatView = new FloatRecordView(context);
        floatView.setText(formatDuration(elapsedTime + System.currentTimeMillis() - startTime));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When paused, a click resumes: it is blocked while a live broadcast runs, needs a
                // current FragmentActivity, and resumes only after the record permission is
                // granted.
                if (getRecordState(AudioRecordManager.this) == RecordStopState) {
                    // 当前处于暂停状态，点击继续录音
                    if (CallBackHub.getLiveCallBack().isLiveRunning()) {
                        CxToast.makeText(context, "正在直播请稍后再试").show();
                        return;
                    }
                    FragmentActivity activity = (FragmentActivity) AppLifecycleManager.getInstance().getCurrentActivity();
                    if (activity == null) {
                        return;
                    }
                    PermissionRequester requester = new PermissionRequester(activity);
                    requestPermission(AudioRecordManager.this, requester, new PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {//权限申请成功
                                // In foreground mode a ResumeRecordEvent is posted and the ball is
                                // hidden before resuming; in background mode the ball stays up and
                                // capture resumes.
                                if (getRecordMode() == RECORD_MODE_FORE_GROUND) {
                                    //当前录音在前台模式，通知声音悬浮球
                                    EventBus.getDefault().post(new ResumeRecordEvent());
                                    AudioRecordManager.this.hideFloatView();
                                    AudioRecordManager.this.startRecording3(true);
                                } else {
                                    //当前录音在后台模式
                                    AudioRecordManager.this.startRecording3(true);
                                }
                            }
                        }
                    });
                    return;
                }
                // Branches are tried in order: a pending target restores the caller's screen,
                // foreground mode ends the recording, background mode forwards to the listener,
                // and any other mode hides the ball, stops when an upload is pending and reports
                // onStopped.
                if (!TextUtils.isEmpty(getPendingTarget())) {
                    hideFloatView();
                    CallBackHub.getAudioRecordCallBack().onRestoreState(getExtras(AudioRecordManager.this));
                } else if (getRecordMode() == RECORD_MODE_FORE_GROUND) {
                    hideFloatView();
                    AudioRecordManager.this.onEndRecord();
                } else if (getRecordMode() == RECORD_MODE_BACK_GROUND) {
                    if (getRecordListener(AudioRecordManager.this) != null) {
                        getRecordListener(AudioRecordManager.this).onFloatViewClick();
                    }
                } else {
                    hideFloatView();
                    if (isUploadPending(AudioRecordManager.this)) {
                        stopRecording();
                    }
                    if (getRecordListener(AudioRecordManager.this) != null) {
                        getRecordListener(AudioRecordManager.this).onStopped();
                    }
                }

            }
        });

        // TYPE_APPLICATION_OVERLAY is used from Android O on and TYPE_PHONE before it; both draw
        // over other apps and need the overlay permission checked in checkPermissionAndRecord.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT
                < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the ball reach whatever lies beneath, and
        // FLAG_NOT_FOCUSABLE keeps key input and back presses with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Both modes place the ball 76 dp left of the right edge; background mode puts it 360 dp
        // above the bottom, while foreground mode takes its y from NoteFloatManager.
        if (recordMode == RECORD_MODE_BACK_GROUND) {
            //音频全局悬浮球
            layoutParams.x = (int) (ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth() - DimensionUtils.dpToPx(context, 76)); // 初始化的位置显示的x坐标
            layoutParams.y = (int) (ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getHeight() - DimensionUtils.dpToPx(context, 360)); // 初始化的位置显示的y坐标
        } else {
            layoutParams.x = (int) (ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth() - DimensionUtils.dpToPx(context, 76)); // 初始化的位置显示的x坐标

            layoutParams.y = NoteFloatManager.computeMaxHeight(context, 100, true);
        }

        // The ball is a 60 dp square, which is why the x offset of 76 dp leaves a margin of 16 dp
        // at the right edge.
        layoutParams.width = (int) (DimensionUtils.dpToPx(context, 60));
        layoutParams.height = (int) (DimensionUtils.dpToPx(context, 60));

        // The pause look mirrors recordState, so a ball shown after a stop shows the paused state.
        if (recordState == RecordStopState) {
            floatView.setPause(true);
        } else {
            floatView.setPause(false);
        }

        // The view keeps the same params object so it can move itself later.
        floatView.setWindowManagerParams(layoutParams);
        windowManager.addView(floatView, layoutParams);

    }

    public static AudioRecordManager peekInstance() {
        return instance;
    }

    /**
     * windowManager is set by showFloatView, which is the only place floatView is assigned a view,
     * so it is set whenever a view needs removing.
     */
    public void hideFloatView() {

        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }

    }

    /**
     * Holds toString() of the last hidden activity; onActivityShown compares against it to bring
     * the ball back on the same activity.
     */
    public static String currentActivityName;
    /**
     * Static listener shared by every session. On show it detaches the service context and brings
     * the ball back when there is a pending target, the same activity returns, or the mode is
     * background; on hide it remembers whether the ball was visible and removes it.
     */
    public static ActivityStateListener activityCallback = new ActivityResumeListener() {
        @Override
        public void onActivityShown(Activity activity) {
            if (activity != null) {
                if (null != AudioRecordManager.getInstance()) {
                    CallBackHub.getRecordServiceCallBack().onDetachContext(activity);
                }
                if (!TextUtils.isEmpty(getPendingTarget()) && null != AudioRecordManager.getInstance() && AudioRecordManager.isFloatShown()) {
                    AudioRecordManager.getInstance().showFloatView();
                    return;
                }
                if (TextUtils.equals(getCurrentActivityName(), activity.toString()) && null != AudioRecordManager.getInstance() && AudioRecordManager.isFloatShown()) {
                    AudioRecordManager.getInstance().showFloatView();
                } else if (null != AudioRecordManager.getInstance() && getRecordMode() == RECORD_MODE_BACK_GROUND) {
                    AudioRecordManager.getInstance().showFloatView();
                }
            }
        }

        @Override
        public void onActivityHidden(Activity activity) {
            // While capturing, the hidden activity is handed to the record service callback via
            // onAttachContext; the next onActivityShown detaches it again.
            if (null != AudioRecordManager.getInstance() && AudioRecordManager.getInstance().getState() == RECORD_STATE && null != activity) {
                CallBackHub.getRecordServiceCallBack().onAttachContext(activity);
            }
            // With a pending target and a ball attached, floatShown is forced true so the ball
            // comes back on the next shown activity whatever it is.
            if (!TextUtils.isEmpty(getPendingTarget()) && null != AudioRecordManager.getInstance() && AudioRecordManager.isFloatShowing()) {
                AudioRecordManager.setFloatShown(true);
                AudioRecordManager.hideFloatAndRelease();
                return;
            }
            if (null != activity) {
                AudioRecordManager.setCurrentActivityName(activity.toString());
            }
            // Records real visibility before hiding, so a ball that was attached but not visible
            // stays hidden on return.
            if (null != AudioRecordManager.getFloatView()) {
                AudioRecordManager.setFloatShown(AudioRecordManager.getFloatView().isShown());
            }else{
                AudioRecordManager.setFloatShown(false);
            }
            AudioRecordManager.hideFloatAndRelease();
        }
    };
    /**
     * Whether the ball should come back when an activity is shown again; set only by
     * onActivityHidden through setFloatShown.
     */
    public static boolean floatShown;
    /**
     * Reset to true by resetState at the end of every session.
     */
    public static boolean allowUpload=true;

    public static boolean isFloatShown() {
        return floatShown;
    }

    public static FloatRecordView getFloatView() {
        return floatView;
    }

    public static FloatRecordView floatView;

    public static boolean isAllowUpload() {
        return allowUpload;
    }

    public static void setAllowUpload(boolean allo) {
         allowUpload =allo;
    }

    public static int getRecordMode(){
        return recordMode;
    }
    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    /**
     * Turns a byte count (passed as duration) into one decimal place by truncation: 500 gives
     * "500B", 1536 gives "1.5KB", and 6000000 gives mb 5 with remainder 757120, 757120 times 10
     * over 1048576 is 7, so "5.7MB".
     */
    public String formatSize(long duration) {
        String size = "";
        long kb = duration / 1024;
        if (kb > 0) {
            long mb = duration / (1024 * 1024);
            if (mb > 0) {
                long gb = duration % (1024 * 1024);
                kb = gb * 10 / (1024 * 1024);
                size = mb + "." + kb + "MB";
            } else {
                duration %= 1024;
                mb = duration * 10 / 1024;
                size = kb + "." + mb + "KB";
            }
        } else {
            size = duration + "B";
        }
        return size;
    }

    /**
     * Uses H:mm:ss from one hour up and mm:ss below it; the GMT zone makes epoch milliseconds
     * render as elapsed time, so 125000 gives "02:05" and 3725000 gives "1:02:05".
     */
    public final String formatDuration(long duration) {
        if (duration >= 3600000L) {
            timeFormat.applyPattern("H:mm:ss");
        } else {
            timeFormat.applyPattern("mm:ss");
        }
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return timeFormat.format(Long.valueOf(duration));
    }

    /**
     * Reads little-endian 16-bit samples, folds values at or above 32768 back with 65535 minus
     * value, sums them and divides by the byte count; two samples of bytes 0x00,0x01 give 256
     * each, sum 512, average 128, so 10*log10(128/2+1) is about 18.1.
     */
    public static double calculateVolume(byte[] buffer) {
        double volume = 0;
        double sum = 0;
        for (int i = 0; i < buffer.length; i += 2) {
            // 对每两个字节计算振幅
            int first = buffer[i] & 0xFF;
            int second = buffer[i + 1] & 0xFF;
            int value = (second << 8) + first;
            if (value >= 32768) {
                value = 65535 - value;
            }
            sum += Math.abs(value);
        }

        // 计算平均幅值
        double average = sum / buffer.length;

        // 转换为分贝
        volume = 10 * Math.log10(average / 2 + 1);
        return volume;
    }

    public String getRecordSource() {
        return recordSource;
    }

    public void setRecordSource(String recordSource) {
        this.recordSource = recordSource;
    }

    public void setExtraParams(String extraParam) {
        extraParams = extraParam;
    }

    public void setRecordMode(int mode){
        recordMode =mode;
    }

    public void setPendingTarget(String target) {
        pendingTarget = target;
    }

    public void setUploadPending(boolean pendingUpload) {
        this.pendingUpload = pendingUpload;
    }

    /**
     * True only when the ball exists and is visible, capture is running and the mode is
     * background.
     */
    public boolean isFloatShownForBackGround(){
        if(null!=floatView&&floatView.isShown()&&recordState ==RECORD_STATE&&recordMode==RECORD_MODE_BACK_GROUND){
            return true;
        }
        return false;
    }
    /**
     * Copies into the existing mirrorConfig rather than replacing it; uploadFile serializes that
     * object into the upload params, and a null on either side leaves it unchanged.
     */
    public void updateMirrorConfig(MirrorConfig config) {
        if (null == mirrorConfig || null == config) return;
        mirrorConfig.setMirrorConfig(config.getMirrorConfig());
        mirrorConfig.setIsMirror(config.getIsMirror());
        mirrorConfig.setFid(config.getFid());
    }

    public void setUploadConfigs(String uploadConfig) {
        uploadConfigs = uploadConfig;
    }

    public void setSyncUpload(boolean sy) {
        syncUpload = sy;
    }

    /**
     * Passes needAlert true, so both the record and overlay permissions are needed before
     * recording restarts; when the overlay settings screen is opened, the fragment's result for
     * requestCode must resume the flow.
     */
    public void startRecordFromFragment(Fragment fragment, int requestCode) {
        checkPermissionAndRecord(fragment, true, requestCode, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    restartRecord();
                }
            }
        });
    }

    /**
     * Passing true resumes with writing, so new audio goes to the existing writer when a title is
     * set, or to a new file when it is empty.
     */
    public void restartRecord() {
        startRecording3(true);
    }

    /**
     * Waits for the writer's file with no FileReadyListener, so with afterRecord true the file
     * then goes to upload.
     */
    public void startUniting(boolean afterRecord){
        uniteAmr(afterRecord,null);
    }
    /**
     * Does nothing when there is no writer. Otherwise it registers one observer on the writer's
     * file LiveData, whose first file is stored as voiceFile and, if uniting, sent to the listener
     * or else to a local attachment or upload depending on pendingUpload.
     */
    public void uniteAmr(boolean afterRecord,FileReadyListener listener) {
        uniting = afterRecord;
        if (uniteStarted) return;
        if (voiceWriter != null) {
            uniteStarted = true;
            final AudioFileWriter writer = voiceWriter;
            // The observer removes itself on the first file the LiveData emits.
            writer.getFileLiveData().observeForever(new Observer<File>() {
                @Override
                public void onChanged(@Nullable File file) {
                    writer.getFileLiveData().removeObserver(this);
                    LogFacade.createWriter().i("voice", "----uniteAMRFile---file---" + file.getPath() + "-----file.isFile====" + file.isFile());
                    setUniteStarted(AudioRecordManager.this, false);
                    setVoiceFile(AudioRecordManager.this, file);
                    if (isUniting(AudioRecordManager.this)) {
                        if(null==listener){
                            if (isUploadPending(AudioRecordManager.this)) {
                                uploadIfReady();
                            } else {
                                uploadVoiceFile(AudioRecordManager.this, getVoiceFile(AudioRecordManager.this));
                            }
                        }else{
                            listener.onFileReady(file);
                        }
                        // Uniting is switched off only after a delivered file was used, so an
                        // observer that ran while uniting was false leaves it unchanged.
                        setUniting(AudioRecordManager.this, false);
                    }
                }
            });
        }
    }

    /**
     * Setting RecordStopState ends the read loop on its next check, cancelling the timer stops
     * ticks, and elapsedTime is taken from the writer so a later resume adds on from there; the
     * listener then gets onFloatShow.
     */
    public void stopRecording() {
        if (audioRecord != null && recordState == RECORD_STATE) {
            audioRecord.release();
        }
        audioRecord = null;
        recordState = RecordStopState;
        if (null != timerTask && !timerTask.isCanceled()) {
            timerTask.cancel();
        }
        if (null != voiceWriter) {
            elapsedTime = voiceWriter.getDurationMs();
        }
        if(null!=recordListener){
            recordListener.onFloatShow();
        }
    }
    /**
     * Same stop steps as stopRecording, then starts the upload path, removes the ball and tells
     * the listener onStopAndFinish.
     */
    public void stopRecordAndFinish() {
        if (audioRecord != null && recordState == RECORD_STATE) {
            audioRecord.release();
        }
        audioRecord = null;
        recordState = RecordStopState;
        if (null != timerTask && !timerTask.isCanceled()) {
            timerTask.cancel();
        }
        if (null != voiceWriter) {
            elapsedTime = voiceWriter.getDurationMs();
        }
        uploadIfReady();
        hideFloatView();
        if(null!=recordListener){
            recordListener.onStopAndFinish();
        }
    }

    /**
     * With no file yet, uniting starts and the file's arrival continues the flow. With
     * pendingUpload a local attachment is sent, after a warning when on mobile data and the file
     * is at least 5242880 bytes (5 × 1024 × 1024). Otherwise it uploads unless already uploading,
     * offline or over that size on mobile data.
     */
    public void uploadIfReady() {
        if (voiceFile == null) {
            startUniting(true);
            return;
        }
        if (pendingUpload) {
            if (CommonUtils2.isMobileConnected(context) && voiceFile != null
                    && voiceFile.length() >= 5242880) {
                showWifiWarning(voiceFile.length());
                return;
            }
            sendVoiceAttachment();
            return;
        }

        // An upload already in progress is left alone; uploading stays true until its result
        // arrives.
        if (uploading) return;
        if (!CommonUtils2.isNetworkAvailable(context)) {
            CxToast.makeText(context, "网络已断开").show();
        } else {
            if (CommonUtils2.isMobileConnected(context) && voiceFile != null
                    && voiceFile.length() >= 5242880) {
                showWifiWarning(voiceFile.length());
            } else {
                //立即上传
                uploading = true;
                uploadFile(voiceFile);
            }
        }
    }

    /**
     * Same hand-off as uploadIfReady's pendingUpload branch but without the network and size
     * checks; with pendingUpload false and a file present it does nothing.
     */
    public void uploadPendingIfAny() {
        if (voiceFile == null) {
            startUniting(true);
            return;
        }
        if (pendingUpload) {
            sendVoiceAttachment();
        }
    }

    /**
     * Shows the size with formatSize; cancel tells the listener stopRecordingCallback, and confirm
     * sends a local attachment when pendingUpload is set or else marks uploading and uploads the
     * file.
     */
    public final void showWifiWarning(long uploadLeng) {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage("正在使用非WiFi环境，上传将消耗" + formatSize(uploadLeng) + "流量，是否继续上传?");
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(null!=getRecordListener(AudioRecordManager.this)){
                    getRecordListener(AudioRecordManager.this).stopRecordingCallback();
                }
            }
        });
        dialog.setPositiveButton(com.elnoren.libhtmleditor.R.string.record_upload, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isUploadPending(AudioRecordManager.this)) {
                    uploadNow(AudioRecordManager.this);
                } else {
                    setUploading(AudioRecordManager.this, true);
                    uploadVoiceFile(AudioRecordManager.this, getVoiceFile(AudioRecordManager.this));
                }

            }
        });
        dialog.show();
    }

    /**
     * Builds an attachment for the local file only, with empty url and object ids; voice length is
     * elapsedTime in whole seconds with a floor of 1, so 900 ms gives 1 and 65432 ms gives 65.
     */
    public final void sendVoiceAttachment() {
        if (voiceFile == null || !voiceFile.exists()) {
            return;
        }
        AttVoice attVoice = new AttVoice();
        attVoice.setCreateTime(startTime);
        attVoice.setFileLength(voiceFile.length());
        long length = elapsedTime / 1000;
        if (length <= 0) {
            length = 1;
        }
        attVoice.setVoiceLength(length);
        attVoice.setUrl("");
        attVoice.setObjectId("");
        attVoice.setObjectId2("");
        attVoice.setFileTitle(fileTitle);
        attVoice.setLocal_Path(voiceFile.getAbsolutePath());

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(26);
        attachment.setAtt_voice(attVoice);
        if (TextUtils.isEmpty(currentCid)) {
            currentCid = UUID.randomUUID().toString();
        }
        attachment.setCid(currentCid);
        if (recordListener != null) {
            recordListener.onAttachmentReady(attachment);
        }
        // Clears uploading so a later uploadIfReady is not blocked.
        uploading = false;
    }

    /**
     * Needs only localPath, not a finished file, so sizes and voice length are 0; returns null
     * when localPath is empty.
     */
    public Attachment buildLocalAttachment() {
        if (!StringUtils3.isEmpty(localPath)) {
            AttVoice attVoice = new AttVoice();
            attVoice.setCreateTime(startTime);
            attVoice.setFileLength(0L);
            attVoice.setVoiceLength(0L);
            attVoice.setUrl("");
            attVoice.setObjectId("");
            attVoice.setObjectId2("");
            attVoice.setFileTitle(fileTitle);
            attVoice.setLocal_Path(localPath);

            Attachment attachment = new Attachment();
            attachment.setAttachmentType(26);
            attachment.setAtt_voice(attVoice);
            if (TextUtils.isEmpty(currentCid)) {
                currentCid = UUID.randomUUID().toString();
            }
            attachment.setCid(currentCid);
            return attachment;
        }
        return null;
    }

    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    /**
     * True while a ball is attached, unlike isFloatShown, which reports the remembered visibility
     * from the last hidden activity.
     */
    public static boolean isFloatShowing() {
        return null != floatView;
    }

    /**
     * Static so the lifecycle listener can remove the ball without knowing whether a session
     * exists.
     */
    public static void hideFloatAndRelease() {
        if (null != instance) {
            instance.hideFloatView();
        }
    }

    public static void uploadNow(AudioRecordManager ins) {
        ins.sendVoiceAttachment();
    }

    public static AudioRecord newRecorder(AudioRecordManager ins) {
        return ins.createRecorder();
    }

    public static File getVoiceFile(AudioRecordManager ins) {
        return ins.voiceFile;
    }

    public static void uploadVoiceFile(AudioRecordManager ins, File file) {
        ins.uploadFile(file);
    }

    /**
     * Callbacks reach the session owner from several threads: onDurationChanged, onRestart and the
     * upload results arrive through handler posts or upload callbacks, and onFloatShow comes from
     * whichever thread calls stopRecording.
     */
    public interface RecordListener {
        void stopRecordingCallback();

        void onStateChanged();

        void onStopAndFinish();

        void onFloatShow();

        void onReset();

        void onUploadFailed();

        void onRestart();

        void onUploadStart();

        void onFloatViewClick();

        void onDurationChanged(long displayTime);

        void onAttachmentReady(Attachment attachment);

        void onStopped();
    }

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public interface FileReadyListener {
        void onFileReady(File file);
    }

    /**
     * onAudioData is called on the capture job's thread with a copy of each chunk and its volume;
     * onError4 receives any throwable that ended the capture.
     */
    public interface StreamListener {
        void onError4(Throwable error);

        void onAudioData(byte[] data, double volume);
    }

    /**
     * These static accessors take the manager explicitly; the anonymous callbacks in this class
     * use them to read and write the enclosing session's fields.
     */
    public static AudioRecord getAudioRecord(AudioRecordManager ins) {
        return ins.audioRecord;
    }

    public static void requestPermission(AudioRecordManager ins, PermissionRequester requester, PermissionCallback callback) {
        ins.requestRecordPermission(requester, callback);
    }

    public static boolean setUniteStarted(AudioRecordManager ins, boolean flag) {
        return ins.uniteStarted = flag;
    }

    public static boolean isUniting(AudioRecordManager ins) {
        return ins.uniting;
    }

    public static boolean setUniting(AudioRecordManager ins, boolean flag) {
        return ins.uniting = flag;
    }

    public static long getElapsedTime(AudioRecordManager ins) {
        return ins.elapsedTime;
    }

    public static int getRecordState(AudioRecordManager ins) {
        return ins.recordState;
    }

    public static int setRecordState(AudioRecordManager ins, int flag) {
        return ins.recordState = flag;
    }

    public static Bundle getExtras(AudioRecordManager ins) {
        return ins.extras;
    }

    public static File setVoiceFile(AudioRecordManager ins, File file) {
        return ins.voiceFile = file;
    }

    public static RecordListener getRecordListener(AudioRecordManager ins) {
        return ins.recordListener;
    }

    public static String setCid(String flag) {
        return currentCid = flag;
    }

    public static AudioRecord setAudioRecord(AudioRecordManager ins, AudioRecord flag) {
        return ins.audioRecord = flag;
    }

    public static Handler getMainHandler(AudioRecordManager ins) {
        return ins.mainHandler;
    }

    public static void runTimer(AudioRecordManager ins) {
        ins.timerLoop();
    }

    public static void showLimitDialog(AudioRecordManager ins) {
        ins.showTimeLimitDialog();
    }

    public static BackgroundTaskHandle getTimerTask(AudioRecordManager ins) {
        return ins.timerTask;
    }

    public static String getFileTitle(AudioRecordManager ins) {
        return ins.fileTitle;
    }

    public static boolean setUploading(AudioRecordManager ins, boolean flag) {
        return ins.uploading = flag;
    }

    public static String setFileTitle(AudioRecordManager ins, String flag) {
        return ins.fileTitle = flag;
    }

    public static String setLocalPath(AudioRecordManager ins, String flag) {
        return ins.localPath = flag;
    }

    /**
     * Prefers the app's external files directory when it exists and otherwise falls back to
     * internal storage.
     */
    public static File getRecordRootDir(Context ctx) {
        File extDir = AppDirectories.getExternalFilesDirectory(ctx).getDirectory();
        if (extDir.exists()) {
            return extDir;
        }
        return ctx.getFilesDir();
    }

    public static String getLocalPath(AudioRecordManager ins) {
        return ins.localPath;
    }

    public static String buildFilePath(AudioRecordManager ins, Context ctx, String flag) {
        return ins.buildPath(ctx, flag);
    }

    public static AudioFileWriter getVoiceWriter(AudioRecordManager ins) {
        return ins.voiceWriter;
    }

    public static String getSourceTag() {
        return sourceTag;
    }

    public static AudioFileWriter setVoiceWriter(AudioRecordManager ins, AudioFileWriter flag) {
        return ins.voiceWriter = flag;
    }

    public static boolean setFloatShown(boolean flag) {
        return floatShown = flag;
    }

    public static boolean isUploadPending(AudioRecordManager ins) {
        return ins.pendingUpload;
    }

    public static String setCurrentActivityName(String flag) {
        return currentActivityName = flag;
    }

    public static int getBufferSize(AudioRecordManager ins) {
        return ins.minBufferSize;
    }

    /**
     * Used to decide whether a refused permission should tear down the session; an existing file
     * keeps it alive so the recording can still be uploaded.
     */
    public static boolean hasVoiceFile() {
        AudioRecordManager manager = instance;
        return null != manager && null != manager.voiceFile;
    }

    /**
     * Returns true to block a new recording when another source owns a session, a live broadcast
     * runs, or a voice call is active, toasting the reason; a session owned by the same source
     * passes.
     */
    public static boolean checkConflict(Activity activity, String source) {
        if (null != instance && !TextUtils.equals(sourceTag, source)) {
            CxToast.makeText(activity, "有其他录音正在进行......").show();
            return true;
        } else if (CallBackHub.getLiveCallBack().isLiveRunning()) {
            CxToast.makeText(activity, "正在直播请稍后再试").show();
            return true;
        } else if (CallBackHub.getChatCallBack().isInVoiceCall()) {
            CxToast.makeText(activity, "正在语音通话，请稍后再试").show();
            return true;
        } else {
            return false;
        }
    }

    public static StreamListener getStreamListener(AudioRecordManager ins) {
        return ins.streamListener;
    }

    /**
     * 申请录音权限
     */
    public final void requestRecordPermission(PermissionRequester requester, PermissionCallback callback) {
        // The caller's callback runs first; on denial the session is released only when no file
        // exists yet, then a toast explains the missing permission.
        requester.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (callback != null) {
                    callback.onResult(granted);
                }
                if (!granted) {//权限申请失败
                    if (!hasVoiceFile()) {
                        releaseState(AudioRecordManager.this);
                    }
                    Context ctx = AudioRecordManager.this.context;
                    CxToast.makeText(ctx, ctx.getResources().getString(R.string.public_permission_record_audio)).show();
                }
            }
        });
    }

    public void checkPermissionAndRecord(Fragment fragment, boolean needAlert, int requestCode, PermissionCallback callback) {
        // fromFragment records whether the overlay permission step was asked for.
        fromFragment = needAlert;
        FragmentActivity activity2 = null;
        PermissionRequester requester = null;

        // A missing fragment or one whose context is destroyed falls back to the current activity
        // and an activity-based requester.
        if (fragment == null || ImageLoader2.isActivityDestroyed(fragment.getContext())) {
            activity2 = (FragmentActivity) AppLifecycleManager.getInstance().getCurrentActivity();
        } else {
            activity2 = fragment.getActivity();
            requester = new PermissionRequester(fragment);
        }
        // With no activity the flow cannot ask for permissions, so a caller with a callback gets
        // false, with the session released when nothing was recorded.
        if (activity2 == null) {
            if (callback != null) {
                if (!hasVoiceFile()) {
                    releaseAll();
                }
                callback.onResult(false);
            }
            return;
        }

        final FragmentActivity activity = activity2;

        // A live broadcast blocks recording before any permission prompt.
        if (CallBackHub.getLiveCallBack().isLiveRunning()) {
            CxToast.makeText(context, "正在直播请稍后再试").show();
            callback.onResult(false);
            return;
        }
        if (requester == null) {
            requester = new PermissionRequester(activity);
        }
        requestRecordPermission(requester, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    if (needAlert) {
                        //申请浮窗权限
                        boolean alreadyOpen = FloatWindowPermission.hasPermission(activity);
                        if (alreadyOpen) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            new AlertDialog.Builder(activity).setTitle(com.elnoren.libhtmleditor.R.string.alert_title_float_window_permission)
                                    .setMessage(com.elnoren.libhtmleditor.R.string.alert_message_float_window_permission)
                                    .setPositiveButton(com.elnoren.libhtmleditor.R.string.alert_ok_float_window_permission, (dlg, which) -> {
                                        // With a fragment, the settings screen opens for
                                        // requestCode and the callback is left to the fragment's
                                        // result; without one the callback gets false and the
                                        // session is released when no file exists.
                                        Intent intent = FloatWindowPermission.getSettingsIntent(activity);
                                        if (fragment != null) {
                                            fragment.startActivityForResult(intent, requestCode);
                                        } else {
                                            if (callback != null) {
                                                callback.onResult(false);
                                            }
                                            if (!hasVoiceFile()) {
                                                releaseState(AudioRecordManager.this);
                                            }
                                        }
                                    }).setNegativeButton(com.elnoren.libhtmleditor.R.string.alert_cancel_float_window_permission, (dialog, which) -> {
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                                if (!hasVoiceFile()) {
                                    releaseState(AudioRecordManager.this);
                                }
                            }).setCancelable(false).show();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }


    /**
     * Runs on the timer job and ticks on whole seconds: with elapsedTime 0 and 1250 ms since start
     * it posts 1250 and sleeps 750 ms, waking at 2000.
     */
    public final void timerLoop() {
        while (null != timerTask && !timerTask.isCanceled()) {
            long now = System.currentTimeMillis();
            long totalTime = elapsedTime + now - startTime;
            postDuration(totalTime);
            SystemClock.sleep(1000 - totalTime % 1000);
        }
    }

    /**
     * The runnable re-checks the timer, so a tick queued before a stop is dropped; at 18000000 ms
     * (five hours) a running capture is stopped and the limit dialog shown.
     */
    public final void postDuration(final long duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == getTimerTask(AudioRecordManager.this) || getTimerTask(AudioRecordManager.this).isCanceled()) {
                    return;
                }
                displayTime = duration;
                if (null != getFloatView()) {
                    getFloatView().updateTime(displayTime);
                }
                if (null != getRecordListener(AudioRecordManager.this)) {
                    getRecordListener(AudioRecordManager.this).onDurationChanged(displayTime);
                }
                if (getRecordState(AudioRecordManager.this) == RECORD_STATE && displayTime >= 18000000) {
                    //录音已到上限5小时
                    stopRecording();
                    showLimitDialog(AudioRecordManager.this);

                }

            }
        });

    }

    /**
     * Uses the account puid, or the account name when puid is empty, creates the voice directory
     * if needed and appends the title, e.g. .../<uid>/voice/<title>.amr.
     */
    public final String buildPath(Context c, String title) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        if (TextUtils.isEmpty(uid)) {
            uid = AccountManager.getInstance().getAccount().getName();//puid为空用name代替
        }
        File file = getVoiceDir(uid, c);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file + "/" + title;
    }

    /**
     * Resets startTime on every start or resume, cancels any earlier timer so only one loop posts
     * ticks, and starts timerLoop on a new batch job.
     */
    public final void startTimer() {
        startTime = System.currentTimeMillis();
        if (null != timerTask && !timerTask.isCanceled()) {
            timerTask.cancel();
        }
        BatchJob jf = JobFactory.createBatchJob();
        timerTask = jf.submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                runTimer(AudioRecordManager.this);
                return null;
            }
        });
        timerTask.execute();
    }

    /**
     * Shown only when the app is in the foreground with a live activity; the upload button waits
     * for the writer's file and then runs uploadIfReady, which starts uniting itself if voiceFile
     * is still null.
     */
    public final void showTimeLimitDialog() {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (BookUtils.isAppInForeground(context) && activity != null && !activity.isFinishing()) {
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.addMessage("录音时间达到5小时上限，已停止录音。");
            customerDialog.setNegativeButton(R.string.comment_ok, null);
            customerDialog.setPositiveButton(com.elnoren.libhtmleditor.R.string.record_upload, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getVoiceWriter(AudioRecordManager.this) != null) {
                        final AudioFileWriter writer = getVoiceWriter(AudioRecordManager.this);
                        writer.getFileLiveData().observeForever(new Observer<File>() {
                            @Override
                            public void onChanged(@Nullable File file) {
                                writer.getFileLiveData().removeObserver(this);
                                LogFacade.createWriter().i("voice", "-voiceTolimiteTime--file---" + file.getPath() + "-----file.isFile====" + file.isFile());
                                uploadIfReady();
                            }
                        });
                    }
                }
            });
            customerDialog.show();
        }
    }

    /**
     * Starts capture on a batch job and the timer right after; the job creates the recorder, sets
     * RECORD_STATE, posts the UI restart, prepares the writer, then reads until recordState
     * changes.
     */
    public void startRecording3(final boolean isWrite) {
        //在后台线程中录音
        BackgroundWork<Object> recordTask = new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                //读取录音数据
                setAudioRecord(AudioRecordManager.this, newRecorder(AudioRecordManager.this));
                // A cid is created here so attachments from this session share it.
                if (TextUtils.isEmpty(getCurrentCid())) {
                    setCid(UUID.randomUUID().toString());
                }
                try {
                    getAudioRecord(AudioRecordManager.this).startRecording();
                    // State becomes RECORD_STATE only after startRecording succeeds, so a failed
                    // start goes to the catch with the state unchanged.
                    setRecordState(AudioRecordManager.this, RECORD_STATE);
                    getMainHandler(AudioRecordManager.this).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getFloatView() != null) {
                                getFloatView().setPause(false);
                                getFloatView().startAnimation();
                            }
                            if(getRecordListener(AudioRecordManager.this)!=null){
                                getRecordListener(AudioRecordManager.this).onRestart();
                            }
                        }
                    });
                    if (isWrite) {
                        // An empty title marks a new recording: the title becomes a 14-digit
                        // timestamp plus ".amr", and a new path and writer are built; a resumed
                        // recording keeps its title and writer.
                        if (TextUtils.isEmpty(getFileTitle(AudioRecordManager.this))) {//新录音
                            setFileTitle(AudioRecordManager.this, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".amr");
                            setLocalPath(AudioRecordManager.this, buildFilePath(AudioRecordManager.this, AudioRecordManager.this.context, getFileTitle(AudioRecordManager.this)));
                            setVoiceWriter(AudioRecordManager.this, new AudioFileWriter(getLocalPath(AudioRecordManager.this)));
                        }
                        // When writing is asked for but no writer exists, the job ends before the
                        // read loop.
                        if (getVoiceWriter(AudioRecordManager.this) == null) {
                            return null;
                        }
                        getVoiceWriter(AudioRecordManager.this).startWriting();
                    }

                    // State and recorder are re-read on every pass, so stopRecording or resetState
                    // from another thread ends the loop after the current read.
                    while (getRecordState(AudioRecordManager.this) == RECORD_STATE) {
                        AudioRecord recorder = getAudioRecord(AudioRecordManager.this);
                        if (recorder == null) {
                            break;
                        }
                        // A fresh buffer of minBufferSize bytes is used for each read.
                        int length = getBufferSize(AudioRecordManager.this);
                        byte[] buffer = new byte[length];
                        int readsize = recorder.read(buffer, 0, getBufferSize(AudioRecordManager.this));
                        if (readsize > 0) {
                            //将录制的数据写入文件
                            if (isWrite && getVoiceWriter(AudioRecordManager.this) != null && readsize <= length) {
                                LogFacade.createWriter().i("voice", "-startRecord--buffer.length---" + length + "-----readsize==" + readsize);
                                getVoiceWriter(AudioRecordManager.this).writeChunk(Arrays.copyOf(buffer, readsize));
                            }
                            // The stream listener gets its own copy, separate from the one given
                            // to the writer.
                            byte[] bytes = Arrays.copyOf(buffer, readsize);
                            if (null != getStreamListener(AudioRecordManager.this) && bytes.length > 0) {
                                double volume = calculateVolume(bytes);
                                getStreamListener(AudioRecordManager.this).onAudioData(bytes, volume);
                            }
                        }
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                    hideFloatView();
                    // The stop is posted to the handler instead of run here, and the stream
                    // listener receives the error.
                    getMainHandler(AudioRecordManager.this).post(new Runnable() {
                        @Override
                        public void run() {
                            stopRecording();
                        }
                    });
                    if (null != getStreamListener(AudioRecordManager.this)) {
                        getStreamListener(AudioRecordManager.this).onError4(e);
                    }
                }
                // Closes the writer's stream for this segment whether the loop ended normally or
                // by error; a resume calls startWriting again on the same writer.
                if (getVoiceWriter(AudioRecordManager.this) != null) {
                    if (isWrite) {
                        getVoiceWriter(AudioRecordManager.this).closeStream();
                    }
                }
                return null;
            }

        };
        BatchJob jf = JobFactory.createBatchJob();
        jf.submit(recordTask).execute();
        startTimer();
    }

    @SuppressLint("MissingPermission")
    public final AudioRecord createRecorder() {
        // Builds the recorder at SAMPLE_RATE with the cached minimum buffer size; permission is
        // expected to have been granted by the callers' flows before this runs.
        int buff= getMinBufferSize();
        return new AudioRecord(1, SAMPLE_RATE, 16, 1, buff);
    }

    /**
     * Computes the platform minimum once for SAMPLE_RATE, mono and 16-bit PCM and caches it in
     * minBufferSize.
     */
    public final int getMinBufferSize() {
        if (minBufferSize == 0) {
            minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        }
        return minBufferSize;
    }

    /**
     * A null file starts uniting instead; a missing file clears uploading and returns. Otherwise
     * the listener gets onUploadStart and the file goes to the upload callback with sync,
     * uploadConfigs and mirrorConfig params.
     */
    public final void uploadFile(File file) {
        if (file == null) {
            startUniting(true);
            return;
        }
        if (!file.exists()) {
            uploading = false;
            return;
        }
        if (recordListener != null) {
            recordListener.onUploadStart();
        }
        String path=file.getPath();
        // The type is the text after the last dot, e.g. "amr" for a .amr file.
        String type=path.substring(path.lastIndexOf(".")+1);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sync", "" + syncUpload);
        params.put("uploadConfigs", uploadConfigs);
        params.put("mirrorConfig", JsonUtils.toJson(mirrorConfig));
        // extraParams is a JSON object whose entries are merged last, so a key such as "sync" in
        // it replaces the value set above.
        if (CommonUtils2.isNotBlank(extraParams)) {
            HashMap<String, String> paramsExtra = (HashMap<String, String>) JsonUtils.fromJson(extraParams, HashMap.class);
            Iterator<String> iter = paramsExtra.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                params.put(key, paramsExtra.get(key));
            }
        }
        CallBackHub.getDalneTiaCallBack().uploadRecording(file, params, new UploadCallback() {
            @Override
            public void onResult(Result result) {

                int statu = result.getStatus();

                // Status 1 with a non-blank object id counts as success: the attachment carries
                // that id as objectId2 plus the type and voice length, is passed to the listener,
                // and then releaseState ends the whole session.
                if (statu == 1) {//上传成功
                    DalneTiaFile1 fileBeanNew = (DalneTiaFile1) result.getData();
                    if (fileBeanNew != null && !CommonUtils2.isBlank(fileBeanNew.getObjectId())) {
                        setUploading(AudioRecordManager.this,false);
                        AttVoice attVoice = new AttVoice();
                        attVoice.setCreateTime(startTime);
                        attVoice.setFileLength(file.length());
                        long length = getElapsedTime(AudioRecordManager.this) / 1000;
                        if (length <= 0) {
                            length = 1;
                        }
                        attVoice.setVoiceLength(length);
                        attVoice.setUrl("");
                        attVoice.setObjectId("");
                        attVoice.setObjectId2(fileBeanNew.getObjectId());
                        attVoice.setFileTitle(getFileTitle(AudioRecordManager.this));
                        attVoice.setType(type);
                        Attachment attachment = new Attachment();
                        attachment.setAttachmentType(26);
                        attachment.setAtt_voice(attVoice);
                        if (TextUtils.isEmpty(getCurrentCid())) {
                            setCid(UUID.randomUUID().toString());
                        }
                        attachment.setCid(getCurrentCid());
                        if (getRecordListener(AudioRecordManager.this) != null) {
                            getRecordListener(AudioRecordManager.this).onAttachmentReady(attachment);
                        }
                        AudioRecordManager.releaseState(AudioRecordManager.this);
                    } else {
                        if (getRecordListener(AudioRecordManager.this) != null) {
                            getRecordListener(AudioRecordManager.this).onUploadFailed();
                        }
                        setUploading(AudioRecordManager.this, false);
                        CxToast.makeText(context, "上传失败!").show();
                    }
                } else {
                    if (getRecordListener(AudioRecordManager.this) != null) {
                        getRecordListener(AudioRecordManager.this).onUploadFailed();
                    }
                    setUploading(AudioRecordManager.this,false);
                    CxToast.makeText(context, "上传失败!").show();
                }

            }

            @Override
            public void onProgress(int fileSize, int uploadSize) {
            }

            @Override
            public void onStart() {

            }

        });

    }



}
