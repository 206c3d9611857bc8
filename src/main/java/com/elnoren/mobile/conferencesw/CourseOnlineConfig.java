/*
 * Process-wide lesson settings kept in mutable static fields, mostly int switches where 1 allows
 * or turns on and 0 does not. applyConfig overwrites them all from values given by the caller and
 * logs most of them, while reset restores the same defaults the initializers give. memberIds,
 * lessonMode, userRole and handupMode are not touched by applyConfig, so they are set elsewhere
 * and only cleared by reset. Because everything is static, every reader in the process sees the
 * latest write, and no field is guarded for concurrent access.
 */
package com.elnoren.mobile.conferencesw;

import com.elnoren.android.log.LogFacade;

import java.util.ArrayList;
import java.util.List;

public class CourseOnlineConfig {

    // 离开是否提醒
    public static int isAllowToLeave = 1;
    // 解禁音频
    public static int isAllowUnmuteSelf = 1;
    // 课堂锁定
    public static int isLockMeet = 0;
    // 全员禁音
    public static int isMuteAll = 0;
    // 禁止聊天
    public static int isAllowExitChat = 0;
    // 全员禁视频
    public static int isCloseVideoAll = 0;
    // 解禁视频
    public static int isAllowVideoSelf = 1;
    // 全员禁屏幕
    public static int isCloseScreenAll = 0;
    // 解禁屏幕
    public static int isAllowScreenSelf = 1;
    // 静态水印显示与否
    public static int waterMark = 0;
    // 动态水印显示与否
    public static int dynamicWaterMark = 0;
    //学生加入听课室时，是否禁音
    public static int memberIntoMute = 1;
    //允许学生课前进入直播
    public static int isAllowStudentJoinBeforeTeacher = 1;
    //允许下课
    public static int isAllowTeacherEndMeet = 1;
    //自定义水印文案
    public static String customWaterMarkText = "";
    //自定义水印文案开关
    public static int customWaterMarkSwitch = 0;
    //自定义水印图片地址
    public static String customWaterMarkImgUrl = "";

    //允许显示成员数字设置
    public static int allowShowMembers = 0;

    // 在课房成员的ID
    public static List<String> memberIds = new ArrayList<>();
    // 背景图
    public static String roomBgNowForMobile = "";
    // 是否进入等待房
    public static int onWaitRoom = 0;

    /**
     * Hands-up and student share switches default to 1, are written by applyConfig and restored to
     * 1 by reset.
     */
    public static int isAllowStudentHandsUpSpeak = 1;
    public static int isAllowStudentHandsUpVideo = 1;
    public static int isAllowStudentHandsUpShare = 1;
    public static int isAllowStudentShare = 1;

    /** The lesson's mode (1: a class lesson), the user's role in it (1: teacher) and whether raising a hand is on (not 0). */
    public static int lessonMode = 0;
    public static int userRole = 0;
    public static int handupMode = 0;

    /**
     * Puts every field back to its initializer value, so a later lesson does not inherit settings
     * from an earlier one; call it before applyConfig, since calling it after would undo the
     * applied values.
     */
    public static void reset() {
        LogFacade.createWriter().log("CourseOnlineConfig--init----");
        isAllowToLeave = 1;
        isAllowUnmuteSelf = 1;
        isLockMeet = 0;
        isMuteAll = 0;
        isAllowExitChat = 0;
        isCloseVideoAll = 0;
        isAllowVideoSelf = 1;
        isCloseScreenAll = 0;
        isAllowScreenSelf = 1;
        waterMark = 0;
        dynamicWaterMark = 0;
        // The list is emptied in place rather than replaced, so code holding a reference to
        // memberIds sees it empty too.
        memberIds.clear();
        roomBgNowForMobile = "";
        onWaitRoom = 0;

        isAllowStudentShare = 1;
        lessonMode = 0;
        userRole = 0;
        handupMode = 0;
        isAllowStudentHandsUpSpeak = 1;
        isAllowStudentHandsUpVideo = 1;
        isAllowStudentHandsUpShare = 1;

        memberIntoMute = 1;
        isAllowStudentJoinBeforeTeacher = 1;
        isAllowTeacherEndMeet = 1;
        customWaterMarkText = "";
        customWaterMarkSwitch = 0;
        allowShowMembers = 0;
        customWaterMarkImgUrl = "";
    }

