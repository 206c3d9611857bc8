package com.elnoren.mobile.meeting;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMeeting;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;

import org.json.JSONObject;

import app.storage.ClipboardHelper;

/**
 * The meeting of a chat: join asks the meeting server for the chat's meeting room (made on first use) and hands
 * back the meeting attachment (type 36: room id and the link that others join by); openNote opens a meeting note
 * in the chat notebook with that attachment; copyLink puts the link on the clipboard.
 */
public class MeetingConfig {

    public static final String CHAT_MEETING_URL = "https://meeting-api.example/apis/meet/getChatMeeting?puid=%s&chatId=%s&type=%d";

    /** type: the kind of meeting the chat opens (1: voice and video). The callback runs off the main thread. */
    public static void join(Context context, String chatId, int type, final AttachmentCallback callback) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = String.format(CHAT_MEETING_URL, Uri.encode(puid), Uri.encode(chatId), type);
        HttpFetcher.fetch(url, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("result") != 1 || data == null) {
                        callback.onFailed(json.optString("errorMsg"));
                        return;
                    }
                    callback.onAttachmentReady(meetingAttachment(data.optString("meetingID"), data.optString("transmitUrl")));
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onFailed(errorMsg);
            }
        });
    }

    public static Attachment meetingAttachment(String meetingId, String transmitUrl) {
        AttMeeting attMeeting = new AttMeeting(meetingId, transmitUrl);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(attMeeting.getAttachmentType());
        attachment.setAtt_meeting(attMeeting);
        return attachment;
    }

    /** A note about the meeting, in the chat notebook (type 8), related to the room and carrying its attachment. */
    public static void openNote(Activity activity, String meetingRoomId, String transmitUrl) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(meetingAttachment(meetingRoomId, transmitUrl));
        NoteLauncher.launchMeetingNoteByType(activity, null, 8, meetingRoomId, attachments, false, true, true, true, true,
                null, false, -1, "", null, null, "", null, null, 0, "");
    }

    public static void copyLink(Context context, String transmitUrl) {
        ClipboardHelper.create(context).setPrimaryClip(ClipData.newPlainText(null, transmitUrl));
        CxToast.makeText(context, context.getString(R.string.copy_success)).show();
    }
}
