/*
 * Wraps an IjkMediaPlayer behind a command queue: start, play, pause, reset and stop append a
 * command and set the visible state at once, while a CommandThread made on demand drains the
 * queue, performs the real player calls and exits when the queue is empty. Player callbacks are
 * forwarded as EventHandler messages to the PlayerListener, and a ProgressTimer polls the position
 * every 100 ms after preparation. The queue object is also the lock guarding the queue, the state
 * field and the commandThread reference. Wake and Wi-Fi locks, if initWakeLocks ran, are taken
 * while playing and released when playback pauses, resets or stops.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import com.elnoren.android.log.LogFacade;

import java.util.LinkedList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer {
	private static final String TAG = "h";
	public static final String ERROR_TAG = "h";
	public static final int MEDIA_TYPE_VOD = 1;
	public static final int MEDIA_TYPE_LIVE = 2;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	private final LinkedList<PlayerCommand> commandQueue = new LinkedList<PlayerCommand>();
	private ProgressTimer progressTimer;
	private EventHandler eventHandler = new EventHandler();
	private IjkMediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private PlayerListener playerListener;
	/**
	 * Holds the last requested CMD_ code, not the player's real state; it changes before the
	 * command has run.
	 */
	private int state = CMD_STOP;
	/**
	 * Live media keeps the screen on while playing and accepts a zero duration in onPrepared.
	 */
	private int mediaType = MEDIA_TYPE_LIVE;
	private CommandThread commandThread;
	/**
	 * Filled in onPrepared; all stay zero until a preparation finishes.
	 */
	private int videoLength, videoWidth, videoHeight;
	/**
	 * Set by setSeeking(true) and cleared when the player reports the seek complete.
	 */
	private boolean seeking = false;
	
	public static final int CMD_START = 1;
	public static final int CMD_PLAY = 2;
	public static final int CMD_PAUSE = 3;
	public static final int CMD_STOP = 4;
	public static final int CMD_SEEK = 5;
	public static final int CMD_RESET= 6;

	public VideoPlayer(Context context) {
	}

	/**
	 * 播放动作命令
	 * 
	 */
	private final static class PlayerCommand {
		int code;
		Context context;
		String path;
		boolean looping;
		int stream;
		/**
		 * Read only by the CMD_SEEK branch of the command thread.
		 */
		int position;

		@Override
		public String toString() {
			return "{ code=" + code + " looping=" + looping + " stream="
					+ stream + " path=" + path + " }";
		}
	}
	
	/**
	 * 检查状态是否是暂停
	 * 
	 * @return
	 */
	public boolean isPaused() {		 
		// Reflects the requested state, so it turns true as soon as pause() is called, before the
		// command thread pauses the player.
		return this.state == CMD_PAUSE;
	}

	/**
	 * 检查状态是否是播放
	 * 
	 * @return
	 */
	public boolean isPlaying() {		 
		return this.state == CMD_PLAY;
	}
	
	/**
	 * 是否正在seek
	 * 
	 * @return
	 */
	public boolean isSeeking(){
		return seeking;
	}
	
	/**
	 * 暂停播放
	 * 
	 */
	public void pause() {
		LogFacade.createWriter().i(TAG, "pause-----------------");
		PlayerCommand pc = new PlayerCommand();
		pc.code = CMD_PAUSE;
		// Queue and state change together under the queue lock. If the last queued command is
		// already a pause, enqueueCommand drops this one but the state is still set.
		synchronized (commandQueue) {
			enqueueCommand(pc);
			this.state = CMD_PAUSE;
		}
	}

	/**
	 * 播放视频
	 * 
	 */
	public void play() {
		LogFacade.createWriter().i(TAG, "play------------------");
		PlayerCommand pc = new PlayerCommand();
		pc.code = CMD_PLAY;
		synchronized (commandQueue) {
			enqueueCommand(pc);
			this.state = CMD_PLAY;
		}
	}

	/**
	 * 关闭进度timer
	 */
	private void releaseProgressTimer() {
		LogFacade.createWriter().i(TAG, "releaseProgressTimer");
		if (null != progressTimer) {
			progressTimer.setStoped();
		}
	}

	/**
	 * 释放锁
	 * 
	 */
	private void releaseWakeLocks() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	/**
	 * 重置
	 * 
	 */
	public void reset() {
		LogFacade.createWriter().i(TAG, "reset-----------------");
		PlayerCommand pc = new PlayerCommand();
		pc.code = CMD_RESET;
		synchronized (commandQueue) {
			enqueueCommand(pc);
			// After reset the state is CMD_STOP, so a following stop() only clears the queue and
			// queues nothing.
			this.state = CMD_STOP;
		}
	}

	/**
	 * 跳转播放
	 * 
	 * @param msec
	 */
	public void seekTo(int msec) {
		LogFacade.createWriter().i(TAG, "seekTo------------------");
		// Seeks bypass the queue and run on the caller's thread; before start or after stop this
		// does nothing.
		if (mediaPlayer != null) {
			long position = msec;
			try {
				mediaPlayer.seekTo(position);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// Errors go through the event handler so the listener is called on the handler's
				// thread.
				eventHandler.sendEmptyMessage(EventHandler.ERROR);
			}
		}
	}

	/**
	 * 设置流媒体类型
	 * 点播流还是直播流
	 * 
	 * @param type
	 */
	public void setMediaType(int type) {
		this.mediaType = type;
	}

	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	/**
	 * 设置播放进度定时器
	 * 设置播放间隔时间毫秒数
	 * 
	 */
	private void setProgressTimer(int delay) {
		releaseProgressTimer();
		LogFacade.createWriter().i(TAG, "setProgressTimer");
		progressTimer = new ProgressTimer();
		// A delay of 0 posts the first poll at once; a positive delay waits that many
		// milliseconds.
		if (delay > 0) {
			eventHandler.postDelayed(progressTimer, delay);
		} else {
			eventHandler.post(progressTimer);
		}
	}

	/**
	 * 更新屏幕保持亮屏
	 * 
	 */
	private void updateScreenOn() {
		// Needs a player; every caller checks mediaPlayer first.
		if (mediaType == MEDIA_TYPE_LIVE) {
			mediaPlayer.setScreenOnWhilePlaying(true);
		} else {
			mediaPlayer.setScreenOnWhilePlaying(false);
		}
	}

	/**
	 * 设置是否正在seek
	 * 
	 * @param canBeSeek
	 */
	public void setSeeking(boolean canBeSeek) {
		LogFacade.createWriter().i(TAG, "setSeeking---------" + canBeSeek);
		this.seeking = canBeSeek;
		// Progress polling stops while seeking and resumes one second after the seek ends.
		if (canBeSeek) {
			releaseProgressTimer();
		} else {
			setProgressTimer(1000);
		}
	}

	/**
	 * 设置播放界面
	 * 
	 * @param holder
	 */
	public void setDisplay(SurfaceHolder holder) {
		this.surfaceHolder = holder;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.setDisplay(holder);
				// The screen stays on only while a surface is attached.
				mediaPlayer.setScreenOnWhilePlaying(holder != null);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				eventHandler.sendEmptyMessage(EventHandler.ERROR);
			}
		}
	}

	/**
	 * 初始化锁:WakeLock, WifiLock
	 * 
	 * @param context
	 */
	public void initWakeLocks(Context context) {
		// Must run once, before any command starts the thread; a second call or a call while the
		// command thread exists throws.
		if (this.wakeLock != null || this.commandThread != null) {
			throw new RuntimeException("assertion failed mWakeLock="
					+ this.wakeLock + " mThread=" + this.commandThread);
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The locks are created only here; without this call acquiring and releasing them does
		// nothing.
		this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);

		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
	}

	/**
	 * 开启播放
	 * 
	 * @param context
	 * @param path
	 * @param looping
	 * @param stream
	 */
	public void start(Context context, String path, boolean looping, int stream) {
		LogFacade.createWriter().i(TAG, "start-----------------");
		PlayerCommand pc = new PlayerCommand();
		pc.code = CMD_START;		
		pc.context = context;
		pc.path = path;
		pc.looping = looping;
		pc.stream = stream;
		synchronized (commandQueue) {
			enqueueCommand(pc);
			this.state = CMD_START;
		}
	}

	/**
	 * 开始启动视频播放内部方法
	 * 
	 * @param pc - 更新命令封装对象
	 */
	private final void startVideo(PlayerCommand pc) {
		LogFacade.createWriter().i(TAG, "startVideo");
		// Runs on the command thread; a new player is built for each start command.
		IjkMediaPlayer mp = new IjkMediaPlayer();
		mp.setDisplay(surfaceHolder);
		mp.setScreenOnWhilePlaying(surfaceHolder!=null);
		PlayerEventListener playerEventListener = new PlayerEventListener();
		mp.setOnBufferingUpdateListener(playerEventListener);
		mp.setOnCompletionListener(playerEventListener);
		mp.setOnErrorListener(playerEventListener);
		mp.setOnPreparedListener(playerEventListener);
		mp.setOnSeekCompleteListener(playerEventListener);
		mp.setOnInfoListener(playerEventListener);
		if (mediaType == MEDIA_TYPE_LIVE) {
			mp.setScreenOnWhilePlaying(true);
		}
		try {
			// The previous player is released before the field is swapped, so only one player is
			// held at a time.
			if(mediaPlayer != null) {
				mediaPlayer.release();
			}
			this.mediaPlayer = mp;
			mp.setDataSource(pc.path);
			mp.prepareAsync();
			mp.start();
			acquireWakeLocks();
			// State becomes PLAY only after the player started, and only if no later command
			// changed it meanwhile.
			synchronized (commandQueue) {
				if (this.state == CMD_START) {
					this.state = CMD_PLAY;
				}
			}
		} catch (Exception e) {
			LogFacade.createWriter().e(ERROR_TAG, "startVideo [" + pc.path + "] error:", e);
			// On any failure the new player is released and the field cleared, so later play or
			// pause commands find null and skip; the listener gets onError.
			mp.release();
			this.mediaPlayer = null;
			eventHandler.sendEmptyMessage(EventHandler.ERROR);
		}
	}

	public void stop() {
		LogFacade.createWriter().i(TAG, "stop");
		synchronized (commandQueue) {
			// Discards every pending command, so a queued start or play never runs.
			commandQueue.clear();
			// Calling stop() twice queues only one stop command.
			if (this.state != CMD_STOP) {
				PlayerCommand msg = new PlayerCommand();
				msg.code = CMD_STOP;
				enqueueCommand(msg);
				this.state = CMD_STOP;
			}
		}
	}

	/**
	 * 获取锁:WakeLock, WifiLock
	 */
	private final void acquireWakeLocks() {
		if (this.wakeLock != null && !this.wakeLock.isHeld()) {
			this.wakeLock.acquire();
		}
		if (this.wifiLock != null && !this.wifiLock.isHeld()) {
			this.wifiLock.acquire();
		}
	}

	/**
	 * 添加更新播放任务
	 * 启动状态变更线程
	 * 
	 * @param command
	 */
	public final void enqueueCommand(PlayerCommand command) {
		// Only the last queued command is compared: with [PLAY] queued a second play is dropped,
		// but with [PLAY, PAUSE] it is added. Callers hold the commandQueue lock, since this reads
		// and writes both the queue and commandThread.
		if (!commandQueue.isEmpty()) {
			PlayerCommand pc = commandQueue.getLast();
			if (command.code == pc.code) return;
		}
		
		commandQueue.add(command);
		// The thread clears commandThread under the same lock before exiting, so a command added
		// afterwards starts a new thread.
		if (this.commandThread == null) {
			this.commandThread = new CommandThread();
			this.commandThread.setPriority(Thread.MAX_PRIORITY);
			this.commandThread.start();
		}
	}

	/**
	 * 获取媒体类型：点播/直播
	 * 
	 * @return
	 */
	public int getMediaType() {
		return mediaType;
	}

	/**
	 * 返回播放监听实例
	 * 
	 * @return
	 */
	public PlayerListener getPlayerListener() {
		return playerListener;
	}

	/**
	 * 返回视频高度
	 * 
	 * @return
	 */
	public int getVideoHeight() {
		return videoHeight;
	}

	/**
	 * 返回视频总时长
	 * 
	 * @return
	 */
	public int getVideoLength() {
		return videoLength;
	}

	/**
	 * 返回视频宽度
	 * 
	 * @return
	 */
	public int getVideoWidth() {
		return videoWidth;
	}

	/**
	 * 播放消息状态变更线程
	 * 
	 */
	public class CommandThread extends Thread {
		@Override
		public void run() {
			PlayerCommand cmd;
			for (;;) {
				LogFacade.createWriter().i(TAG, "playThread running mCmdQueue.size = "
						+ commandQueue.size());
				synchronized (commandQueue) {
					if (!commandQueue.isEmpty()) {
						cmd = commandQueue.removeFirst();
					} else {
						// no more commands to execute, so exit the thread
						cmd = null;
						// Clearing the reference while holding the lock lets the next enqueue
						// start a fresh thread.
						commandThread = null;
					}
				}
				if (cmd == null) {
					break;
				}

				LogFacade.createWriter().i(TAG, "playThread running cmd.code " + cmd.code);
				// Player calls run outside the lock, so public methods can enqueue commands
				// meanwhile.
				switch (cmd.code) {
				case CMD_START:
					startVideo(cmd);
					break;
				case CMD_PLAY:
					if (mediaPlayer != null) {
						mediaPlayer.start();
						updateScreenOn();
						acquireWakeLocks();
					}
					break;
				case CMD_PAUSE:
					if (mediaPlayer != null) {
						// Acts only while the player reports playing, so a pause during
						// preparation changes nothing.
						if (mediaPlayer.isPlaying()) {
							updateScreenOn();
							mediaPlayer.pause();
							releaseWakeLocks();
						}
					}
					break;
				case CMD_STOP:
					releaseProgressTimer();
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						
						mediaPlayer.setScreenOnWhilePlaying(false);
						
						// Listeners are detached before release so no further callbacks reach the
						// event handler.
						mediaPlayer.setOnBufferingUpdateListener(null);
						mediaPlayer.setOnCompletionListener(null);
						mediaPlayer.setOnErrorListener(null);
						mediaPlayer.setOnPreparedListener(null);
						mediaPlayer.setOnSeekCompleteListener(null);
						mediaPlayer.setOnInfoListener(null);
						mediaPlayer.release();
						
						releaseWakeLocks();
						// Cleared so later commands and seekTo see no player.
						mediaPlayer = null;
					}
					break;
				case CMD_SEEK:
					if (mediaPlayer != null) {
						mediaPlayer.seekTo(cmd.position);
						int progress = (int) mediaPlayer
								.getCurrentPosition();
						LogFacade.createWriter().i(ERROR_TAG, "SEEK progress="
								+ progress + " position = " + cmd.position+"--"+mediaPlayer);
					}
					break;
				case CMD_RESET:
					releaseProgressTimer();
					if (mediaPlayer != null) {						
						mediaPlayer.reset();						
						updateScreenOn();
						releaseWakeLocks();
					}
					break;
				default:
					break;
				}
				synchronized (commandQueue) {
					// Checked again after each command so the thread ends as soon as the queue
					// drains.
					if (commandQueue.size() == 0) {												
						commandThread = null;
						break;
					}
				}
			}
		}
	}

	// ============[播放事件处理器]============================
	private class EventHandler extends Handler {
		/**
		 * Message codes from player callbacks and the progress timer; they are handled on the
		 * looper of the thread that built this VideoPlayer.
		 */
		private static final int ERROR = 1;
		private static final int COMPLETION = 2;
		private static final int BUFFER_UPDATE = 3;
		private static final int PROGRESS = 4;
		private static final int PREPARED = 5;
		private static final int ONINFO = 6;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				if (playerListener != null) {
					playerListener.onError();
				}
				break;
			case COMPLETION:
				if (playerListener != null) {
					playerListener.onCompletion();
				}
				break;
			case BUFFER_UPDATE:
				if (playerListener != null) {
					int percent = msg.arg1;
					playerListener.onBufferingUpdate(percent);
				}
				break;
			case PREPARED:
				if (playerListener != null) {
					playerListener.onPrepared();
				}
				break;
			case ONINFO: {
				if (playerListener != null) {
					int what = msg.arg1;
					playerListener.onInfo(what);
				}
				break;
			}
			case PROGRESS:
				if (playerListener != null) {
					int progress = msg.arg1;
					playerListener.onProgress(progress);
					// Drops progress messages still pending, so a backlog collapses into the one
					// just delivered.
					removeMessages(PROGRESS);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 播放进度任务
	 * 
	 */
	private final class ProgressTimer implements Runnable {
		private boolean stoped = false;

		@Override
		public void run() {
			// Returns without rescheduling, so polling ends for good until setProgressTimer posts
			// a new timer.
			if (mediaPlayer == null || playerListener == null) {
				return;
			}
			// A timer flagged by setStoped ends on its next run; only the newer timer keeps
			// polling.
			if (stoped) {
				return;
			}
			try {
				int progress = (int) mediaPlayer.getCurrentPosition();
				
				eventHandler.obtainMessage(EventHandler.PROGRESS, progress, 0)
						.sendToTarget();
				// Reposts itself, giving a progress update about every 100 ms.
				eventHandler.postDelayed(this, 100);
			} catch (Exception e) {
				e.printStackTrace();
				eventHandler.sendEmptyMessage(EventHandler.ERROR);				
			}
		}

		/**
		 * 关闭定时器
		 */
		public void setStoped() {
			stoped = true;
		}
	}

	/**
	 * 视频播放器播放监听器
	 * 
	 */
	public interface PlayerListener {
		
		public void onProgress(int progress);
		
		public void onInfo(int info);

		public void onCompletion();
		
		public void onBufferingUpdate(int percent);
		
		public void onError();

		public void onPrepared();
	}
	
	/**
	 * IjkMediaPlayer播放事件监听器
	 * 
	 */
	private class PlayerEventListener implements
	        IMediaPlayer.OnBufferingUpdateListener,
	        IMediaPlayer.OnCompletionListener,
	        IMediaPlayer.OnErrorListener,
	        IMediaPlayer.OnInfoListener,
	        IMediaPlayer.OnSeekCompleteListener,
	        IMediaPlayer.OnPreparedListener {
		private boolean stoped = false;

		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			eventHandler.obtainMessage(EventHandler.BUFFER_UPDATE, percent, 0)
					.sendToTarget();
		}

		@Override
		public void onCompletion(IMediaPlayer mp) {
			LogFacade.createWriter().i(TAG, "onCompletion");
			eventHandler.sendEmptyMessage(EventHandler.COMPLETION);
		}

		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			LogFacade.createWriter().e(TAG, "onError what=" + what + " , extra=" + extra);
			eventHandler.sendEmptyMessage(EventHandler.ERROR);
			// Returning true marks the error as handled by this listener.
			return true;
		}

		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			LogFacade.createWriter().i(TAG, "onInfo what=" + what + ", extra=" + extra);
			eventHandler.obtainMessage(EventHandler.ONINFO, what, 0).sendToTarget();
			return true;
		}

		@Override
		public void onSeekComplete(IMediaPlayer mp) {
			LogFacade.createWriter().i(TAG, "onSeekComplete--------------");
			// Seek completion restarts progress polling after one second.
			setSeeking(false);
		}

		@Override
		public void onPrepared(IMediaPlayer player) {
			// 如果停止播放了,则不再处理
			if (this.stoped) {
				mediaPlayer.stop();
				return;
			}
			LogFacade.createWriter().i(TAG, "onPrepared");

			try {
				// Reads the current mediaPlayer field rather than the callback's player argument.
				videoHeight = mediaPlayer.getVideoHeight();
				videoWidth = mediaPlayer.getVideoWidth();
				videoLength = (int) mediaPlayer.getDuration();
				LogFacade.createWriter().i(TAG, "onPrepared videoLength = " + videoLength
						+ " videoHeight = " + videoHeight + " videoWidth = "
						+ videoWidth);
			} catch (Exception e) {
				e.printStackTrace();
				eventHandler.sendEmptyMessage(EventHandler.ERROR);
				return;
			}

			// A duration of 0 counts as a failure for on-demand media, so the error path is taken
			// instead of prepared and no progress timer starts.
			if (videoLength == 0 && mediaType != MEDIA_TYPE_LIVE) {
				eventHandler.sendEmptyMessage(EventHandler.ERROR);
			} else {
				eventHandler.sendEmptyMessage(EventHandler.PREPARED);
				// Progress polling starts immediately once prepared.
				setProgressTimer(0);
			}
		}

		public boolean isStoped() {
			return this.stoped;
		}

		public void setStoped(boolean stoped) {
			this.stoped = stoped;
		}
	}
}
