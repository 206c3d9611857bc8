// Stand-in for the Easemob IM SDK (com.hyphenate): push settings; keeps them locally and sends nothing.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMPushManager {
    private final Set<String> noPushGroups = new HashSet<>();
    private boolean offlinePushOff;

    /** Offline push (reminders of new messages) on again for this account. */
    public synchronized void enableOfflinePush() throws HyphenateException {
        offlinePushOff = false;
    }

    /** No offline push between the hours given (0 to 24: never). */
    public synchronized void disableOfflinePush(int startHour, int endHour) throws HyphenateException {
        if (startHour < 0 || endHour > 24 || startHour >= endHour) {
            throw new HyphenateException("invalid hours " + startHour + "-" + endHour);
        }
        offlinePushOff = true;
    }

    public synchronized boolean isOfflinePushOff() {
        return offlinePushOff;
    }

    public synchronized void updatePushServiceForGroup(List<String> groupIds, boolean noPush) throws HyphenateException {
        if (noPush) {
            noPushGroups.addAll(groupIds);
        } else {
            noPushGroups.removeAll(groupIds);
        }
    }

    public void bindDeviceToken(String notifierName, String deviceToken, EMCallBack callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
