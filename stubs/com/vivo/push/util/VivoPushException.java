// Stand-in for the vivo push SDK (com.vivo.push): plain no-op, nothing is reported outward.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public static final int REASON_CODE_NOT_SUPPORT = 101;
    private final int code;

    public VivoPushException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
