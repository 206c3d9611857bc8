/*
 * Holder for one server answer with typed msg and data, plus the time of the fetch and a
 * PagesOffset for asking for the next page. Each field is set and read through its plain setter
 * and getter, with no checks.
 */
package com.gartetor.to;

/** A server answer carrying data, the time it was fetched and the offset of the next page. */
public class TMsg_New<T> {
    private int result;
    private T msg;
    private String errorMsg;
    /**
     * A long stored as given; its unit is not fixed here.
     */
    private long lastGetTime;
    /**
     * Null until a caller sets it.
     */
    private PagesOffset pagesOffset;
    private T data;

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public T getMsg() { return msg; }
    public void setMsg(T msg) { this.msg = msg; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public long getLastGetTime() { return lastGetTime; }
    public void setLastGetTime(long lastGetTime) { this.lastGetTime = lastGetTime; }
    public PagesOffset getPagesOffset() { return pagesOffset; }
    public void setPagesOffset(PagesOffset pagesOffset) { this.pagesOffset = pagesOffset; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
