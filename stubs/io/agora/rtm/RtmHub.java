// Part of the Agora RTM stand-in (io.agora.rtm): who is signed in and who is in which channel, in this process,
// so that peer and channel messages reach the other members.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RtmHub {
    static final Map<String, RtmClient> CLIENTS = new HashMap<>();
    /** channel id -> (user id -> that member's channel object) */
    static final Map<String, Map<String, RtmChannel>> CHANNELS = new HashMap<>();

    private RtmHub() {
    }

    static synchronized List<RtmChannel> join(RtmChannel channel) {
        Map<String, RtmChannel> members = CHANNELS.get(channel.getId());
        if (members == null) {
            members = new LinkedHashMap<>();
            CHANNELS.put(channel.getId(), members);
        }
        List<RtmChannel> others = new ArrayList<>(members.values());
        members.put(channel.userId(), channel);
        return others;
    }

    static synchronized List<RtmChannel> leave(RtmChannel channel) {
        Map<String, RtmChannel> members = CHANNELS.get(channel.getId());
        if (members == null || members.get(channel.userId()) != channel) {
            return null;
        }
        members.remove(channel.userId());
        if (members.isEmpty()) {
            CHANNELS.remove(channel.getId());
        }
        return new ArrayList<>(members.values());
    }

    static synchronized List<RtmChannel> members(String channelId) {
        Map<String, RtmChannel> members = CHANNELS.get(channelId);
        return members == null ? new ArrayList<>() : new ArrayList<>(members.values());
    }
}
