/*
 * Gathers names, ids, a type code, a logo, live info, attachments and a permission for a red
 * paper, and carries them between components as a Parcelable. Plain getters and setters fill the
 * fields. writeToParcel and the Parcel constructor move the same thirteen values in one fixed
 * order, and CREATOR builds instances from that parcel. The nested Permission class is parcelled
 * the same way, as a type number plus optional flower data, and travels inside the outer parcel.
 */
package com.elnoren.mobile.redpaper;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.resource.flower.UserFlowerData;

import java.util.ArrayList;

public class RedPaperParam implements Parcelable {
    /** 聊天单聊 */
    public static final String STYPE_CHAT_SINGLE = "2";
    /** 聊天群聊 */
    public static final String STYPE_CHAT_GROUP = "1";
    /** 聊天室 */
    public static final String STYPE_CHAT_ROOM = "10";
    /** 小组 */
    public static final String STYPE_GROUP = "3";
    /** 笔记 */
    public static final String STYPE_NOTE = "4";
    /** 通知 */
    public static final String STYPE_NOTICE = "5";
    /** 话题评论打赏 */
    public static final String STYPE_TOPIC_REPLY = "6";
    /** 笔记评论打赏 */
    public static final String STYPE_NOTE_REPLY = "7";
    /** 通知评论打赏 */

    public static final String STYPE_NOTICE_REPLY = "8";
    /**
     * Defaults to "1" for new instances; a copy read from a parcel takes whatever value was
     * written, including null.
     */
    private String appid = "1";

    private String name;
    private String name2;
    private String name3;

    private String discription;
    private String logo;
    private String sid;
    private String sid2;
    private String sid3;

    /**
     * Normally one of the STYPE constants above, though no check here enforces that.
     */
    private String stype;
    private LiveParams liveInfo;
    private ArrayList<Attachment> attachment;
    private Permission permission;


    public RedPaperParam() {
    }

    public String getAppid() {
        return appid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getStype() {
        return stype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid2() {
        return sid2;
    }

    public void setSid2(String sid2) {
        this.sid2 = sid2;
    }

    public String getSid3() {
        return sid3;
    }

    public void setSid3(String sid3) {
        this.sid3 = sid3;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public LiveParams getLiveInfo() {
        return liveInfo;
    }

    public void setLiveInfo(LiveParams liveInfo) {
        this.liveInfo = liveInfo;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getName3() {
        return name3;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field: appid, the three names,
        // discription, stype, the three sids, liveInfo, attachment, logo, permission. Logo is
        // written near the end, not where it is declared, so reordering one side alone scrambles
        // every later value.
        dest.writeString(this.appid);
        dest.writeString(this.name);
        dest.writeString(this.name2);
        dest.writeString(this.name3);
        dest.writeString(this.discription);
        dest.writeString(this.stype);
        dest.writeString(this.sid);
        dest.writeString(this.sid2);
        dest.writeString(this.sid3);
        dest.writeParcelable(this.liveInfo, flags);
        // A null list is written as a marker, and createTypedArrayList then reads it back as null
        // rather than as an empty list.
        dest.writeTypedList(this.attachment);
        dest.writeString(this.logo);
        dest.writeParcelable(this.permission, flags);
    }

    public RedPaperParam(Parcel in) {
        // Reads in the same order writeToParcel writes; the appid read here replaces the default
        // set at declaration.
        this.appid = in.readString();
        this.name = in.readString();
        this.name2 = in.readString();
        this.name3 = in.readString();
        this.discription = in.readString();
        this.stype = in.readString();
        this.sid = in.readString();
        this.sid2 = in.readString();
        this.sid3 = in.readString();
        // Nested parcelables are read with their own class loaders so the framework can find their
        // classes when rebuilding them.
        this.liveInfo = in.readParcelable(LiveParams.class.getClassLoader());
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.logo = in.readString();
        this.permission = in.readParcelable(Permission.class.getClassLoader());
    }

    /**
     * Replaces any existing list with a new one holding just this attachment, which may be null.
     */
    public void setAttachment(Attachment att) {
        attachment = new ArrayList<>();

        attachment.add(att);
    }

    public static class Permission implements Parcelable {

        /**
         * Defaults to 1 for new instances; flower stays null until set.
         */
        private int type = 1;
        private UserFlowerData flower;

        public Permission() {
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public UserFlowerData getFlower() {
            return flower;
        }

        public void setFlower(UserFlowerData flower) {
            this.flower = flower;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The int goes before the flower, mirroring the read order in the Parcel constructor
            // below.
            dest.writeInt(this.type);
            dest.writeParcelable(this.flower, flags);
        }

        public Permission(Parcel in) {
            this.type = in.readInt();
            this.flower = in.readParcelable(UserFlowerData.class.getClassLoader());
        }

        public static final Creator<Permission> CREATOR = new Creator<Permission>() {
            @Override
            public Permission createFromParcel(Parcel source) {
                return new Permission(source);
            }

            @Override
            public Permission[] newArray(int size) {
                return new Permission[size];
            }
        };
    }

    /**
     * Lets Parcel rebuild a RedPaperParam through the Parcel constructor and create typed arrays
     * of it.
     */
    public static final Creator<RedPaperParam> CREATOR = new Creator<RedPaperParam>() {
        @Override
        public RedPaperParam createFromParcel(Parcel source) {
            return new RedPaperParam(source);
        }

        @Override
        public RedPaperParam[] newArray(int size) {
            return new RedPaperParam[size];
        }
    };
}
