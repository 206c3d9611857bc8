/*
 * Opens the chat screen for an IM user, first sending an optional text message to that user.
 */
package com.elnoren.mobile.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.hyphenate.chat.EMMessage;

public class ChatLauncher {

    public static void startChat(Context context, String toUid, String message) {
        // An empty id ends the call with nothing sent and no screen opened.
        if (TextUtils.isEmpty(toUid)) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            EMMessage expectedMessage = EMMessage.createTxtSendMessage(message, toUid);
            expectedMessage.setChatType(EMMessage.ChatType.Chat);
            // The message is handed off as a one-to-one chat message before the activity starts.
            ChatRecordManager.prepareAndSend(context, expectedMessage);
        }
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra("imUsername", toUid);
        // A context that is not an Activity, such as an application or service, has no task to
        // start into, so NEW_TASK is required.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
