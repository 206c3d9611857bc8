/*
 * Holds seven integer permission flags for acting on replies and passes them around as a
 * Parcelable. Setters fill the flags, writeToParcel writes them as seven ints, and the Parcel
 * constructor behind CREATOR reads them back. The parcel order differs from the declaration order
 * and must match between the two methods.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplyAuth implements Parcelable {

    /** 设置置顶权限 */
    private int topSet;
    /** 添加权限 */
    private int add;
    /** 修改权限 */
    private int update;
    /** 修改自己回复的权限 */
    private int updateOwn;
    /** 删除权限 */
    private int delete;
    /** 点赞权限 */
    private int praise;
    /** 设置精华权限 */
    private int choiceSet;

    /**
     * Every flag starts at 0 until a setter runs.
     */
    public ReplyAuth() {
    }

    public int getAdd() {
        return add;
    }

    public int getChoiceSet() {
        return choiceSet;
    }

    public int getDelete() {
        return delete;
    }

    public int getPraise() {
        return praise;
    }

    public int getTopSet() {
        return topSet;
    }

    public int getUpdate() {
        return update;
    }

    public int getUpdateOwn() {
        return updateOwn;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public void setChoiceSet(int choiceSet) {
        this.choiceSet = choiceSet;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public void setTopSet(int topSet) {
        this.topSet = topSet;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public void setUpdateOwn(int pUpdateOwn) {
        updateOwn = pUpdateOwn;
    }

    /**
     * Returns 0 because no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is add, delete, topSet, update, updateOwn, praise, choiceSet. Suppose a new int
        // were written after update but not read; updateOwn would receive it, and every later flag
        // would be one slot off.
        dest.writeInt(this.add);
        dest.writeInt(this.delete);
        dest.writeInt(this.topSet);
        dest.writeInt(this.update);
        dest.writeInt(this.updateOwn);
        dest.writeInt(this.praise);
        dest.writeInt(this.choiceSet);
    }

    /**
     * Reads the seven ints in writeToParcel's order.
     */
    public ReplyAuth(Parcel in) {
        this.add = in.readInt();
        this.delete = in.readInt();
        this.topSet = in.readInt();
        this.update = in.readInt();
        this.updateOwn = in.readInt();
        this.praise = in.readInt();
        this.choiceSet = in.readInt();
    }

    /**
     * Rebuilds instances through the Parcel constructor. newArray returns an array of nulls.
     */
    public static final Creator<ReplyAuth> CREATOR = new Creator<ReplyAuth>() {
        @Override
        public ReplyAuth createFromParcel(Parcel source) {
            return new ReplyAuth(source);
        }

        @Override
        public ReplyAuth[] newArray(int size) {
            return new ReplyAuth[size];
        }
    };
}
