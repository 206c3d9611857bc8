/*
 * Plain Serializable holder of eleven String links and data, each with a getter and setter that
 * store and return the value unchanged. Nothing is checked or derived, so every field is null
 * until set.
 */
package com.gartetor.document;

import java.io.Serializable;

/** The links of a book's detail page: read, download, epub, comments, recommend-to-buy ... */
public class BookDetailUrlInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing
     * or retyping a field changes it, and copies serialized before the change then fail to
     * deserialize.
     */
    private String commenturl;
    private String downurl;
    private String epuburl;
    private String errorurl;
    private String firsturl;
    private String gcurl;
    /**
     * Kept as an opaque String like the links beside it. Nothing here parses it.
     */
    private String json;
    private String othergcurl;
    private String readurl;
    /**
     * The only field in camel case; the others are all lower case. Any mapping that matches keys
     * by field name depends on these exact spellings.
     */
    private String recommendBuyUrl;
    private String wenzhaiurl;

    public String getCommenturl() { return commenturl; }
    public void setCommenturl(String commenturl) { this.commenturl = commenturl; }
    public String getDownurl() { return downurl; }
    public void setDownurl(String downurl) { this.downurl = downurl; }
    public String getEpuburl() { return epuburl; }
    public void setEpuburl(String epuburl) { this.epuburl = epuburl; }
    public String getErrorurl() { return errorurl; }
    public void setErrorurl(String errorurl) { this.errorurl = errorurl; }
    public String getFirsturl() { return firsturl; }
    public void setFirsturl(String firsturl) { this.firsturl = firsturl; }
    public String getGcurl() { return gcurl; }
    public void setGcurl(String gcurl) { this.gcurl = gcurl; }
    public String getJson() { return json; }
    public void setJson(String json) { this.json = json; }
    public String getOthergcurl() { return othergcurl; }
    public void setOthergcurl(String othergcurl) { this.othergcurl = othergcurl; }
    public String getReadurl() { return readurl; }
    public void setReadurl(String readurl) { this.readurl = readurl; }
    public String getRecommendBuyUrl() { return recommendBuyUrl; }
    public void setRecommendBuyUrl(String recommendBuyUrl) { this.recommendBuyUrl = recommendBuyUrl; }
    public String getWenzhaiurl() { return wenzhaiurl; }
    public void setWenzhaiurl(String wenzhaiurl) { this.wenzhaiurl = wenzhaiurl; }
}
