package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.AttachmentMessageSender;
import com.elnoren.mobile.chat.manager.ChatCourseManager;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells chats about a new topic: the group's own chat, or the chats of the classes whose group
 * (bbsid) the topic was posted in; and hands a picture to the forward screen.
 */
public class ChatShareUtil {

    /** Posts the topic, as its attachment card, into the group's chat. */
    public static void shareTopicToGroup(Context context, Group group, Topic topic) {
        if (group == null || TextUtils.isEmpty(group.getGroupChatId())) {
            return;
        }
        List<Attachment> attachments = AttachmentBuilder.topicToAttachments(topic);
        if (attachments != null && !attachments.isEmpty()) {
            new AttachmentMessageSender(context).sendAttachments(group.getGroupChatId(), true, attachments);
        }
    }

    /** Posts the topic into the chat of every class whose group is bbsid. */
    public static void shareTopicToCourses(Context context, Topic topic, String bbsid) {
        if (TextUtils.isEmpty(bbsid)) {
            return;
        }
        List<Attachment> attachments = AttachmentBuilder.topicToAttachments(topic);
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        List<Clazz> clazzes = ChatCourseManager.getInstance(context).getClazzes();
        if (clazzes == null) {
            return;
        }
        AttachmentMessageSender sender = new AttachmentMessageSender(context);
        for (Clazz clazz : clazzes) {
            if (bbsid.equals(clazz.bbsid) && !TextUtils.isEmpty(clazz.chatid)) {
                sender.sendAttachments(clazz.chatid, true, attachments);
            }
        }
    }

    /** Opens the forward screen with the local picture. */
    public static void forwardPictureToChat(Context context, String localUrl) {
        if (TextUtils.isEmpty(localUrl)) {
            return;
        }
        ForwardPictureInfo picture = new ForwardPictureInfo();
        picture.setLocalPath(localUrl);
        List<ForwardPictureInfo> pictures = new ArrayList<>();
        pictures.add(picture);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(pictures);
        ForwardAttachmentFactory.startForwardSingle(context, sourceData);
    }
}
