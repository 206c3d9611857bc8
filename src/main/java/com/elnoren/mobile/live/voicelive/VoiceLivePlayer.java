/*
 * Plays a live stream through the KSY player as a single shared instance, and tears itself down on
 * a classroom-sync end command. init stores the context and live id, builds the player once with
 * this object as every listener, and registers the sync listener; play loads a URL and onPrepared
 * starts playback. A player error schedules a toast after 3 s and a reload of the same source
 * after 5 s, while info code 40020 reloads at once. release frees the player, the sync listener,
 * every pending handler task and the context, so init must run again before play does anything.
 */
package com.elnoren.mobile.live.voicelive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.util4.CommonUtils2;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import screencast.classroom.ClassroomSyncManager;

public class VoiceLivePlayer implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnSeekCompleteListener {

    private String liveId;
    private Context appContext;
    private KSYMediaPlayer player;

    /**
     * Reacts only when cmd is exactly "endSyncClassroon", liveId matches and
     * controlConfig.controlCode is 2; for example
     * {"cmd":"endSyncClassroon","liveId":"L1","controlConfig":{"controlCode":2}} with liveId "L1"
     * stops and releases. A message without controlConfig throws JSONException, which is printed
     * and ignored, and a missing controlCode reads as 0.
     */
    private final ClassroomSyncManager.SyncListener syncListener = new ClassroomSyncManager.SyncListener() {
        @Override
        public void onMessage(String message) {
            if (CommonUtils2.isNotBlank(message)) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String cmd = jsonObject.optString("cmd");
                    String targetLiveId = jsonObject.optString("liveId");
                    JSONObject in = jsonObject.getJSONObject("controlConfig");
                    int controlCode = in.optInt("controlCode");
                    if ("endSyncClassroon".equals(cmd) && liveId != null && liveId.equals(targetLiveId) && controlCode == 2) {
                        stop();
                        release();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Static, so it is bound to the looper of the thread that first loads this class and is shared
     * by every instance.
     */
    private static final Handler toastHandler = new Handler();
    private final ErrorToastTask errorToastTask = new ErrorToastTask();

    @NBSInstrumented
    private class ErrorToastTask implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // appContext is null after release, so a run that happens then shows nothing.
            if (appContext != null) {
                CxToast.makeText(appContext, appContext.getResources().getString(R.string.vl_play_error)).show();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    private static final Handler reloadHandler = new Handler();
    private final ReloadTask reloadTask = new ReloadTask();

    @NBSInstrumented
    private class ReloadTask implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // player is null after release; otherwise the current data source reloads in accurate
            // mode.
            if (player != null) {
                player.reload(player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    public static VoiceLivePlayer getInstance() {
        return InstanceHolder.getInstance();
    }

    public String getLiveId() {
        return liveId;
    }

    /**
     * Each call overwrites liveId and appContext, but the player is built only on the first call
     * after construction or release; addListener runs on every call.
     */
    public void init(Context context, String liveId) {
        this.appContext = context.getApplicationContext();
        this.liveId = liveId;
        if (player == null) {
            KSYMediaPlayer.Builder builder = new KSYMediaPlayer.Builder(context.getApplicationContext());
            player = builder.build();
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
            // 设置是否开启屏幕常亮
            player.setScreenOnWhilePlaying(true);
            //设置视频最大缓存
            player.setBufferTimeMax(3.0f);
            // 设置超时时间
            player.setTimeout(20, 30);
        }
        ClassroomSyncManager.getInstance().addListener(syncListener);
    }

    public boolean isSameLive(String liveId) {
        if (this.liveId == null && liveId == null) {
            return true;
        }
        if (this.liveId != null) {
            return this.liveId.equals(liveId);
        }
        return false;
    }

    /**
     * Volume is 0 on both channels when muted and 1 otherwise.
     */
    public void setMuted(boolean mute) {
        if (player != null) {
            player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * A null or empty URL is ignored. reset drops the previous source so the new URL replaces the
     * current stream, and playback begins in onPrepared. If setDataSource or prepareAsync throws,
     * the error toast is posted at once, replacing one still pending. Before init, player is null
     * and nothing happens, with no toast.
     */
    public void play(String streamUrl) {
        if (TextUtils.isEmpty(streamUrl)) {
            return;
        }
        try {
            if (player != null) {
                player.reset();
                player.setDataSource(streamUrl);
                player.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
            toastHandler.removeCallbacks(errorToastTask);
            toastHandler.post(errorToastTask);
        }
    }

    /**
     * Afterwards player is null, so every control method does nothing until init runs again;
     * removeCallbacksAndMessages(null) clears all pending toasts and reloads on both static
     * handlers.
     */
    public void release() {
        ClassroomSyncManager.getInstance().removeListener(syncListener);
        if (player != null) {
            player.release();
            player = null;
        }
        reloadHandler.removeCallbacksAndMessages(null);
        toastHandler.removeCallbacksAndMessages(null);
        appContext = null;
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {

    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {

    }

    /**
     * The error is logged by kind, then any pending toast is replaced by one in 3000 ms and any
     * pending reload by one in 5000 ms. Repeated errors push both later instead of stacking:
     * errors at 0 s and 2 s give one toast at 5 s and one reload at 7 s.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_ERROR_IO:
                LogFacade.createWriter().e("live_tag", "网络连接超时" + what + ",extra:" + extra);
                break;
            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogFacade.createWriter().e("live_tag", "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                break;
            default:
                LogFacade.createWriter().e("live_tag", "OnErrorListener, Error:" + what + ",extra:" + extra);
                break;
        }
        toastHandler.removeCallbacksAndMessages(null);
        toastHandler.postDelayed(errorToastTask, 3000);

        reloadHandler.removeCallbacks(reloadTask);
        reloadHandler.postDelayed(reloadTask, 5000);
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Code 40020 reloads the current data source straight away, and 50001 is only logged; the
        // other codes only log or fall through.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                LogFacade.createWriter().d("live_tag", "Buffering Start.");
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                LogFacade.createWriter().d("live_tag", "Buffering End.");
                break;
            case 40020:
                LogFacade.createWriter().d("live_tag", "reload video");
                if (player != null) {
                    player.reload(player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                }
                break;

            case 50001:
                LogFacade.createWriter().d("live_tag", "Succeed to reload video.");
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        LogFacade.createWriter().d("live_tag", "onPrepared()");
        if (player != null) {
            player.setVideoScalingMode(2);
            player.start();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        LogFacade.createWriter().e("live_tag", "onSeekComplete()");
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        LogFacade.createWriter().d("live_tag", "onVideoSizeChanged()");
        if (player != null) {
            player.setVideoScalingMode(2);
        }
    }

    /**
     * Class initialization creates INSTANCE once, on the first getInstance call, with no explicit
     * locking; the instance keeps only an application context.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final VoiceLivePlayer INSTANCE = new VoiceLivePlayer();

        private static VoiceLivePlayer getInstance() {
            return INSTANCE;
        }
    }
}
