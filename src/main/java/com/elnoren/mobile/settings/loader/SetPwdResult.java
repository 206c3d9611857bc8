package com.elnoren.mobile.settings.loader;

/**
 * The passport's answer to a password change: result true when it was changed, mes its message,
 * errorMsg the reason when it was not (or the network error).
 */
public class SetPwdResult {
    private boolean result;
    private String mes;
    private String errorMsg;

    public boolean getResult() {
        return result;
    }

    public String getMes() {
        return mes;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
