// Stand-in for the Agora RTC SDK 4 (io.agora.rtc2): the engine with extra connections (e.g. a screen share
// joining the same channel under a second uid), kept in the same in-process channels as the main one.
package io.agora.rtc2;

import java.util.HashMap;
import java.util.Map;

public class RtcEngineEx extends RtcEngine {
    private final Map<String, IRtcEngineEventHandler> connections = new HashMap<>();

    RtcEngineEx() {
    }

    private static String key(RtcConnection c) {
        return c.channelId + "#" + c.localUid;
    }

    /**
     * The token and options are ignored, and a localUid of 0 is used as is rather than replaced by
     * a random uid as joinChannel does.
     */
    public int joinChannelEx(String token, RtcConnection connection, ChannelMediaOptions options,
                             IRtcEngineEventHandler handler) {
        if (connection == null || connection.channelId == null || connection.channelId.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (connections) {
            if (connections.containsKey(key(connection))) {
                return ERR_NOT_READY;
            }
            connections.put(key(connection), handler);
        }
        RtcChannels.join(connection.channelId, connection.localUid,
                handler == null ? java.util.Collections.emptyList() : java.util.Collections.singletonList(handler));
        return OK;
    }

    public int leaveChannelEx(RtcConnection connection) {
        IRtcEngineEventHandler handler;
        synchronized (connections) {
            if (!connections.containsKey(key(connection))) {
                return ERR_NOT_IN_CHANNEL;
            }
            handler = connections.remove(key(connection));
        }
        RtcChannels.leave(connection.channelId, connection.localUid,
                handler == null ? java.util.Collections.emptyList() : java.util.Collections.singletonList(handler));
        return OK;
    }

    /**
     * Only checks that the connection is joined; the options are dropped.
     */
    public int updateChannelMediaOptionsEx(ChannelMediaOptions options, RtcConnection connection) {
        synchronized (connections) {
            return connection != null && connections.containsKey(key(connection)) ? OK : ERR_NOT_IN_CHANNEL;
        }
    }

    void leaveAllEx() {
        Map<String, IRtcEngineEventHandler> copy;
        synchronized (connections) {
            copy = new HashMap<>(connections);
        }
        for (String k : copy.keySet()) {
            int cut = k.lastIndexOf('#');
            leaveChannelEx(new RtcConnection(k.substring(0, cut), Integer.parseInt(k.substring(cut + 1))));
        }
    }
}
