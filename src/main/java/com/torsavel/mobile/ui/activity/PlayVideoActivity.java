/*
 * Remote-control screen for a movie or music track playing on another device. It reads the current
 * session from DeviceManager.pinCodeStore and sends play, pause, volume, start and stop commands
 * through the application's UdpService. The device's replies arrive as numbered messages in
 * dispatchMessage and are shown on the seek bar, icon and state text. The seek bar listener reads
 * and writes seeking, seekTarget and lastPosition through the static accessors. Threads waiting on
 * the LockedValue, LockedFlag and StopMovieLock monitors are released when a value of 1 is set and
 * notify is called.
 */
package com.torsavel.mobile.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.BaseActivity;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.component.net.WebServerManager;
import com.torsavel.mobile.utils.LogHelper;

import app.control.ClientApplication;
import app.state.DeviceManager;
import app.state.LockedFlag;
import app.state.LockedValue;
import shared.StopMovieLock;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@NBSInstrumented
public class PlayVideoActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG;
	public ImageView backImageView;
	public ImageView settingImageView;
	public TextView titleTextView;
	public TextView videoNameTextView;
	public TextView videoStateTextView;
	public TextView exitTextView;
	public ImageView controlImageView;	//播放或暂停
	public ImageView volumeDecreaseImageView;
	public ImageView volumeIncreaseImageView;
	public LinearLayout seekBarLayout;
	public SeekBar seekBar;
	/**
	 * Playback position, read by timeFormat as milliseconds. It comes from pinCodeStore in
	 * onCreate and is then updated by message 4107.
	 */
	public int currentProgress;
	public int duration;
	public int lastPosition;
	public int seekTarget;
	/**
	 * Set through setSeeking; while it is true, 4107 updates leave the bar where the user is
	 * dragging it.
	 */
	public boolean seeking;
	/**
	 * When true, a click on the control sends resume, otherwise pause; only setPlayingState
	 * changes it.
	 */
	public boolean playing;
	public String serverIp;
	public int movieType;
	public TextView seekBarPositionTextView;
	public TextView seekBarDurationTextView;
	
	/**
	 * Formats a millisecond count as elapsed time. With the zone at GMT+0, 3725000 becomes
	 * 01:02:05; counts of 24 hours or more wrap round because the pattern has no day field.
	 */
	public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	static {
		TAG = "PlayVideoActivity";
	}

	//以下静态方法供进度条监听器访问界面状态
	public static void runDelayed(PlayVideoActivity activity, Runnable runnable, long delay) {
		// Lets code outside the activity schedule work on it through the activity's own
		// postDelayed.
		activity.postDelayed(runnable, delay);
	}

	/**
	 * Each setter returns the value it stored, so a caller can assign and test in one expression.
	 */
	public static boolean setSeeking(PlayVideoActivity activity, boolean seeking) {
		activity.seeking = seeking;
		return seeking;
	}

	public static int getCurrentProgress(PlayVideoActivity activity) {
		return activity.currentProgress;
	}

	public static int setSeekTarget(PlayVideoActivity activity, int seekTarget) {
		activity.seekTarget = seekTarget;
		return seekTarget;
	}

	public static int getSeekTarget(PlayVideoActivity activity) {
		return activity.seekTarget;
	}

	public static int getLastPosition(PlayVideoActivity activity) {
		return activity.lastPosition;
	}

	public static int setLastPosition(PlayVideoActivity activity, int lastPosition) {
		activity.lastPosition = lastPosition;
		return lastPosition;
	}

	public static TextView getSeekBarPositionTextView(PlayVideoActivity activity) {
		return activity.seekBarPositionTextView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Binds views and listeners, then loads the title, name, position, duration, server
		// address and movie type from DeviceManager.pinCodeStore.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video);
		//设置时区
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		
		backImageView = (ImageView) findViewById(R.id.back_imageView);
		settingImageView = (ImageView) findViewById(R.id.setting_imageView);
		titleTextView = (TextView) findViewById(R.id.title_textView);
		settingImageView.setVisibility(View.INVISIBLE);
		videoNameTextView = (TextView) findViewById(R.id.video_name_textView);
		videoStateTextView = (TextView) findViewById(R.id.video_state_textView);
		exitTextView = (TextView) findViewById(R.id.video_exit_textView);
		controlImageView = (ImageView) findViewById(R.id.video_control_imageView);
		volumeDecreaseImageView = (ImageView) findViewById(R.id.video_volumeDecrease_imageView);
		volumeIncreaseImageView = (ImageView) findViewById(R.id.video_volumeIncrease_imageView);
		seekBarLayout = (LinearLayout) findViewById(R.id.video_seekBar_layout);
		// The seek bar and its two time labels are looked up inside seekBarLayout rather than the
		// whole window.
		seekBar = (SeekBar) seekBarLayout.findViewById(R.id.seekBar);
		seekBarDurationTextView = (TextView) seekBarLayout.findViewById(R.id.seekBar_duration_textView);
		seekBarPositionTextView = (TextView) seekBarLayout.findViewById(R.id.seekBar_currentPosition_textView);
		
		backImageView.setOnClickListener(this);
		controlImageView.setOnClickListener(this);
		volumeDecreaseImageView.setOnClickListener(this);
		volumeIncreaseImageView.setOnClickListener(this);
		exitTextView.setOnClickListener(this);
		
		// The listener gets this activity and works on its state through the static accessors
		// above.
		seekBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this));
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		
		titleTextView.setText(DeviceManager.pinCodeStore.title);
		videoNameTextView.setText(DeviceManager.pinCodeStore.movieName);
		currentProgress = DeviceManager.pinCodeStore.position;
		duration = DeviceManager.pinCodeStore.duration;
		serverIp = DeviceManager.pinCodeStore.serverIp;
		movieType = DeviceManager.pinCodeStore.movieType;
		
		// The ints are boxed and formatted as millisecond timestamps, so both labels read as
		// elapsed hours, minutes and seconds.
		seekBarPositionTextView.setText(timeFormat.format(currentProgress));
		seekBarDurationTextView.setText(timeFormat.format(duration));
		
		// Max is set before progress because SeekBar clamps progress to its current max; the other
		// order would cut a saved position down to the default max of 100.
		seekBar.setMax(duration);
		seekBar.setProgress(currentProgress);
	}
	@Override
	public void onResume() {
		super.onResume();
		//通知等待中的线程界面已恢复
		synchronized (LockedValue.getInstance()) {
			LogHelper.logErrorFormat(TAG, TAG + " onResume()");
			// notify may only be called while holding the monitor, hence the synchronized block;
			// it wakes one waiting thread, which can then see the value 1.
			LockedValue.getInstance().setValue(1);
			LockedValue.getInstance().notify();
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the screen without sending any stop command to the device.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Paired with onClickEventExit at the end, which runs for every branch since none returns
		// early.
		NBSActionInstrumentation.onClickEventEnter(v);
		if(v.getId() ==  R.id.back_imageView){	//返回键
			LogHelper.logMessageWithCaller("back_imageView");
			finish();
		}else if(v.getId() ==  R.id.video_control_imageView){	//播放或暂停
			LogHelper.logMessageWithCaller("video_control_imageView");
			// The pressed icon is shown at once; the settled icon and text follow only when
			// message 4299 or 4300 reports success.
			if(playing){
				controlImageView.setImageResource(R.drawable.icon_video_stop_press);
				ClientApplication.getInstance().udpService.sendMovieResume2(); // 重启影片(播放)
			}else{
				controlImageView.setImageResource(R.drawable.icon_video_play_press);
				ClientApplication.getInstance().udpService.sendMoviePause2(); // 暂停影片
			}
		}else if(v.getId() == R.id.video_volumeDecrease_imageView) {
			LogHelper.logFormattedWithCaller("volume_debug", "vol -");
			ClientApplication.getInstance().udpService.sendMovieVolsub();	//音量减
		}else if(v.getId() == R.id.video_volumeIncrease_imageView) {
			LogHelper.logFormattedWithCaller("volume_debug", "vol +");
			ClientApplication.getInstance().udpService.sendMovieVolAdd(0); //音量加
		}else if(v.getId() == R.id.video_exit_textView) {
			LogHelper.logMessageWithCaller("video_exit_textView");
			// The action is chosen by comparing the button's current text with two string
			// resources; any other text does nothing.
			if(exitTextView.getText().equals(getText(R.string.stop_play))){	//停止放映
				ClientApplication.getInstance().udpService.sendMovieStop3();
			}else if(exitTextView.getText().equals(getText(R.string.start_play))){	//开始放映
				boolean serverStartedSuccess = WebServerManager.getInstance().startFileServer(serverIp);
				// A failed server start is only logged, and nothing is sent to the device.
				if(!serverStartedSuccess) {	//开服务器失败
					LogHelper.logErrorFormat("serverStartedSuccess="+serverStartedSuccess);
				}else {
					LogHelper.logErrorFormat("serverStartedSuccess="+serverStartedSuccess);
					//启动放映，必须要有设备
					if(DeviceManager.getDeviceCount()>0){
						if(movieType==UdpService.EnumMovieType.video.value){//如果是视频
							ClientApplication.getInstance().udpService.startVideoMovie(DeviceManager.currentIp, videoNameTextView.getText().toString());//启动视频放映
						}else if(movieType==UdpService.EnumMovieType.music.value){	//如果是音乐
							ClientApplication.getInstance().udpService.sendMusicPlay(DeviceManager.currentIp, videoNameTextView.getText().toString());
						}
					}else{
						showToastRes(R.string.device_unsearched);
					}
				}
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogHelper.logCaller();
	}
	
	/**处理视频播放界面的播放/暂停按钮图片和状态文字*/
	public final void setPlayingState(boolean pausing){
		// When the argument is true, the play icon and the pause text are
		// shown and the flag becomes true. Otherwise the stop icon and the playing text are shown
		// and the flag becomes false.
		if(pausing){
			controlImageView.setImageResource(R.drawable.icon_video_play);	//显示播放图标
			videoStateTextView.setText(R.string.video_pause);
			playing = true;
		}else {
			controlImageView.setImageResource(R.drawable.icon_video_stop);	//显示停止播放图标
			videoStateTextView.setText(R.string.video_playing);
			playing = false;
		}
	}

	@Override
	public void initViews() {
		getHandler();
	}

	/**@see BaseActivity */
	@Override
	public void dispatchMessage(Message msg, int what) {
		super.dispatchMessage(msg, what);
		switch (what) {
		case 4098://请求超时
			// The file server is stopped and the screen closed before a thread waiting on
			// LockedFlag is released.
			WebServerManager.getInstance().stopFileServer(PlayVideoActivity.TAG + " case What.REQUEST_TIMEOUT");
			showToastRes(R.string.request_timeout);
			finish();
			synchronized (LockedFlag.getInstance()) {
				LogHelper.logErrorFormat(TAG, TAG + " handleMessages() case What.REQUEST_TIMEOUT");
				LockedFlag.getInstance().setValue(1);
				LockedFlag.getInstance().notify();
			}
			break;
			
		case 4297:	//开始放映
			// Only releases a thread waiting on LockedValue, the same monitor onResume signals;
			// the screen itself does not change.
			synchronized (LockedValue.getInstance()) {
				LogHelper.logErrorFormat(TAG, TAG + " handleMessages() case What.START_MOVIE");
				LockedValue.getInstance().setValue(1);
				LockedValue.getInstance().notify();
			}
			break;

		case 4298://停止放映
			WebServerManager.getInstance().stopFileServer(PlayVideoActivity.TAG + " case What.STOP_MOVIE");
			// pinCodeStore is cleared because onCreate loads the screen's session from it.
			DeviceManager.pinCodeStore.clear();
			finish();
			synchronized (StopMovieLock.getInstance()) {
				LogHelper.logErrorFormat(TAG, TAG + " handleMessages() case What.STOP_MOVIE");
				StopMovieLock.getInstance().setValue(1);
				StopMovieLock.getInstance().notify();
			}
			break;

		case 4299:
		case 4300:	//更新播放/暂停状态
			// msg.obj must be a non-null Boolean, or unboxing throws. It tells whether the pause
			// (4300) or resume (4299) succeeded; a failed one leaves the state as it was.
			if((Boolean)msg.obj) setPlayingState(what == 4300);
			break;
			
		case 4107:	//刷新当前时间
			// msg.obj must be a non-null Integer. The position is also written to pinCodeStore, so
			// a reopened screen starts from the last reported position.
			currentProgress = (Integer)msg.obj;
			DeviceManager.pinCodeStore.position = currentProgress;
			// Only the bar is updated here; the position label is not touched by this message.
			if(!seeking){
				seekBar.setProgress(currentProgress);
			}
			break;
		case 4301:
			// Unlike the timeout and stop cases, the screen stays open and no waiting thread is
			// notified.
			WebServerManager.getInstance().stopFileServer(PlayVideoActivity.TAG + " case What.VIDEONAME_TOO_LONG"); 
			showToastRes(R.string.video_name_too_long);
			break;
		default:
			break;
		}
	}
}
