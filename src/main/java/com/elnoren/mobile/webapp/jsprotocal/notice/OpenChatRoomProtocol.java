/*
 * Reads a chat room id from the page and opens it with ChatRoomFragment.startChatRoom, passing
 * null as the third argument; no answer goes back.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ui.ChatRoomFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * Opens the chat room the page names ({"chatRoomId": ...}).
 */
@Protocol(name = "CLIENT_OPEN_CHATROOM")
public class OpenChatRoomProtocol extends BaseJsExecutor {

    public OpenChatRoomProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        String chatRoomId = null;
        try {
            chatRoomId = new JSONObject(value).optString("chatRoomId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Non-JSON input (chatRoomId null) or a missing key (optString gives "") skips the call
        // silently, and the page is not told either way.
        if (!TextUtils.isEmpty(chatRoomId)) {
            ChatRoomFragment.startChatRoom(activity, chatRoomId, null);
        }
    }
}
