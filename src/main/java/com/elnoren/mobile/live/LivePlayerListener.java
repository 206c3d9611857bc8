/*
 * Events that LivePlayer2 and PlaybackPlayer forward from their media player, called on the thread
 * that raised each player callback.
 */
package com.elnoren.mobile.live;

import com.ksyun.media.player.IMediaPlayer;

/**
 * 播放器事件的监听器接口
 */

public interface LivePlayerListener {

	void onBufferingEnd();
	void onBufferingStart();
	void onCompletion();
	void onError(int what, int extra);
	void onReload();
	void onReloadSucceeded();
	void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
							int sarNum, int sarDen);
	void onPrepared();

}
