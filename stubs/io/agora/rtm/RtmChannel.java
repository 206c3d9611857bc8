// Stand-in for the Agora RTM signalling SDK 1.x (io.agora.rtm): one channel as seen by a signed-in user.
// Joining, leaving and messages are told to the other members in this process (RtmHub).
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {
    static final int ERR_NOT_LOGGED_IN = 102;
    static final int ERR_ALREADY_JOINED = 2;
    static final int ERR_NOT_IN_CHANNEL = 1;

    private final RtmClient client;
    private final String id;
    private final RtmChannelListener listener;
    private boolean joined;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    String userId() {
        return client.userId();
    }

    RtmChannelMember member() {
        return new Member(client.userId(), id);
    }

    /**
     * The callback and listeners run synchronously on the caller's thread, whereas the SDK calls
     * back on its own threads.
     */
    public void join(ResultCallback<Void> callback) {
        if (client.userId() == null) {
            fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (joined) {
            fail(callback, ERR_ALREADY_JOINED, "already joined");
            return;
        }
        joined = true;
        List<RtmChannel> others = RtmHub.join(this);
        if (callback != null) {
            callback.onSuccess(null);
        }
        if (listener != null) {
            listener.onMemberCountUpdated(others.size() + 1);
        }
        for (RtmChannel o : others) {
            if (o.listener != null) {
                o.listener.onMemberJoined(member());
                o.listener.onMemberCountUpdated(others.size() + 1);
            }
        }
    }

    public void leave(ResultCallback<Void> callback) {
        List<RtmChannel> others = joined ? RtmHub.leave(this) : null;
        joined = false;
        if (others == null) {
            fail(callback, ERR_NOT_IN_CHANNEL, "not in channel");
            return;
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
        for (RtmChannel o : others) {
            if (o.listener != null) {
                o.listener.onMemberLeft(member());
                o.listener.onMemberCountUpdated(others.size());
            }
        }
    }

    public void release() {
        if (joined) {
            leave(null);
        }
    }

    /**
     * Hands the same message object to each other listener in this process, with no size or rate
     * limit, and ignores the options.
     */
    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        if (!joined) {
            fail(callback, ERR_NOT_IN_CHANNEL, "not in channel");
            return;
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
        for (RtmChannel o : RtmHub.members(id)) {
            if (o != this && o.listener != null) {
                o.listener.onMessageReceived(message, member());
            }
        }
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        if (!joined) {
            fail(callback, ERR_NOT_IN_CHANNEL, "not in channel");
            return;
        }
        List<RtmChannelMember> out = new ArrayList<>();
        for (RtmChannel c : RtmHub.members(id)) {
            out.add(c.member());
        }
        callback.onSuccess(out);
    }

    static void fail(ResultCallback<?> callback, int code, String why) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(code, why));
        }
    }

    private static final class Member extends RtmChannelMember {
        private final String userId;
        private final String channelId;

        Member(String userId, String channelId) {
            this.userId = userId;
            this.channelId = channelId;
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public String getChannelId() {
            return channelId;
        }
    }
}
