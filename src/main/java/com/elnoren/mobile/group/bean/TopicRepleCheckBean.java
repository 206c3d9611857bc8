/*
 * Holds a circle name, picture, title, uuid and content plus an optional nested invitation record,
 * and moves them through an Android Parcel. Reading exists twice: in the Parcel constructor used
 * by CREATOR, and in readFromParcel, which refills an existing object. Both must follow the write
 * order of writeToParcel. The nested invitation is not Parcelable itself. writeInvitation writes
 * it field by field behind a presence marker, and readInvitation rebuilds it.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicRepleCheckBean implements Parcelable {


    private BbsInvitation bbsInvitation;
    private String circleName;
    private String pic;
    private String title;
    private String uuid;
    private String content;
    /**
     * Leaves every field null, including bbsInvitation, which writeInvitation then writes as the
     * absent marker.
     */
    public TopicRepleCheckBean() {
    }

    public String getCircleName() {
        return circleName;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    public String getContent() {
        return content;
    }

    public BbsInvitation getBbsInvitation() {
        return bbsInvitation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeInvitation(dest);
        dest.writeString(this.circleName);
        dest.writeString(this.pic);
        dest.writeString(this.title);
        dest.writeString(this.uuid);
        dest.writeString(this.content);
    }

    /**
     * Overwrites all six fields of an existing instance in the same order as the Parcel
     * constructor. Keep the two in step with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.bbsInvitation = readInvitation(source);
        this.circleName = source.readString();
        this.pic = source.readString();
        this.title = source.readString();
        this.uuid = source.readString();
        this.content = source.readString();
    }

    /**
     * Writes only 0 when there is no invitation, or 1 followed by four strings and two longs.
     * readInvitation relies on this marker to know whether those six values follow.
     */
    private void writeInvitation(Parcel dest) {
        if (this.bbsInvitation == null) {
            dest.writeInt(0);
            return;
        }
        dest.writeInt(1);
        dest.writeString(this.bbsInvitation.uuid);
        dest.writeString(this.bbsInvitation.title);
        dest.writeString(this.bbsInvitation.pic);
        dest.writeString(this.bbsInvitation.circleName);
        dest.writeLong(this.bbsInvitation.createTime);
        dest.writeLong(this.bbsInvitation.updateTime);
    }

    /**
     * A marker of 0 returns null without reading further. Any other value is taken as present.
     */
    private BbsInvitation readInvitation(Parcel in) {
        if (in.readInt() == 0) {
            return null;
        }
        // BbsInvitation is an inner class, so it is created here with this bean as its enclosing
        // instance.
        BbsInvitation invitation = new BbsInvitation();
        invitation.uuid = in.readString();
        invitation.title = in.readString();
        invitation.pic = in.readString();
        invitation.circleName = in.readString();
        invitation.createTime = in.readLong();
        invitation.updateTime = in.readLong();
        return invitation;
    }

    public TopicRepleCheckBean(Parcel in) {
        this.bbsInvitation = readInvitation(in);
        this.circleName = in.readString();
        this.pic = in.readString();
        this.title = in.readString();
        this.uuid = in.readString();
        this.content = in.readString();
    }

    public static final Creator<TopicRepleCheckBean> CREATOR = new Creator<TopicRepleCheckBean>() {
        @Override
        public TopicRepleCheckBean createFromParcel(Parcel source) {
            return new TopicRepleCheckBean(source);
        }

        @Override
        public TopicRepleCheckBean[] newArray(int size) {
            return new TopicRepleCheckBean[size];
        }
    };

    /**
     * Non-static inner class: each instance holds a reference to the enclosing bean and cannot be
     * created without one.
     */
    public class BbsInvitation {
        public String uuid;
        public String title;
        public String pic;
        public String circleName;
        public long createTime;
        public long updateTime;

        public String getUuid2() {
            return uuid;
        }

        public String getTitle2() {
            return title;
        }

        public String getPic2() {
            return pic;
        }

        public String getCircleName2() {
            return circleName;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getUpdateTime() {
            return updateTime;
        }
    }
}
