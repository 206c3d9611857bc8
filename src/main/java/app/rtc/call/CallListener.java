package app.rtc.call;

import android.content.Context;

import com.elnoren.mobile.chat.rtc.EaseCallKit;
import com.elnoren.mobile.chat.rtc.base.EaseCallEndReason;
import com.elnoren.mobile.chat.rtc.base.EaseCallType;

import org.json.JSONObject;

/**
 * Hears the call kit: a token is wanted, the invite went out, users to invite, a user joined the
 * channel, errors, incoming calls and call ends.
 */
public interface CallListener {
    void onGenerateToken(String userId, String channelName, String agoraAppId, CallCallback callback);

    void onInviteSent();

    /**
     * Users arrive as a String array and settings arrive as JSON, not as a CallKitCallback object.
     */
    void onInviteUsers(Context context,
                    String[] userMap,
                    JSONObject callKitCallback);

    /**
     * The uid is an int, the same type as Member.uid.
     */
    void onRemoteUserJoinChannel(String channelName, String userName, int uid, MemberListCallback memberListCallback);


    void onCallError(EaseCallKit.EaseCallError type, int code, String description);

    void onReceivedCall(EaseCallType callKitType, String fromUser, JSONObject ext);

    void onCallEnded(EaseCallType callKitType, String channelName, EaseCallEndReason reason, long callTime);

}
