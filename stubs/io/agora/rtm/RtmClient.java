// Stand-in for the Agora RTM signalling SDK 1.x (io.agora.rtm): the client. Sign-in is a plain stand-in that
// takes the user id as given; peers signed in within this process get peer messages, nothing leaves it.
package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RtmClient {
    static final int CONNECTION_STATE_DISCONNECTED = 1;
    static final int CONNECTION_STATE_CONNECTED = 3;
    static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
    static final int CONNECTION_CHANGE_REASON_LOGOUT = 5;
    static final int PEER_MESSAGE_ERR_PEER_UNREACHABLE = 3;

    private final RtmClientListener listener;
    private volatile String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("no app id");
        }
        return new RtmClient(listener);
    }

    String userId() {
        return userId;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    /**
     * The token is ignored and any non-empty id is accepted, with the callback and state change
     * run synchronously; the SDK checks both and answers on its own thread.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (userId == null || userId.isEmpty()) {
            RtmChannel.fail(callback, 3, "invalid user id");
            return;
        }
        this.userId = userId;
        synchronized (RtmHub.class) {
            RtmHub.CLIENTS.put(userId, this);
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
        if (listener != null) {
            listener.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
        }
    }

    public void logout(ResultCallback<Void> callback) {
        String me = userId;
        if (me != null) {
            synchronized (RtmHub.class) {
                if (RtmHub.CLIENTS.get(me) == this) {
                    RtmHub.CLIENTS.remove(me);
                }
            }
            userId = null;
            if (listener != null) {
                listener.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGE_REASON_LOGOUT);
            }
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void release() {
        logout(null);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        if (channelId == null || channelId.isEmpty()) {
            return null;
        }
        return new RtmChannel(this, channelId, listener);
    }

    /**
     * Reaches only clients logged in within this process and ignores the options, so offline
     * messaging never applies.
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        if (userId == null) {
            RtmChannel.fail(callback, RtmChannel.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        RtmClient peer;
        synchronized (RtmHub.class) {
            peer = RtmHub.CLIENTS.get(peerId);
        }
        if (peer == null) {
            RtmChannel.fail(callback, PEER_MESSAGE_ERR_PEER_UNREACHABLE, "peer unreachable");
            return;
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
        if (peer.listener != null) {
            peer.listener.onMessageReceived(message, userId);
        }
    }

    /**
     * Counts only in-process members and calls back synchronously.
     */
    public void getChannelMemberCount(List<String> channelIds, ResultCallback<List<RtmChannelMemberCount>> callback) {
        List<RtmChannelMemberCount> out = new ArrayList<>();
        for (String id : channelIds) {
            out.add(new RtmChannelMemberCount(id, RtmHub.members(id).size()));
        }
        callback.onSuccess(out);
    }
}
