/*
 * A plain data holder with no logic: it is filled field by field through its setters, and no value
 * is checked or converted, so each getter returns exactly what was set, with strings null and
 * numbers 0 until then.
 */
package com.elnoren.mobile.rss;

/**
 * One entry of the account's subscription list kept on the server ("scribeList" of the user scribes
 * page, read by RssJsonParser.loadCloudSubscriptions). scribeType is the resource type; types 2-4 are
 * keyed by dxid, 5, 16 and 17 by uuid (CollectionsSyncTask).
 */
public class RssCloudSubscriptionInfo {
    private String id;
    private String uuid;
    private String dxid;
    private String name;
    private String cover;
    private String cataId;
    /**
     * Kept as the text it was given; no date parsing happens here.
     */
    private String pubDate;
    private String userId;
    private String linkUrl;
    /**
     * Held as a long, so values above 2147483647 fit.
     */
    private long insertTime;
    /**
     * Left at 0 when never set, and 0 is not one of the types the class comment maps to a key.
     */
    private int scribeType;
    /**
     * unread and itemCount are set independently; nothing here keeps unread within itemCount.
     */
    private int unread;
    private int itemCount;

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public int getScribeType() {
        return scribeType;
    }

    public void setScribeType(int scribeType) {
        this.scribeType = scribeType;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
