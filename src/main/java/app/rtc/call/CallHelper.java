/*
 * Static-only helper exposing startCall, which receives a listener, user id, channel name, app id
 * and result callback.
 */
package app.rtc.call;

public final class CallHelper {
    public static void startCall(CallListener listener,
                                 String userId,
                                 String channelName,
                                 String agoraAppId,
                                 CallCallback callback) {
    }
}
