/*
 * Callbacks reporting cast progress time, completion, or an error code string.
 */
package com.elnoren.study.screencast;

/**
 * 屏幕投影响应回调
 */
public interface ScreenCastCallback
{
	void onProgress(int time);

	void onFinished();
	
	void onError(String errorCode);
}
