package com.calvodor.chat.interfaces;

/** Outcome of one chat request; callbacks come on the SDK's request thread. */
public interface ZalveToChatRequestCallBack {

	/** result is what the request produced (a group id for applyGroup), or null. */
	void onSuccess(Object result);

	/** errorCode is the SDK's code for the failure; obj carries extra detail or is null. */
	void onFailed(int errorCode, Object obj);

	/** Upload or download progress in percent. */
	void onProgress(int value);
}
