/*
 * Carries a paged list of mission entries with summary counts and a status flag, and passes it
 * between Android components as a Parcelable. The outer bean holds a message, the page number and
 * three counts next to the MissionItem list. The nested MissionItem is also Parcelable and is
 * written inside the outer parcel through writeTypedList. In both classes the Parcel constructor
 * must read fields in the order writeToParcel writes them, and the outer one relies on
 * MissionItem.CREATOR to rebuild the list.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class MissionStatusBean implements Parcelable {

    private String message;
    private int page;
    /**
     * These three counts are stored as received; nothing here checks that underWayCount and
     * finishCount relate to totalCount in any way.
     */
    private int underWayCount;
    private int totalCount;
    private int finishCount;
    private int status;//1 success 0 fail
    /**
     * Stays null with the no-argument constructor, and reads back as null when a null list was
     * written.
     */
    private List<MissionItem> data;

    public MissionStatusBean() {
    }

    /**
     * Reads message, page, the three counts and status in write order, then rebuilds the list
     * entry by entry through MissionItem.CREATOR.
     */
    public MissionStatusBean(Parcel in) {
        message = in.readString();
        page = in.readInt();
        underWayCount = in.readInt();
        totalCount = in.readInt();
        finishCount = in.readInt();
        status = in.readInt();
        data = in.createTypedArrayList(MissionItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<MissionItem> getData() {
        return data;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public String getMessage() {
        return message;
    }

    public int getPage() {
        return page;
    }

    public int getStatus() {
        return status;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getUnderWayCount() {
        return underWayCount;
    }

    public void setData(List<MissionItem> data) {
        this.data = data;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setUnderWayCount(int underWayCount) {
        this.underWayCount = underWayCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeInt(page);
        dest.writeInt(underWayCount);
        dest.writeInt(totalCount);
        dest.writeInt(finishCount);
        dest.writeInt(status);
        // writeTypedList writes each entry through MissionItem.writeToParcel, so any change to
        // MissionItem's layout also changes this bean's parcel, and a null list is recorded so
        // that it reads back as null.
        dest.writeTypedList(data);
    }
    public static final Creator<MissionStatusBean> CREATOR = new Creator<MissionStatusBean>() {
        @Override
        public MissionStatusBean createFromParcel(Parcel in) {
            return new MissionStatusBean(in);
        }

        @Override
        public MissionStatusBean[] newArray(int size) {
            return new MissionStatusBean[size];
        }
    };

    /**
     * Declares only the Parcel constructor, so Java code here creates entries by reading a Parcel,
     * as the outer bean does through CREATOR.
     */
    public static class MissionItem implements Parcelable{
        private int attendNum;
        private String picUrl;
        private int activeType;
        //活动状态
        private int status;
        private String nameOne;
        private String url;
        private int id;
        private long startTime;
        private int groupId;
        private int releaseNum;
        private int isLook;
        private String nameThree;
        private String nameTwo;
        private String extraInfo;
        /**
         * Sent with Java serialization rather than a Parcel map writer, so every key and value put
         * in it must be Serializable or writeToParcel fails at runtime.
         */
        private HashMap description;

        /**
         * Reads fields in exactly the writeToParcel order. description comes last and is cast
         * straight back to HashMap, and a null written there reads back as null.
         */
        public MissionItem(Parcel in) {
            attendNum = in.readInt();
            picUrl = in.readString();
            activeType = in.readInt();
            status = in.readInt();
            nameOne = in.readString();
            url = in.readString();
            id = in.readInt();
            // startTime is the only long in this layout; reading it with readInt would shift every
            // later field.
            startTime = in.readLong();
            groupId = in.readInt();
            releaseNum = in.readInt();
            isLook = in.readInt();
            nameThree = in.readString();
            nameTwo = in.readString();
            extraInfo = in.readString();
            description=(HashMap)in.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getActiveType() {
            return activeType;
        }

        public int getAttendNum() {
            return attendNum;
        }

        public HashMap getDescription() {
            return description;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getId() {
            return id;
        }

        public int getIsLook() {
            return isLook;
        }

        public String getNameOne() {
            return nameOne;
        }

        public String getNameThree() {
            return nameThree;
        }

        public String getNameTwo() {
            return nameTwo;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public int getReleaseNum() {
            return releaseNum;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }

        public void setActiveType(int activeType) {
            this.activeType = activeType;
        }

        public void setAttendNum(int attendNum) {
            this.attendNum = attendNum;
        }

        public void setDescription(HashMap description) {
            this.description = description;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsLook(int isLook) {
            this.isLook = isLook;
        }

        public void setNameOne(String nameOne) {
            this.nameOne = nameOne;
        }

        public void setNameThree(String nameThree) {
            this.nameThree = nameThree;
        }

        public void setNameTwo(String nameTwo) {
            this.nameTwo = nameTwo;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public void setReleaseNum(int releaseNum) {
            this.releaseNum = releaseNum;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(attendNum);
            dest.writeString(picUrl);
            dest.writeInt(activeType);
            dest.writeInt(status);
            dest.writeString(nameOne);
            dest.writeString(url);
            dest.writeInt(id);
            dest.writeLong(startTime);
            dest.writeInt(groupId);
            dest.writeInt(releaseNum);
            dest.writeInt(isLook);
            dest.writeString(nameThree);
            dest.writeString(nameTwo);
            dest.writeString(extraInfo);
            // Written last, matching the constructor; a new field must go in the same position on
            // both sides.
            dest.writeSerializable(description);
        }
        public static final Creator<MissionItem> CREATOR = new Creator<MissionItem>() {
            @Override
            public MissionItem createFromParcel(Parcel in) {
                return new MissionItem(in);
            }

            @Override
            public MissionItem[] newArray(int size) {
                return new MissionItem[size];
            }
        };
    }
}
