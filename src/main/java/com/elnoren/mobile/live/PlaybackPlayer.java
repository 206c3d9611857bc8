/*
 * Wraps one KSYMediaPlayer for replayed video as a process-wide instance, built once by initPlayer
 * with this object registered for its callbacks. loadSource or loadSourceWithHeaders set the URL,
 * and player events are logged and forwarded to each registered LivePlayerListener. The other
 * fields are playback, overlay and reporting flags plus a speed string that callers set and read.
 * reset returns them to their defaults and also frees the player, so initPlayer must run again
 * before the next load.
 */
package com.elnoren.mobile.live;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.gartetor.util.HttpUtil2;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.net2.NetworkManager;

/**
 * 视频播放器的单例包装器
 */

public class PlaybackPlayer implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener {

    public KSYMediaPlayer mediaPlayer;

    /**
     * Copy-on-write: each callback loop walks a snapshot, so listeners may unregister themselves
     * while being notified, and a duplicate is kept only once.
     */
    public final Set<LivePlayerListener> listeners=new CopyOnWriteArraySet<>();

    /**
     * None of these flags change inside the player callbacks here; only their setters and reset
     * touch them.
     */
    public final AtomicBoolean playing=new AtomicBoolean();
    public final AtomicBoolean prepared=new AtomicBoolean();
    public final AtomicBoolean released=new AtomicBoolean();
    /**
     * controlsVisible, danmakuing and firstReport start true and reset sets them true again; the
     * rest start false and return to false.
     */
    public final AtomicBoolean controlsVisible=new AtomicBoolean(true);
    public final AtomicBoolean forcePaused=new AtomicBoolean();
    /**
     * onVideoSizeChanged does not fill in the size and reset leaves it as it was; callers keep it
     * current through the setters.
     */
    public final AtomicInteger videoWidth=new AtomicInteger();
    public final AtomicInteger videoHeight=new AtomicInteger();
    public final AtomicBoolean danmakuing=new AtomicBoolean(true);
    public final AtomicBoolean liveComplete=new AtomicBoolean(false);
    public final AtomicBoolean pulling=new AtomicBoolean(false);
    public final AtomicBoolean jobFinished=new AtomicBoolean(false);
    public final AtomicBoolean firstReport=new AtomicBoolean(true);

    /**
     * A final buffer edited in place, starting at "1". setSpeed replaces its whole content, and
     * getSpeed returns a new String.
     */
    public final StringBuffer speed=new StringBuffer("1");

    public static class PlaybackPlayerHolder{
        /**
         * Built when the holder class is first used; JVM class initialization makes that happen
         * once even with concurrent callers.
         */
        public static final PlaybackPlayer instance=new PlaybackPlayer();
        public static PlaybackPlayer getInstance() {
            return instance;
        }
    }

    public static PlaybackPlayer getInstance(){
        return PlaybackPlayerHolder.getInstance();
    }

    public PlaybackPlayer(){}

    public void setReleased(boolean released) {
        this.released.set(released);
    }

    public void setSpeed(String speed) {
        // Clearing before appending makes each call replace the old value: "1" followed by
        // setSpeed("1.5") reads "1.5", not "11.5".
        this.speed.setLength(0);
        this.speed.append(speed);
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight.set(videoHeight);
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth.set(videoWidth);
    }

    public void removeListener(LivePlayerListener listener){
        listeners.remove(listener);
    }

    public KSYMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public String getSpeed() {
        return speed.toString();
    }

    public int getVideoHeight() {
        return videoHeight.get();
    }

    public int getVideoWidth() {
        return videoWidth.get();
    }

    public void initPlayer(final Context context) {
        // A second call while a player exists changes nothing; a call after reset builds a new
        // player with the same settings.
        if (mediaPlayer == null) {
            // Built from the application context, so the player does not hold on to the Activity
            // that asked for it.
            mediaPlayer = new KSYMediaPlayer.Builder(context.getApplicationContext()).build();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setBufferTimeMax(3f);
            mediaPlayer.setTimeout(30, 50);
        }
    }

    public boolean isDanmakuing() {
        return danmakuing.get();
    }

    public boolean isControlsVisible() {
        return controlsVisible.get();
    }

    public boolean isForcePaused() {
        return forcePaused.get();
    }

    public boolean isLiveComplete() {
        return liveComplete.get();
    }

    public boolean isPlayerCreated() {
        return mediaPlayer != null;
    }

    public boolean isPlaying() {
        return playing.get();
    }

    public boolean isPrepared() {
        return prepared.get();
    }

    public boolean isPulling() {
        return pulling.get();
    }

    public boolean isReleased() {
        return released.get();
    }

    public void addListener(LivePlayerListener listener){
        listeners.add(listener);
    }

