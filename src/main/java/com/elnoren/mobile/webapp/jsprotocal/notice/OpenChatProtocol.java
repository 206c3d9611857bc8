/*
 * Reads a chat id from the page and opens ChattingActivity through its startChat helper, choosing
 * the extra's key by the id's length.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * Opens the chat the page names ({"chatId": ...}): ids shorter than 13 characters are a person, longer ones
 * a group chat.
 */
@Protocol(name = "CLIENT_OPEN_CHAT")
public class OpenChatProtocol extends BaseJsExecutor {

    public OpenChatProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        String chatId = null;
        try {
            chatId = new JSONObject(value).optString("chatId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Non-JSON input leaves chatId null and a missing key gives ""; both open nothing.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent args = new Intent();
        // A 12-character id goes under "imUsername"; one of 13 or more characters goes under
        // "imGroupName".
        args.putExtra(chatId.length() < 13 ? "imUsername" : "imGroupName", chatId);
        ChattingActivity.startChat(activity, args);
    }
}
