/*
 * A lazily made shared HttpCallback that passes each request result, on the worker thread that
 * produced it, to whichever CallBack was set last; results arriving with no CallBack set are
 * dropped, and progress is ignored.
 */
package com.calvodor.sdkbase.http;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.interfaces.ZalveToReceivedUserDefinedMsgCallBack;

/** Hands the answers of the sign-in requests (getProfile, updateProfile) to the callback ZalveToImpl set. */
public class BaseHttpManager implements HttpCallback {
	private static BaseHttpManager mInstance;

	private CallBack mCallBack;
	private ZalveToReceivedUserDefinedMsgCallBack mUserDefinedMsgCallBack;

	public interface CallBack {
		void doCallBack(Result result);
	}

	public static synchronized BaseHttpManager getInstance() {
		if (mInstance == null) {
			mInstance = new BaseHttpManager();
		}
		return mInstance;
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	public void setOnZalveToReceivedUserDefinedMsgCallBack(ZalveToReceivedUserDefinedMsgCallBack callBack) {
		mUserDefinedMsgCallBack = callBack;
	}

	@Override
	public void onThreadResponse(Result result) {
		// Copied to a local so a setCallBack(null) on another thread between the null check and
		// the call cannot cause a NullPointerException.
		CallBack callBack = mCallBack;
		if (callBack != null) {
			callBack.doCallBack(result);
		}
	}

	@Override
	public void onThreadProgress(Progress progress) {
	}
}