    /**
     * In LivePlayer2, reset only clears flags; this reset also releases the player and drops it.
     */
    public void reset() {
        playing.set(false);
        prepared.set(false);
        released.set(false);
        forcePaused.set(false);
        controlsVisible.set(true);
        danmakuing.set(true);
        liveComplete.set(false);
        jobFinished.set(false);
        firstReport.set(true);
        pulling.set(false);

        // After this, isPlayerCreated is false and loadSource does nothing until initPlayer runs
        // again.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setDanmakuing(boolean isDanmakuing) {
        this.danmakuing.set(isDanmakuing);
    }

    public void loadSource(final String url) {
        final Map<String,String> header=new HashMap<>(2);
        // Uses the user agent constant from HttpUtil2, whereas LivePlayer2 asks NetworkManager.
        header.put("User-Agent", HttpUtil2.USER_AGENT);
        header.put("Accept-Language", NetworkManager.getDefaultAcceptLanguage());
        loadSourceWithHeaders(url,header);
    }

    /**
     * 专门用于附加各种各样的header，header为null时不附加
     */
    public void loadSourceWithHeaders(final String url, final Map<String,String> header) {
        // Failures are printed and reported to listeners as an unknown error.
        try {
            // With no player, the call does nothing and no error is reported.
            if(mediaPlayer!=null){
                if(header==null){
                    mediaPlayer.setDataSource(url);
                }else {
                    mediaPlayer.setDataSource(url, header);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            onError(mediaPlayer, 1, 0);
        }
    }

    public void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible.set(controlsVisible);
    }

    public void setForcePaused(boolean forcePaused) {
        this.forcePaused.set(forcePaused);
    }

    /**
     * 设置为是否直播结束，这个标识是播放相关状态的一个组成成员，会在reset()中被重置
     */
    public void setLiveComplete(boolean isLiveComplete) {
        liveComplete.set(isLiveComplete);
    }

    public void setPlaying(boolean playing) {
        this.playing.set(playing);
    }

    public void setPrepared(boolean prepared) {
        this.prepared.set(prepared);
    }

    public void setPulling(boolean pulling) {
        this.pulling.set(pulling);
    }

    public boolean isJobFinished() {
        return jobFinished.get();
    }

    public void setJobFinished(boolean jobFinished) {
        this.jobFinished.set(jobFinished);
    }

    /**
     * True until the first heartbeat of this player is accepted; the heartbeat sends status 0 then.
     */
    public boolean isFirstReport() {
        return firstReport.get();
    }

    public void setFirstReport(boolean firstReport) {
        this.firstReport.set(firstReport);
    }

    /**
     * The replay float window (live type 2) keeps using this player, so a page closing under it
     * must not release it.
     */
    public boolean shouldRelease() {
        // False only when isFloatViewLive is true and the current type is TYPE_TERTIARY. A float
        // view of any other type, or no float view at all, gives true.
        return !(LiveRoomState.isFloatViewLive()
                && LiveRoomState.getCurrentLiveType() == LiveRoomState.TYPE_TERTIARY);
    }

    /**
     * Buffering percentages are received but not forwarded to listeners.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {

    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        LogFacade.createWriter().i("live_tag","onCompletion()");
        for (LivePlayerListener listener: listeners) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int error, int extra) {
        // Each branch only picks the log text; listeners receive every error alike.
        switch (error) {
            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogFacade.createWriter().t().e("live_tag","OnErrorListener, Error Unknown:" + error + ",extra:" + extra);
                break;
            case IMediaPlayer.MEDIA_ERROR_IO:
                LogFacade.createWriter().t().e("live_tag","网络连接超时" + error + ",extra:" + extra);
                break;
            default:
                LogFacade.createWriter().t().e("live_tag","OnErrorListener, Error:" + error + ",extra:" + extra);
                break;
        }

        for (LivePlayerListener listener: listeners) {
            listener.onError(error, extra);
        }

        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                LogFacade.createWriter().d("live_tag","Buffering Start.");
                for (LivePlayerListener listener: listeners) {
                    listener.onBufferingStart();;
                }
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                LogFacade.createWriter().d("live_tag","Buffering End.");
                for (LivePlayerListener listener: listeners) {
                    listener.onBufferingEnd();
                }
                break;
            // Listeners are told the reload worked; returning here gives the same false as
            // breaking out.
            case 50001:
                LogFacade.createWriter().d("live_tag","Succeed to reload video.");
                for (LivePlayerListener listener: listeners) {
                    listener.onReloadSucceeded();
                }
                return false;
            // Only the listeners are told; unlike LivePlayer2, this class does not call reload on
            // the player itself.
            case 40020:
                LogFacade.createWriter().d("live_tag","reload video");
                for (LivePlayerListener listener: listeners) {
                    listener.onReload();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        LogFacade.createWriter().d("live_tag","onPrepared()");
        // The prepared flag is not set here; a listener has to call setPrepared for isPrepared to
        // report true.
        for (LivePlayerListener listener: listeners) {
            listener.onPrepared();;
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        LogFacade.createWriter().d("live_tag","onSeekComplete()");
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                   int sarNum, int sarDen) {

        // Forwarded without logging, and the size is not stored in videoWidth or videoHeight.
        for (LivePlayerListener listener: listeners) {
            listener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
        }

    }

}
