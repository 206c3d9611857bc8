/*
 * Adds a book's catalogue fields to the cover fields inherited from BaseBookInfo. It is
 * Serializable so it can travel whole as the "bookInfo" Intent extra that the detail page reads.
 * getObjectByJson builds one from a JSON object, copying nine keys into fields and keeping the
 * whole text in json. Fields it does not read (bookCls, bookType, ssnum, state, type, imgUrl,
 * description, id) keep their defaults: null, or 0 for the ints.
 */
package com.gartetor.bookstore.document;

import java.io.Serializable;

/** A book of the bookstore: its file, cover and catalogue fields, and the raw json it was read from. */
public class BookInfo extends BaseBookInfo implements Serializable {
    private String author;
    /**
     * BookCacheManager maps "1", "2" and "3" here to sync sources 7, 6 and 8. Any other value
     * leaves the source unset.
     */
    private String bookCls;
    private String bookPath;
    private String bookType;
    private String category;
    private String dxid;
    private String fileType;
    private String issued;
    private String json;
    /**
     * ChannelAdapter looks the book up on the shelf by this value, and BookCacheManager uses it as
     * the sync key.
     */
    private String ssnum;
    /**
     * ChannelAdapter treats 1 as being added to the shelf and shows the row as already added.
     */
    private int state;
    private String summary;
    private String title;
    private int type;
    /** Set for a series (type 2): its description and id. */
    public String description;
    public int id;

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getBookCls() { return bookCls; }
    public void setBookCls(String bookCls) { this.bookCls = bookCls; }
    public String getBookPath() { return bookPath; }
    public void setBookPath(String bookPath) { this.bookPath = bookPath; }
    public String getBookType() { return bookType; }
    public void setBookType(String bookType) { this.bookType = bookType; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getDxid() { return dxid; }
    public void setDxid(String dxid) { this.dxid = dxid; }
    public String getFileType() { return fileType; }
    public void setFileType(String fileType) { this.fileType = fileType; }
    public String getIssued() { return issued; }
    public void setIssued(String issued) { this.issued = issued; }
    public String getJson() { return json; }
    public void setJson(String json) { this.json = json; }
    public String getSsnum() { return ssnum; }
    public void setSsnum(String ssnum) { this.ssnum = ssnum; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    /** The book a shared OPDS link carries as json (the keys MessageActionHandler.openOpdsBook reads); null if it does not parse. */
    public static BookInfo getObjectByJson(String json) {
        try {
            // Text that is not a JSON object throws JSONException, which turns into a null result.
            org.json.JSONObject jo = new org.json.JSONObject(json);
            BookInfo bookInfo = new BookInfo();
            // optString gives "" for a missing key, so absent fields end up empty rather than
            // null.
            bookInfo.setAuthor(jo.optString("author"));
            bookInfo.setBookCover(jo.optString("bookCover"));
            // The download url is stored as bookPath.
            bookInfo.setBookPath(jo.optString("downloadUrl"));
            bookInfo.setCategory(jo.optString("category"));
            bookInfo.setDxid(jo.optString("dxid"));
            bookInfo.setIssued(jo.optString("issued"));
            bookInfo.setSummary(jo.optString("summary"));
            bookInfo.setTitle(jo.optString("title"));
            bookInfo.setFileType(jo.optString("fileType"));
            // Keeps the original text, so callers can reach keys that were not copied into fields.
            bookInfo.setJson(json);
            return bookInfo;
        } catch (org.json.JSONException e) {
            return null;
        }
    }
}
