/*
 * Serializable record of a kept article whose getters and setters store values as given. Its only
 * logic is ownership: owner holds a single uid string compared whole by equals. isOneOwner answers
 * true only for an exact match. deleteOneOwner blanks owner to an empty string, not null, and does
 * so only when the uid matches; any other uid leaves owner untouched.
 */
package com.gartetor.document;

import java.io.Serializable;

/** An article kept as a favourite: where it came from, its text and who keeps it. */
public class RssFavoriteInfo implements Serializable {
    private String abstracts;
    private String article;
    private String author;
    private String cataId;
    private String chnlUuid;
    private String cover;
    private String detailUrl;
    /**
     * An int, while SearchResultInfo keeps its insertTime as a long. Moving a value from there to
     * here needs an explicit cast, which keeps only the low 32 bits.
     */
    private int insertTime;
    private String isbn;
    private String newsId;
    /**
     * Compared case-sensitively with equals, so "Ab" and "ab" are different keepers. While this is
     * null, isOneOwner is false for every uid and deleteOneOwner changes nothing.
     */
    private String owner;
    /**
     * Kept as text. No date parsing happens here.
     */
    private String pubData;
    /**
     * An int code, 0 by default. Passing it to DocumentTypeUtil.getTypeName gives null for any
     * code outside that method's list.
     */
    private int resourceType;
    private String source;
    private String sourceUrl;
    private String title;
    /**
     * An int defaulting to 0, stored and returned unchanged.
     */
    private int version;

    public String getAbstracts() { return abstracts; }
    public void setAbstracts(String abstracts) { this.abstracts = abstracts; }
    public String getArticle() { return article; }
    public void setArticle(String article) { this.article = article; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getCataId() { return cataId; }
    public void setCataId(String cataId) { this.cataId = cataId; }
    public String getChnlUuid() { return chnlUuid; }
    public void setChnlUuid(String chnlUuid) { this.chnlUuid = chnlUuid; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getDetailUrl() { return detailUrl; }
    public void setDetailUrl(String detailUrl) { this.detailUrl = detailUrl; }
    public int getInsertTime() { return insertTime; }
    public void setInsertTime(int insertTime) { this.insertTime = insertTime; }
    public String getIsbn() { return isbn; }
    public void setIsbn(String isbn) { this.isbn = isbn; }
    public String getNewsId() { return newsId; }
    public void setNewsId(String newsId) { this.newsId = newsId; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getPubData() { return pubData; }
    public void setPubData(String pubData) { this.pubData = pubData; }
    public int getResourceType() { return resourceType; }
    public void setResourceType(int resourceType) { this.resourceType = resourceType; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getSourceUrl() { return sourceUrl; }
    public void setSourceUrl(String sourceUrl) { this.sourceUrl = sourceUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    /** Whether uid is the one who keeps this favourite. */
    public boolean isOneOwner(String uid) { return owner != null && owner.equals(uid); }

    /** uid no longer keeps this favourite: with its only keeper gone the owner is empty. */
    public void deleteOneOwner(String uid) { if (isOneOwner(uid)) owner = ""; }
}
