/*
 * Fetches the group through ChatManager and, from the chat SDK's success or error callback, builds
 * a JSON answer that answer() delivers on the activity's main thread.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMGroup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the page the members of a group chat ({"chatId": ...}): {"chatId", "owner", "admins", "members"},
 * or {"chatId", "error"} when the chat is not known.
 */
@Protocol(name = "CLIENT_GET_IMGROUP_PERSONS")
public class GetImGroupPersonsProtocol extends BaseJsExecutor {

    public GetImGroupPersonsProtocol(Activity activity, WebClient webClient) {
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
        // A value that is not JSON leaves chatId null and a missing key gives ""; both end here
        // with no answer.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        // chatId is reassigned above, so it is not effectively final; this final copy is what the
        // anonymous callback may capture.
        final String groupId = chatId;
        ChatManager.fetchGroupAsync(groupId, true, new EMValueCallBack<EMGroup>() {
            @Override
            public void onSuccess(EMGroup group) {
                try {
                    // A failure while building the JSON is printed and nothing is sent.
                    answer(new JSONObject().put("chatId", groupId).put("owner", group.getOwner())
                            .put("admins", new JSONArray(group.getAdminList()))
                            .put("members", new JSONArray(group.getMembers())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    answer(new JSONObject().put("chatId", groupId).put("error", message));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void answer(final JSONObject result) {
        // The activity field is read once into a local so the null check and the call use the same
        // reference; with no activity the result is dropped.
        Activity host = activity;
        if (host != null) {
            host.runOnUiThread(() -> triggerCallback(result.toString()));
        }
    }
}
