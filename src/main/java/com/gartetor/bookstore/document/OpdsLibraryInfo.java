package com.gartetor.bookstore.document;

import java.io.Serializable;

/** An OPDS library the bookstore can open: its title, summary, catalogue and search urls, id and place in the list. */
public class OpdsLibraryInfo implements Serializable {
    private String mainUrl;
    private int order;
    private String searchUrl;
    private String summary;
    private String title;
    private String uuid;

    public OpdsLibraryInfo() {
    }

    public OpdsLibraryInfo(String title, String summary, String mainUrl, String uuid, String searchUrl, int order) {
        this.title = title;
        this.summary = summary;
        this.mainUrl = mainUrl;
        this.uuid = uuid;
        this.searchUrl = searchUrl;
        this.order = order;
    }

    public String getMainUrl() { return mainUrl; }
    public void setMainUrl(String mainUrl) { this.mainUrl = mainUrl; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public String getSearchUrl() { return searchUrl; }
    public void setSearchUrl(String searchUrl) { this.searchUrl = searchUrl; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
}
