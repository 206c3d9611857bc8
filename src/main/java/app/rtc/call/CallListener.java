package app.rtc.call;

import android.content.Context;

import com.elnoren.mobile.chat.rtc.EaseCallKit;
import com.elnoren.mobile.chat.rtc.base.EaseCallEndReason;
import com.elnoren.mobile.chat.rtc.base.EaseCallType;

import org.json.JSONObject;

/**
 * The first four methods are requests. The three on-methods carry errors, incoming calls and call
 * ends.
 */
public interface CallListener {
    void startCall(String userId, String channelName, String agoraAppId, CallCallback callback);

    void hangUp();

    /**
     * Users arrive as a String array and settings arrive as JSON, not as a CallKitCallback object.
     */
    void initialize(Context context,
                    String[] userMap,
                    JSONObject callKitCallback);

    /**
     * The uid is an int, the same type as Member.uid.
     */
    void queryMembers(String channelName, String token, int uid, MemberListCallback memberListCallback);


    void onError(EaseCallKit.EaseCallError type, int code, String description);

    void onCallReceived(EaseCallType callKitType, String fromUser, JSONObject ext);

    void onCallEnded(EaseCallType callKitType, String channelName, EaseCallEndReason reason, long callTime);

}
