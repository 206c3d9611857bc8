/*
 * VideoView that tracks the furthest position played and can block seeking past it. start launches
 * a PlayProgressThread. Every 5 seconds that thread raises maxProgress while playing and reports
 * progress through PlayCallback once the video's report interval has passed. pause, stopPlayback
 * and detaching interrupt the thread. pause also writes the play time and maxProgress, in seconds,
 * into the VideoBean.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.fanya.common.model.VideoBean;

public class MoocVideoView extends VideoView {

	public static final int DEFAULT_SEEK_STEP = 12;

	/**
	 *  log tag
	 */
	private static final String TAG = "MoocVideoView";
	
	public interface PlayCallback {

		void onPlayPosition(int currentPos);

		void onReportProgress(int progress);
	}

	/**
	 * Furthest position in ms. It is volatile because the progress thread and the UI thread both
	 * use it. It is raised only once it is non-negative.
	 */
	public volatile int maxProgress = -1;

	/**
	 * Last known position in ms. It stays -1 until a seek or a pause at a positive position.
	 */
	public int curPos = -1;

	public VideoBean video;

	public PlayProgressThread progressThread;

	public PlayCallback playCallback;

	public MoocVideoView(Context context) {
		super(context);
		LogFacade.createWriter().d(TAG,"MoocVideoView(Context context)");
	}


	public MoocVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LogFacade.createWriter().d(TAG,"MoocVideoView(Context context, AttributeSet attrs)");
	}

	public MoocVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LogFacade.createWriter().d(TAG,"MoocVideoView(Context context, AttributeSet attrs, int defStyle)");
	}

	public int getCurPos() {
		return curPos;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public VideoBean getVideo() {
		return video;
	}

	@Override
	public void pause() {
		super.pause();
		final int pos = getCurrentPosition();
		LogFacade.createWriter().d(TAG,"pause:"+pos);
		if (pos > 0) {
			curPos = pos;
		}
		synchronized (this) {
			if(maxProgress >= 0 && pos > maxProgress){
				maxProgress = curPos;
			}
		}
		// Milliseconds are divided by 1000 with truncation, so 12750 ms is stored as 12.
		video.setPlayTime(pos / 1000);
		video.setHeadOffset(maxProgress / 1000);
		if (playCallback != null) {
			// The callback runs on a separate thread, not on the thread calling pause.
			new Thread() {
				@Override
				public void run() {
					playCallback.onReportProgress(pos);
				}
			}.start();
		}
		if (progressThread != null && !progressThread.isInterrupted()) {
			progressThread.interrupt();
			progressThread = null;
		}
	}

	@Override
	public void seekTo(int msec) {
		
		LogFacade.createWriter().d(TAG,"seekTo:"+msec);
		// With maxProgress 30000 and fast-forward off, seekTo(45000) lands at 30000 and
		// seekTo(-100) lands at 0.
		if(msec < 0){
			msec = 0;
		}
		// 不允许快进时，最多只能拖到已播放的最远位置
		if(msec > maxProgress && !video.isFastforward()){
			curPos = maxProgress;
			super.seekTo(maxProgress);
		}else{
			curPos = msec;
			super.seekTo(msec);
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		stopProgressThread();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopProgressThread();
	}

	private void stopProgressThread() {
		if (progressThread != null) {
			progressThread.interrupt();
			progressThread = null;
		}
	}

	public void setCurPos(int curPos) {
		this.curPos = curPos;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setPlayCallback(PlayCallback playCallback) {
		this.playCallback = playCallback;
	}

	public void setVideo(VideoBean video) {
		this.video = video;
	}

	@Override
	public void start() {
		super.start();
		LogFacade.createWriter().d(TAG,"start:"+getCurrentPosition()+";curPos:"+curPos);
		// A new thread starts only when none is running, so repeated start calls do not stack
		// threads.
		if (progressThread == null || progressThread.isInterrupted()) {
			progressThread = new PlayProgressThread();
			progressThread.start();
		}
	}

	public class PlayProgressThread extends Thread {
		public PlayProgressThread() {
			super("PlayProgressThread");
		}

		@Override
		public void run() {
			// Counts milliseconds slept since the last report. An interval of 12 s reports on the
			// 15 s tick, since checks happen only every 5 s.
			int interval=0;
			while (true) {
				if (isPlaying()) {
					int pos = getCurrentPosition();
					synchronized (MoocVideoView.this) {
						if (pos > maxProgress && maxProgress >= 0) {
							maxProgress = pos;
						}
					}
					if (playCallback != null&&interval>=video.getReportTimeInterval()*1000) {
						playCallback.onReportProgress(pos);
						interval = 0;
					}
				}
				try {
					// Interrupts from pause, stopPlayback or detach arrive here and end the
					// thread.
					Thread.sleep(5000);
					interval+=5000;
				} catch (InterruptedException e) {
					e.printStackTrace();
					// 被 pause() 中断后结束线程
					return;
				}
			}
		}
	}
}
