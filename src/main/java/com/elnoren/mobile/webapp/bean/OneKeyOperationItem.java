/*
 * Parcelable description of a one-key group operation. It holds the creator's puid, the board,
 * group chat and department ids, an activity name, a member URL, a list of member entries and an
 * int opt code. writeToParcel and the Parcel constructor use the same field order.
 */
package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.bean.OneKeyOptCreateGroupItem;

import java.util.List;

public class OneKeyOperationItem implements Parcelable {

    private String creatorPuid;
    private String bbsId;
    private String groupChatId;
    private String departmentId;
    private String activeName;//活动名

    private String memberUrl;

    /**
     * One list backs two pairs of accessors: getMemberPuids/setMemberPuids and
     * getMemeberPaids/setMemeberPaids read and replace the same field.
     */
    private List<OneKeyOptCreateGroupItem> memberPuids;
    private int opt;

    public String getActiveName() {
        return activeName;
    }

    public String getBbsId() {
        return bbsId;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public List<OneKeyOptCreateGroupItem> getMemberPuids() {
        return memberPuids;
    }

    public String getMemberUrl() {
        return memberUrl;
    }

    public List<OneKeyOptCreateGroupItem> getMemeberPaids() {
        return memberPuids;
    }

    public int getOpt() {
        return opt;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public void setMemberPuids(List<OneKeyOptCreateGroupItem> memberPuids) {
        this.memberPuids = memberPuids;
    }

    public void setMemberUrl(String memberUrl) {
        this.memberUrl = memberUrl;
    }

    /**
     * Replaces the same field as setMemberPuids, so whichever setter runs last wins.
     */
    public void setMemeberPaids(List<OneKeyOptCreateGroupItem> memeberPaids) {
        this.memberPuids = memeberPaids;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.creatorPuid);
        dest.writeString(this.bbsId);
        dest.writeString(this.groupChatId);
        dest.writeString(this.departmentId);
        dest.writeString(this.activeName);
        dest.writeString(this.memberUrl);
        // The member list goes out as a typed list. A null list is written as a -1 marker and read
        // back as null, and the elements are rebuilt through OneKeyOptCreateGroupItem.CREATOR.
        dest.writeTypedList(this.memberPuids);
        dest.writeInt(this.opt);
    }

    public OneKeyOperationItem() {
    }

    public OneKeyOperationItem(Parcel in) {
        this.creatorPuid = in.readString();
        this.bbsId = in.readString();
        this.groupChatId = in.readString();
        this.departmentId = in.readString();
        this.activeName = in.readString();
        this.memberUrl = in.readString();
        // Reads in exactly the write order, with opt last, after the member list.
        this.memberPuids = in.createTypedArrayList(OneKeyOptCreateGroupItem.CREATOR);
        this.opt = in.readInt();
    }

    public static final Creator<OneKeyOperationItem> CREATOR = new Creator<OneKeyOperationItem>() {
        @Override
        public OneKeyOperationItem createFromParcel(Parcel source) {
            return new OneKeyOperationItem(source);
        }

        @Override
        public OneKeyOperationItem[] newArray(int size) {
            return new OneKeyOperationItem[size];
        }
    };

    /**
     * Named int codes 0, 1 and 2. opt is a plain int, so nothing in this class limits it to these
     * values.
     */
    public static final int OPT_DEFAULT = 0;
    public static final int OPT_CREATE_GROUP = 1;
    public static final int OPT_CREATE_CHAT = 2;

}
