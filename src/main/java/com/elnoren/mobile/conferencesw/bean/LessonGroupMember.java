/*
 * Parcelable member of a lesson group. It carries a user ID, the group's task name, an attendance
 * ID, a student count, a leader flag, the group ID and two name strings. No plain constructor is
 * shown, so instances here come only from the Parcel constructor, and the setters then change
 * fields.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonGroupMember implements Parcelable {
    private String uid;
    private String taskGroupName;
    private String userAttendId;
    private int stuNum;
    /**
     * isLeader is an int flag, not a boolean. The code reads and writes it as a plain integer and
     * gives no meaning to particular values.
     */
    private int isLeader;
    private long groupId;
    private String name;
    private String userName;


    public LessonGroupMember(Parcel in) {
        // Fields are read in declaration order, with strings, ints and a long interleaved: uid,
        // taskGroupName, userAttendId, stuNum, isLeader, groupId, name, userName. writeToParcel
        // writes the same sequence, so both must change together.
        uid = in.readString();
        taskGroupName = in.readString();
        userAttendId = in.readString();
        stuNum = in.readInt();
        isLeader = in.readInt();
        groupId = in.readLong();
        name = in.readString();
        userName = in.readString();
    }

    public static final Creator<LessonGroupMember> CREATOR = new Creator<LessonGroupMember>() {
        @Override
        public LessonGroupMember createFromParcel(Parcel in) {
            return new LessonGroupMember(in);
        }

        @Override
        public LessonGroupMember[] newArray(int size) {
            return new LessonGroupMember[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(taskGroupName);
        dest.writeString(userAttendId);
        dest.writeInt(stuNum);
        dest.writeInt(isLeader);
        dest.writeLong(groupId);
        dest.writeString(name);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getIsLeader() {
        return isLeader;
    }

    public String getName() {
        return name;
    }

    public int getStuNum() {
        return stuNum;
    }

    public String getTaskGroupName() {
        return taskGroupName;
    }

    public String getUid() {
        return uid;
    }

    public String getUserAttendId() {
        return userAttendId;
    }

    public String getUserName() {
        return userName;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setIsLeader(int isLeader) {
        this.isLeader = isLeader;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStuNum(int stuNum) {
        this.stuNum = stuNum;
    }

    public void setTaskGroupName(String taskGroupName) {
        this.taskGroupName = taskGroupName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserAttendId(String userAttendId) {
        this.userAttendId = userAttendId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
    @Override
    public String toString() {
        // groupId is quoted like the strings even though it is a long, so the output reads, for
        // example, groupId='12'.
        return "LessonGroupMember{" +
                "uid='" + uid + '\'' +
                ", taskGroupName='" + taskGroupName + '\'' +
                ", userAttendId='" + userAttendId + '\'' +
                ", stuNum=" + stuNum +
                ", isLeader=" + isLeader +
                ", groupId='" + groupId + '\'' +
                ", name='" + name + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
