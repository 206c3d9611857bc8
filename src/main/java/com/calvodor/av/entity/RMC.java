package com.calvodor.av.entity;

/** A call coming in (or cancelled by the caller while the callee connects): the call, who calls, when (seconds) and whether with video. */
public class RMC {
	public String callId;
	public String srcname;
	public long time;
	public boolean isVideoCall;

	@Override
	public String toString() {
		return "RMC[callId=" + callId + ", srcname=" + srcname + ", time=" + time + ", isVideoCall=" + isVideoCall + "]";
	}
}
