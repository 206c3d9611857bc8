/*
 * A parcelable holder for one participant: ids, display names, avatar URL, a MeetRole and two
 * integer flags for video and audio. Most members are plain getter and setter pairs, but getName
 * falls back to the username. writeToParcel and the Parcel constructor must handle the fields in
 * the same order. CREATOR uses that constructor to rebuild instances.
 */
package com.elnoren.mobile.conferencehx;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.conferencesw.bean.MeetRole;

public class LessonMember implements Parcelable {
    private String username; //名字
    private String uid;
    private String puid;
    private String name; //真实名字
    private String pic; //头像
    private MeetRole role;//角色
    private int videoOff; //视频是否关闭
    private int audioOff; //麦克风状态  2为开启 其他为关闭

    public LessonMember() {
    }

    public int getAudioOff() {
        return audioOff;
    }

    /**
     * When name is null or empty, getName copies username into the field, so later calls and a
     * later writeToParcel carry the username as the name. It can still return null if username is
     * null too.
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            name = username;
        }
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getPuid() {
        return puid;
    }

    public MeetRole getRole() {
        return role;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public int getVideoOff() {
        return videoOff;
    }

    public void setAudioOff(int audioOff) {
        this.audioOff = audioOff;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRole(MeetRole role) {
        this.role = role;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideoOff(int videoOff) {
        this.videoOff = videoOff;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is five strings, the role, then videoOff and audioOff. It must match the
        // read order in LessonMember(Parcel); changing one side alone shifts every later value.
        dest.writeString(this.username);
        dest.writeString(this.uid);
        dest.writeString(this.puid);
        dest.writeString(this.name);
        dest.writeString(this.pic);
        // writeParcelable records the role's class name, which is why the reader passes MeetRole's
        // class loader; a null role is written and read back as null.
        dest.writeParcelable(this.role, flags);
        dest.writeInt(this.videoOff);
        dest.writeInt(this.audioOff);
    }

    /**
     * Used by CREATOR; reads fields in exactly the order writeToParcel writes them.
     */
    public LessonMember(Parcel in) {
        this.username = in.readString();
        this.uid = in.readString();
        this.puid = in.readString();
        this.name = in.readString();
        this.pic = in.readString();
        this.role = in.readParcelable(MeetRole.class.getClassLoader());
        this.videoOff = in.readInt();
        this.audioOff = in.readInt();
    }

    /**
     * Android's Parcel machinery looks up this static CREATOR field by name to unparcel instances;
     * newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<LessonMember> CREATOR = new Parcelable.Creator<LessonMember>() {
        @Override
        public LessonMember createFromParcel(Parcel source) {
            return new LessonMember(source);
        }

        @Override
        public LessonMember[] newArray(int size) {
            return new LessonMember[size];
        }
    };
}
