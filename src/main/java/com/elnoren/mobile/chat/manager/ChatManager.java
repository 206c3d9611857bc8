package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ImAccount;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import chat.model.ConversationWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's side of the IM client: signs the account in and out of IM, turns the IM conversations into the
 * conversation list's rows (title, preview, unread count, time), sorts and pins them, and keeps the ids the user
 * marked unread. (Callers also name it ChatManager and ChatManager.)
 */
public class ChatManager {

    public static final String TAG = "ChatManager";
    public static final String PREFS_NAME = "chat_marked_conversations";

    public static volatile ChatManager instance;

    public final Context context;

    public ChatManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ChatManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager(context);
                }
            }
        }
        return instance;
    }

    /** The instance made by getInstance(Context); null before any screen or the sign-in made one. */
    public static ChatManager getInstance() {
        return instance;
    }

    /** The IM user of the signed-in account: its IM account name, else its uid. */
    /**
     * Turns the IM's reminders of new messages on or off (its offline push), in the background;
     * the callback gets true on the main thread when the IM took the setting, false when it failed.
     */
    public static void setNewMessageRemind(final boolean remind, final com.gartetor.task.TaskCallback callback) {
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(() -> {
            boolean ok = true;
            try {
                if (remind) {
                    EMClient.getInstance().pushManager().enableOfflinePush();
                } else {
                    EMClient.getInstance().pushManager().disableOfflinePush(0, 24);
                }
            } catch (Exception e) {
                ok = false;
            }
            final boolean result = ok;
            main.post(() -> {
                if (callback != null) callback.onPostExecute(result);
            });
        }).start();
    }

    public static String getImUser(Account account) {
        if (account == null) {
            return null;
        }
        ImAccount im = account.getAccountInfo() == null ? null : account.getAccountInfo().getImAccount();
        if (im != null && !TextUtils.isEmpty(im.getUsername())) {
            return im.getUsername();
        }
        return account.getUid();
    }

    public void loginIm() {
        loginImWithCallback(null);
    }

    /** Signs the current account in to IM (guests stay out); the callback hears how it went. */
    public void loginImWithCallback(final EMCallBack callback) {
        Account account = AccountManager.getInstance().getAccount();
        String user = getImUser(account);
        if (AccountManager.getInstance().isGuest() || TextUtils.isEmpty(user)) {
            if (callback != null) {
                callback.onError(-1, "not signed in");
            }
            return;
        }
        if (EMClient.getInstance().isLoggedInBefore() && user.equals(EMClient.getInstance().getCurrentUser())) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        EMClient.getInstance().login(user, account.getUid(), new EMCallBack() {
            @Override
            public void onSuccess() {
                EMClient.getInstance().chatManager().loadAllConversations();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                LogFacade.createWriter().error(TAG, "im login failed " + code + " " + error);
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public void logoutIm() {
        EMClient.getInstance().logout(true);
    }

    /** The conversation a message belongs to: the other person in a one-to-one chat, else the group or room. */
    public static String getConversationId(EMMessage message) {
        if (message.getChatType() == EMMessage.ChatType.Chat && message.direct() == EMMessage.Direct.RECEIVE) {
            return message.getFrom();
        }
        return message.getTo();
    }

    /**
     * Keeps a message made here (a tip, a placeholder while an upload runs, a call record) in its conversation,
     * in time order, without sending it; the conversation is made when it doesn't exist yet.
     */
    public static void saveMessage2(EMMessage message) {
        saveMessageToConversation(message, getConversationId(message));
    }

    public static void saveMessageToConversation(EMMessage message, String conversationId) {
        if (message == null || TextUtils.isEmpty(conversationId)) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId,
                EMConversation.msgType2ConversationType(message.getMsgId(), message.getChatType()), true);
        if (conversation != null) {
            conversation.insertMessage(message);
        }
    }

    /** Saves the message read or unread as asked (a missed call stays unread). */
    public static void saveMessageWithUnread(EMMessage message, boolean hasUnread) {
        message.setUnread(hasUnread);
        saveMessage2(message);
    }

    /** Removes the conversation and its messages from the IM store. */
    public static boolean deleteConversation(Context context, String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        getInstance(context).getMarkedIds().remove(conversationId);
        getInstance(context).saveMarked();
        return EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
    }

    /** One row of the list for an IM conversation. */
    public ConversationInfo toConversationInfo(EMConversation conversation) {
        ConversationInfo info = new ConversationInfo();
        ConversationWrapper wrapper = new ConversationWrapper(conversation);
        info.setId(conversation.conversationId());
        info.setType(conversation.isGroup() ? ConversationInfo.TYPE_CHAT_GOURP : ConversationInfo.TYPE_CHAT_SINGLE);
        info.setTop(ConversationInfo.TOP_NOT);
        info.setEmConversation(wrapper);
        info.setTitle(conversation.conversationId());
        info.setUnReadCount(getUnreadCount(info));
        EMMessage last = conversation.getLastMessage();
        if (last != null) {
            info.setLastMsgTime(last.getMsgTime());
            info.setMsgStatus(last.status().ordinal());
            if (last.direct() == EMMessage.Direct.RECEIVE) {
                String name = last.getStringAttribute("name", null);
                if (!conversation.isGroup() && !TextUtils.isEmpty(name)) {
                    info.setTitle(name);
                }
            }
        }
        info.setContent(resolveConversationContent(wrapper, new ArrayList<>(), info));
        return info;
    }

    /**
     * Adds a row for each IM conversation of the signed-in account that has messages and whose title or last text
     * holds the keyword (any, when the keyword is empty).
     */
    public void loadConversations(List<ConversationInfo> out, String keyword) {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            return;
        }
        Map<String, EMConversation> all = EMClient.getInstance().chatManager().getAllConversations();
        for (EMConversation conversation : all.values()) {
            if (conversation.getAllMsgCount() == 0) {
                continue;
            }
            ConversationInfo info = toConversationInfo(conversation);
            if (TextUtils.isEmpty(keyword) || contains(info.getTitle(), keyword)
                    || (info.getContent() != null && contains(info.getContent().toString(), keyword))) {
                out.add(info);
            }
        }
    }

    public static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }

    /** The rows that list the current account's conversations, newest first with pinned ones on top. */
    public void loadConversationsWithFolder(List<ConversationInfo> out, String keyword, boolean withFolders,
                                            boolean withNotices, boolean listPersons, boolean listSessions) {
        List<ConversationInfo> list = new ArrayList<>();
        loadConversations(list, keyword);
        sortConversations(list);
        out.addAll(list);
    }

    /** Pinned rows first (by their pin order), then by latest activity, newest first. */
    public void sortConversations(List<ConversationInfo> list) {
        if (list == null || list.size() < 2) {
            return;
        }
        Collections.sort(list, new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo a, ConversationInfo b) {
                boolean pinA = a.getTop() >= 0;
                boolean pinB = b.getTop() >= 0;
                if (pinA != pinB) {
                    return pinA ? -1 : 1;
                }
                if (pinA && a.getTop() != b.getTop()) {
                    return a.getTop() < b.getTop() ? -1 : 1;
                }
                return Long.compare(b.getLastSortTime(), a.getLastSortTime());
            }
        });
    }

    public int getUnreadCountById(String conversationId) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        return conversation == null ? 0 : conversation.getUnreadMsgCount();
    }

    /** Unread messages of the row's conversation; a row marked unread by hand counts at least one. */
    public int getUnreadCount(ConversationInfo info) {
        int count = info.getEmConversation() != null ? info.getEmConversation().getUnreadCount()
                : getUnreadCountById(info.getId());
        if (count == 0 && isMarked(info.getId())) {
            return 1;
        }
        return count;
    }

    /** Reads every message of the conversation and drops its mark. */
    public void markConversationRead(ConversationInfo info) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(info.getId());
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
        info.setUnReadCount(0);
        if (getMarkedIds().remove(info.getId())) {
            saveMarked();
        }
    }

    public Set<String> markedIds;

    public synchronized Set<String> getMarkedIds() {
        if (markedIds == null) {
            markedIds = new HashSet<>(prefs().getStringSet(account(), new HashSet<String>()));
        }
        return markedIds;
    }

    public String account() {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? "" : user;
    }

    public SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void saveMarked() {
        prefs().edit().putStringSet(account(), new HashSet<>(getMarkedIds())).apply();
    }

    /** Marks the conversation unread by hand (or clears the mark). */
    public void setMarked(String conversationId, boolean marked) {
        boolean changed = marked ? getMarkedIds().add(conversationId) : getMarkedIds().remove(conversationId);
        if (changed) {
            saveMarked();
        }
    }

    public boolean isMarked(String conversationId) {
        return conversationId != null && getMarkedIds().contains(conversationId);
    }

    /** The preview line of a row: the last message of its conversation (with who sent it in a group). */
    public Spannable resolveConversationContent(ConversationWrapper wrapper, List<String> atUsers, ConversationInfo info) {
        if (wrapper == null) {
            return info.getContent();
        }
        EMMessage last = wrapper.getLastEMMessage();
        if (last == null) {
            return new SpannableString("");
        }
        return new SpannableString(buildMessagePreview(last, atUsers, wrapper.isGroup()));
    }

    /** A one-line text for a message: its text, or the kind of attachment it carries. */
    public CharSequence buildMessagePreview(EMMessage message, List<String> atUsers, boolean withSender) {
        String text;
        switch (message.getType()) {
            case TXT:
                text = ((EMTextMessageBody) message.getBody()).getMessage();
                break;
            case IMAGE:
                text = "[图片]";
                break;
            case VOICE:
                text = "[语音]";
                break;
            case VIDEO:
                text = "[视频]";
                break;
            case FILE:
                text = "[文件]";
                break;
            case LOCATION:
                text = "[位置]";
                break;
            default:
                text = "";
                break;
        }
        if (text == null) {
            text = "";
        }
        if (withSender && message.direct() == EMMessage.Direct.RECEIVE && !TextUtils.isEmpty(message.getFrom())) {
            String name = message.getStringAttribute("name", message.getFrom());
            text = name + ": " + text;
        }
        return text;
    }

    /**
     * A chat notification was tapped (the push's extras: "f" the sender, "g" the group, empty when
     * none): opens that conversation's chat screen; extras of other notifications are left alone.
     */
    public void handleNotificationClick(Bundle extras) {
        if (extras == null) {
            return;
        }
        String group = extras.getString("g");
        String from = extras.getString("f");
        Intent intent = new Intent();
        intent.setClassName(context, "com.elnoren.mobile.chat.ui.ChattingActivity");
        if (!TextUtils.isEmpty(group)) {
            intent.putExtra("imGroupName", group);
        } else if (!TextUtils.isEmpty(from)) {
            intent.putExtra("imUsername", from);
        } else {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
