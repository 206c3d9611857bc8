// Stand-in for the Easemob IM SDK (com.hyphenate): chat rooms, kept in EMStore. A room is known once someone
// joins it by the id the app's server handed out, the first to join its owner; members, admins and mutes are kept per room.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatRoomManager {
    private final EMClient client;
    private final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMChatRoomManager(EMClient client) {
        this.client = client;
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeChatRoomListener(EMChatRoomChangeListener listener) {
        listeners.remove(listener);
    }

    public EMChatRoom getChatRoom(String roomId) {
        synchronized (EMStore.class) {
            return roomId == null ? null : EMStore.ROOMS.get(roomId);
        }
    }

    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        if (roomId == null || roomId.isEmpty()) {
            if (callback != null) {
                callback.onError(EMClient.ERROR_CHATROOM_INVALID_ID, "no room id");
            }
            return;
        }
        EMChatRoom room;
        synchronized (EMStore.class) {
            room = EMStore.ROOMS.get(roomId);
            // An unknown id makes a new room owned by the joiner in this stub, unlike the Easemob
            // SDK, where joining a room the server doesn't know fails.
            if (room == null) {
                room = new EMChatRoom(roomId);
                room.owner = client.getCurrentUser();
                EMStore.ROOMS.put(roomId, room);
            }
        }
        String me = client.getCurrentUser();
        boolean added;
        synchronized (room) {
            added = me != null && room.members.add(me);
        }
        if (added) {
            for (EMChatRoomChangeListener l : listeners) {
                l.onMemberJoined(roomId, me);
            }
        }
        if (callback != null) {
            callback.onSuccess(room);
        }
    }

    public void asyncFetchChatRoomFromServer(String roomId, EMValueCallBack<EMChatRoom> callback) {
        EMChatRoom room = getChatRoom(roomId);
        if (room == null) {
            callback.onError(EMClient.ERROR_CHATROOM_INVALID_ID, "room " + roomId + " not found");
        } else {
            callback.onSuccess(room);
        }
    }

    /** One page of pageSize members after the cursor (a position); the cursor is empty after the last page. */
    public EMCursorResult<String> fetchChatRoomMembers(String roomId, String cursor, int pageSize)
            throws HyphenateException {
        EMChatRoom room = getChatRoom(roomId);
        if (room == null) {
            throw new HyphenateException(EMClient.ERROR_CHATROOM_INVALID_ID, "room " + roomId + " not found");
        }
        List<String> all = room.getMemberList();
        int from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int to = Math.min(all.size(), from + Math.max(1, pageSize));
        EMCursorResult<String> result = new EMCursorResult<>();
        result.setData(new ArrayList<>(all.subList(Math.min(from, to), to)));
        result.setCursor(to < all.size() ? String.valueOf(to) : "");
        return result;
    }

    public void asyncMuteChatRoomMembers(String roomId, List<String> members, long duration,
                                         EMValueCallBack<EMChatRoom> callback) {
        EMChatRoom room = getChatRoom(roomId);
        if (room == null) {
            callback.onError(EMClient.ERROR_CHATROOM_INVALID_ID, "room " + roomId + " not found");
            return;
        }
        // No owner or admin check here, unlike the Easemob SDK, whose server refuses mutes asked
        // for by ordinary members.
        synchronized (room) {
            room.mutes.addAll(members);
        }
        for (EMChatRoomChangeListener l : listeners) {
            l.onMuteListAdded(roomId, members, System.currentTimeMillis() + duration);
        }
        callback.onSuccess(room);
    }
}
