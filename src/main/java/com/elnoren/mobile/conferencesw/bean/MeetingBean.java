/*
 * Holds a meeting's full description and moves it through an Android Parcel: strings, counters,
 * limits and report URLs, plus nested MeetClass, MeetExtend, MeetForward, MeetAuth, MeetGroupInfo
 * and RecordData objects. writeToParcel writes every field, and the Parcel constructor reads them
 * back in that exact sequence. That sequence departs from declaration order for
 * setAllowShowMembers, sdkType and showQrcode. Each nested object is written with writeParcelable,
 * so its own read and write order is part of this parcel's layout.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingBean implements Parcelable {
    public String puid;
    public String qrcode_url;
    public String qrcode;
    public String title;
    public String createrName;

    public String uuid;

    /**
     * These defaults apply to objects made with the no-argument constructor. The Parcel
     * constructor overwrites each of them with the value it reads.
     */
    public int statInterval = 60;
    public int statTalkInterval = 10;//实时言论
    public int sharePointerInterval = 5;//实时共享

    public int id;
    public int hosterLimit = 10000;

    public int compareMemLimit = 500;
    public int compareChosenMemLimit = 500;
    public int imgCheckHZ = 10;

    public String checkConUuid;
    public String statPointerURL;
    public String statTalkPointerURL;
    public String sharePointerURL;
    public String feedbackUrl;
    public MeetClass meetClass;
    public MeetExtend meetExtend;
    public MeetForward forwardCon;
    public MeetAuth meetAuth;
    public String tokens;
    public int sdkType;
    /**
     * Separate from MeetExtend.setAllowShowMembers. The two are parcelled independently, and
     * nothing here keeps them in step.
     */
    public int setAllowShowMembers = 0;//全员展示开关
    public MeetGroupInfo groupInfo;
    public RecordData recordData;//录制信息

    public String showQrcode;//二维码链接
    public int filterVolume = 20;//噪音最大值

    public int bind;
    public String jobUrl;
    public boolean jumpMiddlePage;
    public String shortLink;
    public String idCode;
    public int type;

    /** Gson builds the bean from the server's answer through this, so the defaults above hold. */
    public MeetingBean() {
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order. Parcel has no field names,
     * so a missing or extra read shifts every later value, for example an int read in place of a
     * string.
     */
    public MeetingBean(Parcel in) {
        puid = in.readString();
        qrcode_url = in.readString();
        qrcode = in.readString();
        title = in.readString();
        createrName = in.readString();
        uuid = in.readString();
        statInterval = in.readInt();
        statTalkInterval = in.readInt();
        sharePointerInterval = in.readInt();
        id = in.readInt();
        hosterLimit = in.readInt();
        compareMemLimit = in.readInt();
        compareChosenMemLimit = in.readInt();
        imgCheckHZ = in.readInt();
        checkConUuid = in.readString();
        statPointerURL = in.readString();
        statTalkPointerURL = in.readString();
        sharePointerURL = in.readString();
        feedbackUrl = in.readString();
        // Each nested object may be null: writeParcelable writes a null marker and readParcelable
        // then returns null. Otherwise readParcelable uses the given class loader to find the
        // class.
        meetClass = in.readParcelable(MeetClass.class.getClassLoader());
        meetExtend = in.readParcelable(MeetExtend.class.getClassLoader());
        forwardCon = in.readParcelable(MeetForward.class.getClassLoader());
        meetAuth = in.readParcelable(MeetAuth.class.getClassLoader());
        tokens = in.readString();
        // setAllowShowMembers comes before sdkType here, the reverse of declaration order, to
        // match writeToParcel.
        setAllowShowMembers = in.readInt();
        sdkType = in.readInt();
        groupInfo = in.readParcelable(MeetGroupInfo.class.getClassLoader());
        recordData = in.readParcelable(RecordData.class.getClassLoader());
        filterVolume = in.readInt();
        bind = in.readInt();
        jobUrl = in.readString();
        // The boolean is stored as one byte, 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        jumpMiddlePage = in.readByte() != 0;
        shortLink = in.readString();
        idCode = in.readString();
        // showQrcode is declared beside recordData but read near the end, after idCode, because
        // that is where writeToParcel puts it.
        showQrcode = in.readString();
        type = in.readInt();
    }

    public static final Creator<MeetingBean> CREATOR = new Creator<MeetingBean>() {
        @Override
        public MeetingBean createFromParcel(Parcel in) {
            return new MeetingBean(in);
        }

        @Override
        public MeetingBean[] newArray(int size) {
            return new MeetingBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(qrcode_url);
        dest.writeString(qrcode);
        dest.writeString(title);
        dest.writeString(createrName);
        dest.writeString(uuid);
        dest.writeInt(statInterval);
        dest.writeInt(statTalkInterval);
        dest.writeInt(sharePointerInterval);
        dest.writeInt(id);
        dest.writeInt(hosterLimit);
        dest.writeInt(compareMemLimit);
        dest.writeInt(compareChosenMemLimit);
        dest.writeInt(imgCheckHZ);
        dest.writeString(checkConUuid);
        dest.writeString(statPointerURL);
        dest.writeString(statTalkPointerURL);
        dest.writeString(sharePointerURL);
        dest.writeString(feedbackUrl);
        dest.writeParcelable(meetClass, flags);
        dest.writeParcelable(meetExtend, flags);
        dest.writeParcelable(forwardCon, flags);
        dest.writeParcelable(meetAuth, flags);
        dest.writeString(tokens);
        dest.writeInt(setAllowShowMembers);
        dest.writeInt(sdkType);
        dest.writeParcelable(groupInfo, flags);
        dest.writeParcelable(recordData, flags);
        dest.writeInt(filterVolume);
        dest.writeInt(bind);
        dest.writeString(jobUrl);
        dest.writeByte((byte) (jumpMiddlePage ? 1 : 0));
        dest.writeString(shortLink);
        dest.writeString(idCode);
        dest.writeString(showQrcode);
        dest.writeInt(type);
    }
}
