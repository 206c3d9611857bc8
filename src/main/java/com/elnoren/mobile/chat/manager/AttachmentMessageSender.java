/*
 * Builds chat-SDK text messages that carry an attachment as JSON under the "attachment" attribute,
 * and sends them. sendAttachment adds a SendCallback and calls sendAttachmentWithCallback. That
 * method saves type-15 course entries whose msgStatus is 1 as local tip or welcome messages. Every
 * other attachment goes through sendAttachmentString to sendMessageInternal. sendMessageInternal
 * sets the recipient and status and installs a status callback that notifies ChattingActivity and
 * forwards to the caller's callback. It then tags the sender's puid and hands the message to
 * ChatRecordManager.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.util.ReadUsersCache;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.umeng.analytics.MobclickAgent;

import event.AttachmentSentEvent;
import app.content.GsonHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附件推送消息
 */
public class AttachmentMessageSender extends BaseManager {
    public AttachmentMessageSender(Context context) {
        super(context);
    }


    /**
     * Creates a receive-type group text message with a single-space body; the real content is the
     * ChatMessageTip JSON under "chatMessageTip", and the current account's uid is set as sender.
     * If the JSON conversion throws, the stack trace is printed and the message is returned
     * without that attribute.
     */
    public static EMMessage createTipMessage(String conversationId, String msg) {
        ChatMessageTip chatMessageTip = new ChatMessageTip();
        chatMessageTip.setMsg(msg);
        EMMessage emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody textMessageBody = new EMTextMessageBody(" ");
        try {
            emMessage.setAttribute("chatMessageTip", new JSONObject(GsonHolder.gson().toJson(chatMessageTip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        emMessage.addBody(textMessageBody);
        emMessage.setFrom(AccountManager.getInstance().getAccount().getUid());
        emMessage.setTo(conversationId);
        emMessage.setChatType(EMMessage.ChatType.GroupChat);
        emMessage.setMsgTime(System.currentTimeMillis());
        return emMessage;
    }

    /**
     * Creates a send-type group text message with a fixed body and the whole attachment as JSON
     * under "attachment". As with tips, a JSON failure leaves the attribute off but still returns
     * the message.
     */
    public static EMMessage createWelcomeMessage(String conversationId, Attachment att) {
        EMMessage wellcomeEmMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody textBody = new EMTextMessageBody("欢迎使用");
        try {
            wellcomeEmMessage.setAttribute("attachment", new JSONObject(GsonHolder.gson().toJson(att)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wellcomeEmMessage.addBody(textBody);
        wellcomeEmMessage.setFrom(AccountManager.getInstance().getAccount().getUid());
        wellcomeEmMessage.setTo(conversationId);
        wellcomeEmMessage.setChatType(EMMessage.ChatType.GroupChat);
        wellcomeEmMessage.setMsgTime(System.currentTimeMillis());
        return wellcomeEmMessage;
    }

    /**
     * 发送附件
     *
     * @param conversationId 会话id
     * @param att            附件对象
     */
    public boolean sendAttachment(final String conversationId, boolean isGroup, Attachment att) {

        // The callback keeps the conversation id so AttachmentSentEvent listeners can tell which
        // conversation finished; the event is posted on both success and error.
        EMCallBack callback = new SendCallback(conversationId);

        return sendAttachmentWithCallback(conversationId, isGroup, att, callback);

    }

    /**
     * Returns false for a null attachment, or for type 15 with no course data. Type 15 with
     * msgStatus 1 is only saved through ChatManager.saveMessage2 and returns true, so the callback
     * is never called. For course type 2 with title "A" and subtitle "B", the tip text is "A\nB";
     * an empty subtitle leaves just "A". Other type-15 statuses fall through to a normal send.
     */
    public boolean sendAttachmentWithCallback(String conversationId, boolean isGroup, Attachment att, EMCallBack callback) {
        if (att == null) {
            return false;
        }
        if (att.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = att.getAtt_chat_course();
            if (attChatCourse == null) {
                return false;
            } else if (attChatCourse.getMsgStatus() == 1) {
                EMMessage message;
                if (attChatCourse.getType() == 2) {
                    String title = attChatCourse.getTitle();
                    if (!TextUtils.isEmpty(attChatCourse.getSubTitle())) {
                        title = title + "\n" + attChatCourse.getSubTitle();
                    }
                    message = createTipMessage(conversationId, title);
                } else {
                    message = createWelcomeMessage(conversationId, att);
                }
                // 将欢迎信息改为文本消息保存
                ChatManager.saveMessage2(message);
                return true;
            }
        }
        return sendAttachmentString(conversationId, isGroup, GsonHolder.gson().toJson(att), AttachmentHelper.getTypeName(att), callback);
    }

    /**
     * The body shows the type in brackets, so type "X" gives "[X]". If message is not valid JSON
     * the attribute is skipped but the message is still sent.
     */
    public boolean sendAttachmentString(String conversationId, boolean isGroup, String message, String type, EMCallBack callback) {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        msg.addBody(new EMTextMessageBody("[" + type + "]"));
        try {
            msg.setAttribute("attachment", new JSONObject(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendMessageInternal(conversationId, isGroup, msg, callback);
    }

    /**
     * Each attachment is sent in order, and a failure does not stop later ones. The result is true
     * only for a non-empty list where every send returned true; null or empty gives false.
     */
    public boolean sendAttachments(String conversationId, boolean isGroup, List<Attachment> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            boolean success = true;
            for (Attachment att : attachments) {
                if (!sendAttachment(conversationId, isGroup, att)) {
                    success = false;
                }
            }

            return success;
        }
        return false;
    }

    public boolean sendMessage(String conversationId, boolean isGroup, final EMMessage message) {
        return sendMessageInternal(conversationId, isGroup, message, null);
    }

    /**
     * Always returns true; delivery results arrive only through the status callback. Chat type is
     * changed only when isGroup is true; otherwise it stays as the message was created.
     */
    public boolean sendMessageInternal(String conversationId, boolean isGroup, final EMMessage message, final EMCallBack callback) {
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setTo(conversationId);

        // The status is set to in progress before the message is handed on.
        message.setStatus(EMMessage.Status.INPROGRESS);
        // An image body not flagged as original is compressed first and its local path is replaced
        // by the compressed file. Every image body is then flagged original, so a later pass
        // through this method skips compression.
        if (message.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            if (!body.isSendOriginalImage()) {
                String imagePath = ImageUtils.saveCompressedImage(body.getLocalUrl());
                body.setLocalUrl(imagePath);
            }
            ((EMImageMessageBody) message.getBody()).setSendOriginalImage(true);
        }

        // ChattingActivity is notified on success before the caller's callback runs; errors and
        // progress are only forwarded, and a null callback is allowed.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                ChattingActivity.onMessageSent(context, message);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });

        // The fromPuid attribute is set after the callback and before sending, so it travels with
        // the message.
        message.setAttribute("fromPuid", AccountManager.getInstance().getAccount().getPuid());

        // The message is handed to ChatRecordManager first; read users are then synced and the
        // "sendMessage" analytics event is counted.
        ChatRecordManager.prepareAndSend(context, message);
        ReadUsersCache.getInstance().syncReadUsers(message);
        MobclickAgent.onEvent(context, "sendMessage");
        return true;
    }

    /**
     * Logs the result and posts AttachmentSentEvent for success and failure alike; progress is
     * ignored.
     */
    public class SendCallback implements EMCallBack{
        public String conversationId;

        public SendCallback(String conversationId) {
            this.conversationId = conversationId;
        }

        @Override
        public void onSuccess() {
            LogFacade.createWriter().getLogger().log("sendAttachments onSuccess....");
            EventBus.getDefault().post(new AttachmentSentEvent(conversationId));
        }

        @Override
        public void onError(int code, String error) {
            LogFacade.createWriter().getLogger().log("sendAttachments onError = " + error + " ; code = " + code);
            EventBus.getDefault().post(new AttachmentSentEvent(conversationId));
        }

        @Override
        public void onProgress(int progress, String status) {

        }

    }
}
