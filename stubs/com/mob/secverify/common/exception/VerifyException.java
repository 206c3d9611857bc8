// Stand-in for MobTech's SecVerify one-tap carrier sign-in (com.mob); no carrier is reached, so pre-verify and verify fail.
package com.mob.secverify.common.exception;

public class VerifyException extends Exception {
    private final int code;

    public VerifyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
