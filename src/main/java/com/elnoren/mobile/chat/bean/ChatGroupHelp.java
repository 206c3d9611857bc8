/*
 * Describes a group chat by its id, its member count and its members, which are kept both as a
 * comma-joined string and as a list. Each setter for the members rebuilds the other form, so
 * callers can set either one. The parcel carries both forms and the count. membersSize is stored
 * on its own and is not derived from the list.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupHelp implements Parcelable {
    private String id;
    private String members; //成员ID，以逗号隔开
    private int membersSize;//群聊成员人数
    private List<String> listMember;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getListMember() {
        return listMember;
    }

    /**
     * Joins the ids with a comma after each one, so [a, b] gives "a,b,"; a null list stores
     * members as "" while listMember stays null.
     */
    public void setListMember(List<String> listMember) {
        this.listMember = listMember;
        StringBuilder builder = new StringBuilder();
        if (listMember != null){
            for (String id : listMember) {
                builder.append(id);
                builder.append(",");
            }
        }
        this.members = builder.toString();
    }

    public String getMembers() {
        return members;
    }

    /**
     * Splits on commas and drops empty pieces, so "a,b," and ",a,,b" both give [a, b]; a null or
     * "" input gives an empty list, not null.
     */
    public void setMembers(String members) {
        this.members = members;
        listMember = new ArrayList<>();
        if (!TextUtils.isEmpty(members)){
            String[] ids = members.split(",");
            for (String id: ids){
                if (!TextUtils.isEmpty(id)){
                    listMember.add(id);
                }
            }
        }
    }

    public int getMembersSize() {
        return membersSize;
    }

    public void setMembersSize(int membersSize) {
        this.membersSize = membersSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.members);
        dest.writeInt(this.membersSize);
        // Written last and read back with createStringArrayList, which returns null when a null
        // list was written.
        dest.writeStringList(this.listMember);
    }

    public ChatGroupHelp() {
    }

    public ChatGroupHelp(Parcel in) {
        this.id = in.readString();
        this.members = in.readString();
        this.membersSize = in.readInt();
        this.listMember = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ChatGroupHelp> CREATOR = new Parcelable.Creator<ChatGroupHelp>() {
        @Override
        public ChatGroupHelp createFromParcel(Parcel source) {
            return new ChatGroupHelp(source);
        }

        @Override
        public ChatGroupHelp[] newArray(int size) {
            return new ChatGroupHelp[size];
        }
    };
}
