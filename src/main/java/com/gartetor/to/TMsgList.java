/*
 * Plain holder for one server answer whose payload is a list of T. Each field is set and read only
 * through its setter and getter, with no checks.
 */
package com.gartetor.to;

import java.util.List;

/** A server answer whose msg is the list of items. */
public class TMsgList<T> {
    private int result;
    private List<T> msg;
    private String errorMsg;
    /**
     * Stored as given; nothing here ties pageCount to the size of msg.
     */
    private int pageCount;

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public List<T> getMsg() { return msg; }
    public void setMsg(List<T> msg) { this.msg = msg; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public int getPageCount() { return pageCount; }
    public void setPageCount(int pageCount) { this.pageCount = pageCount; }
}
