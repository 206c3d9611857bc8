/*
 * Holds one review as plain properties: its text fields, its dxid, and the id and name of the user
 * who posted it, each returned exactly as set. It is Serializable, so a review can go through Java
 * serialization whole.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** A reader's review of a book. */
public class BookReview implements Serializable {
    private String detail;
    private String dxid;
    /**
     * id and userId are ints, so a review never given one reads 0 rather than null.
     */
    private int id;
    private String inserttime;
    private String title;
    private int userId;
    private String username;

    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public String getDxid() { return dxid; }
    public void setDxid(String dxid) { this.dxid = dxid; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getInserttime() { return inserttime; }
    public void setInserttime(String inserttime) { this.inserttime = inserttime; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
}
