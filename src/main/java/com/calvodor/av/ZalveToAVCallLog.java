package com.calvodor.av;

/**
 * One entry of the audio/video call log. callType: 1 incoming call not answered, 2 outgoing call,
 * 3 incoming call answered. Times are in milliseconds, duration in seconds.
 */
public class ZalveToAVCallLog {

	/** Row id in the call_log table. */
	public long calllogId;
	/** Id of the call on the server. */
	public String realCallId;
	/** Account of the other party. */
	public String number;
	public int callType;
	public boolean isVideoCall;
	/** When the call started ringing. */
	public long start;
	/** When the call was answered, 0 if it never was. */
	public long realStart;
	public int duration;

	@Override
	public String toString() {
		return "ZalveToAVCallLog[id=" + calllogId + ", callId=" + realCallId + ", number=" + number + ", callType=" + callType
				+ ", video=" + isVideoCall + ", start=" + start + ", realStart=" + realStart + ", duration=" + duration + "]";
	}
}
