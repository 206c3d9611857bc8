// Stand-in for the vendor's own IM SDK (com.ndk.cxim): joins and leaves chat rooms and reads their history,
// kept in process; a room is known once someone joins it by the id the app's server handed out.
package com.ndk.cxim.room;

import com.ndk.cxim.CXIMClient;
import com.ndk.cxim.CXIMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CXIMChatRoomManager {
    private final Map<String, CXIMChatRoom> rooms = new HashMap<>();

    public synchronized CXIMChatRoom JoinChatRoom(String roomId) {
        if (roomId == null || !CXIMClient.getInstance().isConnect()) {
            return null;
        }
        CXIMChatRoom room = rooms.get(roomId);
        if (room == null) {
            room = new CXIMChatRoom(roomId);
            rooms.put(roomId, room);
        }
        room.members.add(CXIMClient.getInstance().getUid());
        return room;
    }

    /** False when the room isn't known or this user isn't in it. */
    public synchronized boolean LeaveChatRoom(String roomId) {
        CXIMChatRoom room = rooms.get(roomId);
        return room != null && room.members.remove(CXIMClient.getInstance().getUid());
    }

    /** Keeps a sent room message in the room's history; false when the room isn't joined. */
    public synchronized boolean store(CXIMMessage message) {
        CXIMChatRoom room = rooms.get(message.getRecvUid());
        if (room == null || !room.members.contains(message.getSendUid())) {
            return false;
        }
        synchronized (room.messages) {
            room.messages.add(message);
        }
        return true;
    }

    /** Up to count messages whose id follows startMessageId ("0" = from the first), in order. */
    public synchronized ArrayList<CXIMMessage> LoadNumbersChatroomOfMessagesAfterMessageId(String roomId, int count,
                                                                                         String startMessageId) {
        ArrayList<CXIMMessage> out = new ArrayList<>();
        CXIMChatRoom room = rooms.get(roomId);
        if (room == null) {
            return out;
        }
        long start = parse(startMessageId);
        synchronized (room.messages) {
            for (CXIMMessage m : room.messages) {
                if (parse(m.getMessageId()) > start && out.size() < count) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** The count messages just before beforeMessageId (null = the newest ones), in order. */
    public synchronized ArrayList<CXIMMessage> LoadNumbersChatroomOfMessages(String roomId, int count, String beforeMessageId) {
        ArrayList<CXIMMessage> out = new ArrayList<>();
        CXIMChatRoom room = rooms.get(roomId);
        if (room == null) {
            return out;
        }
        long before = beforeMessageId == null ? Long.MAX_VALUE : parse(beforeMessageId);
        synchronized (room.messages) {
            for (CXIMMessage m : room.messages) {
                if (parse(m.getMessageId()) < before) {
                    out.add(m);
                }
            }
        }
        return new ArrayList<>(out.subList(Math.max(0, out.size() - count), out.size()));
    }

    /** Drops the history kept for every room. */
    public synchronized void clearMessages() {
        for (CXIMChatRoom room : rooms.values()) {
            synchronized (room.messages) {
                room.messages.clear();
            }
        }
    }

    private static long parse(String id) {
        try {
            return id == null ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
