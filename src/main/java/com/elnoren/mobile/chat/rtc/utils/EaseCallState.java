package com.elnoren.mobile.chat.rtc.utils;

/** Where the one call of this device stands: none, placed and ringing out, or answered. */
public enum EaseCallState {
    CALL_IDLE,
    CALL_OUTGOING,
    CALL_ANSWERED
}
