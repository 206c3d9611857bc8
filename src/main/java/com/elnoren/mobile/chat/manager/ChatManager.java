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
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.chat.ChatNotificationSettings;
import com.elnoren.mobile.chat.util.GroupInfoCache;
import com.elnoren.mobile.chat.ui.search.ChatSearchBean;
import com.elnoren.mobile.chat.ui.search.ChatSearchModelActionType;
import com.elnoren.mobile.chat.ui.search.ChatSearchModelHeaderType;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.task.TaskListener;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import app.contacts.ContactPersonDao;
import callback.MessageCallback;
import chat.model.ChatGroupInfo;
import chat.model.GroupWrapper;
import task.BackgroundTaskHandle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's side of the IM client: signs the account in and out of IM, turns the IM conversations into the
 * conversation list's rows (title, preview, unread count, time), sorts and pins them, and keeps the ids the user
 * marked unread. (Callers also name it ChatManager and ChatManager.)
 */
public class ChatManager {

    public static final String TAG = "ChatManager";
    public static final String PREFS_NAME = "chat_marked_conversations";

    public static volatile ChatManager instance;

    /** What the chat does when a message is recalled (see ChatCmdManager): conversation rows are read again. */
    public interface ChatConfig {
        void onMessageRecalled(EMMessage message);
    }

