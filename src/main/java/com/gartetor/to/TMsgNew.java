/*
 * Holder for one server answer whose msg and data are both of type T, next to a result code, error
 * text, error code, success text and the inviting unit as text. Every field is set and read only
 * through its plain setter and getter.
 */
package com.gartetor.to;

/** A server answer that may carry an error code, a success text and the inviting unit. */
public class TMsgNew<T> {
    private int result;
    private T msg;
    private String errorMsg;
    /**
     * Kept as a String, separate from the int result; nothing here compares the two.
     */
    private String errorCode;
    private String msgOK;
    /**
     * Raw text; nothing here parses it.
     */
    private String inviteUnitJson;
    private T data;

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public T getMsg() { return msg; }
    public void setMsg(T msg) { this.msg = msg; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    /**
     * The getter ends in "Ok" and the setter in "OK", so callers must use each spelling exactly as
     * written.
     */
    public String getMsgOk() { return msgOK; }
    public void setMsgOK(String msgOK) { this.msgOK = msgOK; }
    public String getInviteUnitJson() { return inviteUnitJson; }
    public void setInviteUnitJson(String inviteUnitJson) { this.inviteUnitJson = inviteUnitJson; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
