/*
 * Holds one search hit's title, content text, publish date and url as four String properties with
 * no logic. Each is null until set, and publishdate is kept as text, not parsed. Serializable lets
 * a hit go through Java serialization whole.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** A hit of a newspaper search. */
public class NewsSearchResult implements Serializable {
    private String content;
    private String publishdate;
    private String title;
    private String url;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getPublishdate() { return publishdate; }
    public void setPublishdate(String publishdate) { this.publishdate = publishdate; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
