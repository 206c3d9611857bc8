/*
 * Wraps one KSYMediaPlayer for live streams as a process-wide instance reached through
 * getInstance. initPlayer builds the player once and registers this object for its callbacks.
 * loadSource or loadSourceWithHeaders then set the stream URL, and player events are logged and
 * forwarded to every registered LivePlayerListener. The class also keeps playback flags and a
 * video size that callers set and read. reset returns the flags to their defaults, and release
 * also frees the player so that initPlayer can build a new one.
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

public class LivePlayer2 implements IMediaPlayer.OnBufferingUpdateListener,
		IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
		IMediaPlayer.OnInfoListener,
		IMediaPlayer.OnVideoSizeChangedListener,
		IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener {

	public KSYMediaPlayer mediaPlayer;

	/**
	 * A copy-on-write set: callbacks iterate over a snapshot, so a listener may add or remove
	 * listeners from inside a callback. Adding the same listener twice keeps one entry.
	 */
	public final Set<LivePlayerListener> listeners=new CopyOnWriteArraySet<>();

	/**
	 * Stored for callers through setFloatView and getFloatView; release drops the reference, but
	 * reset does not.
	 */
	public LivePlayerFloatView floatView;

	/**
	 * These flags change only through their setters and reset, never inside the player callbacks
	 * here. controlsVisible and firstSendStatus start true and reset sets them true again; the
	 * others start false and return to false.
	 */
	public final AtomicBoolean playing=new AtomicBoolean();
	public final AtomicBoolean paused=new AtomicBoolean();
	public final AtomicBoolean released=new AtomicBoolean();
	public final AtomicBoolean firstSendStatus=new AtomicBoolean(true);
	/**
	 * onVideoSizeChanged does not set the size and reset does not clear it; callers store it
	 * through the setters.
	 */
	public final AtomicInteger videoWidth=new AtomicInteger();
	public final AtomicInteger videoHeight=new AtomicInteger();
	public final AtomicBoolean controlsVisible=new AtomicBoolean(true);
	public final AtomicBoolean liveComplete=new AtomicBoolean(false);

	/**
	 * The holder creates the instance when the holder class is first used, which JVM class
	 * initialization does once even with concurrent callers.
	 */
	public static class LivePlayerHolder{
		public static final LivePlayer2 instance = new LivePlayer2();
		public static LivePlayer2 getInstance(){
			return instance;
		}
	}

	public static LivePlayer2 getInstance(){
		return LivePlayerHolder.getInstance();
	}

	public LivePlayer2(){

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

	public LivePlayerFloatView getFloatView() {
		return floatView;
	}

	public int getVideoHeight() {
		return videoHeight.get();
	}

	public int getVideoWidth() {
		return videoWidth.get();
	}

	public void initPlayer(final Context context) {
		// Does nothing if a player already exists, so repeated calls keep the same player and
		// settings. After release nulls the player, the next call builds a fresh one.
		if (mediaPlayer == null) {
			// The application context is passed so the player does not keep a reference to the
			// calling Activity.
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

	public boolean isControlsVisible() {
		return controlsVisible.get();
	}

	public boolean isFirstSendStatus() {
		return firstSendStatus.get();
	}

	public boolean isLiveComplete() {
		return liveComplete.get();
	}

	public boolean isPlayerCreated() {
		return mediaPlayer != null;
	}

	public boolean isPaused() {
		return paused.get();
	}

	public boolean isPlaying() {
		return playing.get();
	}

	public boolean isReleased() {
		return released.get();
	}

	public void addListener(LivePlayerListener listener){
		listeners.add(listener);
	}

	public void release() {
		// Flags go back to their defaults before the player is freed, so isPlaying and isPaused
		// report false afterwards.
		reset();

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(floatView!=null){
			floatView=null;
		}
	}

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

		// Every error, whichever branch logged it, reaches all listeners with the same two codes.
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
			// Only the listeners are told here; no player call is made for this code.
			case 50001:
				LogFacade.createWriter().d("live_tag","Succeed to reload video.");
				for (LivePlayerListener listener: listeners) {
					listener.onReloadSucceeded();
				}
				return false;
			case 40020:
				LogFacade.createWriter().d("live_tag","reload video");
				// Reloads the URL already set on the player in accurate mode, then tells the
				// listeners. If the player has been released, only the listeners are told.
				if(mediaPlayer!=null){
					mediaPlayer.reload(mediaPlayer.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
				}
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
		LogFacade.createWriter().d("live_tag","onVideoSizeChanged()");

		for (LivePlayerListener listener: listeners) {
			listener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
		}

	}

	public void reset() {
		playing.set(false);
		paused.set(false);
		released.set(false);
		firstSendStatus.set(true);
		controlsVisible.set(true);
		liveComplete.set(false);
	}

	public void setControlsVisible(boolean visible) {
		controlsVisible.set(visible);
	}

	public void setFirstSendStatus(boolean isFirstSendStatus) {
		this.firstSendStatus.set(isFirstSendStatus);
	}

	public void setFloatView(LivePlayerFloatView livePlayerFloatView) {
        this.floatView = livePlayerFloatView;
	}

	/**
	 * 设置为是否直播结束，这个标识是播放相关状态的一个组成成员，会在reset()中被重置
	 */
	public void setLiveComplete(boolean isLiveComplete) {
		this.liveComplete.set(isLiveComplete);
	}

	public void setPaused(boolean paused) {
		this.paused.set(paused);
	}

	public void setPlaying(boolean playing) {
		this.playing.set(playing);
	}

	public void setReleased(boolean released) {
		this.released.set(released);
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight.set(videoHeight);
	}

	/**
	 * Adds the user agent and accept-language headers from NetworkManager;
	 * loadSourceWithHeaders(url, null) sends no headers.
	 */
	public void loadSource(final String url) {
		final Map<String,String> headers=new HashMap<>(2);
		headers.put("User-Agent", NetworkManager.getUserAgent());
		headers.put("Accept-Language", NetworkManager.getDefaultAcceptLanguage());
		loadSourceWithHeaders(url,headers);
	}

	/**
	 * 专门用于附加各种各样的header，headers为null时不附加
	 */
	public void loadSourceWithHeaders(final String url, final Map<String,String> headers) {
		// Failures are printed and reported to listeners as an unknown error.
		try {
			// With no player yet, the URL is silently ignored, so initPlayer must run first.
			if(mediaPlayer!=null){
				if(headers==null){
					mediaPlayer.setDataSource(url);
				}else {
					mediaPlayer.setDataSource(url, headers);
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
			onError(mediaPlayer, 1, 0);
		}
	}
}
