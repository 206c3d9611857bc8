/*
 * Forwards attachments and chat message bodies to a list of target conversations, one send at a
 * time. Targets are gathered first through the add and set methods. forwardMessages then checks
 * the message limit against the first target and may trim the item lists to that limit. It then
 * hands off to forwardToConversations, which runs a background job. For each target, that job
 * checks group access and sends every attachment and every message body. The TaskListener hears
 * exactly one result code. It is RESULT_LIMIT_EXCEEDED whenever trimming happened, otherwise the
 * job's own outcome. Conversation types 2 and 11 are treated as group chats everywhere.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskListener;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import chat.model.GroupWrapper;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 转发工具类
 */
public class ForwardMessageManager extends BaseManager {

    public static final String TAG = "ForwardToMessageManger";
    /**
     * Result codes handed to TaskListener.onPostExecute as Integer values.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 2;
    public static final int RESULT_FORBIDDEN = 6; //被禁言
    public static final int RESULT_UNKNOWN = 7;
    public static final int RESULT_GROUP_NOT_FOUND = 8;
    public static final int RESULT_LIMIT_EXCEEDED = 9;
    /**
     * Shared executor on which the forwarding job below is run.
     */
    public static Executor EXECUTOR = ThreadPools.getExecutor();

    public ChatManager chatHelper;
    public AttachmentMessageSender sender;
    /**
     * Target conversations. forwardMessages copies this list, so changing it afterwards does not
     * alter a forward already in progress.
     */
    public List<ConversationInfo> conversations;

    public ForwardMessageManager(Context context) {
        super(context);
        sender = new AttachmentMessageSender(context);
        chatHelper = ChatManager.getInstance(context);
        conversations = new ArrayList<>();
    }

    /**
     * 添加转发的会话
     */
    public void addConversations(List<ConversationInfo> info) {
        // No de-duplication: a conversation added twice is iterated twice and receives every item
        // twice.
        conversations.addAll(info);
    }

    public void addGroupConversation(String gchatId) {
        ConversationInfo info = new ConversationInfo();
        info.setId(gchatId);
        // Type 2 is one of the two values (2 and 11) that the send methods treat as a group chat.
        info.setType(2);
        conversations.add(info);
    }

    /**
     * 转发到指定会话
     */
    public boolean sendAttachment(Attachment attachment, ConversationInfo conversationInfo) {
        // Any type other than 2 or 11 is sent as a one-to-one chat.
        boolean isGroupChat = conversationInfo.getType() == 2 || conversationInfo.getType() == 11;
        return sender.sendAttachment(conversationInfo.getId(), isGroupChat, attachment);
    }

    /**
     * 转发到指定会话
     */
    public boolean sendAttachmentWithCallback(Attachment attachment, ConversationInfo conversationInfo, EMCallBack callback) {
        boolean isGroupChat = conversationInfo.getType() == 2 || conversationInfo.getType() == 11;
        return sender.sendAttachmentWithCallback(conversationInfo.getId(), isGroupChat, attachment, callback);
    }

    /**
     * 转发到多个会话
     */
    public boolean forwardAttachments(final List<Attachment> attachments, final TaskListener taskListener) {
        // Unlike forwardMessages, this returns false on empty input without notifying the
        // listener.
        if (null == attachments || attachments.isEmpty()) {
            return false;
        }
        return forwardMessages(attachments, null, taskListener);
    }

