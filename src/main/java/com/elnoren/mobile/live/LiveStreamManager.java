/*
 * Holds one shared push streamer and the live-session state around it, reached through
 * getInstance(). createStreamer builds and configures the streamer once and registers this object
 * for its info, error and log callbacks. release() tears the streamer down and resets every field
 * to its starting value, so the next createStreamer starts fresh. Streamer callbacks update
 * pushSuccess and initialized, then pass the event to every registered LiveStreamListener,
 * choosing the listener method by event code. The other atomic flags and times are plain shared
 * storage that callers read and write through the getters and setters.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.tby.fixcrash.FixAndroidPCrash;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class LiveStreamManager implements KSYStreamer.OnInfoListener,
        KSYStreamer.OnErrorListener, StatsLogReport.OnLogEventListener {
    public final AtomicBoolean streaming = new AtomicBoolean();//正在推流
    public final AtomicBoolean pushSuccess = new AtomicBoolean();//推流成功
    public final AtomicBoolean paused = new AtomicBoolean();//推流器是否停止推流了
    public final AtomicBoolean released = new AtomicBoolean();//是否已经执行release
    public final AtomicBoolean initDanmaku = new AtomicBoolean();//弹幕已经初始化
    public final AtomicBoolean preview = new AtomicBoolean(true);//是否为预览模式
    /**
     * CopyOnWriteArraySet lets the callback loops iterate a snapshot, so a listener may add or
     * remove listeners inside its own callback. Adding the same listener twice keeps one entry,
     * and entries survive release().
     */
    public final Set<LiveStreamListener> listeners = new CopyOnWriteArraySet<>();//事件监听器
    public final AtomicLong startTime = new AtomicLong();//开始直播时间
    public final AtomicLong pausedTime = new AtomicLong();//总暂停时间
    public final AtomicBoolean enabled = new AtomicBoolean(true);//是否可用
    /**
     * Null until createStreamer runs and again after release(); hasStreamer() reports this.
     */
    public KSYStreamer streamer;
    public Context appContext;

    public LiveBeautyRatio beautyRatio;//美颜
    public int filterPosition = 1;//滤镜效果
    /**
     * Set true only by info code 1000 in onInfo, and cleared by release().
     */
    public boolean initialized;//是否初始化完成
    public long getStartTime() {
        return startTime.get();
    }

    public void setStartTime(long startTime) {
        this.startTime.set(startTime);
    }

    public long getPausedTime() {
        return pausedTime.get();
    }

    public LiveBeautyRatio getBeautyRatio() {
        return beautyRatio;
    }

    public LiveStreamManager() {

    }

    public KSYStreamer getStreamer() {
        return streamer;
    }

    /**
     * Uses level 2, the 高清 preset: 15 fps with video bitrates 400, 600 and 200.
     */
    public void createStreamer(Context context) {
        createStreamer(context, 2);
    }

    public void createStreamer(Context context, int level) {
        // A second call before release() returns here, so a different level passed at that point
        // has no effect.
        if (streamer != null) return;
        LogFacade.createWriter().getLogger().debug("live_tag", "金山直播推流初始化");
        // The application context is kept for the toasts shown in onError; release() clears it.
        appContext = context.getApplicationContext();
        beautyRatio = new LiveBeautyRatio();
        streamer = new KSYStreamer(appContext);
        //推流地址
        streamer.setUrl("rtmp://stream.example/live/STREAM_KEY?vdoid=VIDEO_ID");
        streamer.setPreviewResolution(480, 0);
        streamer.setTargetResolution(480, 0);
        // Level picks the fps and the three values passed to setVideoKBitrate. For example, level
        // 1 gives 10 fps with 300, 400, 200 and level 3 gives 15 fps with 800, 1200, 400. Any
        // other value, such as 0 or 4, falls to default, which matches level 2.
        switch (level) {
            case 1://极速
                streamer.setPreviewFps(10);
                streamer.setTargetFps(10);
                streamer.setVideoKBitrate(300, 400, 200);
                break;
            case 2://高清
                streamer.setPreviewFps(15);
                streamer.setTargetFps(15);
                streamer.setVideoKBitrate(400, 600, 200);
                break;
            case 3://超清
                streamer.setPreviewFps(15);
                streamer.setTargetFps(15);
                streamer.setVideoKBitrate(800, 1200, 400);
                break;
            default:
                streamer.setPreviewFps(15);
                streamer.setTargetFps(15);
                streamer.setVideoKBitrate(400, 600, 200);
        }
        streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
        streamer.setAudioSampleRate(44100);
        streamer.setAudioKBitrate(48);
        streamer.setFrontCameraMirror(true);//镜像
        streamer.setEncodeMethod(3);
        // Portrait maps to 0 degrees; landscape or an undefined orientation maps to 90. This class
        // reads the orientation only here, so it does not update the rotation later.
        streamer.setRotateDegrees(appContext
                .getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT ? 0 : 90);
        streamer.setEnableStreamStatModule(true);
        streamer.setAudioEncodeProfile(1);
        // Registering this object routes the streamer's info, error and stats-log events to
        // onInfo, onError and onLogEvent below.
        streamer.setOnInfoListener(this);
        streamer.setOnErrorListener(this);
        streamer.setOnLogEventListener(this);//以StringBuilder的形式返回统计日志

        // Runs on API level 28 and above, once for each streamer created.
        if (Build.VERSION.SDK_INT >= 28) {
            FixAndroidPCrash.fixAndroidPCrash();
        }
    }

    /**
     * Returns the single instance held by InstanceHolder.
     */
    public static LiveStreamManager getInstance() {
        return LiveStreamManager.InstanceHolder.getInstance();
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public boolean isInitDanmaku() {
        return initDanmaku.get();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean hasStreamer() {
        return streamer != null;
    }

    public boolean isPaused() {
        return paused.get();
    }

    public boolean isPreview() {
        return preview.get();
    }

    public boolean isReleased() {
        return released.get();
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        // Stays null for codes that only log; each code that shows a toast also stores its text
        // here.
        String errToast = null;
        switch (what) {
            case -2001:
                LogFacade.createWriter().getLogger().error("live_tag", "摄像头未知错误");
                errToast = "摄像头未知错误，请检查是否开启摄像头权限";
                CxToast.makeText(appContext, errToast).show();
                break;
            case -2002:
                LogFacade.createWriter().getLogger().error("live_tag", "打开摄像头失败");
                errToast = "打开摄像头失败，请检查是否开启摄像头权限";
                CxToast.makeText(appContext, errToast).show();
                break;
            case -2006:
                LogFacade.createWriter().getLogger().error("live_tag", "系统Camera服务进程退出");
                break;
            case -2005:
                LogFacade.createWriter().getLogger().error("live_tag", "录音开启未知错误");
                errToast = "录音开启未知错误，请检查是否开启麦克风权限";
                CxToast.makeText(appContext, errToast).show();
                break;
            case -2003:
                LogFacade.createWriter().getLogger().error("live_tag", "录音开启失败");
                errToast = "录音开启失败，请检查是否开启麦克风权限";
                CxToast.makeText(appContext, errToast).show();
                break;
            case -1008:
                LogFacade.createWriter().getLogger().error("live_tag", "音频编码初始化失败");
                break;
            case -1011:
                LogFacade.createWriter().getLogger().error("live_tag", "音频编码失败");
                break;
            case -2004:
                LogFacade.createWriter().getLogger().error("live_tag", "音频采集PTS差值超过：" + msg1 + "ms");
                break;
            case -1004:
                LogFacade.createWriter().getLogger().error("live_tag", "视频编码器初始化失败");
                break;
            case -1003:
                LogFacade.createWriter().getLogger().error("live_tag", "视频编码失败");
                break;
            case -1009:
                LogFacade.createWriter().getLogger().error("live_tag", "URL域名解析失败");
                break;
            case -1006:
                errToast = "网络连接失败";
                LogFacade.createWriter().getLogger().error("live_tag", errToast);
                CxToast.makeText(appContext, errToast).show();
                break;
            case -1007:
                errToast = "网络连接断开";
                LogFacade.createWriter().getLogger().error("live_tag", errToast);
                CxToast.makeText(appContext, errToast).show();
                break;
            case -1010:
                errToast = "向服务器推流失败";
                LogFacade.createWriter().getLogger().error("live_tag", errToast);
                CxToast.makeText(appContext, errToast).show();
                break;
            default:
                LogFacade.createWriter().getLogger().error("live_tag", "onError() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);

        }
        // Cleared on every error, including codes that only log such as -2004. isPushSucceeded()
        // then stays false until onInfo sees code 0 again.
        pushSuccess.set(false);
        // Only these four capture codes reach onCaptureError. Each of them set errToast above, so
        // listeners receive the toast text rather than null.
        if ((what == -2001
                || what == -2002
                || what == -2005
                || what == -2003)) {
            for (LiveStreamListener listener :
                    listeners) {
                listener.onCaptureError(what, errToast);
            }
        } else if (what == -2006) {
            getInstance().getStreamer().stopCameraPreview();
            for (LiveStreamListener listener :
                    listeners) {
                listener.onCameraExited();
            }
        } else {
            for (LiveStreamListener listener :
                    listeners) {
                listener.onStreamError();
            }
        }
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        // Codes 3001 to 3003 only log; codes 0 and 1000 change state and notify listeners.
        switch (what) {
            case 3001:
                LogFacade.createWriter().debug("live_tag", "网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            case 3002:
                // msg1 is divided by 1000 with integer division, so 450999 is logged as 450.
                LogFacade.createWriter().debug("live_tag", "码率上调：" + msg1 / 1000 + "kbps");
                break;
            case 3003:
                LogFacade.createWriter().debug("live_tag", "码率下调：" + msg1 / 1000 + "kpbs");
                break;
            case 0:
                LogFacade.createWriter().getLogger().debug("live_tag", "推流成功");
                // Set before notifying, so a listener that calls isPushSucceeded() inside
                // onPushSucceeded already sees true.
                pushSuccess.set(true);
                for (LiveStreamListener listener :
                        listeners) {
                    listener.onPushSucceeded();
                }
                break;
            case 1000:
                LogFacade.createWriter().getLogger().debug("live_tag", "推流初始化完成");
                // Set before notifying, so isInitialized() already returns true inside
                // onInitialized.
                initialized = true;
                for (LiveStreamListener listener :
                        listeners) {
                    listener.onInitialized();
                }
                break;
            default:
                LogFacade.createWriter().debug("live_tag", "OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
        }
    }

    @Override
    public void onLogEvent(StringBuilder stringBuilder) {
        // The StringBuilder is only joined into the log line and is not kept.
        LogFacade.createWriter().info("live_tag", "onLogEvent() ：" + stringBuilder);
    }

    public boolean isStreaming() {
        return streaming.get();
    }

    public void setStreaming(boolean streaming) {
        this.streaming.set(streaming);
    }

    public boolean isPushSucceeded() {
        return pushSuccess.get();
    }

    public void addListener(LiveStreamListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LiveStreamListener listener) {
        listeners.remove(listener);
    }

    /**
     * Resets every field to its value at construction, then releases the streamer and nulls it so
     * createStreamer will build a new one. Listeners are not removed. With no streamer, the call
     * only resets state.
     */
    public void release() {
        LogFacade.createWriter().getLogger().debug("live_tag", "金山直播推流销毁");
        startTime.set(0);
        pausedTime.set(0);
        initialized = false;
        streaming.set(false);
        pushSuccess.set(false);
        paused.set(false);
        released.set(false);
        initDanmaku.set(false);
        preview.set(true);
        enabled.set(true);
        beautyRatio = null;
        filterPosition = 1;
        if (streamer != null) {
            streamer.release();
            streamer = null;
        }
        appContext = null;
    }

    public void setEnabled(boolean val) {
        this.enabled.set(val);
    }

    public void setFilterPosition(int filterPosition) {
        this.filterPosition = filterPosition;
    }

    public void setInitDanmaku(boolean val) {
        initDanmaku.set(val);
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }

    public void setPausedTime(long pausedTime) {
        this.pausedTime.set(pausedTime);
    }

    public void setPreview(boolean preview) {
        this.preview.set(preview);
    }

    public void setReleased(boolean released) {
        this.released.set(released);
    }

    /**
     * The JVM initializes this holder class once, on first access such as getInstance(), and
     * creates the instance at that moment.
     */
    public static class InstanceHolder {

        public static final LiveStreamManager instance = new LiveStreamManager();

        public static LiveStreamManager getInstance() {
            return instance;
        }
    }
}
