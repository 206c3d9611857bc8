package com.gartetor.loader;

/** A reply whose data is a page of a list that goes on from an offset: result (1 = success) and data. */
public class OffsetDataList<T> {
    private int result;
    private OffsetData<T> data;

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public OffsetData<T> getData() { return data; }
    public void setData(OffsetData<T> data) { this.data = data; }
}
