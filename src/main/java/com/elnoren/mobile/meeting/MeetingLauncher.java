package com.elnoren.mobile.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.study.account.AccountManager;

/**
 * Opens the meeting screen for a meeting room, as a shared meeting attachment names it; the account's puid is the
 * meeting SDK's user and password, as MeetingUtils.startYsMeeting gives them.
 */
public class MeetingLauncher {

    public static void openMeetingById(Context context, String meetingId) {
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.putExtra("meetingRoomId", meetingId);
        String uid = AccountManager.getInstance().getAccount().getPuid();
        intent.putExtra("meetingUid", uid);
        intent.putExtra("meetingPwd", uid);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
