/*
 * Mutable pair of a display text and a URL, reachable through the public fields or through the
 * getters and setters.
 */
package com.elnoren.mobile.chat;

public class ChatTextLink {
    public String text;
    public String url;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
