package com.calvodor.av.state;

import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.impl.CallStateMachine;
import com.calvodor.sdkbase.ZalveToLog;

/**
 * No call: what still comes in for a call that has ended (a late timer, register reply or signal) has nothing
 * to act on and is dropped.
 */
public class IdleProcess extends CallStateProcess {
	private static final String TAG = "IdleProcess";

	public IdleProcess(CallStateMachine callStateMachine) {
		this.callStateMachine = callStateMachine;
	}

	@Override
	public void processCallEvent(CallEvent event) {
		ZalveToLog.d(TAG, "no call, dropped: " + event);
	}
}
