/*
 * Holds a notebook's details as a Parcelable: ids, name, introduction, visibility, pin state,
 * creator, icon flag and logo, category and author. The no-argument constructor leaves visibility
 * and pinning at 0 and shows the icon by default. writeToParcel and the Parcel constructor
 * exchange eleven values in a fixed order. The boolean icon flag is carried as a single byte,
 * because the pair uses writeByte and readByte for it.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttNoteBook implements Parcelable {
    private String cid;                 // 笔记本id
    private String pcid;                // 父ID
    private String name;                // 笔记本名称
    private String introduce;           // 笔记本介绍
    /**
     * 0 is only the starting value. The Parcel constructor replaces it with the parcelled int.
     */
    private int openedState = 0;        // 笔记本可见情况
    private int top = 0;                // 置顶
    private String createrPuid;         // 笔记本创建者uid
    /**
     * Defaults to true for new objects. When parcelled it becomes one byte and is decoded again in
     * the Parcel constructor.
     */
    private boolean showIcon = true;    // 是否显示笔记本图标
    private String logo;                // 笔记本图标
    private int category;               // 笔记本分类
    private String authorName;          // 笔记本作者名字

    public AttNoteBook() {
    }

    public int describeContents() {
        return 0;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public int getCategory() {
        return this.category;
    }

    public String getCid() {
        return this.cid;
    }

    public String getCreaterPuid() {
        return this.createrPuid;
    }

    public String getIntroduce() {
        return this.introduce;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getName() {
        return this.name;
    }

    public int getOpenedState() {
        return this.openedState;
    }

    public String getPcid() {
        return this.pcid;
    }

    public int getTop() {
        return this.top;
    }

    public boolean isShowIcon() {
        return this.showIcon;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * The order is four strings, two ints, a string, the icon byte, a string, an int and a final
     * string. The Parcel constructor must follow it exactly, or the single byte would misalign
     * every field after it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeString(this.pcid);
        dest.writeString(this.name);
        dest.writeString(this.introduce);
        dest.writeInt(this.openedState);
        dest.writeInt(this.top);
        dest.writeString(this.createrPuid);
        // The boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.showIcon ? 1 : 0));
        dest.writeString(this.logo);
        dest.writeInt(this.category);
        dest.writeString(this.authorName);
    }

    /**
     * Rebuilds notebooks from a Parcel. newArray returns an array of nulls of the given size.
     */
    public static final Creator<AttNoteBook> CREATOR = new Creator<AttNoteBook>() {
        public AttNoteBook createFromParcel(Parcel source) {
            return new AttNoteBook(source);
        }

        public AttNoteBook[] newArray(int size) {
            return new AttNoteBook[size];
        }
    };

    /**
     * Reads the eleven values in the order writeToParcel wrote them.
     */
    public AttNoteBook(Parcel in) {
        this.cid = in.readString();
        this.pcid = in.readString();
        this.name = in.readString();
        this.introduce = in.readString();
        this.openedState = in.readInt();
        this.top = in.readInt();
        this.createrPuid = in.readString();
        // Any non-zero byte decodes as true, which matches the 1 or 0 written above.
        this.showIcon = in.readByte() != 0;
        this.logo = in.readString();
        this.category = in.readInt();
        this.authorName = in.readString();
    }
}
