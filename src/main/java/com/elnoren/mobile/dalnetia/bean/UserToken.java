package com.elnoren.mobile.dalnetia.bean;

/**
 * Answer of the cloud disk's api/token/uservalid: the token later requests carry as _token.
 */
public class UserToken {
    private boolean result;
    private String _token;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String get_token() {
        return _token;
    }

    public void set_token(String _token) {
        this._token = _token;
    }
}
