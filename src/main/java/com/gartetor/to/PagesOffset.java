package com.gartetor.to;

/** Where the next page starts: the last value, page and auxiliary value of the page before. */
public class PagesOffset {
    private String lastValue;
    private int lastPage;
    private String lastAuxValue;

    public String getLastValue() { return lastValue; }
    public void setLastValue(String lastValue) { this.lastValue = lastValue; }
    public int getLastPage() { return lastPage; }
    public void setLastPage(int lastPage) { this.lastPage = lastPage; }
    public String getLastAuxValue() { return lastAuxValue; }
    public void setLastAuxValue(String lastAuxValue) { this.lastAuxValue = lastAuxValue; }
}
