package com.calvodor.av.entity;

/** The other side rejected the call: which call, and the cause that becomes the call's hang-up reason. */
public class RJC {
	public String callId;
	public int cause;

	@Override
	public String toString() {
		return "RJC[callId=" + callId + ", cause=" + cause + "]";
	}
}
