// Stand-in for the OPPO push SDK (com.heytap.msp.push): plain no-op, nothing is reported outward.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerId);

    void onUnRegister(int responseCode);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onSetPushTime(int responseCode, String pushTime);

    default void onError(int errorCode, String message) {
    }
}
