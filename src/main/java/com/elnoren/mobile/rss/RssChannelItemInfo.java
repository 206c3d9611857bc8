/*
 * Holds one RSS item (its covers, text, links, source and identifiers) as a mutable bean that can
 * be passed between Android components as a Parcelable. Instances are filled in through setters or
 * rebuilt from a Parcel. writeToParcel and the Parcel constructor walk the same sequence of 20
 * values, and CREATOR connects the framework to that constructor.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

//rss 信息
public class RssChannelItemInfo implements Parcelable {
    //ADR 安卓封面
    private String adrCover;
    private String chnlUuid;
    private String description;
    private String id;
    /**
     * This is kept as a long and parceled with writeLong and readLong, unlike pubDate, which is a
     * plain string. Both sides must keep using the long pair, or every later read is misaligned.
     */
    private long insertTime;
    private String iphCover;
    private String link;
    private String pubDate;
    private String title;
    private String author;
    private String article;
    private int resourceType;
    private String isbn;
    private String deatilUrl;
    private String source;
    private String sourceUrl;
    //导航的Id
    private String cataId;
    /**
     * It starts at 1 only for objects from the no-argument constructor. The Parcel constructor
     * replaces it with whatever int was written.
     */
    private int version = 1;
    /**
     * This is a separate string, and no code in this class keeps it in step with the int version.
     */
    private String reVersion;
    //来源
    private String siteName;

    /**
     * It reads the 20 values in the order writeToParcel writes them. The parameter named source
     * hides the source field. So this.source refers to the field, while source.readString() still
     * reads from the Parcel, and renaming either one needs care.
     */
    public RssChannelItemInfo(Parcel source) {
        this.adrCover = source.readString();
        this.chnlUuid = source.readString();
        this.description = source.readString();
        this.id = source.readString();
        this.insertTime = source.readLong();
        this.iphCover = source.readString();
        this.link = source.readString();
        this.pubDate = source.readString();
        this.title = source.readString();
        this.author = source.readString();
        this.article = source.readString();
        this.resourceType = source.readInt();
        this.isbn = source.readString();
        this.deatilUrl = source.readString();
        this.source = source.readString();
        this.sourceUrl = source.readString();
        this.cataId = source.readString();
        this.version = source.readInt();
        this.reVersion = source.readString();
        this.siteName = source.readString();
    }

    /**
     * It returns 0 because only strings, ints and one long are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAdrCover() {
        return adrCover;
    }

    public String getArticle() {
        return article;
    }

    public String getAuthor() {
        return author;
    }

    public String getCataId() {
        return cataId;
    }

    public String getChnlUuid() {
        return chnlUuid;
    }

    public String getDeatilUrl() {
        return deatilUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public String getIphCover() {
        return iphCover;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getReVersion() {
        return reVersion;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSource() {
        return source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }

    public void setAdrCover(String adrCover) {
        this.adrCover = adrCover;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void setChnlUuid(String chnlUuid) {
        this.chnlUuid = chnlUuid;
    }

    public void setDeatilUrl(String deatilUrl) {
        this.deatilUrl = deatilUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setIphCover(String iphCover) {
        this.iphCover = iphCover;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setReVersion(String reVersion) {
        this.reVersion = reVersion;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(int version) {
        this.version = version;
    }


    /**
     * The order is four strings, insertTime as a long, six strings, resourceType as an int, five
     * strings, version as an int, then two strings. Reads are positional, so any change here needs
     * the same change in the Parcel constructor. Otherwise later fields receive wrong values or
     * reads fail. The flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.adrCover);
        dest.writeString(this.chnlUuid);
        dest.writeString(this.description);
        dest.writeString(this.id);
        dest.writeLong(this.insertTime);
        dest.writeString(this.iphCover);
        dest.writeString(this.link);
        dest.writeString(this.pubDate);
        dest.writeString(this.title);
        dest.writeString(this.author);
        dest.writeString(this.article);
        dest.writeInt(this.resourceType);
        dest.writeString(this.isbn);
        dest.writeString(this.deatilUrl);
        dest.writeString(this.source);
        dest.writeString(this.sourceUrl);
        dest.writeString(this.cataId);
        dest.writeInt(this.version);
        dest.writeString(this.reVersion);
        dest.writeString(this.siteName);
    }

    /**
     * It gives a blank item with version 1 and every other field at its Java default, so strings
     * are null and insertTime is 0.
     */
    public RssChannelItemInfo() {
    }


    /**
     * This is the framework's entry point for unparceling. createFromParcel delegates to the
     * Parcel constructor, and newArray(2) returns a two-slot array holding nulls.
     */
    public static final Parcelable.Creator<RssChannelItemInfo> CREATOR = new Parcelable.Creator<RssChannelItemInfo>() {
        @Override
        public RssChannelItemInfo createFromParcel(Parcel source) {
            return new RssChannelItemInfo(source);
        }

        @Override
        public RssChannelItemInfo[] newArray(int size) {
            return new RssChannelItemInfo[size];
        }
    };
}
