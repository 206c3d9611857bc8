/*
 * Holds one article's author, title, year and link fields together with its from, id, kname and
 * qihao values as plain String properties. Nothing is computed or checked, so each getter returns
 * exactly what its setter stored, or null. It is Serializable, so a whole instance can go through
 * Java serialization.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** An article of a journal issue. */
public class JourContent implements Serializable {
    private String author;
    private String coverUrl;
    private String from;
    /**
     * id is a String here, unlike the int id of BookReview, so it may hold non-numeric text and
     * reads null, not 0, when unset.
     */
    private String id;
    private String kname;
    private String pdfUrl;
    private String qihao;
    private String title;
    private String url;
    private String year;

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getKname() { return kname; }
    public void setKname(String kname) { this.kname = kname; }
    public String getPdfUrl() { return pdfUrl; }
    public void setPdfUrl(String pdfUrl) { this.pdfUrl = pdfUrl; }
    public String getQihao() { return qihao; }
    public void setQihao(String qihao) { this.qihao = qihao; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }
}
