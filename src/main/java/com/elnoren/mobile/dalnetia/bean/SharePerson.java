/*
 * Describes one member of a share: nested user profile data, a join time, ids, a tag, a creator
 * marker kept as a string, and an int role. SharePerson and its nested UserInfo are both
 * Parcelable. SharePerson writes UserInfo as a nested parcelable first and reads it back with
 * UserInfo's class loader, so UserInfo's CREATOR rebuilds the inner object. In each class the
 * Parcel constructor must read fields in the write order, which for UserInfo differs from the
 * declaration order.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SharePerson implements Parcelable {
    private UserInfo userInfo;
    private long joinDate;
    /**
     * isCreator is a String rather than a boolean, and it is parceled as a string.
     */
    private String puid, shareid, tag, isCreator;
    private int role;

    public SharePerson() {
    }

    public String getIsCreator() {
        return isCreator;
    }

    public long getJoinDate() {
        return joinDate;
    }

    public String getPuid() {
        return puid;
    }

    public int getRole() {
        return role;
    }

    public String getShareid() {
        return shareid;
    }

    public String getTag() {
        return tag;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setIsCreator(String isCreator) {
        this.isCreator = isCreator;
    }

    public void setJoinDate(long joinDate) {
        this.joinDate = joinDate;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * puid appears both here and on the outer class; they are separate fields, each parceled with
     * its own object.
     */
    public static class UserInfo implements Parcelable {
        /**
         * Declaration order here is not the parcel order: writeToParcel and the Parcel constructor
         * both use puid, schoolid, nickname, photo, schoolname, realname.
         */
        private String nickname, puid, photo, schoolname, realname, schoolid;

        public UserInfo() {
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhoto() {
            return photo;
        }

        public String getPuid() {
            return puid;
        }

        public String getRealname() {
            return realname;
        }

        public String getSchoolid() {
            return schoolid;
        }

        public String getSchoolname() {
            return schoolname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setPuid(String puid) {
            this.puid = puid;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public void setSchoolid(String schoolid) {
            this.schoolid = schoolid;
        }

        public void setSchoolname(String schoolname) {
            this.schoolname = schoolname;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.puid);
            dest.writeString(this.schoolid);
            dest.writeString(this.nickname);
            dest.writeString(this.photo);
            dest.writeString(this.schoolname);
            dest.writeString(this.realname);
        }

        /**
         * If this read nickname first, as the declaration order suggests, nickname would receive
         * the puid value and every later field would shift the same way.
         */
        public UserInfo(Parcel in) {
            this.puid = in.readString();
            this.schoolid = in.readString();
            this.nickname = in.readString();
            this.photo = in.readString();
            this.schoolname = in.readString();
            this.realname = in.readString();
        }
        /**
         * The unqualified Creator resolves to Parcelable.Creator because UserInfo implements
         * Parcelable and so inherits that nested type name.
         */
        public static final Creator<UserInfo> CREATOR =new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel source) {
                return new UserInfo(source);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // userInfo is written first, with its class name, and may be null; the Parcel constructor
        // reads it first too.
        dest.writeParcelable(this.userInfo, flags);
        dest.writeLong(this.joinDate);
        dest.writeString(this.puid);
        dest.writeString(this.shareid);
        dest.writeString(this.tag);
        dest.writeString(this.isCreator);
        dest.writeInt(this.role);
    }

    /**
     * Reads in the written order: userInfo, joinDate, puid, shareid, tag, isCreator, role.
     */
    public SharePerson(Parcel in) {
        this.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        this.joinDate = in.readLong();
        this.puid = in.readString();
        this.shareid = in.readString();
        this.tag = in.readString();
        this.isCreator = in.readString();
        this.role = in.readInt();
    }

    public static final Parcelable.Creator<SharePerson> CREATOR = new Parcelable.Creator<SharePerson>() {
        @Override
        public SharePerson createFromParcel(Parcel source) {
            return new SharePerson(source);
        }

        @Override
        public SharePerson[] newArray(int size) {
            return new SharePerson[size];
        }
    };
}
