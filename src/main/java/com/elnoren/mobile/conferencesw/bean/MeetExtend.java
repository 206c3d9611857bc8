/*
 * Holds the meeting room's switch settings, watermark options and background choices, and copies
 * them through an Android Parcel. Most settings are int flags. The background list is a nested
 * list of MeetRoomBg, written and rebuilt with that type's own CREATOR. The Parcel constructor and
 * writeToParcel must keep one identical order.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MeetExtend implements Parcelable {
    public int isAllowToLeave;
    public int isAllowUnmuteSelf;
    public int isLockMeet;
    public int isMuteAll;
    public int isAllowExitChat;
    public int isCloseVideoAll;
    public int isAllowVideoSelf;
    public int isCloseScreenAll;
    /**
     * Field initializers such as this 1 run before any constructor body. The Parcel constructor is
     * the only constructor here, so each default is replaced by the value read from the parcel.
     */
    public int isAllowScreenSelf = 1;
    public int waterMark;
    public int dynamicWaterMark;
    public String roomBgNow;
    /**
     * May be null. writeTypedList then writes a -1 length and createTypedArrayList returns null,
     * so code reading a copy must check for null as well as for empty.
     */
    public List<MeetRoomBg> roomBgList;
    public int onWaitRoom;
    public int isAllowStudentHandsUpSpeak;
    public int isAllowStudentHandsUpVideo;
    public int isAllowStudentHandsUpShare;
    public int isAllowStudentShare = 1;
    public int memberIntoMute = 1;//入会静音
    public int isAllowStudentJoinBeforeTeacher = 1;//允许老师未进入前，学生先进入会中
    public int isAllowTeacherEndMeet = 1;//允许老师主动结束会议
    public int customWaterMarkSwitch;//自定义水印开关
    public String customWaterMarkText;//自定义水印文字
    public String customWaterMarkImgUrl;
    public int setAllowShowMembers = 0;//全员展示开关
    public String roomBgNowForMobile;//背景ID

    /**
     * The read order follows writeToParcel, not the declaration order. Near the end,
     * customWaterMarkText, roomBgNowForMobile and setAllowShowMembers come in that sequence.
     * customWaterMarkSwitch and customWaterMarkImgUrl follow them at the very end.
     */
    public MeetExtend(Parcel in) {
        isAllowToLeave = in.readInt();
        isAllowUnmuteSelf = in.readInt();
        isLockMeet = in.readInt();
        isMuteAll = in.readInt();
        isAllowExitChat = in.readInt();
        isCloseVideoAll = in.readInt();
        isAllowVideoSelf = in.readInt();
        isCloseScreenAll = in.readInt();
        isAllowScreenSelf = in.readInt();
        waterMark = in.readInt();
        dynamicWaterMark = in.readInt();
        roomBgNow = in.readString();
        // Uses MeetRoomBg.CREATOR to rebuild each element, so MeetRoomBg's own read and write
        // order must also match. An empty list comes back empty rather than null.
        roomBgList = in.createTypedArrayList(MeetRoomBg.CREATOR);
        onWaitRoom = in.readInt();
        isAllowStudentHandsUpSpeak = in.readInt();
        isAllowStudentHandsUpVideo = in.readInt();
        isAllowStudentHandsUpShare = in.readInt();
        isAllowStudentShare = in.readInt();
        memberIntoMute = in.readInt();
        isAllowStudentJoinBeforeTeacher = in.readInt();
        isAllowTeacherEndMeet = in.readInt();
        customWaterMarkText = in.readString();
        roomBgNowForMobile = in.readString();
        setAllowShowMembers = in.readInt();
        customWaterMarkSwitch = in.readInt();
        customWaterMarkImgUrl = in.readString();
    }

    public static final Creator<MeetExtend> CREATOR = new Creator<MeetExtend>() {
        @Override
        public MeetExtend createFromParcel(Parcel in) {
            return new MeetExtend(in);
        }

        @Override
        public MeetExtend[] newArray(int size) {
            return new MeetExtend[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the sequence the Parcel constructor reads: ints and a string for the room flags,
     * the typed background list, more ints, then the trailing strings and ints. A field inserted
     * anywhere needs the same insertion in the constructor, or every later value is read from the
     * wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isAllowToLeave);
        dest.writeInt(isAllowUnmuteSelf);
        dest.writeInt(isLockMeet);
        dest.writeInt(isMuteAll);
        dest.writeInt(isAllowExitChat);
        dest.writeInt(isCloseVideoAll);
        dest.writeInt(isAllowVideoSelf);
        dest.writeInt(isCloseScreenAll);
        dest.writeInt(isAllowScreenSelf);
        dest.writeInt(waterMark);
        dest.writeInt(dynamicWaterMark);
        dest.writeString(roomBgNow);
        dest.writeTypedList(roomBgList);
        dest.writeInt(onWaitRoom);
        dest.writeInt(isAllowStudentHandsUpSpeak);
        dest.writeInt(isAllowStudentHandsUpVideo);
        dest.writeInt(isAllowStudentHandsUpShare);
        dest.writeInt(isAllowStudentShare);
        dest.writeInt(memberIntoMute);
        dest.writeInt(isAllowStudentJoinBeforeTeacher);
        dest.writeInt(isAllowTeacherEndMeet);
        dest.writeString(customWaterMarkText);
        dest.writeString(roomBgNowForMobile);
        dest.writeInt(setAllowShowMembers);
        dest.writeInt(customWaterMarkSwitch);
        dest.writeString(customWaterMarkImgUrl);
    }
}