    /**
     * 转发到多个会话
     */
    public boolean forwardMessages(final List<Attachment> attachments, final List<ChatMessageBody> messageBodies, final TaskListener listener) {
        // No attachments and no message bodies: the listener gets RESULT_FAILURE and nothing is
        // sent.
        if ((null == attachments || attachments.isEmpty()) && (null == messageBodies || messageBodies.isEmpty())) {
            if (null != listener) {
                listener.onPostExecute(Integer.valueOf(RESULT_FAILURE));
            }
            return false;
        }
        // Snapshot of the targets, so the background loop works on a fixed list.
        List<ConversationInfo> conversationList = new ArrayList<>(conversations);
        if(conversationList.isEmpty()){
            if(null != listener){
                listener.onPostExecute(Integer.valueOf(RESULT_FAILURE));
            }
            return false;
        }

        // Total items asked for, e.g. 3 attachments plus 2 bodies gives 5. This is compared with
        // the server limit below.
        final int total = (null == attachments ? 0 : attachments.size())
                + (null == messageBodies ? 0 : messageBodies.size());
        // Only the first target's id is used for the limit check, even when forwarding to several
        // conversations.
        ConversationInfo model = conversationList.get(0);
        // The return value only means the check was started. The real result arrives later through
        // the listener, and sending begins only from onMessageCheck.
        MessageLimitManager.getInstance(context).checkPersonLimit(model.getId(), new MessageLimitManager.LimitCallback() {
            @Override
            public void onPersonCheck(boolean isLimit, String msg) {
                if (isLimit) {
                    if (!TextUtils.isEmpty(msg)) {
                        CxToast.makeText(context, msg).setGravity(Gravity.CENTER, 0, 0).show();
                    }
                    if (null != listener) {
                        listener.onPostExecute(Integer.valueOf(RESULT_LIMIT_EXCEEDED));
                    }
                }
            }

            @Override
            public void onQRCheck(boolean isLimit, String msg) {

            }

            @Override
            public void onMessageCheck(boolean isLimit, int limit, String msg) {
                // A limit of zero or less counts as exhausted, the same as isLimit.
                if (isLimit || limit <= 0) {
                    if (!TextUtils.isEmpty(msg)) {
                        CxToast.makeText(context, msg).setGravity(Gravity.CENTER, 0, 0).show();
                    }
                    if (null != listener) {
                        listener.onPostExecute(Integer.valueOf(RESULT_LIMIT_EXCEEDED));
                    }
                } else {
                    boolean success = true;
                    // Items beyond the limit are dropped, attachments first. For limit 4 with 3
                    // attachments and 2 bodies: all attachments are kept, the budget drops to 1,
                    // and bodies are cut to 1. For limit 2 with 5 attachments: attachments are cut
                    // to 2, the budget becomes 0, and every body is removed. These removals change
                    // the caller's own lists.
                    if (limit < total) {
                        //裁剪资源集合
                        if(null != attachments){
                            int msgCount = attachments.size();
                            if (limit < msgCount) {
                                // Removing from the end keeps the indices still to be visited
                                // valid and leaves the first `limit` items.
                                for (int i = msgCount - 1; i >= limit; i--) {
                                    attachments.remove(i);
                                }
                            }
                            // Whatever budget the attachments did not use is passed on to the
                            // message bodies.
                            limit = Math.max(0, limit - attachments.size());
                        }

                        //裁剪消息集合
                        if(null != messageBodies){
                            int size = messageBodies.size();
                            if (limit < size) {
                                for (int i = size - 1; i >= limit; i--) {
                                    messageBodies.remove(i);
                                }
                            }
                        }
                        // The listener hears RESULT_LIMIT_EXCEEDED once, when the job finishes.
                        success = false;
                        if (!TextUtils.isEmpty(msg)) {
                            CxToast.makeText(context, msg).setGravity(Gravity.CENTER, 0, 0).show();
                        }
                    }
                    // With success false, the listener receives RESULT_LIMIT_EXCEEDED at the end
                    // however the sends turn out.
                    forwardToConversations(attachments, messageBodies, listener, conversationList, success);
                }
            }
        });
        return true;
    }

