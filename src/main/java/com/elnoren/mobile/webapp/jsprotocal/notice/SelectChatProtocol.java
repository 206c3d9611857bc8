/*
 * Starts SelectChatFragment in select mode for a result and, when the user confirms, converts the
 * returned ConversationInfo list into a JSON array of id, title and type for the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.SelectChatFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lets the user pick chats from the conversation list and answers the page the picked ones:
 * [{"id": ..., "name": ..., "type": ...}].
 */
@Protocol(name = "CLIENT_SELECT_CHAT")
public class SelectChatProtocol extends BaseJsExecutor {

    public static final int REQUEST_SELECT_CHAT = 1;

    public SelectChatProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        Intent intent = new Intent(activity, SelectChatFragment.class);
        intent.putExtra("selectModel", true);
        // The launch goes through the inherited startActivityForResult2 rather than
        // startFragmentForResult.
        startActivityForResult2(intent, REQUEST_SELECT_CHAT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request code, a cancel or missing data returns with no callback.
        if (requestCode != REQUEST_SELECT_CHAT || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<ConversationInfo> items = data.getParcelableArrayListExtra("selectedItems");
        JSONArray chats = new JSONArray();
        try {
            // A missing list still answers "[]", and if a put throws part way the entries already
            // added are still sent; "name" carries the item's title.
            if (items != null) {
                for (ConversationInfo item : items) {
                    chats.put(new JSONObject().put("id", item.getId()).put("name", item.getTitle())
                            .put("type", item.getType()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        triggerCallback(chats.toString());
    }
}
