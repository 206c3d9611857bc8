/*
 * Describes a shared folder as a Parcelable: owner, type strings, a web address, a share id, a
 * begin time as a long and an end value as a string. It also holds a nested Rw object with an
 * invite code, join page, share id, resource id and start/end times. The Rw field is marked for
 * Room, which flattens its fields into the enclosing row. Each class writes and reads its fields
 * in one fixed order, and FolderShare nests Rw through writeParcelable/readParcelable, so Rw's own
 * CREATOR rebuilds the inner object.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Embedded;

public class FolderShare implements Parcelable {
    private String owner;
    private String restype;
    private String fType;
    private String weburl;
    /**
     * Room stores Rw's fields as columns of the enclosing entity with this prefix, so joinpage
     * becomes folder_share_rw_joinpage; renaming a field or the prefix changes the column names.
     */
    @Embedded(prefix = "folder_share_rw_")
    private Rw rw;
    private String name;
    private String shareid;
    private String end;
    private String type;
    /**
     * begin is a long while end is a String, so the two are stored and parceled with different
     * types.
     */
    private long begin;

    public FolderShare() {
    }

    public long getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }

    public String getFType() {
        return fType;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getRestype() {
        return restype;
    }

    public Rw getRw() {
        return rw;
    }

    public String getShareid() {
        return shareid;
    }

    public String getType() {
        return type;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setFType(String fType) {
        this.fType = fType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public void setRw(Rw rw) {
        this.rw = rw;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    /**
     * Can be parceled on its own; inside FolderShare it is written as a nested Parcelable. Its
     * shareid is separate from the outer shareid, and each is carried independently.
     */
    public static class Rw implements Parcelable {
        private String joinpage;
        private String inviteCode;
        private String shareid;
        private long startTime;
        private long endTime;
        private String resid;

        public Rw() {
        }

        public long getEndTime() {
            return endTime;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public String getJoinpage() {
            return joinpage;
        }

        public String getResid() {
            return resid;
        }

        public String getShareid() {
            return shareid;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        public void setJoinpage(String joinpage) {
            this.joinpage = joinpage;
        }

        public void setResid(String resid) {
            this.resid = resid;
        }

        public void setShareid(String shareid) {
            this.shareid = shareid;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Rw(Parcel) constructor reads in this same order: three strings, two longs, one
            // string.
            dest.writeString(this.joinpage);
            dest.writeString(this.inviteCode);
            dest.writeString(this.shareid);
            dest.writeLong(this.startTime);
            dest.writeLong(this.endTime);
            dest.writeString(this.resid);
        }

        public Rw(Parcel in) {
            this.joinpage = in.readString();
            this.inviteCode = in.readString();
            this.shareid = in.readString();
            this.startTime = in.readLong();
            this.endTime = in.readLong();
            this.resid = in.readString();
        }

        public static final Parcelable.Creator<Rw> CREATOR = new Parcelable.Creator<Rw>() {
            @Override
            public Rw createFromParcel(Parcel source) {
                return new Rw(source);
            }

            @Override
            public Rw[] newArray(int size) {
                return new Rw[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.owner);
        dest.writeString(this.restype);
        dest.writeString(this.fType);
        dest.writeString(this.weburl);
        // writeParcelable records Rw's class name ahead of its fields and accepts null, so a
        // FolderShare without rw still round-trips.
        dest.writeParcelable(this.rw, flags);
        dest.writeString(this.name);
        dest.writeString(this.shareid);
        dest.writeString(this.end);
        dest.writeString(this.type);
        dest.writeLong(this.begin);
    }

    /**
     * Mirrors writeToParcel field by field; the reads consume the parcel sequentially, so any
     * change of order must be made in both places.
     */
    public FolderShare(Parcel in) {
        this.owner = in.readString();
        this.restype = in.readString();
        this.fType = in.readString();
        this.weburl = in.readString();
        // Rw's class loader lets readParcelable resolve the class name written by writeParcelable.
        // This read must sit between weburl and name to match the write order.
        this.rw = in.readParcelable(Rw.class.getClassLoader());
        this.name = in.readString();
        this.shareid = in.readString();
        this.end = in.readString();
        this.type = in.readString();
        this.begin = in.readLong();
    }

    public static final Parcelable.Creator<FolderShare> CREATOR = new Parcelable.Creator<FolderShare>() {
        @Override
        public FolderShare createFromParcel(Parcel source) {
            return new FolderShare(source);
        }

        @Override
        public FolderShare[] newArray(int size) {
            return new FolderShare[size];
        }
    };
}
