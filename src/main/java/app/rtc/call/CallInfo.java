/*
 * Mutable description of one call: call id, channel, calling user, caller device id, call kit
 * type, the coming flag and a JSON extras object. Each field is public and also has a bean-style
 * getter and setter that store values as given, with no checks or copying.
 */
package app.rtc.call;

import com.elnoren.mobile.chat.rtc.base.EaseCallType;

import org.json.JSONObject;

public class CallInfo {
    public String callId;
    public String channelName;
    public String fromUser;
    public String callerDevId;//发起人的设备ID

    /**
     * Null until set; no default type is chosen.
     */
    public EaseCallType callKitType;
    public boolean coming;
    /**
     * Held by reference, so later changes to the JSONObject passed to setExt show up here.
     */
    public JSONObject ext;

    public String getCallId() {
        return callId;
    }

    public EaseCallType getCallKitType() {
        return callKitType;
    }

    public String getCallerDevId() {
        return callerDevId;
    }

    public String getChannelName() {
        return channelName;
    }

    public JSONObject getExt() {
        return ext;
    }

    public String getFromUser() {
        return fromUser;
    }

    public boolean isComing() {
        return coming;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCallKitType(EaseCallType callKitType) {
        this.callKitType = callKitType;
    }

    public void setCallerDevId(String callerDevId) {
        this.callerDevId = callerDevId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setComing(boolean comming) {
        this.coming = comming;
    }

    public void setExt(JSONObject ext) {
        this.ext = ext;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }
}
