package com.gartetor.scholarship.document;

import java.io.Serializable;

/** A hit of a newspaper search. */
public class NewsSearchResult implements Serializable {
    private String author;
    private String content;
    private String coverUrl;
    private String detailUrl;
    private String dxid;
    private String firsturl;
    private String from;
    private String hasFirst;
    private String id;
    private String introduce;
    private String isbn;
    private String keyword;
    private String kname;
    private String pagenum;
    private String pages;
    private String pdfUrl;
    private String publishdate;
    private String qiHao;
    private String qihao;
    private String readUrl;
    private String readerUrl;
    private String ssnum;
    private String title;
    private String url;
    private String year;

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getDetailUrl() { return detailUrl; }
    public void setDetailUrl(String detailUrl) { this.detailUrl = detailUrl; }
    public String getDxid() { return dxid; }
    public void setDxid(String dxid) { this.dxid = dxid; }
    public String getFirsturl() { return firsturl; }
    public void setFirsturl(String firsturl) { this.firsturl = firsturl; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getHasFirst() { return hasFirst; }
    public void setHasFirst(String hasFirst) { this.hasFirst = hasFirst; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getIntroduce() { return introduce; }
    public void setIntroduce(String introduce) { this.introduce = introduce; }
    public String getIsbn() { return isbn; }
    public void setIsbn(String isbn) { this.isbn = isbn; }
    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
    public String getKname() { return kname; }
    public void setKname(String kname) { this.kname = kname; }
    public String getPagenum() { return pagenum; }
    public void setPagenum(String pagenum) { this.pagenum = pagenum; }
    public String getPages() { return pages; }
    public void setPages(String pages) { this.pages = pages; }
    public String getPdfUrl() { return pdfUrl; }
    public void setPdfUrl(String pdfUrl) { this.pdfUrl = pdfUrl; }
    public String getPublishdate() { return publishdate; }
    public void setPublishdate(String publishdate) { this.publishdate = publishdate; }
    public String getQiHao() { return qiHao; }
    public void setQiHao(String qiHao) { this.qiHao = qiHao; }
    public String getQihao() { return qihao; }
    public void setQihao(String qihao) { this.qihao = qihao; }
    public String getReadUrl() { return readUrl; }
    public void setReadUrl(String readUrl) { this.readUrl = readUrl; }
    public String getReaderUrl() { return readerUrl; }
    public void setReaderUrl(String readerUrl) { this.readerUrl = readerUrl; }
    public String getSsnum() { return ssnum; }
    public void setSsnum(String ssnum) { this.ssnum = ssnum; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }
}
