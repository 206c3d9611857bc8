/*
 * Builds local text messages that carry a ChatMessageTip next to the command message they derive
 * from; Gson serializes the tip into the JSON attribute "chatMessageTip". Each tip copies the
 * command's direction, sender and chat type. The send methods save the tip through
 * ChatManager.saveMessage2. Convenience overloads wrap a plain string in a tip with a text color,
 * 0 by default, and may override its timestamp.
 */
package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.GsonHolder;

public class MessageTipHelper {

    public static EMMessage createLimitedTipMessage(EMMessage cmdMsg, ChatMessageTip chatMessageTip, boolean limited) {
        EMMessage msg;
        // A received command yields a received tip and any other a sent one, so the tip has the
        // same direction as the command.
        if (cmdMsg.direct() == EMMessage.Direct.RECEIVE) {
            msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        } else {
            msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        }
        // The body is a single space; the tip data lives in the attribute, not the body.
        String txt = " ";
        EMTextMessageBody textBody = new EMTextMessageBody(txt);
        // If the JSON cannot be built, the tip is still returned with its blank body and no tip
        // attribute.
        try {
            String json = GsonHolder.gson().toJson(chatMessageTip);
            msg.setAttribute("chatMessageTip", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.addBody(textBody);
        msg.setFrom(cmdMsg.getFrom());
        msg.setChatType(cmdMsg.getChatType());
        // With limited set, the tip is timed 1 ms after the command: a command at 1000 ms gives a
        // tip at 1001 ms. Otherwise it takes the current time.
        msg.setMsgTime(limited ? cmdMsg.getMsgTime() + 1 : System.currentTimeMillis());
        // A received one-to-one tip gets no recipient. Group and other chat types, and sent tips,
        // copy the command's recipient.
        if (msg.getChatType() != EMMessage.ChatType.Chat || msg.direct() != EMMessage.Direct.RECEIVE) {
            msg.setTo(cmdMsg.getTo());
        }
        return msg;
    }

    /**
     * Same as createLimitedTipMessage with limited false: the time is always now.
     */
    public static EMMessage createTipMessage(EMMessage cmdMsg, ChatMessageTip chatMessageTip) {
        EMMessage msg;
        if (cmdMsg.direct() == EMMessage.Direct.RECEIVE) {
            msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        } else {
            msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        }
        String txt = " ";
        EMTextMessageBody textBody = new EMTextMessageBody(txt);
        try {
            String json = GsonHolder.gson().toJson(chatMessageTip);
            msg.setAttribute("chatMessageTip", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.addBody(textBody);
        msg.setFrom(cmdMsg.getFrom());
        msg.setChatType(cmdMsg.getChatType());
        msg.setMsgTime(System.currentTimeMillis());
        if (msg.getChatType() != EMMessage.ChatType.Chat || msg.direct() != EMMessage.Direct.RECEIVE) {
            msg.setTo(cmdMsg.getTo());
        }
        return msg;
    }

    public static EMMessage createTextTipMessage(EMMessage cmdMsg, String msg) {
        return createColoredTipMessage(cmdMsg, msg, 0);
    }

    public static EMMessage createColoredTipMessage(EMMessage cmdMsg, String msg, int textColor) {
        ChatMessageTip tip = new ChatMessageTip();
        tip.setMsg(msg);
        tip.setTextColor(textColor);
        return createTipMessage(cmdMsg, tip);
    }

    public static void sendTip(EMMessage cmdMsg, ChatMessageTip tip) {
        EMMessage tipMsg = createTipMessage(cmdMsg, tip);
        ChatManager.saveMessage2(tipMsg);
    }

    public static void sendLimitedTip(EMMessage cmdMsg, ChatMessageTip tip, boolean limited) {
        EMMessage tipMsg = createLimitedTipMessage(cmdMsg, tip, limited);
        ChatManager.saveMessage2(tipMsg);
    }

    public static void sendTextTip(EMMessage cmdMsg, String msg) {
        EMMessage tipMsg = createTextTipMessage(cmdMsg, msg);
        ChatManager.saveMessage2(tipMsg);
    }

    public static void sendTimedTip(EMMessage cmdMsg, String msg, long timestamp) {
        sendColoredTimedTip(cmdMsg, msg, timestamp, 0);
    }

    public static void sendColoredTimedTip(EMMessage cmdMsg, String msg, long timestamp, int textColor) {
        EMMessage tipMsg = createColoredTipMessage(cmdMsg, msg, textColor);
        // A timestamp of 0 or less keeps the creation time set by createTipMessage.
        if (timestamp > 0) {
            tipMsg.setMsgTime(timestamp);
        }
        ChatManager.saveMessage2(tipMsg);
    }

}
