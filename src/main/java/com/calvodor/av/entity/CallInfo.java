package com.calvodor.av.entity;

import com.calvodor.sdkbase.ZalveToLog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the state machine knows of the current call: the call and the other side, the relay server (rs and its
 * ports) and ICE server it goes through, the SDPs, the engine's registration and call numbers, times, and the
 * hang-up reason. log keeps the steps the call went through, each with its time and, where given, its outcome.
 */
public class CallInfo {
	private static final String TAG = "CallInfo";

	public String mCallId;
	public String remoteAccount;
	public String remoteUid;
	public boolean isCaller;
	public boolean isVideoCall;
	public boolean mIsCurrVideoOpen;
	/** 0: the call came in; otherwise this side made it. */
	public int callType;
	public long callStartTime;
	public long callAnswerTime;
	public int hangUpReason;
	public int iaxNo = -1;
	public int regId = -1;
	public String rs;
	public String rsTcpPort;
	public String rsWssPort;
	public String rsTlsPort;
	public String iceServer;
	public String iceUser;
	public String icePwd;
	public String localSdp;
	public String remoteSdp;
	public boolean iceConnectedFailed;
	public final List<String> steps = new ArrayList<String>();

	public void log(String step) {
		record(step + "@" + System.currentTimeMillis());
	}

	public void log(String step, boolean success) {
		record(step + (success ? ":ok@" : ":failed@") + System.currentTimeMillis());
	}

	private synchronized void record(String entry) {
		steps.add(entry);
		ZalveToLog.d(TAG, "call " + mCallId + " " + entry);
	}
}
