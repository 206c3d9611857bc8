/*
 * Keeps one local cache entry for group topics. It holds strings for the group type and group id,
 * a page, puids, the cached content itself, a topic id and a folder_uuid. The five-argument
 * constructor fills every field except topicId and folder_uuid, which stay null until their
 * setters run. writeToParcel and the Parcel constructor pass all seven strings in one order, so an
 * entry made either way round-trips through a Parcel with its nulls kept.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群组话题本地缓存bean
 */

public class GroupInTopicCache implements Parcelable {
    public static final Creator<GroupInTopicCache> CREATOR = new Creator<GroupInTopicCache>() {
        @Override
        public GroupInTopicCache createFromParcel(Parcel in) {
            return new GroupInTopicCache(in);
        }

        @Override
        public GroupInTopicCache[] newArray(int size) {
            return new GroupInTopicCache[size];
        }
    };

    private String groupType;// 群组类型
    private String groupId;
    private String page;
    private String puids;
    private String cacheContent; // 实际缓存内容

    private String topicId;

    private String folder_uuid;

    public GroupInTopicCache() {
    }

    /**
     * Stores each argument as given, with no null or empty check; a null pCacheContent, for
     * example, makes getCacheContent return null.
     */
    public GroupInTopicCache(String pGroupType, String pGroupId, String pPage, String pPuids, String pCacheContent) {
        groupType = pGroupType;
        groupId = pGroupId;
        page = pPage;
        puids = pPuids;
        cacheContent = pCacheContent;
    }

    /**
     * Reads the seven strings in the order writeToParcel writes them, ending with topicId and
     * folder_uuid. A new field must be added at the same position on both sides.
     */
    public GroupInTopicCache(Parcel in) {
        groupType = in.readString();
        groupId = in.readString();
        page = in.readString();
        puids = in.readString();
        cacheContent = in.readString();
        topicId = in.readString();
        folder_uuid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupType);
        dest.writeString(groupId);
        dest.writeString(page);
        dest.writeString(puids);
        dest.writeString(cacheContent);
        dest.writeString(topicId);
        dest.writeString(folder_uuid);
    }


    public String getCacheContent() {
        return cacheContent;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getPage() {
        return page;
    }

    public String getPuids() {
        return puids;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setCacheContent(String pCacheContent) {
        cacheContent = pCacheContent;
    }

    public void setFolder_uuid(String pFolder_uuid) {
        folder_uuid = pFolder_uuid;
    }

    public void setGroupId(String pGroupId) {
        groupId = pGroupId;
    }

    public void setGroupType(String pGroupType) {
        groupType = pGroupType;
    }

    public void setPage(String pPage) {
        page = pPage;
    }

    public void setPuids(String pPuids) {
        puids = pPuids;
    }

    public void setTopicId(String pTopicId) {
        topicId = pTopicId;
    }
}
