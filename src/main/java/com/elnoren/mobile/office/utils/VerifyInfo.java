package com.elnoren.mobile.office.utils;

/**
 * The data of the attendance server's answer to a face punch (the image checked alive, or matched to the collected
 * face): errorCode 0 when the check ran, verifyResult 1 when the face passed, result 1 when the punch was made.
 */
public class VerifyInfo {
    private int errorCode;
    private int verifyResult;
    private int result;

    public int getErrorCode() {
        return errorCode;
    }

    public int getVerifyResult() {
        return verifyResult;
    }

    public int getResult() {
        return result;
    }
}
