package com.gartetor.loader;

/**
 * Outcome of a load: status (1 = success, 0 = failure), a message, the raw response and the parsed data;
 * _from is the answer's source tag (its "_from" field), which list screens pass on with opened items.
 * Some loads also report a result code of their own (1 = done, 0 = not).
 */
public class Result<T> {
    public int status;
    public int result;
    public String message;
    public String rawData;
    public T data;
    public String _from;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String get_from() {
        return _from;
    }

    public void set_from(String from) {
        this._from = from;
    }
}