    /**
     * Takes 24 positional arguments, most of them adjacent ints, so swapped arguments still
     * compile and land in the wrong field; check the order against the assignments below. Strings
     * are stored without a null check.
     */
    public static void applyConfig(int isAllowToLeaveExt, int isAllowUnmuteSelfExt, int isLockMeetExt, int isMuteAllExt, int isAllowExitChatExt, int isCloseVideoAllExt, int isAllowVideoSelfExt, int isCloseScreenAllExt, int isAllowScreenSelfExt, int waterMarkExt, int dynamicWaterMarkExt, String roomBgNowForMobileExt, int onWaitRoomExt, int isAllowStudentHandsUpSpeakExt, int isAllowStudentHandsUpVideoExt, int isAllowStudentHandsUpShareExt, int isAllowStudentShareExt, int memberIntoMuteExt, int isAllowStudentJoinBeforeTeacherExt, int isAllowTeacherEndMeetExt, String customWaterMarkTextExt, int customWaterMarkSwitchExt, String customWaterMarkImgUrlExt, int setAllowShowMembers) {
        isAllowToLeave = isAllowToLeaveExt;
        isAllowUnmuteSelf = isAllowUnmuteSelfExt;
        isLockMeet = isLockMeetExt;
        isMuteAll = isMuteAllExt;
        isAllowExitChat = isAllowExitChatExt;
        isCloseVideoAll = isCloseVideoAllExt;
        isAllowVideoSelf = isAllowVideoSelfExt;
        isCloseScreenAll = isCloseScreenAllExt;
        isAllowScreenSelf = isAllowScreenSelfExt;
        waterMark = waterMarkExt;
        dynamicWaterMark = dynamicWaterMarkExt;
        roomBgNowForMobile = roomBgNowForMobileExt;
        onWaitRoom = onWaitRoomExt;

        isAllowStudentShare = isAllowStudentShareExt;
        isAllowStudentHandsUpSpeak = isAllowStudentHandsUpSpeakExt;
        isAllowStudentHandsUpVideo = isAllowStudentHandsUpVideoExt;
        isAllowStudentHandsUpShare = isAllowStudentHandsUpShareExt;

        memberIntoMute = memberIntoMuteExt;
        isAllowStudentJoinBeforeTeacher = isAllowStudentJoinBeforeTeacherExt;
        isAllowTeacherEndMeet = isAllowTeacherEndMeetExt;
        customWaterMarkText = customWaterMarkTextExt;
        customWaterMarkSwitch = customWaterMarkSwitchExt;
        customWaterMarkImgUrl = customWaterMarkImgUrlExt;
        // The last parameter, setAllowShowMembers, fills allowShowMembers.
        allowShowMembers = setAllowShowMembers;
        // Logs a subset after assignment; allowShowMembers appears under the label
        // setAllowShowMembers, and the image URL and several switches are not logged.
        LogFacade.createWriter().writer().log(
                "isAllowToLeave = " + isAllowToLeave
						+
                        " isAllowUnmuteSelf = " + isAllowUnmuteSelf
						+
                        " isLockMeet = " + isLockMeet
						+
                        " isMuteAll = " + isMuteAll
						+
                        " isAllowExitChat = " + isAllowExitChat
						+
                        " isCloseVideoAll = " + isCloseVideoAll
						+
                        " isAllowVideoSelf = " + isAllowVideoSelf
						+
                        " isCloseScreenAll = " + isCloseScreenAll
						+
                        " isAllowScreenSelf = " + isAllowScreenSelf
						+
                        " waterMark = " + waterMark
						+
                        " dynamicWaterMark = " + dynamicWaterMark
						+
                        " onWaitRoom = " + onWaitRoom
						+"isAllowStudentHandsUpSpeak"+isAllowStudentHandsUpSpeak
						+"isAllowStudentHandsUpVideo"+isAllowStudentHandsUpVideo
						+"isAllowStudentHandsUpShare"+isAllowStudentHandsUpShare
						+"isAllowStudentShare"+isAllowStudentShare
						+"memberIntoMute"+memberIntoMute
						+"setAllowShowMembers"+allowShowMembers
                        +"customWaterMarkText"+customWaterMarkText
        );
    }
}
