/*
 * Holds one book's catalogue and link fields as plain mutable properties with no logic: each
 * getter returns exactly what its setter last stored, and nothing ties one field to another. It is
 * Serializable, so a whole instance can go through Java serialization, for example into a Bundle
 * or Intent extra; that works because every field is a String or a boolean.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** A book found by the scholar search: its catalogue fields and where to read it. */
public class BookInfo implements Serializable {
    private String author;
    /**
     * Like every String field here, it is kept exactly as set, with no trimming, no validation and
     * no check that it forms a usable URL, and it reads null until set.
     */
    private String coverUrl;
    private String d;
    private String detailUrl;
    private String dxid;
    /**
     * The only non-String field, so it cannot be null: it reads false until setHasFirst(true) is
     * called.
     */
    private boolean hasFirst;
    private String href;
    private String imgLink;
    private String introduce;
    private String isbn;
    private String issn;
    private String magid;
    private String npid;
    /**
     * pages is text, not a number, so a caller that needs to compare or add page counts must parse
     * it and handle non-numeric or null values.
     */
    private String pages;
    private String pdfUrl;
    private String period;
    private String publisher;
    private String readUrl;
    private String seriesName;
    private String ssnum;
    private String title;
    private String url;
    private String year;

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getD() { return d; }
    public void setD(String d) { this.d = d; }
    public String getDetailUrl() { return detailUrl; }
    public void setDetailUrl(String detailUrl) { this.detailUrl = detailUrl; }
    public String getDxid() { return dxid; }
    public void setDxid(String dxid) { this.dxid = dxid; }
    /**
     * Follows the JavaBeans is-prefix rule for booleans, so the accessor pair is
     * isHasFirst/setHasFirst rather than getHasFirst.
     */
    public boolean isHasFirst() { return hasFirst; }
    public void setHasFirst(boolean hasFirst) { this.hasFirst = hasFirst; }
    public String getHref() { return href; }
    public void setHref(String href) { this.href = href; }
    public String getImgLink() { return imgLink; }
    public void setImgLink(String imgLink) { this.imgLink = imgLink; }
    public String getIntroduce() { return introduce; }
    public void setIntroduce(String introduce) { this.introduce = introduce; }
    public String getIsbn() { return isbn; }
    public void setIsbn(String isbn) { this.isbn = isbn; }
    public String getIssn() { return issn; }
    public void setIssn(String issn) { this.issn = issn; }
    public String getMagid() { return magid; }
    public void setMagid(String magid) { this.magid = magid; }
    public String getNpid() { return npid; }
    public void setNpid(String npid) { this.npid = npid; }
    public String getPages() { return pages; }
    public void setPages(String pages) { this.pages = pages; }
    public String getPdfUrl() { return pdfUrl; }
    public void setPdfUrl(String pdfUrl) { this.pdfUrl = pdfUrl; }
    public String getPeriod() { return period; }
    public void setPeriod(String period) { this.period = period; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public String getReadUrl() { return readUrl; }
    public void setReadUrl(String readUrl) { this.readUrl = readUrl; }
    public String getSeriesName() { return seriesName; }
    public void setSeriesName(String seriesName) { this.seriesName = seriesName; }
    public String getSsnum() { return ssnum; }
    public void setSsnum(String ssnum) { this.ssnum = ssnum; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }
}
