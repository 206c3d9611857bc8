package com.calvodor.av.impl;

/** The states of one audio/video call; CallStateMachine keeps one CallStateProcess for each. */
public enum CallState {
	IDLE,
	CALLING_PREPARE,
	CALLED_PREPARE,
	CALLED_CONNECTING,
	TALKING
}
