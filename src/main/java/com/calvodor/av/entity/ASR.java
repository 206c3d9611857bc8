package com.calvodor.av.entity;

/** The caller stopped the call before it was answered: which call. */
public class ASR {
	public String callId;

	@Override
	public String toString() {
		return "ASR[callId=" + callId + "]";
	}
}
