// Part of the Agora RTC stand-in (io.agora.rtc2): the channels of this process and who is in them, so that
// engines joining the same channel see each other join and leave.
package io.agora.rtc2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class RtcChannels {
    /** channel -> (uid -> that member's handlers) */
    private static final Map<String, Map<Integer, List<IRtcEngineEventHandler>>> CHANNELS = new HashMap<>();
    private static final Random RANDOM = new Random();

    private RtcChannels() {
    }

    /**
     * Picks a random uid from 1 to Integer.MAX_VALUE - 1 without checking it against uids already
     * in the channel.
     */
    static int freeUid() {
        return 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
    }

    /**
     * Handlers run synchronously on the caller's thread with elapsed 0, and members are announced
     * whatever their role, whereas the SDK calls back on its own thread and reports only hosts in
     * live broadcasting.
     */
    static void join(String channel, int uid, List<IRtcEngineEventHandler> handlers) {
        Map<Integer, List<IRtcEngineEventHandler>> others;
        synchronized (CHANNELS) {
            Map<Integer, List<IRtcEngineEventHandler>> members = CHANNELS.get(channel);
            if (members == null) {
                members = new LinkedHashMap<>();
                CHANNELS.put(channel, members);
            }
            others = new LinkedHashMap<>(members);
            members.put(uid, handlers);
        }
        for (IRtcEngineEventHandler h : handlers) {
            h.onJoinChannelSuccess(channel, uid, 0);
            for (Integer other : others.keySet()) {
                h.onUserJoined(other, 0);
            }
        }
        for (List<IRtcEngineEventHandler> hs : others.values()) {
            for (IRtcEngineEventHandler h : hs) {
                h.onUserJoined(uid, 0);
            }
        }
    }

    static void leave(String channel, int uid, List<IRtcEngineEventHandler> handlers) {
        List<List<IRtcEngineEventHandler>> others = new ArrayList<>();
        int left;
        synchronized (CHANNELS) {
            Map<Integer, List<IRtcEngineEventHandler>> members = CHANNELS.get(channel);
            if (members == null || members.remove(uid) == null) {
                return;
            }
            others.addAll(members.values());
            left = members.size();
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.users = left;
        for (IRtcEngineEventHandler h : handlers) {
            h.onLeaveChannel(stats);
        }
        for (List<IRtcEngineEventHandler> hs : others) {
            for (IRtcEngineEventHandler h : hs) {
                h.onUserOffline(uid, 0);
            }
        }
    }
}
