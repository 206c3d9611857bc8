package com.calvodor.av.impl;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.calvodor.av.ZalveToAVCallLog;
import com.calvodor.av.ZalveToAVManager;
import com.calvodor.av.db.AVCallLogDao;
import com.calvodor.av.util.AVAudioHelper;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.HashMap;

/**
 * The call SDK's manager: the call's progress (mCallState: 0 idle, 2 offer sent, 3 ringing, 4 talking), the
 * messages to the app on the main thread (what 1, a call that came in while busy or was missed, goes to
 * mNewCallCallBack; the others: 2 calling, 3 ringing, 4 talking, 5 ended with the reason in arg1, 11/12 camera
 * on/off, 13 the other side's camera off, go to mCallStateCallBack), the signals to the other side through the
 * call server, the audio mode, the call's video views and the account's call log.
 */
public class ZalveToAVManagerImpl extends ZalveToAVManager {
	private static final String TAG = "ZalveToAVManagerImpl";
	private static final String DATABASE_NAME_PREFIX = "zalveto_av_";
	private static ZalveToAVManagerImpl instance;

	public volatile int mCallState;
	public Handler.Callback mNewCallCallBack;
	public Handler.Callback mCallStateCallBack;
	public SurfaceView localVideoView;
	public SurfaceView remoteVideoView;

	private String outCallRing;
	private String inCallRing;
	private AVCallLogDao callLogDao;
	private String callLogAccount;

	private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Handler.Callback callBack = msg.what == 1 ? mNewCallCallBack : mCallStateCallBack;
			if (callBack != null) {
				callBack.handleMessage(msg);
			}
		}
	};

	public static synchronized ZalveToAVManagerImpl getInstance() {
		if (instance == null) {
			instance = new ZalveToAVManagerImpl();
		}
		return instance;
	}

	@Override
	public void setOutCallRing(String assetPath) {
		outCallRing = assetPath;
	}

	@Override
	public String getOutCallRing() {
		return outCallRing;
	}

	@Override
	public void setInCallRing(String assetPath) {
		inCallRing = assetPath;
	}

	@Override
	public String getInCallRing() {
		return inCallRing;
	}

	public void sendMessage(int what, int arg1) {
		mainHandler.obtainMessage(what, arg1, 0).sendToTarget();
	}

	public void sendMessage(int what, int arg1, boolean isVideoCall) {
		Message msg = mainHandler.obtainMessage(what, arg1, 0);
		Bundle data = new Bundle();
		data.putBoolean("isVideoCall", isVideoCall);
		msg.setData(data);
		msg.sendToTarget();
	}

	public void sendMessage(Message msg) {
		mainHandler.sendMessage(msg);
	}

	/** The caller gave up: the callee stops ringing. */
	public void pushCallerRejectMessage(String remoteAccount, String callId) {
		signal(AVHttpRequestType.AV_CALLER_REJECT, "/3.0/callerReject.do", remoteAccount, callId, null);
	}

	/** The callee rejected: the caller's call ends with the cause. */
	public void pushCalleeRejectMessage(String remoteAccount, String callId, int cause) {
		signal(AVHttpRequestType.AV_CALLEE_REJECT, "/3.0/calleeReject.do", remoteAccount, callId, String.valueOf(cause));
	}

	/** The callee reports that it got the caller's answer (the call is connected). */
	public void pushCalledAnswerReceivedMessage(String userName, String callId) {
		signal(AVHttpRequestType.AV_ANSWER_RECEIVED, "/3.0/answerReceived.do", userName, callId, null);
	}

	private void signal(int type, String path, String dest, final String callId, String cause) {
		Request request = new Request(type, ZalveTo.getAPIHost(), path);
		request.params = new HashMap<String, String>();
		request.params.put("dest", dest);
		request.params.put("id", callId);
		if (cause != null) {
			request.params.put("cause", cause);
		}
		request.mHttpCallback = new HttpCallback() {
			@Override
			public void onThreadProgress(Progress progress) {
			}

			@Override
			public void onThreadResponse(Result result) {
				ZalveToLog.d(TAG, "signal of call " + callId + " answered " + result.getResultCode());
			}
		};
		ZalveTo.avRequest(request);
	}

	/** In a call the audio goes the voice-call way; out of it, back to normal. */
	public void setAudioMode(boolean inCall) {
		AudioManager audioManager = (AudioManager) ZalveTo.getContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(inCall ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
	}

	/** The views the video call's own and remote pictures show in, made on the main thread. */
	public void createVideoView() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				localVideoView = new SurfaceView(ZalveTo.getContext());
				remoteVideoView = new SurfaceView(ZalveTo.getContext());
			}
		});
	}

	/** The call is over: no ring, normal audio, no video views, nothing in progress. */
	public void switchToIdle() {
		mCallState = 0;
		AVAudioHelper.getInstance().stopAudioPlayer();
		setAudioMode(false);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				localVideoView = null;
				remoteVideoView = null;
			}
		});
	}

	/** Adds the entry to the signed-in account's call log; false without an account or when it was not stored. */
	public synchronized boolean addCallLog(ZalveToAVCallLog callLog) {
		String userName = ZalveTo.getUserName();
		if (ZalveTo.getContext() == null || TextUtils.isEmpty(userName)) {
			return false;
		}
		if (callLogDao == null || !userName.equals(callLogAccount)) {
			callLogDao = new AVCallLogDao(ZalveTo.getContext());
			callLogDao.openDB(DATABASE_NAME_PREFIX + userName + ".db");
			callLogAccount = userName;
		}
		return callLogDao.addCallLog(callLog);
	}
}
