/*
 * Wraps a KSYStreamer behind a small lifecycle. initStreamer must run first, because the
 * streamer-facing methods do nothing while the streamer is null. startLive sets the push URL,
 * starts the camera preview and then starts the stream. SDK callbacks arrive in onInfo and
 * onError, and errors post delayed runnables on one handler: a stream retry, a preview restart, or
 * a status report. Results reach the single ExamLiveStatusListener as integer codes 11, 12, 13,
 * 20, 23 and 30, and retryCount and hasConnected are shared between these callbacks, the retry
 * task and releaseStreamer.
 */
package com.elnoren.mobile.exam.live;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.TextureView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.live.LiveParams;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.tby.fixcrash.FixAndroidPCrash;

/**
 * 使用ks的推流sdk
 */
public class ExamLiveStreamer implements KSYStreamer.OnInfoListener,
                                         KSYStreamer.OnErrorListener,
                                         StatsLogReport.OnLogEventListener {

    /**
     * Bound to the looper of the thread that constructs this object; the retry, status and
     * preview-restart tasks are all posted here, so they run on that thread.
     */
    public final  Handler      handler         = new Handler();
    public        Context      appContext;
    public        KSYStreamer  streamer;
    public        LiveParams   liveParams;
    /**
     * Passed to startCameraPreview by startPreview, which both startLive and PreviewRestartTask
     * call.
     */
    public        int          previewFace     = 1;
    /**
     * Incremented by StreamRetryTask before each retry, and reset to 0 by a successful push or by
     * releaseStreamer; onError stops retrying once it reaches 3.
     */
    public        int          retryCount      = 0;
    /**
     * Separates the first successful push (status 12) from later ones (status 13).
     */
    public        boolean      hasConnected    = false;
    public final  StreamRetryTask retryTask    = new StreamRetryTask();
    public final  StatusNotifyTask statusTask  = new StatusNotifyTask();
    public final  PreviewRestartTask previewRestartTask = new PreviewRestartTask();
    public ExamLiveStatusListener listener;

    public void initStreamer(Context context) {
        // Stored even when a streamer already exists; onError uses it for toasts.
        this.appContext = context;
        // A second call keeps the existing streamer and its settings.
        if (!isStreamerReady()) {
            streamer = new KSYStreamer(context);
            //设置初始参数,KSYStreamer都提供了默认值
            streamer.setUrl("rtmp://push.example/live/STREAM_KEY");
            //设置预览分辨率
            streamer.setPreviewResolution(480, 0);
            //设置推流分辨率,不设置时采用预览分辨率,保持纵横比填充目标分辨率
            streamer.setTargetResolution(480, 0);
            //设置预览帧率
            streamer.setPreviewFps(15);
            //设置推流帧率,不设置时采用预览帧率
            streamer.setTargetFps(15);
            //设置视频码率,分别为初始码率、最高码率、最低码率，单位为kbps
            streamer.setVideoKBitrate(400, 600, 200);
            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(),
                                                    0);

            //设置音频采样率
            streamer.setAudioSampleRate(44100);
            //设置音频码率
            streamer.setAudioKBitrate(48);
            //设置前置摄像头镜像
            streamer.setFrontCameraMirror(true);
            int encMethod = 3;
            streamer.setEncodeMethod(encMethod);

            // Rotates 90 degrees for any orientation other than portrait; the value is read only
            // once, when the streamer is created.
            streamer.setRotateDegrees(context.getResources().getConfiguration()
                                             .orientation != Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
            //启用串流统计模块
            streamer.setEnableStreamStatModule(true);
            //设置AAC编码规格
            streamer.setAudioEncodeProfile(1);
            //设置直播事件回调函数
            streamer.setOnInfoListener(this);
            //设置直播错误回调函数
            streamer.setOnErrorListener(this);
            //设置统计日志回调函数
            streamer.setOnLogEventListener(this);
            // Applied only on API 28 and later, and only when a new streamer is built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                FixAndroidPCrash.fixAndroidPCrash();
            }
        }
    }

    public void setPreviewView(TextureView textureView) {
        if (isStreamerReady()) {
            streamer.setDisplayPreview(textureView);
        }
    }

    public void switchCamera() {
        //预览时，动态切换前后摄像头
        if (isStreamerReady()) {
            streamer.switchCamera();
        }
    }

    public void pausePreview() {
        if (isStreamerReady()) {
            streamer.stopCameraPreview();
            // The camera preview is stopped before the SDK's onPause; resumePreview reverses the
            // two calls.
            streamer.onPause();
        }
    }

    public void resumePreview() {
        if (isStreamerReady()) {
            // Uses the no-argument startCameraPreview, unlike startPreview, which passes
            // previewFace.
            streamer.startCameraPreview();
            streamer.onResume();
        }
    }

    public void startLive(LiveParams liveParams) {
        if (isStreamerReady()) {
            // Kept so that StreamRetryTask can call startLive again with the same parameters; when
            // no streamer exists, the parameters are not stored.
            this.liveParams = liveParams;
            streamer.setUrl(liveParams.getPushUrl());
            // Retries reach this point after stopStreaming has stopped the preview, so the preview
            // is restarted before the stream.
            startPreview(previewFace);
            streamer.startStream();
        }
    }

    public void stopStreaming() {
        if (isStreamerReady()) {
            streamer.stopCameraPreview();
            // The streamer is kept, so startLive can be called again without initStreamer.
            streamer.stopStream();
        }
    }

    /**
     * Counters are reset even when no streamer exists, and status 30 is always reported. Pending
     * retry and status tasks are removed here.
     */
    public void releaseStreamer() {
        handler.removeCallbacks(retryTask);
        handler.removeCallbacks(statusTask);
        retryCount = 0;
        hasConnected = false;
        if (isStreamerReady()) {
            streamer.release();
            // Once this is null, isStreamerReady is false, and initStreamer must run again before
            // any other call has effect.
            streamer = null;
        }
        if (listener != null) {
            listener.onStatus(30);
        }
    }

    public final void startPreview(int cameraFacing) {
        if (isStreamerReady()) {
            streamer.startCameraPreview(cameraFacing);
        }
    }

    public final boolean isStreamerReady() {
        return streamer != null;
    }

    /***************事件监听****************/

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 1000:
                LogFacade.createWriter().log("推流初始化完成");
                if (listener != null) {
                    listener.onStatus(11);
                }
                break;
            case 0:
                LogFacade.createWriter().log("推流成功");
                // A success clears the retry budget, so the next failure gets three retries again.
                retryCount = 0;
                // The flag is checked before it is set, so the first success reports only 12, and
                // each later success reports 13.
                if (hasConnected) {
                    if (listener != null) {
                        listener.onStatus(13);
                    }
                }
                if (!hasConnected) {
                    hasConnected = true;
                    if (listener != null) {
                        listener.onStatus(12);
                    }
                }
                break;
            case 3001:
                LogFacade.createWriter().log("网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            case 3002:
                // Integer division: a msg1 of 450000 is logged as 450.
                LogFacade.createWriter().log("码率上调：" + msg1 / 1000 + "kbps");
                break;
            case 3003:
                LogFacade.createWriter().log("码率下调：" + msg1 / 1000 + "kpbs");
                break;
            default:
                LogFacade.createWriter().log("OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }

    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        //摄像头和录音错误不重新推流，Camera服务退出时稍后重开预览，其余错误重新推流
        switch (what) {
            case -2004:
                LogFacade.createWriter().log("音频采集PTS差值超过：" + msg1 + "ms");
                break;
            case -1006:
                LogFacade.createWriter().log("网络连接失败");
                break;
            case -1007:
                LogFacade.createWriter().log("网络连接断开");
                break;
            case -1010:
                LogFacade.createWriter().log("向服务器推流失败");
                break;
            case -1004:
                LogFacade.createWriter().log("视频编码器初始化失败");
                break;
            case -1003:
                LogFacade.createWriter().log("视频编码失败");
                break;
            case -2002:
                LogFacade.createWriter().log("打开摄像头失败");
                CxToast.makeText(appContext, "打开摄像头失败，请检查是否开启摄像头权限").show();
                break;
            case -2001:
                LogFacade.createWriter().log("摄像头未知错误");
                CxToast.makeText(appContext, "摄像头未知错误，请检查是否开启摄像头权限").show();
                break;
            case -2003:
                LogFacade.createWriter().log("录音开启失败");
                CxToast.makeText(appContext, "录音开启失败，请检查是否开启麦克风权限").show();
                break;
            case -2005:
                LogFacade.createWriter().log("录音开启未知错误");
                CxToast.makeText(appContext, "录音开启未知错误，请检查是否开启麦克风权限").show();
                break;
            case -2006:
                LogFacade.createWriter().log("系统Camera服务进程退出");
                break;
            case -1009:
                LogFacade.createWriter().log("URL域名解析失败");
                break;
            case -1008:
                LogFacade.createWriter().log("音频编码初始化失败");
                break;
            case -1011:
                LogFacade.createWriter().log("音频编码失败");
                break;
            default:
                LogFacade.createWriter().log("onError() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
        }
        // The first switch only logs and shows toasts; this switch decides what happens. Camera
        // and microphone errors stop no stream and schedule no retry, but they still reach the
        // status report below.
        switch (what) {
            case -2001:
            case -2002:
            case -2003:
            case -2005:
                break;
            case -2006:
                if (isStreamerReady()) {
                    streamer.stopCameraPreview();
                }
                // If the streamer is released before this runs, startPreview does nothing.
                handler.postDelayed(previewRestartTask, 5000);
                break;
            default:
                // Trace: a failing start gives errors at retryCount 0, 1 and 2, and each schedules
                // a retry that raises the count; the fourth error sees 3, reports 23 and returns,
                // skipping the status report below. This return happens only when a listener is
                // set.
                if (retryCount == 3) {
                    if (listener != null) {
                        listener.onStatus(23);
                        return;
                    }
                }
                stopStreaming();
                // Removing the pending retry first means a burst of errors within 3 s leads to
                // only one retry and one increment.
                handler.removeCallbacks(retryTask);
                handler.postDelayed(retryTask, 3000);
        }

        // Same debouncing: many errors within a second produce a single status 20 callback, one
        // second after the last of them.
        handler.removeCallbacks(statusTask);
        handler.postDelayed(statusTask, 1000);
    }

    public void setListener(ExamLiveStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Codes sent by this class: 11 init done, 12 first push success, 13 later success, 20 after an
     * error, 23 retry limit reached, 30 released.
     */
    public interface ExamLiveStatusListener {
        public void onStatus(int what);
    }

    @Override
    public void onLogEvent(StringBuilder msg) {
        LogFacade.createWriter().log("onLogEvent() ：" + msg);
    }

    /**
     * An inner, non-static class, so it reads the outer listener at run time; the private
     * constructor means only the outer instance creates it.
     */
    public class StatusNotifyTask implements Runnable {

        private StatusNotifyTask() {}

        @Override
        public void run() {
            if (listener != null) {
                listener.onStatus(20);
            }
        }
    }

    public class StreamRetryTask implements Runnable {

        private StreamRetryTask() {}

        @Override
        public void run() {
            // The count rises even if startLive then does nothing because the streamer is gone.
            ExamLiveStreamer.this.retryCount++;
            startLive(liveParams);
        }
    }

    public class PreviewRestartTask implements Runnable {

        private PreviewRestartTask() {}

        @Override
        public void run() {
            // Restarts the preview only; the stream itself is not restarted here.
            startPreview(previewFace);
        }
    }
}
