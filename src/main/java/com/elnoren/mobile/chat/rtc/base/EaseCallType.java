/*
 * Maps an integer call-type code to its enum value; the only value, SINGLE_VOICE_CALL, comes back
 * for every code, known or not.
 */
package com.elnoren.mobile.chat.rtc.base;

public enum  EaseCallType {

    SINGLE_VOICE_CALL(0);

    public int code;

    EaseCallType(int code) {
        this.code = code;
    }

    public static EaseCallType getfrom(int code) {
        switch (code) {
            case 0:
                return SINGLE_VOICE_CALL;
            default:
                return SINGLE_VOICE_CALL;
        }
    }
}