    /**
     * 把消息转发到各个会话
     *
     * @param attachments      资源集合
     * @param messageBodies    消息集合
     * @param conversationList 会话集合
     * @param success          是否未被限制消息量
     */
    public final void forwardToConversations(final List<Attachment> attachments, final List<ChatMessageBody> messageBodies, final TaskListener listener, final List<ConversationInfo> conversationList, final boolean success) {
        LogFacade.createWriter().logger().i(TAG, "forwardConversationMsg...");
        // The per-conversation work runs inside a retry job on EXECUTOR. Its Integer result is
        // routed to the listener in the callbacks below.
        JobFactory.createRetryJob().submit(new BackgroundWork<Integer>() {
            @Override
            public Integer doInBackground() {
                // With several targets, an unusable group is skipped. With a single target, the
                // job ends early with a specific code.
                boolean multiple = conversationList.size() > 1;
                // The current user's id, used for the group admin check.
                String uid = AccountManager.getInstance().getAccount().getUid();
                // Accumulated over every send. One failed send makes the final code
                // RESULT_FAILURE.
                boolean result = true;
                for (ConversationInfo info : conversationList) {
                    if (info.getType() == 2 || info.getType() == 11) {
                        EMGroup group = null;
                        try {
                            // The group is looked up in the cache first. An exception is only
                            // logged, and the lookup falls through to
                            // ChatManager.getGroupAndCache.
                            GroupWrapper groupWrapper = GroupCache.getInstance().getGroup2(info.getId());
                            if (null != groupWrapper) {
                                group = groupWrapper.getEmGroup();
                            }
                        } catch (Exception e) {
                            LogFacade.createWriter().logger().i(TAG, "forwardConversationMsg...e = " + e);
                        }

                        if (null == group) {
                            group = ChatManager.getGroupAndCache(info.getId());
                        }

                        // A skipped group does not change `result`, so a multi-target forward can
                        // still report success.
                        if (null == group) {
                            if (multiple) {
                                continue;
                            }
                            return RESULT_GROUP_NOT_FOUND;
                        }
                        // Admins may post in a silenced group; other members are blocked.
                        if (!ChatManager.isGroupAdmin(group, uid) && ChatManager.isGroupSilent(group)) {
                            if (multiple) {
                                continue;
                            }
                            return RESULT_FORBIDDEN;
                        }
                    }

                    if (null != attachments && !attachments.isEmpty()) {
                        //转发资源
                        for (Attachment attachment : attachments) {
                            // The send is placed before `&& result` so it still runs after an
                            // earlier failure. Reversing the operands would short-circuit every
                            // later send.
                            result = sendAttachment(attachment, info) && result;
                            // The worker pauses 300 ms after each attachment. For example, 3
                            // attachments to 2 conversations add 1.8 s.
                            SystemClock.sleep(300);
                        }
                    }
                    if (null != messageBodies && !messageBodies.isEmpty()) {
                        //转发消息
                        for (ChatMessageBody messageBody : messageBodies) {
                            // A fresh EMMessage is built for every body and every target, so no
                            // message object is sent twice.
                            EMMessage newMessage = EMMessage.createSendMessage(messageBody.getType());
                            newMessage.addBody(messageBody.getMessageBody());
                            // A new one-shot latch per message lets the loop wait for that
                            // message's callback before sending the next one.
                            final CountDownLatch latch = new CountDownLatch(1);
                            EMCallBack emCallBack = new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                    // Releases the waiting worker below, even if it has not started
                                    // waiting yet.
                                    latch.countDown();
                                }

                                @Override
                                public void onError(int code, String error) {
                                    // An error also releases the wait. The recorded result comes
                                    // from the send call's return value, not from this callback.
                                    latch.countDown();
                                }

                                @Override
                                public void onProgress(int progress, String status) {

                                }
                            };
                            // Same operand order as for attachments, so each body is sent even
                            // after a failure.
                            result = sendMessageWithCallback(newMessage, info, emCallBack) && result;
                            // The wait lasts at most 5 s. A timeout is not treated as a failure,
                            // and the loop moves on to the next body.
                            try {
                                //等待发送回调，最多5秒
                                latch.await(5 * 1000, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                // An interrupt is only printed, and the loop keeps sending.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return result ? RESULT_SUCCESS : RESULT_FAILURE;
            }
        }, EXECUTOR).enqueue(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer integer) {
                if (null != listener) {
                    // Trimming overrides the job's code, so a trimmed forward reports
                    // RESULT_LIMIT_EXCEEDED even if every send succeeded.
                    if (success) {
                        listener.onPostExecute(integer);
                    } else {
                        listener.onPostExecute(Integer.valueOf(RESULT_LIMIT_EXCEEDED));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (null != listener) {
                    if (success) {
                        // A failed job reports RESULT_FAILURE, or RESULT_LIMIT_EXCEEDED when items
                        // were trimmed.
                        listener.onPostExecute(Integer.valueOf(RESULT_FAILURE));
                    } else {
                        listener.onPostExecute(Integer.valueOf(RESULT_LIMIT_EXCEEDED));
                    }
                }
            }
        });
    }

    /**
     * 转发消息到指定会话
     */
    public boolean sendMessage(EMMessage message, ConversationInfo conversationInfo) {
        return sendMessageWithCallback(message, conversationInfo, null);
    }

    /**
     * 转发消息到指定会话
     */
    public boolean sendMessageWithCallback(EMMessage message, ConversationInfo conversationInfo, EMCallBack callback) {
        // Text that is empty or only whitespace is not sent. It counts as success, and
        // callback.onSuccess runs at once, which releases the latch in forwardToConversations
        // without waiting. The cast assumes a TXT message carries an EMTextMessageBody.
        if (message.getType() == EMMessage.Type.TXT) {
            String text = ((EMTextMessageBody) message.getBody()).getMessage();
            if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
                if (null != callback) {
                    callback.onSuccess();
                }
                return true;
            }
        }
        boolean isGroupChat = conversationInfo.getType() == 2 || conversationInfo.getType() == 11;
        return sender.sendMessageInternal(conversationInfo.getId(), isGroupChat, message, callback);
    }

    /**
     * 转发消息到多个会话
     */
    public boolean forwardMessageBodies(List<ChatMessageBody> messages, final TaskListener taskListener) {
        // Returns false without notifying the listener, like forwardAttachments.
        if (null == messages || messages.isEmpty()) {
            return false;
        }
        return forwardMessages(null, messages, taskListener);
    }

    /**
     * 获取第一条会话
     */
    public ConversationInfo getFirstConversation() {
        // Returns null when no target has been set.
        return conversations.isEmpty() ? null : conversations.get(0);
    }

    /**
     * 设置转发会话，
     */
    public void setConversation(ConversationInfo info) {
        // Replaces every previous target with this single conversation.
        conversations.clear();
        conversations.add(info);
    }

    /**
     * 群组转化为单会话
     */
    public void setConversationFromGroup(EMGroup emGroup) {
        ConversationInfo info = new ConversationInfo();
        // Builds a group-type (2) target from the group's avatars, display name and id, replacing
        // any earlier targets.
        info.setListPic(chatHelper.getGroupAvatarList(emGroup, new ArrayList<>()));
        info.setTitle(chatHelper.getGroupDisplayName(emGroup));
        info.setId(emGroup.getGroupId());
        info.setType(2);
        conversations.clear();
        conversations.add(info);
    }

    public void setConversationFromContact(ContactPersonInfo info) {
        // Replaces the targets with the single conversation that chatHelper derives from the
        // contact.
        ConversationInfo conversationInfo = chatHelper.toConversationInfo(info);
        conversations.clear();
        conversations.add(conversationInfo);
    }
}
