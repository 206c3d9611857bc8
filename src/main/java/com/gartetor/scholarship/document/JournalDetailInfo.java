/*
 * Holds an article's detail fields (author and author unit, keywords, page, publish date, ssnum
 * and others) as nine String properties. There is no parsing or validation, so every value comes
 * back exactly as set, or null when unset. Serializable lets the whole object go through Java
 * serialization.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** The detail of a journal. */
public class JournalDetailInfo implements Serializable {
    private String author;
    private String authorUnit;
    private String from;
    private String keyWord;
    private String kname;
    private String page;
    /**
     * publishDate is text, so sorting or comparing by it compares strings, not points in time.
     */
    private String publishDate;
    private String qihao;
    private String ssnum;

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getAuthorUnit() { return authorUnit; }
    public void setAuthorUnit(String authorUnit) { this.authorUnit = authorUnit; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getKeyWord() { return keyWord; }
    public void setKeyWord(String keyWord) { this.keyWord = keyWord; }
    public String getKname() { return kname; }
    public void setKname(String kname) { this.kname = kname; }
    public String getPage() { return page; }
    public void setPage(String page) { this.page = page; }
    public String getPublishDate() { return publishDate; }
    public void setPublishDate(String publishDate) { this.publishDate = publishDate; }
    public String getQihao() { return qihao; }
    public void setQihao(String qihao) { this.qihao = qihao; }
    public String getSsnum() { return ssnum; }
    public void setSsnum(String ssnum) { this.ssnum = ssnum; }
}
