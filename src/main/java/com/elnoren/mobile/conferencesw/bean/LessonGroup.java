/*
 * Parcelable group entry holding a name, a student count, a group ID and a separate MOOC group ID.
 * The three negative constants are reserved group ID values, labeled ungrouped, teacher and
 * student. Only the Parcel constructor restores moocGroupId; the three-argument constructor leaves
 * it at 0.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonGroup implements Parcelable {

    /**
     * These reserved IDs have the same long type as groupId, so a LessonGroup can be created with
     * one of them in place of a real group ID.
     */
    public static final long TYPE_MOOC_GROUP_UNGROUPED = -1;// 未分组

    public static final long TYPE_MOOC_GROUP_UNGROUPED_TEACHER = -100;// 老师
    public static final long TYPE_MOOC_GROUP_UNGROUPED_STUDENT = -101;// 同学

    private String groupName;
    private int stuNum;
    private long groupId;

    private long moocGroupId;

    /**
     * moocGroupId is not set here and stays 0 until setMoocGroupId is called.
     */
    public LessonGroup(long groupId, String groupName, int stuNum) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.stuNum = stuNum;
    }

    public LessonGroup(Parcel in) {
        // The read order groupName, stuNum, groupId, moocGroupId must match writeToParcel exactly,
        // or the fields come back mixed up.
        groupName = in.readString();
        stuNum = in.readInt();
        groupId = in.readLong();
        moocGroupId = in.readLong();
    }

    public static final Creator<LessonGroup> CREATOR = new Creator<LessonGroup>() {
        @Override
        public LessonGroup createFromParcel(Parcel in) {
            return new LessonGroup(in);
        }

        @Override
        public LessonGroup[] newArray(int size) {
            return new LessonGroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeInt(stuNum);
        dest.writeLong(groupId);
        dest.writeLong(moocGroupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getMoocGroupId() {
        return moocGroupId;
    }

    public int getStuNum() {
        return stuNum;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMoocGroupId(long moocGroupId) {
        this.moocGroupId = moocGroupId;
    }

    public void setStuNum(int stuNum) {
        this.stuNum = stuNum;
    }

    @Override
    public String toString() {
        // Both IDs are printed in quotes even though they are numbers, for example groupId='-1'.
        return "LessonGroup{" +
                "groupName='" + groupName + '\'' +
                ", stuNum=" + stuNum +
                ", groupId='" + groupId + '\'' +
                ", moocGroupId='" + moocGroupId + '\'' +
                '}';
    }


}
