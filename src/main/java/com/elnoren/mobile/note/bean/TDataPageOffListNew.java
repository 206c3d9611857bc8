/*
 * Holds an int result, three strings (msg, errorMsg, jsonData) and a TPageOffListNew<T> data
 * object, with plain accessors, and declares itself Serializable.
 */
package com.elnoren.mobile.note.bean;

import com.gartetor.loader.DataParser;

import java.io.Serializable;
import java.lang.reflect.Type;

public class TDataPageOffListNew<T> implements Serializable {
    private TPageOffListNew<T> data;
    private String errorMsg;
    private String jsonData;
    private String msg;
    private int result;

    /**
     * Passes this raw class and the caller's element class to DataParser.type and returns the Type
     * it builds. This lets a caller name TDataPageOffListNew of a given element class at runtime,
     * where T itself is erased.
     */
    public static Type getType(Class<?> type) {
        return DataParser.type(TDataPageOffListNew.class, type);
    }

    public TPageOffListNew<T> getData() {
        return this.data;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public String getJsonData() {
        return this.jsonData;
    }

    public String getMsg() {
        return this.msg;
    }

    public int getResult() {
        return this.result;
    }

    public void setData(TPageOffListNew<T> data) {
        this.data = data;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
