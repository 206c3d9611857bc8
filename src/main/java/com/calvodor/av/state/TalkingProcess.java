/*
 * Works on the CallInfo that the state machine shares across states. The hang-up actions record a
 * reason and then ask the native layer to hang up by iaxNo. The remote hang-up only fills a reason
 * that is still 0. A call with a different id that arrives during this call is logged and passed
 * to the app.
 */
package com.calvodor.av.state;

import android.os.Bundle;
import android.os.Message;

import com.calvodor.av.ZalveToAVCallLog;
import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.entity.CallInfo;
import com.calvodor.av.entity.RMC;
import com.calvodor.av.impl.CallStateMachine;
import com.calvodor.av.impl.ZalveToAVManagerImpl;
import com.calvodor.sdkbase.ZalveToLog;

/**
 * In the call: this side hangs up (32), the connection closes (14, reason 3007) or the other side hangs up
 * (12, callfree: a normal end, 3000, unless a reason was set). A second call that comes in meanwhile (1) is
 * logged as missed and reported to the app.
 */
public class TalkingProcess extends CallStateProcess {
	private static final String TAG = "TalkingProcess";

	public TalkingProcess(CallStateMachine callStateMachine) {
		this.callStateMachine = callStateMachine;
	}

	@Override
	public void processCallEvent(CallEvent event) {
		CallInfo callInfo = callStateMachine.getCallInfo();
		switch (event.action) {
			case 32:
				// The reason is set before hangup, so that a later 12 sees it as nonzero and keeps
				// it.
				callInfo.hangUpReason = 3000;
				callStateMachine.getZaldaViaJNI().hangup(callInfo.iaxNo);
				break;
			case 14:
				callInfo.hangUpReason = 3007;
				callStateMachine.getZaldaViaJNI().hangup(callInfo.iaxNo);
				break;
			case 12:
				// 0 means no reason yet. After 32 (3000) or 14 (3007), the reason already set is
				// kept.
				if (callInfo.hangUpReason == 0) {
					callInfo.hangUpReason = 3000;
				}
				break;
			case 1:
				onRMC((RMC) event.get(CallStateProcess.KEY_RMC_MSG), callInfo);
				break;
			default:
				break;
		}
	}

	private void onRMC(RMC rmcInfo, CallInfo callInfo) {
		// Drops a null message, one without an id, or one for the current call's own id, so the
		// ongoing call is never logged as missed.
		if (rmcInfo == null || rmcInfo.callId == null || rmcInfo.callId.equals(callInfo.mCallId)) {
			return;
		}
		ZalveToLog.d(TAG, "busy, missed call " + rmcInfo);
		ZalveToAVCallLog callLog = new ZalveToAVCallLog();
		callLog.realCallId = rmcInfo.callId;
		callLog.callType = 1;
		callLog.number = rmcInfo.srcname;
		// RMC time is in seconds and the log start is in milliseconds, for example 1700 becomes
		// 1700000.
		callLog.start = rmcInfo.time * 1000L;
		callLog.isVideoCall = rmcInfo.isVideoCall;
		// The app is told only when the entry was stored and a new-call callback exists. what 1
		// routes the message to mNewCallCallBack on the main thread.
		if (ZalveToAVManagerImpl.getInstance().addCallLog(callLog) && ZalveToAVManagerImpl.getInstance().mNewCallCallBack != null) {
			Message msg = Message.obtain();
			Bundle data = new Bundle();
			data.putString("name", rmcInfo.srcname);
			data.putBoolean("isVideoCall", rmcInfo.isVideoCall);
			// The time in the bundle stays in seconds, unlike the log start.
			data.putLong("time", rmcInfo.time);
			msg.setData(data);
			msg.what = 1;
			ZalveToAVManagerImpl.getInstance().sendMessage(msg);
		}
	}
}
