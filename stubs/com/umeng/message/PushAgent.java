// Stand-in for the Umeng push SDK (com.umeng.message): plain no-op, nothing is reported outward.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.tag.TagManager;

public class PushAgent {
    private static PushAgent instance;
    private final TagManager tagManager = new TagManager();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** No push service here: registration reports failure and no token is handed out. */
    public void register(UPushRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "push not available");
        }
    }

    public String getRegistrationId() {
        return "";
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setNotificationChannelName(String name) {
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> cls) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        // Alias calls answer false through the callback at once, where the library answers after
        // its server replies.
        if (callback != null) {
            callback.onMessage(false, "push not available");
        }
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        if (callback != null) {
            callback.onMessage(false, "push not available");
        }
    }

    public TagManager getTagManager() {
        return tagManager;
    }
}
