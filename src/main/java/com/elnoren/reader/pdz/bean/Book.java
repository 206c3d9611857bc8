package com.elnoren.reader.pdz.bean;

import app.zenvario.DeviceIdentity;

/**
 * A book as the PDZ/PDF reader opens it: its ssid, title, author, file path and type (1 PDZ/PDG, 2 PDF,
 * 3 PDG folder), cover, MD5, page URL of an online book, publishing data, where it was opened from and
 * the key and format its certificate gave.
 */
public class Book {
    private String ssId;
    private String title;
    private String author;
    private String bookPath;
    private int bookType;
    private String cover;
    private String md5;
    private String pageUrl;
    private String subject;
    private String publisher;
    private String publishdate;
    private String book_source;
    private int readFrom;
    private int source;
    private String bookKey;
    private String analysisExt;
    private String uniqueId;
    private boolean deleteAfterRead;

    /** The device id the book's certificate is asked for with (the one the reader set, else this device's). */
    public String getUniqueId() {
        return uniqueId != null ? uniqueId : DeviceIdentity.getUniqueIdString();
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /** Whether the book file is removed once the reader closes. */
    public boolean isDeleteAfterRead() {
        return deleteAfterRead;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublishdate() {
        return publishdate;
    }

    public void setPublishdate(String publishdate) {
        this.publishdate = publishdate;
    }

    public String getBook_source() {
        return book_source;
    }

    public void setBook_source(String book_source) {
        this.book_source = book_source;
    }

    public int getReadFrom() {
        return readFrom;
    }

    public void setReadFrom(int readFrom) {
        this.readFrom = readFrom;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getBookKey() {
        return bookKey;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }

    public String getAnalysisExt() {
        return analysisExt;
    }

    public void setAnalysisExt(String analysisExt) {
        this.analysisExt = analysisExt;
    }
}
