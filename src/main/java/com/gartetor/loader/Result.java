package com.gartetor.loader;

/** Outcome of a load: status (1 = success, 0 = failure), a message, the raw response and the parsed data. */
public class Result<T> {
    public int status;
    public String message;
    public String rawData;
    public T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
}
