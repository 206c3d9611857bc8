package com.elnoren.mobile.chat.rtc.base;

/** Why a one-to-one call ended, as the call listener hears it. */
public enum EaseCallEndReason {
    /** This side hung up a call that was up. */
    EaseCallEndReasonHangup,
    /** This side cancelled its own invite. */
    EaseCallEndReasonCancel,
    /** The caller cancelled before this side answered. */
    EaseCallEndReasonRemoteCancel,
    /** The other side refused. */
    EaseCallEndReasonRefuse,
    /** The other side was busy. */
    EaseCallEndReasonBusy,
    /** The other side never answered. */
    EaseCallEndReasonRemoteNoResponse,
    /** The call was taken on another device of this account. */
    EaseCallEndReasonHandleOnOtherDevice
}
