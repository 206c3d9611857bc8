package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a class's tasks (a plan, named by the teacher; tasks name it by planId). type -1
 * marks the status headers the task list builds itself (未开始, 进行中, 已结束). The three lists
 * hold the group's tasks by status: not started, running, ended.
 */
public class TaskGroup implements Parcelable {

    private long id;
    private String name;
    private int type;
    private List<ClassTaskItem> unStartList = new ArrayList<>();
    private List<ClassTaskItem> startList = new ArrayList<>();
    private List<ClassTaskItem> endList = new ArrayList<>();

    public TaskGroup() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ClassTaskItem> getUnStartList() {
        return unStartList;
    }

    public List<ClassTaskItem> getStartList() {
        return startList;
    }

    public List<ClassTaskItem> getEndList() {
        return endList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeTypedList(unStartList);
        dest.writeTypedList(startList);
        dest.writeTypedList(endList);
    }

    protected TaskGroup(Parcel in) {
        id = in.readLong();
        name = in.readString();
        type = in.readInt();
        unStartList = in.createTypedArrayList(ClassTaskItem.CREATOR);
        startList = in.createTypedArrayList(ClassTaskItem.CREATOR);
        endList = in.createTypedArrayList(ClassTaskItem.CREATOR);
    }

    public static final Creator<TaskGroup> CREATOR = new Creator<TaskGroup>() {
        @Override
        public TaskGroup createFromParcel(Parcel in) {
            return new TaskGroup(in);
        }

        @Override
        public TaskGroup[] newArray(int size) {
            return new TaskGroup[size];
        }
    };
}
