package com.elnoren.mobile.chat.rtc.utils;

/** The signalling steps of a one-to-one call; state is the value sent in a command message's "action" attribute. */
public enum EaseCallAction {
    CALL_INVITE("invite"),
    CALL_ALERT("alert"),
    CALL_CONFIRM_RING("confirmRing"),
    CALL_CANCEL("cancelCall"),
    CALL_ANSWER("answerCall"),
    CALL_CONFIRM_CALLEE("confirmCallee");

    public final String state;

    EaseCallAction(String state) {
        this.state = state;
    }
}
