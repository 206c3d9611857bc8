package com.elnoren.libhtmleditor.bean;

/**
 * An image pasted into the editor page from elsewhere: its id in the page and its url (a remote
 * url first, then the cloud url it was uploaded to).
 */
public class PastedImage {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
