/*
 * A Parcelable folder node that forms a tree: each folder holds a list of child folders and a
 * reference to its parent, plus counters, timestamps and a nested LastTopic summary. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order, because a Parcel
 * stores values by position and not by name. Two folders are equal when their int id fields match.
 * getUpdateTime and setUpdateTime read and write the same field as getLastUpdateTime and
 * setLastUpdateTime.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

/**
 * 文件夹
 */

public class TopicFolder implements Parcelable {
    /**
     * A long identifier separate from the int id field; equals and hashCode ignore it, and it is
     * the last value in the parcel layout.
     */
    private long dId;//文件夹Id 自关联
    private String folder_uuid;
    /**
     * Written as a full nested Parcelable, so a folder's parcel also carries its parent and
     * everything the parent holds.
     */
    private TopicFolder parentFolder;//父文件夹
    private int pid;//父文件夹的ID 自关联



    private String name;//文件夹名称
    private int uid;
    private long createTime;//创建时间
    /**
     * May be null; writeTypedList writes null as a -1 length and createTypedArrayList reads that
     * back as null, so a null list survives a round trip.
     */
    private List<TopicFolder> folders;//子文件夹列表
    private int unReadCount;//未读数
    private int circleId;//圈子Id
    private LastTopic lastTopic;//最后一条trends
    private long lastUpdateTime;//更新时间lastUpdateTime
    private int count;//帖子数


    private int top;//是否被置顶
    /**
     * The only field that equals and hashCode compare, so two folders with different names or
     * counts but the same id count as the same folder in sets and list lookups.
     */
    private int id;//D_id

    /**
     * Reads values in exactly the order writeToParcel writes them. If either side gains, drops or
     * reorders a field, every later read takes the wrong bytes.
     */
    public TopicFolder(Parcel in) {
        circleId = in.readInt();
        count = in.readInt();
        createTime = in.readLong();
        id = in.readInt();
        name = in.readString();
        top = in.readInt();
        uid = in.readInt();
        lastUpdateTime = in.readLong();
        unReadCount = in.readInt();
        // Passes the LastTopic class loader so the nested parcelable's class can be resolved; a
        // null written on the other side comes back as null.
        lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        pid = in.readInt();
        // Builds each child folder through CREATOR, which calls back into this constructor, so
        // child folders are rebuilt recursively.
        folders = in.createTypedArrayList(TopicFolder.CREATOR);
        parentFolder = in.readParcelable(TopicFolder.class.getClassLoader());
        folder_uuid = in.readString();
        dId = in.readLong();
    }

    /**
     * Lets the Android framework rebuild a TopicFolder, or an array of them, from a Parcel; the
     * name CREATOR and its public static final form are what the framework looks up.
     */
    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel in) {
            return new TopicFolder(in);
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };

    /**
     * Uses getClass() rather than instanceof, so an instance of a subclass never equals a plain
     * TopicFolder even when the ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TopicFolder that = (TopicFolder) o;
        return id == that.id;
    }

    /**
     * Hashes only id, matching equals; for example, id 5 gives 31 + 5 = 36.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Leaves every field at its zero or null default, so the folder list, parent and lastTopic
     * stay null until set.
     */
    public TopicFolder() {
    }

    public int getCircleId() {
        return circleId;
    }

    public int getCount() {
        return count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public List<TopicFolder> getFolders() {
        return folders;
    }

    public int getId() {
        return id;
    }

    public LastTopic getLastTopic() {
        return lastTopic;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getName() {
        return name;
    }

    public TopicFolder getParentFolder() {
        return parentFolder;
    }

    public int getPid() {
        return pid;
    }

    public int getTop() {
        return top;
    }

    public int getUid() {
        return uid;
    }

    public int getUnReadCount() {
        return unReadCount;
    }


    public void setFolder_uuid(String folder_uuid){
        this.folder_uuid = folder_uuid;
    }

    /**
     * Returns the long dId, not the int id that equality uses.
     */
    public long getdId() {
        return dId;
    }

    public void setdId(long dId) {
        this.dId = dId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFolders(List<TopicFolder> folders) {
        this.folders = folders;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastTopic(LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentFolder(TopicFolder parentFolder) {
        this.parentFolder = parentFolder;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * Reads the same field as getLastUpdateTime; the two getters always return the same value.
     */
    public long getUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Overwrites the same field as setLastUpdateTime, so whichever setter runs last wins.
     */
    public void setUpdateTime(long updateTime) {
        this.lastUpdateTime = updateTime;
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the fixed order the Parcel constructor reads them; keep both methods in
     * step when adding a field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(circleId);
        dest.writeInt(count);
        dest.writeLong(createTime);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(top);
        dest.writeInt(uid);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(unReadCount);
        dest.writeParcelable(lastTopic, flags);
        dest.writeInt(pid);
        dest.writeTypedList(folders);
        // Writes the parent as a whole nested object after the children, mirroring the read order
        // in the constructor.
        dest.writeParcelable(parentFolder, flags);
        dest.writeString(folder_uuid);
        dest.writeLong(dId);
    }


    /**
     * 最后一条TrendData
     */
    public static class LastTopic implements Parcelable {

        /**
         * Reads the four strings in the same order writeToParcel below writes them.
         */
        public LastTopic(Parcel in) {
            createrName = in.readString();
            lastUpdateUid = in.readString();
            topicContent = in.readString();
            topicTitle = in.readString();
        }

        public static final Creator<LastTopic> CREATOR = new Creator<LastTopic>() {
            @Override
            public LastTopic createFromParcel(Parcel in) {
                return new LastTopic(in);
            }

            @Override
            public LastTopic[] newArray(int size) {
                return new LastTopic[size];
            }
        };

        private String createrName; //最后一条更新的trends 发表人名字
        private String lastUpdateUid; //最后更新人UID
        private String topicContent; //最后更新的trends内容
        private String topicTitle; //最后更新的trends标题

        public LastTopic(String pCreaterName ,String pLastUpdateUid,String pTopicContent ,String pTopicTitle){
            this.createrName = pCreaterName;
            this.lastUpdateUid = pLastUpdateUid;
            this.topicContent = pTopicContent;
            this.topicTitle = pTopicTitle;
        }
        public LastTopic() { }

        public String getCreaterName() {
            return createrName;
        }

        public String getLastUpdateUid() {
            return lastUpdateUid;
        }

        public String getTopicContent() {
            return topicContent;
        }

        public String getTopicTitle() {
            return topicTitle;
        }

        public void setCreaterName(String createrName) {
            this.createrName = createrName;
        }

        public void setLastUpdateUid(String lastUpdateUid) {
            this.lastUpdateUid = lastUpdateUid;
        }

        public void setTopicContent(String topicContent) {
            this.topicContent = topicContent;
        }

        public void setTopicTitle(String topicTitle) {
            this.topicTitle = topicTitle;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order here must match the LastTopic Parcel constructor; swapping two lines would
         * silently swap the values, since all four are strings.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(createrName);
            dest.writeString(lastUpdateUid);
            dest.writeString(topicContent);
            dest.writeString(topicTitle);
        }
    }
}
