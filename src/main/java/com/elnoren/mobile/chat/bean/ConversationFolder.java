/*
 * Holds one folder of the conversation list as a bean Android can parcel. It carries the folder's
 * identity, parent pid and level, its times, an ignored flag, the conversations filed in it and
 * its sub-folder ids. isLevel1 tells a top-level folder by its pid alone. Parcel writing and
 * reading cover every field except mlist, so a folder rebuilt from a parcel has a null mlist.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A folder of the conversation list (kept per account, nested by pid up to a few levels); mlist carries the
 * conversations the server files in it, listSubFolder the ids of its sub-folders.
 */
public class ConversationFolder implements Parcelable {
    private String id;
    private String name;
    private long createTime;
    private long updateTime;
    private String pid;
    private int level;
    /**
     * Stored as an int exactly as given; this class attaches no meaning to its values.
     */
    private int ignored;
    private ArrayList<ConversationItem> mlist;
    private ArrayList<String> listSubFolder;

    public ConversationFolder() {
    }

    /**
     * Field order here must match writeToParcel exactly. mlist is not read, so it stays null.
     */
    protected ConversationFolder(Parcel in) {
        id = in.readString();
        name = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        pid = in.readString();
        level = in.readInt();
        ignored = in.readInt();
        // createStringArrayList pairs with writeStringList, and a null list written there comes
        // back null.
        listSubFolder = in.createStringArrayList();
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getIgnored() { return ignored; }
    public void setIgnored(int ignored) { this.ignored = ignored; }
    public ArrayList<ConversationItem> getMlist() { return mlist; }
    public void setMlist(ArrayList<ConversationItem> mlist) { this.mlist = mlist; }
    public ArrayList<String> getListSubFolder() { return listSubFolder; }
    public void setListSubFolder(ArrayList<String> listSubFolder) { this.listSubFolder = listSubFolder; }

    /** A top-level folder: it has no parent (an empty or "0" pid). */
    public boolean isLevel1() {
        // TextUtils.isEmpty also treats null as empty, so a pid of null, "" or "0" gives true
        // while "12" gives false. The level field is not consulted.
        return TextUtils.isEmpty(pid) || "0".equals(pid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(pid);
        dest.writeInt(level);
        dest.writeInt(ignored);
        // Only the sub-folder ids travel, not the folders themselves.
        dest.writeStringList(listSubFolder);
    }

    public static final Creator<ConversationFolder> CREATOR = new Creator<ConversationFolder>() {
        @Override
        public ConversationFolder createFromParcel(Parcel in) {
            return new ConversationFolder(in);
        }

        @Override
        public ConversationFolder[] newArray(int size) {
            return new ConversationFolder[size];
        }
    };
}
