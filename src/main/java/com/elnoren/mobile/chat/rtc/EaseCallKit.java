package com.elnoren.mobile.chat.rtc;

import android.content.Context;

import com.elnoren.mobile.chat.rtc.base.EaseCallType;
import com.elnoren.mobile.chat.rtc.utils.EaseCallState;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;

import java.util.UUID;

import app.rtc.call.CallKitCallback;
import app.rtc.call.CallListener;

/**
 * The state of this device's voice call (only one at a time): its state and type, the session id
 * (callId), the RTC channel it uses, the extras sent with the invite, and the listener the call
 * screens hear. deviceId tells this device's call signals from another's of the same account;
 * callerId is the device that called us.
 */
public class EaseCallKit {

    public enum EaseCallError {
        IM_ERROR,
        RTC_ERROR
    }

    public static String deviceId = "android_" + UUID.randomUUID().toString();
    public static String callerId;

    private static EaseCallKit instance;

    private Context context;
    private CallKitCallback config;
    private CallListener callListener;
    private EaseCallState callState = EaseCallState.CALL_IDLE;
    private EaseCallType callType = EaseCallType.SINGLE_VOICE_CALL;
    private String callId;
    private String channelId;
    private JSONObject inviteExt;

    public static synchronized EaseCallKit getInstance() {
        if (instance == null) {
            instance = new EaseCallKit();
        }
        return instance;
    }

    public void init(Context context, CallKitCallback config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /** Places a one-to-one call with the session id callId; does nothing while a call is going on. */
    public synchronized void startSingleCall(EaseCallType type, String callId, JSONObject ext) {
        if (callState != EaseCallState.CALL_IDLE) {
            return;
        }
        this.callType = type;
        this.callId = callId;
        this.inviteExt = ext;
        this.channelId = null;
        this.callState = EaseCallState.CALL_OUTGOING;
    }

    public CallListener getCallListener() {
        return callListener;
    }

    public void setCallListener(CallListener listener) {
        this.callListener = listener;
    }

    public void removeCallListener(CallListener listener) {
        if (callListener == listener) {
            callListener = null;
        }
    }

    public synchronized EaseCallState getCallState() {
        return callState;
    }

    public synchronized void setCallState(EaseCallState state) {
        this.callState = state;
    }

    public EaseCallType getCallType() {
        return callType;
    }

    public void setCallType(EaseCallType type) {
        this.callType = type;
    }

    public String getCallId() {
        return callId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public JSONObject getInviteExt() {
        return inviteExt;
    }

    public String getCurrentUserId() {
        return AccountManager.getInstance().getAccount().getUid();
    }
}
