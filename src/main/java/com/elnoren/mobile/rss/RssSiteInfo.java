/*
 * A value object for one stored news item that can also travel through a Parcel. Its Parcel
 * constructor and writeToParcel read and write all fourteen fields, strings and ints, in one fixed
 * sequence. CREATOR builds instances through that constructor, and the getters and setters give
 * plain access with no checks.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news item of a site as SiteNewsCache keeps it (a row of the site's table): the article, its
 * link and abstract, the time it was stored, and the ids of the users who have read it
 * (alreadyReadedUsers, a quoted ", "-joined list). Fields are parcelled in declaration order;
 * NPSiteInfo writes its own after them.
 */
public class RssSiteInfo implements Parcelable {
    private String id;
    private String title;
    private String cover;
    private String pubData;
    private String article;
    private String articleLink;
    private String abstracts;
    private int resourceType;
    /**
     * Stored and parcelled as an int, so it cannot hold values above 2147483647.
     */
    private int insertTime;
    /**
     * A single string, not a list: no method here splits or joins it, so checking or adding a
     * reader means working on this text in the caller.
     */
    private String alreadyReadedUsers;
    private String source;
    private String sourceUrl;
    private int version;
    private String reversion;

    public RssSiteInfo() {
    }

    /**
     * The reads must match writeToParcel one for one. For example, the three ints sit at positions
     * 8, 9 and 13 of the sequence, and reading an int where a string was written corrupts every
     * value after it.
     */
    public RssSiteInfo(Parcel source) {
        this.id = source.readString();
        this.title = source.readString();
        this.cover = source.readString();
        this.pubData = source.readString();
        this.article = source.readString();
        this.articleLink = source.readString();
        this.abstracts = source.readString();
        this.resourceType = source.readInt();
        this.insertTime = source.readInt();
        this.alreadyReadedUsers = source.readString();
        this.source = source.readString();
        this.sourceUrl = source.readString();
        this.version = source.readInt();
        this.reversion = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeString(this.pubData);
        dest.writeString(this.article);
        dest.writeString(this.articleLink);
        dest.writeString(this.abstracts);
        dest.writeInt(this.resourceType);
        dest.writeInt(this.insertTime);
        dest.writeString(this.alreadyReadedUsers);
        dest.writeString(this.source);
        dest.writeString(this.sourceUrl);
        dest.writeInt(this.version);
        dest.writeString(this.reversion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; newArray lets arrays of items be unparcelled, with
     * every slot starting as null.
     */
    public static final Parcelable.Creator<RssSiteInfo> CREATOR = new Parcelable.Creator<RssSiteInfo>() {
        @Override
        public RssSiteInfo createFromParcel(Parcel source) {
            return new RssSiteInfo(source);
        }

        @Override
        public RssSiteInfo[] newArray(int size) {
            return new RssSiteInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPubData() {
        return pubData;
    }

    public void setPubData(String pubData) {
        this.pubData = pubData;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getArticleLink() {
        return articleLink;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(int insertTime) {
        this.insertTime = insertTime;
    }

    /**
     * Returns the raw joined text, or null until a value has been set.
     */
    public String getAlreadyReadedUsers() {
        return alreadyReadedUsers;
    }

    public void setAlreadyReadedUsers(String alreadyReadedUsers) {
        this.alreadyReadedUsers = alreadyReadedUsers;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getReversion() {
        return reversion;
    }

    public void setReversion(String reversion) {
        this.reversion = reversion;
    }
}
