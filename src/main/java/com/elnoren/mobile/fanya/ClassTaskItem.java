/*
 * Wraps one row of a foldable task list. itemType says which payload the row carries, and the
 * matching field among classTask, classPPT and taskGroup holds it, while groups holds a folder
 * list. Parcelling writes the three nested objects, then the list, the type and the fold flag, and
 * the Parcel constructor reads them back in that same order.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClassTaskItem implements Parcelable {

    /**
     * The four type codes are consecutive, from 0x2202 to 0x2205. A fresh item has itemType 0,
     * which equals none of them until setItemType is called.
     */
    public static int ITEM_TYPE_GROUP=0x2202;
    public static int ITEM_TYPE_TASK=0X2203;
    public static int ITEM_TYPE_TASK_GROUP=0X2204;
    public static int ITEM_TYPE_PPT=0X2205;

    private boolean isFold=false;   //是否展开，可控制子节点展开，收缩

    /**
     * 课程活动信息
     */
    private ClassTask classTask;
    private ClassPPT classPPT;
    private TaskGroup taskGroup;
    /**
     * 课程文件夹集合
     */
    private List<TaskGroup> groups;
    /**
     * 当前项类型
     */
    private  int itemType;

    public ClassPPT getClassPPT() {
        return classPPT;
    }

    public ClassTask getClassTask() {
        return classTask;
    }

    public List<TaskGroup> getGroups() {
        return groups;
    }

    public int getItemType() {
        return itemType;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }


    public boolean isFold() {
        return isFold;
    }

    public void setClassPPT(ClassPPT classPPT) {
        this.classPPT = classPPT;
    }

    public void setClassTask(ClassTask classTask) {
        this.classTask = classTask;
    }

    public void setFold(boolean fold) {
        isFold = fold;
    }

    public void setGroups(List<TaskGroup> groups) {
        this.groups = groups;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public ClassTaskItem() {
    }


    /**
     * Each nested object is read with its own class loader. readParcelable and
     * createTypedArrayList return null where null was written, so empty slots round-trip.
     */
    public ClassTaskItem(Parcel in) {
        this.classTask = in.readParcelable(ClassTask.class.getClassLoader());
        this.classPPT = in.readParcelable(ClassPPT.class.getClassLoader());
        this.taskGroup = in.readParcelable(TaskGroup.class.getClassLoader());
        this.groups = in.createTypedArrayList(TaskGroup.CREATOR);
        this.itemType = in.readInt();
        // The fold flag travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        this.isFold = in.readByte() != 0;
    }

    public static final Creator<ClassTaskItem> CREATOR = new Creator<ClassTaskItem>() {
        @Override
        public ClassTaskItem createFromParcel(Parcel source) {
            return new ClassTaskItem(source);
        }

        @Override
        public ClassTaskItem[] newArray(int size) {
            return new ClassTaskItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.classTask, flags);
        dest.writeParcelable(this.classPPT, flags);
        dest.writeParcelable(this.taskGroup, flags);
        dest.writeTypedList(this.groups);
        dest.writeInt(this.itemType);
        dest.writeByte(this.isFold ? (byte) 1 : (byte) 0);
    }
}
