/*
 * Holds nine integer permission flags for operations on a topic and carries them between Android
 * components as a Parcelable. Callers fill the flags through the no-argument constructor and
 * setters. writeToParcel flattens them into nine ints, and the Parcel constructor, reached through
 * CREATOR, reads them back. The write order and the read order are the only link between the two,
 * so both must list the fields in the same sequence, which differs from the declaration order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class OperationAuth implements Parcelable {

    /** 回复权限 */
    private int reply;
    /** 设置置顶权限 */
    private int topSet;
    /** 设置评分权限 */
    private int scoreSet;
    /** 设置精华权限 */
    private int choiceSet;
    /** 设置添加至目录权限 */
    private int addTopicToFolder;
    /** 设置从目录中删除权限 */
    private int delTopicFromFolder;
    /** 设置删除权限 */
    private int delete;
    /** 设置新建帖子权限 */
    private int add;
    /** 设置修改权限 */
    private int update;

    public int getAdd() {
        return add;
    }

    public int getAddTopicToFolder() {
        return addTopicToFolder;
    }

    public int getChoiceSet() {
        return choiceSet;
    }

    public int getDelTopicFromFolder() {
        return delTopicFromFolder;
    }

    public int getDelete() {
        return delete;
    }

    public int getReply() {
        return reply;
    }

    public int getScoreSet() {
        return scoreSet;
    }

    public int getTopSet() {
        return topSet;
    }

    public int getUpdate() {
        return update;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public void setAddTopicToFolder(int addTopicToFolder) {
        this.addTopicToFolder = addTopicToFolder;
    }

    public void setChoiceSet(int choiceSet) {
        this.choiceSet = choiceSet;
    }

    public void setDelTopicFromFolder(int delTopicFromFolder) {
        this.delTopicFromFolder = delTopicFromFolder;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public void setScoreSet(int scoreSet) {
        this.scoreSet = scoreSet;
    }

    public void setTopSet(int topSet) {
        this.topSet = topSet;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    /**
     * Returns 0 because none of the parcelled values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fixed layout is add, delete, update, topSet, reply, addTopicToFolder,
        // delTopicFromFolder, choiceSet, scoreSet. A new flag must be inserted at the same
        // position here and in the Parcel constructor.
        dest.writeInt(this.add);
        dest.writeInt(this.delete);
        dest.writeInt(this.update);
        dest.writeInt(this.topSet);
        dest.writeInt(this.reply);
        dest.writeInt(this.addTopicToFolder);
        dest.writeInt(this.delTopicFromFolder);
        dest.writeInt(this.choiceSet);
        dest.writeInt(this.scoreSet);
    }

    /**
     * Leaves every flag at 0 until a setter runs.
     */
    public OperationAuth() {
    }

    /**
     * Reads the nine ints in exactly the order writeToParcel wrote them. Reading one out of place
     * shifts the flags around it; for example, swapping the reads of topSet and reply would give
     * each the other's value.
     */
    public OperationAuth(Parcel in) {
        this.add = in.readInt();
        this.delete = in.readInt();
        this.update = in.readInt();
        this.topSet = in.readInt();
        this.reply = in.readInt();
        this.addTopicToFolder = in.readInt();
        this.delTopicFromFolder = in.readInt();
        this.choiceSet = in.readInt();
        this.scoreSet = in.readInt();
    }

    /**
     * Lets the framework rebuild instances by delegating to the Parcel constructor. newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public OperationAuth createFromParcel(Parcel source) {
            return new OperationAuth(source);
        }

        @Override
        public OperationAuth[] newArray(int size) {
            return new OperationAuth[size];
        }
    };
}
