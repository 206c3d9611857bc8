/*
 * Static helpers that open the online lesson screens. Most build an Intent for
 * LesssonOnlineActivitySw, fill it with channel, token or pop-up extras, and add
 * FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing instance of that activity in the task is brought
 * forward rather than a second one being stacked. startYsMeeting opens LesssonOnlineActivityYS
 * instead. joinMeeting adds guards: a throttle, an empty-channel check, and a comparison with the
 * channel LessonOnlineManager already holds, so a running lesson is raised or a conflict toast is
 * shown.
 */
package com.elnoren.mobile.conferenceys;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import app.book.ThrottleGate;

public class MeetingUtils {
    public static final String TAG = "MeetingUtils";

    public static void startOnlineActivity(Activity mActivity, Bundle bundle) {
        Intent intent = new Intent(mActivity, LesssonOnlineActivitySw.class);
        // Every key in the caller's bundle becomes an extra of the activity, unchanged.
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mActivity.startActivity(intent);
    }

    public static void startOnlineActivityWithChannel(Activity mActivity, String channelId, String uuid,
                                                      String classId, String ext) {
        Intent intent = new Intent(mActivity, LesssonOnlineActivitySw.class);
        intent.putExtra("channel", channelId);
        intent.putExtra("uuid", uuid);
        intent.putExtra("classId", classId);
        intent.putExtra("ext", ext);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mActivity.startActivity(intent);
    }


    public static void startOnlineActivityWithConfig(Activity mActivity,
                                                     String rtc_appid, String channelId, String rtc_video_token, String rtc_screen_token, String rtm_video_token,
                                                     String courseid, String uuid, int audioStatus, int videoStatus, int screenStatus,
                                                     String classId, int hosterLimit,
                                                     String statPointerURL, String statTalkPointerURL,
                                                     String sharePointerURL, int compareMemLimit,
                                                     int compareChosenMemLimit,
                                                     String jobUrl, String ext) {

        Intent intent = new Intent(mActivity, LesssonOnlineActivitySw.class);
        // Each argument is stored under a fixed key string, which is the contract with the
        // receiving activity. The int arguments travel as int extras and the rest as strings.
        intent.putExtra("rtc_appid", rtc_appid);
        intent.putExtra("channel", channelId);
        intent.putExtra("rtc_video_token", rtc_video_token);
        intent.putExtra("rtc_screen_token", rtc_screen_token);

        intent.putExtra("rtm_video_token", rtm_video_token);
        intent.putExtra("courseid", courseid);
        intent.putExtra("uuid", uuid);


        intent.putExtra("audioStatus", audioStatus);
        intent.putExtra("videoStatus", videoStatus);
        intent.putExtra("screenStatus", screenStatus);

        intent.putExtra("classId", classId);
        intent.putExtra("hosterLimit", hosterLimit);
        intent.putExtra("statPointerURL", statPointerURL);
        intent.putExtra("statTalkPointerURL", statTalkPointerURL);
        intent.putExtra("sharePointerURL", sharePointerURL);
        intent.putExtra("compareMemLimit", compareMemLimit);
        intent.putExtra("compareChosenMemLimit", compareChosenMemLimit);
        intent.putExtra("jobUrl", jobUrl);
        intent.putExtra("ext", ext);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mActivity.startActivity(intent);
    }


    public static void startYsMeeting(Context context, String meetingRoomId, String chatRoomId) {
        // Returns silently for an empty room id, before any account lookup.
        if (StringUtils3.isEmpty(meetingRoomId)) {
            return;
        }
        // The account's puid is sent as both the meeting user id and the meeting password, and the
        // invite code is sent empty.
        String uid = AccountManager.getInstance().getAccount().getPuid();
        Intent intent = new Intent(context, LesssonOnlineActivityYS.class);
        intent.putExtra("chatRoomId", chatRoomId);
        intent.putExtra("meetingRoomId", meetingRoomId);
        intent.putExtra("mInviteCode", "");
        intent.putExtra("meetingUid", uid);
        intent.putExtra("meetingPwd", uid);
        // A non-Activity context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed for
        // startActivity to accept the intent.
        if (!Activity.class.isInstance(context)) {

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    public static void startFromPop(Activity mActivity) {
        Intent intent = new Intent(mActivity, LesssonOnlineActivitySw.class);
        // Only the fromPop flag is sent, with no channel; with REORDER_TO_FRONT, a running lesson
        // screen is brought forward rather than started again.
        intent.putExtra("fromPop", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mActivity.startActivity(intent);
    }


    public static void startFromPopInNewTask(Application application) {
        Intent intent = new Intent(application, LesssonOnlineActivitySw.class);
        intent.putExtra("fromPop", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Both flags together let an Application context start or raise the screen, because it has
        // no activity task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    public static void joinMeeting(Activity context, String channelId) {
        // ThrottleGate with 1000 ms is checked before anything else; when it reports a throttled
        // call, the method ends with no feedback.
        if (ThrottleGate.isThrottled(1000L)) {
            return;
        }
        if (StringUtils3.isEmpty(channelId)) {
            return;
        }
        // A blank current channel opens a fresh screen for this channel. The same channel raises
        // the running screen through startFromPop. A different channel only shows the
        // course_online_conflict toast.
        if (StringUtils3.isBlank(LessonOnlineManager.getInstance(context).getChannelId3())) {
            Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
            intent.putExtra("channel", channelId);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            if (StringUtils3.isEqual(channelId, LessonOnlineManager.getInstance(context).getChannelId3())) {
                startFromPop(context);
            } else {
                CxToast.makeText(context, context.getString(R.string.course_online_conflict)).show();
            }
        }
    }
}