    public static ChatConfig chatConfig = new ChatConfig() {
        @Override
        public void onMessageRecalled(EMMessage message) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new app.chat.event.ConversationRefreshEvent());
        }
    };

    /** True when the conversation with peer already holds the record of the call with this session id. */
    public static boolean hasRepeatCallRecord(String peer, String callSessionId) {
        if (TextUtils.isEmpty(peer) || TextUtils.isEmpty(callSessionId)) {
            return false;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(peer);
        if (conversation == null) {
            return false;
        }
        for (EMMessage message : conversation.getAllMessages()) {
            if (callSessionId.equals(message.getStringAttribute("callSessionId", null))) {
                return true;
            }
        }
        return false;
    }

    /** True when the call a command message speaks of (its callSessionId) is already recorded in the sender's conversation. */
    public static boolean isRepeatCallMessage(EMMessage message) {
        return hasRepeatCallRecord(message.getFrom(), message.getStringAttribute("callSessionId", null));
    }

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

    /** Drops the instance on an account change, so the next account's screens make a new one. */
    public static void reset() {
        instance = null;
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
        if (!conversation.isGroup()) {
            ContactPersonInfo person = getContactInfoOrFetch(conversation.conversationId(), true);
            if (person != null) {
                info.setTitle(person.getShowName());
                info.setPic(person.getPic());
            }
        }
        info.setContent(resolveConversationContent(wrapper, new ArrayList<>(), info));
        return info;
    }

    /** A single chat with a contact, as a forward target: the contact's uid is the conversation id. */
    public ConversationInfo toConversationInfo(ContactPersonInfo person) {
        ConversationInfo info = new ConversationInfo();
        info.setId(person.getUid());
        info.setType(ConversationInfo.TYPE_CHAT_SINGLE);
        info.setTitle(person.getName());
        info.setPic(person.getPic());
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
        sortAndPinConversations(list, true);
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
    public void markConversationRead(EMConversation conversation) {
        conversation.markAllMessagesAsRead();
        if (getMarkedIds().remove(conversation.conversationId())) {
            saveMarked();
        }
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
            markedIds = new CopyOnWriteArraySet<>(prefs().getStringSet(account(), new HashSet<String>()));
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
            ContactPersonInfo person = getContactInfoOrFetch(message.getFrom(), true);
            String name = person != null ? person.getShowName() : message.getStringAttribute("name", message.getFrom());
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

    // ---- groups: the IM groups of the account, cached as GroupWrapper (GroupCache) ----

    /** Ids of the groups whose chat screen loaded this session. */
    public static final Set<String> loadedIds = java.util.Collections.synchronizedSet(new HashSet<String>());

    /** The running search of the conversation list, cancelled when a new one starts. */
    public BackgroundTaskHandle<List<ConversationInfo>> currentTask;

    public static GroupWrapper getCachedGroup(String groupId) {
        return TextUtils.isEmpty(groupId) ? null : GroupCache.getInstance().getGroup2(groupId);
    }

    public static void cacheGroup(EMGroup group) {
        if (group != null) {
            GroupCache.getInstance().addGroup(group);
            GroupInfoCache.getInstance().updateGroup(group);
        }
    }

    public static void cacheGroup(GroupWrapper group) {
        if (group != null) {
            GroupCache.getInstance().putGroup(group);
            if (group.getEmGroup() != null) {
                GroupInfoCache.getInstance().updateGroup(group.getEmGroup());
            }
        }
    }

    /** The group as the client holds it, put in the cache; null when the client doesn't know it. */
    public static EMGroup getGroupAndCache(String groupId) {
        EMGroup group = getLocalGroup(groupId);
        cacheGroup(group);
        return group;
    }

    public static EMGroup getLocalGroup(String groupId) {
        return TextUtils.isEmpty(groupId) ? null : EMClient.getInstance().groupManager().getGroup(groupId);
    }

    /** The group fetched from the IM server (members included when asked), cached. */
    public static EMGroup fetchGroup(String groupId, boolean withMembers) throws HyphenateException {
        EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId, withMembers);
        cacheGroup(group);
        return group;
    }

    /** fetchGroup on a background thread; the callback (may be null) hears the group or the error. */
    public static void fetchGroupAsync(final String groupId, final boolean withMembers,
                                       final com.hyphenate.EMValueCallBack<EMGroup> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMGroup group = fetchGroup(groupId, withMembers);
                    if (callback != null) {
                        callback.onSuccess(group);
                    }
                } catch (HyphenateException e) {
                    if (callback != null) {
                        callback.onError(e.getErrorCode(), e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * fetchGroupAsync for a screen: the listener hears the group, or null when the fetch failed,
     * on the main thread.
     */
    public static void reloadGroup(String groupId, boolean withMembers, final TaskListener listener) {
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        fetchGroupAsync(groupId, withMembers, new com.hyphenate.EMValueCallBack<EMGroup>() {
            @Override
            public void onSuccess(final EMGroup group) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPostExecute(group);
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPostExecute(null);
                    }
                });
            }
        });
    }

    /** The group fetched from the IM server with its members, cached. */
    public static EMGroup getGroupFromServer2(String groupId) throws HyphenateException {
        return fetchGroup(groupId, true);
    }

    /** The group's mute list from the server; muted members show on the group's own list afterwards. */
    public static Map<String, Long> fetchGroupMuteList2(String groupId) throws HyphenateException {
        return EMClient.getInstance().groupManager().fetchGroupMuteList(groupId, 1, 200);
    }

    /** True when the group is known here, fetched from the server if it wasn't. */
    public boolean ensureGroupCached(String groupId) {
        if (getGroupAndCache(groupId) != null) {
            return true;
        }
        try {
            return getGroupFromServer2(groupId) != null;
        } catch (HyphenateException e) {
            LogFacade.createWriter().logger().info(TAG, "ensureGroupCached " + groupId + ": " + e.getMessage());
            return false;
        }
    }

    /** The group's settings, kept as JSON in its description (see ChatGroupInfo). */
    public static JSONObject groupSettings(EMGroup group) {
        if (group == null) {
            return new JSONObject();
        }
        ChatGroupInfo info = new ChatGroupInfo();
        info.setFromEmGroup(group);
        return info.getExtra() == null ? new JSONObject() : info.getExtra();
    }

    public static boolean isFlagSet(EMGroup group, String key) {
        return groupSettings(group).optInt(key) == 1;
    }

    public static String currentUid() {
        Account account = AccountManager.getInstance().getAccount();
        return account == null ? null : account.getUid();
    }

    public static boolean isAdminInList(EMGroup group, String uid) {
        return group != null && uid != null && group.getAdminList().contains(uid);
    }

    /** The owner or one of the admins. */
    public static boolean isGroupAdmin(EMGroup group, String uid) {
        return group != null && uid != null && (uid.equals(group.getOwner()) || isAdminInList(group, uid));
    }

    public static boolean isGroupAdmin(EMGroup group) {
        return isGroupAdmin(group, EMClient.getInstance().getCurrentUser());
    }

    public static boolean isGroupManager(EMGroup group, String uid) {
        return isGroupAdmin(group, uid);
    }

    public static boolean isGroupCreator(EMGroup group) {
        return group != null && TextUtils.equals(group.getOwner(), EMClient.getInstance().getCurrentUser());
    }

    public static boolean isGroupMuted(EMGroup group, String uid) {
        return group != null && uid != null && group.getMuteList().contains(uid);
    }

    /** The whole group muted: everyone but the owner and admins (isGroupSilent). */
    public static boolean isGroupMuted(GroupWrapper group) {
        return group != null && isGroupSilent(group.getEmGroup());
    }

    /** Everyone but the owner and admins muted (the group's "silent" setting). */
    public static boolean isGroupSilent(EMGroup group) {
        return isFlagSet(group, "silent");
    }

    public static boolean isSilent(EMGroup group) {
        return isGroupSilent(group);
    }

    public static boolean isNeedVerify(EMGroup group) {
        return isFlagSet(group, "needVerify");
    }

    public static boolean isShowQRCode(EMGroup group) {
        return isFlagSet(group, "showQRCode");
    }

    /** 1: members see who read a message; 0 not set; -1 turned off. */
    public static int getShowRead(EMGroup group) {
        return groupSettings(group).optInt("showRead");
    }

    public static int getShowReadState(EMGroup group) {
        return getShowRead(group);
    }

    /** A class chat belongs to a class of a course (its settings name the class). */
    public static boolean isClassGroup(EMGroup group) {
        return !TextUtils.isEmpty(groupSettings(group).optString("clazzid"));
    }

    public static boolean isClassGroup(GroupWrapper group) {
        return group != null && isClassGroup(group.getEmGroup());
    }

    public static boolean isClassChat(EMGroup group) {
        return isClassGroup(group);
    }

    public static boolean isClassChat(GroupWrapper group) {
        return isClassGroup(group);
    }

    /** A course chat belongs to a course (its settings name the course). */
    public static boolean isCourseGroup(EMGroup group) {
        return !TextUtils.isEmpty(groupSettings(group).optString("courseid"));
    }

    public static boolean isCourseGroup(GroupWrapper group) {
        return group != null && isCourseGroup(group.getEmGroup());
    }

    /** The chat of a whole course (a course but no class): it opens the course's message screen. */
    public static boolean isLargeCourseGroup(GroupWrapper group) {
        return group != null && isCourseGroup(group.getEmGroup()) && !isClassGroup(group.getEmGroup());
    }

    public static boolean isCourseChatGroup(GroupWrapper group) {
        return isCourseGroup(group);
    }

    public static boolean isTeacherGroup(GroupWrapper group) {
        return group != null && isFlagSet(group.getEmGroup(), "teacherGroup");
    }

    public static boolean isMeetingChat(EMGroup group) {
        return isFlagSet(group, "meeting");
    }

    public static boolean isMeetingGroup(GroupWrapper group) {
        return group != null && isMeetingChat(group.getEmGroup());
    }

    /** A unit's group lists the unit's departments in its settings. */
    public static boolean isUnitGroup(EMGroup group) {
        return !TextUtils.isEmpty(groupSettings(group).optString("deptids"));
    }

    public static boolean isOfficialGroup(EMGroup group) {
        return isFlagSet(group, "official");
    }

    public static boolean isLabGroup(EMGroup group) {
        return isFlagSet(group, "lab");
    }

    public static boolean isRestrictedGroup(EMGroup group) {
        return isFlagSet(group, "restrict");
    }

    public static boolean isDissolvedGroup(EMGroup group) {
        return isFlagSet(group, "dissolve");
    }

    public static boolean isGroupLocked(EMGroup group) {
        return isFlagSet(group, "lock");
    }

    public static boolean isOneKeyGroupEnabled(EMGroup group) {
        return isFlagSet(group, "oneKeyGroup");
    }

    public static boolean isInstructorParticipate(EMGroup group) {
        return isFlagSet(group, "instructorParticipate");
    }

    public static boolean isChatRoomGroup(EMGroup group) {
        return isFlagSet(group, "chatRoom");
    }

    /** No name of its own: the name is empty or the group's id. */
    public static boolean isGroupNameDefault(EMGroup group) {
        return group == null || TextUtils.isEmpty(group.getGroupName())
                || TextUtils.equals(group.getGroupName(), group.getGroupId());
    }

    public static boolean isGroupInfoNameDefault(GroupWrapper group) {
        return group == null || isGroupNameDefault(group.getEmGroup());
    }

    /** Groups of the new kind (settings with group type 103) open the group detail page. */
    public static boolean useGroupDetailPage(EMGroup group) {
        ChatGroupInfo info = new ChatGroupInfo();
        if (group != null) {
            info.setFromEmGroup(group);
        }
        return info.isType103GroupSet();
    }

    /** The settings were never read (the description holds none yet). */
    public static boolean shouldUpdateGroupInfo(EMGroup group) {
        return group != null && TextUtils.isEmpty(group.getDescription());
    }

    /** Groups the group list leaves out: dissolved ones. */
    public static boolean isFilteredGroup(GroupWrapper group) {
        return group == null || isDissolvedGroup(group.getEmGroup());
    }

    /** Chat rooms are not listed with the groups. */
    public static boolean isExcludedGroup(GroupWrapper group) {
        return group != null && isChatRoomGroup(group.getEmGroup());
    }

    /** The group's notice arrived and is not read yet. */
    public boolean hasGroupTag(String groupId) {
        return prefs().getBoolean("notice_" + account() + "_" + groupId, false);
    }

    public void setGroupTag(String groupId, boolean unread) {
        prefs().edit().putBoolean("notice_" + account() + "_" + groupId, unread).apply();
    }

    public static boolean isConversationMuted(boolean isGroup, String id) {
        Context c = instance == null ? null : instance.context;
        if (c == null || id == null) {
            return false;
        }
        if (isGroup) {
            return ChatNotificationSettings.getGroupsOfNotificationDisabledNew(c, EMClient.getInstance().getCurrentUser()).contains(id);
        }
        return ChatNotificationSettings.getUsersOfNotificationDisabled(c).contains(id);
    }

    /** The group's name, else its members' names joined. */
    public String getGroupDisplayName(EMGroup group) {
        if (group == null) {
            return "";
        }
        if (!isGroupNameDefault(group)) {
            return group.getGroupName();
        }
        StringBuilder sb = new StringBuilder();
        List<String> uids = new ArrayList<>(group.getMembers());
        if (group.getOwner() != null && !uids.contains(group.getOwner())) {
            uids.add(0, group.getOwner());
        }
        for (String uid : uids) {
            ContactPersonInfo person = getContactInfoOrFetch(uid, true);
            String name = person == null || TextUtils.isEmpty(person.getName()) ? uid : person.getName();
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(name);
            if (sb.length() > 30) {
                break;
            }
        }
        return sb.toString();
    }

    public String getGroupTitle(GroupWrapper group) {
        return group == null ? "" : getGroupDisplayName(group.getEmGroup());
    }

    /** Up to nine members' picture addresses for the group's avatar, owner first, added to the given list. */
    public List<String> getGroupAvatarList(EMGroup group, List<String> out) {
        List<String> list = out == null ? new ArrayList<String>() : out;
        if (group == null) {
            return list;
        }
        List<String> uids = new ArrayList<>();
        if (group.getOwner() != null) {
            uids.add(group.getOwner());
        }
        for (String m : group.getMembers()) {
            if (!uids.contains(m)) {
                uids.add(m);
            }
        }
        for (String uid : uids) {
            if (list.size() >= 9) {
                break;
            }
            ContactPersonInfo person = getContactInfo(uid);
            list.add(person == null ? "" : person.getPic());
        }
        return list;
    }

    public List<String> getGroupAvatars(GroupWrapper group, List<String> out) {
        return getGroupAvatarList(group == null ? null : group.getEmGroup(), out);
    }

    /**
     * The chat info of a class of a course (its chat group, course and class), as the chat and
     * topic screens take it; save: kept in the course store under the class's chat id, so the
     * chat screen finds its course.
     */
    public ChatCourseInfo buildCourseChatInfo(Clazz clazz, boolean save) {
        if (clazz == null) {
            return null;
        }
        Course course = clazz.course;
        ChatCourseInfo info = new ChatCourseInfo();
        info.setChatid(clazz.chatid);
        info.setClassid(clazz.id);
        info.setClazzName(clazz.name);
        info.setClassscore(clazz.classscore);
        if (course != null) {
            info.setCourseid(course.id);
            info.setCoursename(course.name);
            info.setImageUrl(course.imageurl);
            info.setBbsid(course.bbsid);
            info.setTeacherfactor(course.teacherfactor);
            info.setIsMirror(course.isMirror);
            info.setRole(course.role);
            info.setIsTeacher(course.roletype == 1);
        }
        if (save && !TextUtils.isEmpty(clazz.chatid)) {
            ChatCourseRepository.getInstance(context).saveCourseInfo(clazz.chatid,
                    AccountManager.getInstance().getAccount().getPuid(), info);
        }
        return info;
    }

    /** The course of a course or class chat, as the course store holds it. */
    public ChatCourseInfo loadCourseInfo(GroupWrapper group) {
        return group == null ? null : ChatCourseRepository.getInstance(context).getCourseInfo(group.getGroupId());
    }

    public ContactPersonInfo getContactInfo(String uid) {
        return TextUtils.isEmpty(uid) ? null : ContactPersonDao.getInstance(context).getPersonByUid(uid);
    }

    /**
     * The stored contact of a uid. When there is none and fetch is set, the person is asked of
     * the server in the background, so a later lookup finds them (the conversation list is told
     * to read itself again); null is returned meanwhile.
     */
    public ContactPersonInfo getContactInfoOrFetch(String uid, boolean fetch) {
        ContactPersonInfo person = getContactInfo(uid);
        if (person == null && fetch && !TextUtils.isEmpty(uid)) {
            UserLoadManager.getInstance(context).loadPersonByUid(TAG, uid, new UserLoadManager.PersonLoadListener() {
                @Override
                public void onFound(ContactPersonInfo found) {
                    // the conversation list is read again with the name now stored
                    org.greenrobot.eventbus.EventBus.getDefault().post(new app.chat.event.ConversationRefreshEvent());
                }

                @Override
                public void onNotFound() {
                }
            });
        }
        return person;
    }

    /** The contacts chatted with most recently first (their conversation's last message); the others keep their order after them. */
    public void sortContactsByLastRead(List<ContactPersonInfo> list) {
        final Map<String, Long> lastTimes = new HashMap<>();
        for (ContactPersonInfo person : list) {
            EMConversation conversation = TextUtils.isEmpty(person.getUid()) ? null
                    : EMClient.getInstance().chatManager().getConversation(person.getUid());
            EMMessage last = conversation == null ? null : conversation.getLastMessage();
            lastTimes.put(person.getUid(), last == null ? 0L : last.getMsgTime());
        }
        Collections.sort(list, new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo a, ContactPersonInfo b) {
                return Long.compare(lastTimes.get(b.getUid()), lastTimes.get(a.getUid()));
            }
        });
    }

    /**
     * Single chats for a search, as the web search page lists them: the one-to-one conversations
     * whose title or last text holds the keyword, then the local contacts whose name holds it and
     * who have no such conversation yet. Searched off the main thread; the list is posted once.
     */
    public LiveData<List<ChatSearchBean>> searchChatsLive(android.app.Activity activity, final String keyword) {
        final MutableLiveData<List<ChatSearchBean>> result = new MutableLiveData<>();
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<ChatSearchBean> beans = new ArrayList<>();
                Set<String> listed = new HashSet<>();
                if (!TextUtils.isEmpty(keyword)) {
                    List<ConversationInfo> conversations = new ArrayList<>();
                    loadConversations(conversations, keyword);
                    sortConversations(conversations);
                    for (ConversationInfo info : conversations) {
                        if (info.getType() != ConversationInfo.TYPE_CHAT_SINGLE) {
                            continue;
                        }
                        ChatSearchBean bean = toSearchBean(info, ChatSearchModelActionType.CHAT_SEARCH_MODEL_TYPE_CHAT);
                        ContactPersonInfo person = getContactInfo(info.getId());
                        if (person != null && !TextUtils.isEmpty(person.getShowName())) {
                            bean.setTitle(person.getShowName());
                            bean.setHeaderUrl(person.getPic());
                        }
                        beans.add(bean);
                        listed.add(info.getId());
                    }
                    for (ContactPersonInfo person : searchContacts(keyword)) {
                        if (TextUtils.isEmpty(person.getUid()) || !listed.add(person.getUid())) {
                            continue;
                        }
                        ChatSearchBean bean = new ChatSearchBean();
                        bean.setId(person.getUid());
                        bean.setActionType(ChatSearchModelActionType.CHAT_SEARCH_MODEL_TYPE_CHAT);
                        bean.setHeaderType(ChatSearchModelHeaderType.CHAT_SEARCH_MODEL_HEADER_TYPE_URL);
                        bean.setTitle(person.getShowName());
                        bean.setHeaderUrl(person.getPic());
                        bean.setSourceName(ChatSearchBean.SOURCE_NAME_CONTACT);
                        beans.add(bean);
                    }
                }
                result.postValue(beans);
            }
        });
        return result;
    }

    /**
     * Group chats for a search: the rows of the account's groups whose name holds the keyword
     * (loadConversationsWithGroupIds), pinned and latest first. Searched off the main thread; the
     * list is posted once.
     */
    public LiveData<List<ChatSearchBean>> searchGroupsAndChatsLive(android.app.Activity activity, final String keyword) {
        final MutableLiveData<List<ChatSearchBean>> result = new MutableLiveData<>();
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<ChatSearchBean> beans = new ArrayList<>();
                if (!TextUtils.isEmpty(keyword) && EMClient.getInstance().isLoggedInBefore()) {
                    List<ConversationInfo> groups = new ArrayList<>();
                    loadConversationsWithGroupIds(groups, keyword);
                    for (ConversationInfo info : groups) {
                        beans.add(toSearchBean(info, ChatSearchModelActionType.CHAT_SEARCH_MODEL_TYPE_GROUP_CHAT));
                    }
                }
                result.postValue(beans);
            }
        });
        return result;
    }

    /** A conversation row as a search result of the given action type. */
    public ChatSearchBean toSearchBean(ConversationInfo info, ChatSearchModelActionType actionType) {
        ChatSearchBean bean = new ChatSearchBean();
        bean.setId(info.getId());
        bean.setActionType(actionType);
        bean.setHeaderType(ChatSearchModelHeaderType.CHAT_SEARCH_MODEL_HEADER_TYPE_URL);
        bean.setTitle(info.getTitle());
        bean.setHeaderUrl(info.getPic());
        bean.setContent(info.getContent() == null ? "" : info.getContent().toString());
        bean.setTimestamp(info.getLastMsgTime());
        bean.setSourceName(ChatSearchBean.SOURCE_NAME_MESSAGE);
        bean.setTop(getPinOrder(info.getId()) >= 0);
        return bean;
    }

    /** The local contacts whose name or pinyin (full or initials) holds the text, ignoring case. */
    public List<ContactPersonInfo> searchContacts(String text) {
        List<ContactPersonInfo> found = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return found;
        }
        String key = text.toLowerCase();
        for (ContactPersonInfo person : ContactPersonDao.getInstance(context).getAllPersons()) {
            if (contains(person.getName(), key) || contains(person.getFullpinyin(), key)
                    || contains(person.getSimplepinyin(), key)) {
                found.add(person);
            }
        }
        return found;
    }

    /** Sets the group's mute-all setting; the callback hears true, or the server's refusal. */
    public void muteGroup(String groupId, boolean mute, MessageCallback<Object> callback) {
        try {
            JSONObject settings = groupSettings(getLocalGroup(groupId));
            settings.put("silent", mute ? 1 : 0);
            writeGroupSettings(groupId, null, settings);
            if (callback != null) {
                callback.onSuccess(Boolean.TRUE);
            }
        } catch (HyphenateException e) {
            if (callback != null) {
                callback.onFailed(e.getErrorCode(), e.getMessage());
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailed(-1, e.getMessage());
            }
        }
    }

    /**
     * Writes the given keys into the group's settings; "chatName" renames the group. The listener's onPostExecute
     * hears true when the IM server took it, false when it refused (not an admin, unknown group).
     */
    public void updateGroupDetail(String groupId, JSONObject values, TaskListener listener) {
        boolean ok;
        try {
            JSONObject settings = groupSettings(getLocalGroup(groupId));
            String name = null;
            if (values != null) {
                Iterator<String> keys = values.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if ("chatName".equals(key)) {
                        name = values.optString(key);
                    } else {
                        settings.put(key, values.get(key));
                    }
                }
            }
            writeGroupSettings(groupId, name, settings);
            ok = true;
        } catch (HyphenateException | JSONException e) {
            LogFacade.createWriter().logger().info(TAG, "updateGroupDetail " + groupId + ": " + e.getMessage());
            ok = false;
        }
        if (listener != null) {
            listener.onPostExecute(ok);
        }
    }

    public void updateGroupExtension(String groupId, JSONObject values, TaskListener listener) {
        updateGroupDetail(groupId, values, listener);
    }

    public void updateGroupSettings(String groupId, JSONObject values, TaskListener listener) {
        updateGroupDetail(groupId, values, listener);
    }

    public void writeGroupSettings(String groupId, String name, JSONObject settings) throws HyphenateException {
        if (!TextUtils.isEmpty(name)) {
            EMClient.getInstance().groupManager().changeGroupName(groupId, name);
        }
        EMClient.getInstance().groupManager().changeGroupDescription(groupId, settings.toString());
        cacheGroup(getLocalGroup(groupId));
    }

    /** Rows for the given groups (their conversations where there are some), newest first. */
    public List<ConversationInfo> buildConversations(List<GroupWrapper> groups) {
        List<ConversationInfo> out = new ArrayList<>();
        if (groups == null) {
            return out;
        }
        for (GroupWrapper group : groups) {
            if (group == null || isFilteredGroup(group) || isExcludedGroup(group)) {
                continue;
            }
            out.add(groupConversation(group));
        }
        sortConversations(out);
        return out;
    }

    /** The list row of the group chat with this id, null while the group isn't known here. */
    public ConversationInfo getGroupConversation(String groupId) {
        GroupWrapper group = getCachedGroup(groupId);
        return group == null ? null : groupConversation(group);
    }

    public ConversationInfo groupConversation(GroupWrapper group) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(group.getGroupId());
        ConversationInfo info;
        if (conversation != null) {
            info = toConversationInfo(conversation);
        } else {
            info = new ConversationInfo();
            info.setId(group.getGroupId());
            info.setType(ConversationInfo.TYPE_CHAT_GOURP);
            info.setTop(ConversationInfo.TOP_NOT);
        }
        info.setTitle(getGroupTitle(group));
        return info;
    }

    public List<GroupWrapper> filterGroupsByKeyword(List<GroupWrapper> groups, String keyword) {
        List<GroupWrapper> out = new ArrayList<>();
        if (groups == null) {
            return out;
        }
        for (GroupWrapper group : groups) {
            if (group != null && (TextUtils.isEmpty(keyword) || contains(getGroupTitle(group), keyword))) {
                out.add(group);
            }
        }
        return out;
    }

    /** The account's groups as rows, for the group list; indeterminate: the client holds none yet, so ask the server. */
    public LiveData<List<ConversationInfo>> loadGroupListLive(final boolean indeterminate, final boolean withoutCourseChat) {
        return searchGroupsLive(null, withoutCourseChat, indeterminate);
    }

    public LiveData<List<ConversationInfo>> searchGroupsLive(String keyword, boolean withoutCourseChat) {
        return searchGroupsLive(keyword, withoutCourseChat, false);
    }

    public LiveData<List<ConversationInfo>> searchGroupsLive(final String keyword, final boolean withoutCourseChat,
                                                             final boolean fromServer) {
        final MutableLiveData<List<ConversationInfo>> data = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fromServer) {
                    updateJoinedGroupsFromServer();
                }
                List<GroupWrapper> groups = new ArrayList<>();
                for (EMGroup g : EMClient.getInstance().groupManager().getAllGroups()) {
                    GroupWrapper w = new GroupWrapper(g);
                    if (withoutCourseChat && (isCourseGroup(w) || isClassGroup(w))) {
                        continue;
                    }
                    groups.add(w);
                }
                data.postValue(buildConversations(filterGroupsByKeyword(groups, keyword)));
            }
        }).start();
        return data;
    }

    /** Reads the account's groups from the IM server into the client and the cache. */
    public void updateJoinedGroupsFromServer() {
        try {
            List<EMGroup> groups = EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
            for (EMGroup g : groups) {
                cacheGroup(g);
            }
        } catch (HyphenateException e) {
            LogFacade.createWriter().logger().info(TAG, "updateJoinedGroupsFromServer: " + e.getMessage());
        }
    }

    // ---- conversation rows for the search and select screens ----

    /** Rows of every conversation with messages matching the keyword. */
    public void searchConversationList(List<ConversationInfo> out, String keyword) {
        loadConversations(out, keyword);
    }

    /** Rows of the conversations opened this session (and loaded), matching the keyword. */
    public void loadLoadedConversations(List<ConversationInfo> out, String keyword) {
        List<ConversationInfo> all = new ArrayList<>();
        loadConversations(all, keyword);
        for (ConversationInfo info : all) {
            if (info.getType() != ConversationInfo.TYPE_CHAT_GOURP || loadedIds.contains(info.getId())) {
                out.add(info);
            }
        }
    }

    /** Rows of the account's groups (with or without messages) matching the keyword. */
    public void loadConversationsWithGroupIds(List<ConversationInfo> out, String keyword) {
        List<GroupWrapper> groups = new ArrayList<>();
        for (EMGroup g : EMClient.getInstance().groupManager().getAllGroups()) {
            groups.add(new GroupWrapper(g));
        }
        out.addAll(buildConversations(filterGroupsByKeyword(groups, keyword)));
    }

    /** Puts the given rows in the conversation cache, for screens that list a folder's conversations. */
    public void setConversations(List<ConversationInfo> list) {
        if (list == null) {
            return;
        }
        for (ConversationInfo info : list) {
            ConversationCache.getInstance().put(info);
        }
    }

    public void flushConversationCache() {
        ConversationCache.getInstance().conversations.clear();
    }

    /** Rows that stand for kinds of messages (message species) rather than conversations: none are kept here. */
    public List<ConversationInfo> buildSpeciesConversations() {
        return new ArrayList<>();
    }

    public List<ConversationInfo> getSpecialConversations() {
        return buildSpeciesConversations();
    }

    public void setCurrentTask(BackgroundTaskHandle<List<ConversationInfo>> task) {
        currentTask = task;
    }

    /** Pinned state of the row from the pins the user set. */
    public void setTopState(ConversationInfo info) {
        if (info != null) {
            info.setTop(getPinOrder(info.getId()));
        }
    }

    public int getPinOrder(String conversationId) {
        return prefs().getInt("top_" + account() + "_" + conversationId, ConversationInfo.TOP_NOT);
    }

    public void sortAndPinConversations(List<ConversationInfo> list, boolean pinned) {
        if (list == null) {
            return;
        }
        if (pinned) {
            for (ConversationInfo info : list) {
                setTopState(info);
            }
        }
        sortConversations(list);
    }

    /** Rows whose title holds the keyword come before those that only hold it in their text. */
    public void sortBySearchKeyword(List<ConversationInfo> list, final String keyword) {
        if (list == null || TextUtils.isEmpty(keyword)) {
            return;
        }
        List<ConversationInfo> byTitle = new ArrayList<>();
        List<ConversationInfo> rest = new ArrayList<>();
        for (ConversationInfo info : list) {
            (contains(info.getTitle(), keyword) ? byTitle : rest).add(info);
        }
        list.clear();
        list.addAll(byTitle);
        list.addAll(rest);
    }

    /** Unread counts are cleared when a chat is read: the unread mark set by hand goes too. */
    public void onAllMessagesRead(EMConversation conversation, int unreadCount) {
        if (conversation != null) {
            setMarked(conversation.conversationId(), false);
        }
    }

    // ---- mentions and replies of a group chat ----

    /** Ids of the messages of the chat that mention the user. */
    public List<String> getAtUsers(String chatId) {
        return AtMeChatGroupManager.getInstance(context).getMessageIds(chatId);
    }

    public void clearAtMention(String chatId) {
        AtMeChatGroupManager.getInstance(context).removeGroup(chatId);
    }

    /** Ids of the messages of the chat that replied to the user. */
    public List<String> getReplyIds(String chatId) {
        return ReplyMeGroupManager.getInstance(context).getMsgIds(chatId);
    }

    public void clearAtRecords(String chatId) {
        ReplyMeGroupManager.getInstance(context).removeGroup(chatId);
    }

    /** The chat was opened: it no longer counts as marked unread. */
    public void clearReplies(String chatId) {
        if (chatId != null) {
            setMarked(chatId, false);
        }
    }

    // ---- the IM session ----

    /** True when the IM server signed this client out because the account signed in elsewhere. */
    public boolean isAnotherLoggedIn() {
        return prefs().getBoolean("another_login_" + account(), false);
    }

    public void setAnotherLoggedIn(boolean value) {
        prefs().edit().putBoolean("another_login_" + account(), value).apply();
    }

    /** The tip bar asking to sign in to chat again was tapped: sign in again. */
    public void handleClick() {
        setAnotherLoggedIn(false);
        loginIm();
    }

    /** A chat action found IM signed out: sign in again. */
    public void onUserNotLoggedIn() {
        loginIm();
    }

    /** Stops the running conversation search, if any. */
    public void cancelUnreadTask() {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }
}
