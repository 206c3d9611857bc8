package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatMessageEntry;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.bean.EmMessage;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonCache;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.content.GsonHolder;
import app.contacts.ContactPersonDao;
import attachment2.AttachmentParser;
import callback.MessageCallback;

/**
 * The message list of one chat screen: the rows (ChatMessageEntry) the screen's adapter shows,
 * kept from the IM conversation; paging older and newer messages, scrolling to a message, and
 * sending. The rows list is shared with the adapter, so it is only changed on the main thread.
 */
public class ChatRecordManager {
    private static final String TAG = "ChatRecordManager";
    private static final int PAGE_SIZE = 20;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final List<ChatMessageEntry> messageItems;
    private EMConversation conversation;
    private ChatPresenterView recordCallback;
    private Fragment host;
    private ChatRecordListView listView;
    private boolean loadUserFromWeb;
    private int sourceType;
    private volatile boolean hasMoreDown;
    private String lastReadMsgId;
    private final Map<String, ContactPersonInfo> persons = new ConcurrentHashMap<>();

    public ChatRecordManager(Activity activity, List<ChatMessageEntry> messageItems) {
        this.activity = activity;
        this.messageItems = messageItems;
    }

    public void setLoadUserFromWeb(boolean loadUserFromWeb) {
        this.loadUserFromWeb = loadUserFromWeb;
    }

    public void setRecordCallback(ChatPresenterView recordCallback) {
        this.recordCallback = recordCallback;
    }

    /** The screen that hosts the list; nothing is shown once it has gone. */
    public void setActivityCallback(Fragment host) {
        this.host = host;
    }

    public void setListView(ChatRecordListView listView) {
        this.listView = listView;
    }

    /** Where the chat was opened from (CommonConstants chat types). */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /** Whether newer messages than the ones shown wait in the store (a chat opened at a search hit). */
    public void setHasMoreDown(boolean hasMoreDown) {
        this.hasMoreDown = hasMoreDown;
    }

    public boolean hasMoreDown() {
        return hasMoreDown;
    }

    /** Takes the conversation and notes the last message read before the unread ones. */
    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
        lastReadMsgId = null;
        if (conversation == null) {
            return;
        }
        List<EMMessage> all = conversation.getAllMessages();
        for (int i = 0; i < all.size(); i++) {
            EMMessage message = all.get(i);
            if (message.direct() == EMMessage.Direct.RECEIVE && message.isUnread()) {
                lastReadMsgId = i > 0 ? all.get(i - 1).getMsgId() : null;
                return;
            }
        }
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public String getLastReadMsgId() {
        return lastReadMsgId;
    }

    /** Rows rebuilt from the conversation and shown again. */
    public void refresh() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                rebuild();
                notifyChanged();
            }
        });
    }

    public void refreshListToBottom() {
        refresh();
        scrollToBottom();
    }

    public void scrollToBottom() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listView != null && listView.getCount() > 0) {
                    listView.setSelection(listView.getCount() - 1);
                }
            }
        });
    }

    /** The keyboard came up: the newest message stays in sight. */
    public void onInputTextChanged() {
        scrollToBottom();
    }

    /**
     * One page of older messages from the store, shown above the rows with the list kept where it
     * was (the rows are also built when the conversation holds messages not shown yet, as on opening
     * a chat). On the main thread the store is read on a thread of its own.
     */
    public void loadMoreInThread() {
        Runnable load = new Runnable() {
            @Override
            public void run() {
                boolean unshown = conversation != null && messageItems.size() < conversation.getAllMsgCount();
                if (loadOlderFromDb() || unshown) {
                    refreshLoadMore();
                } else {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null) {
                                listView.onRefreshComplete();
                            }
                        }
                    });
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(load, TAG).start();
        } else {
            load.run();
        }
    }

    /** Rows rebuilt after older messages came in, the row that was on top staying on top. */
    public void refreshLoadMore() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                int before = messageItems.size();
                int top = listView != null ? listView.getFirstVisiblePosition() : 0;
                rebuild();
                notifyChanged();
                if (listView != null) {
                    listView.onRefreshComplete();
                    listView.setSelection(top + messageItems.size() - before);
                }
            }
        });
    }

    /** The page of messages newer than the last one shown, while the store holds more. */
    public void loadNewerFromDb() {
        if (!hasMoreDown || conversation == null) {
            return;
        }
        EMMessage last = conversation.getLastMessage();
        if (last == null) {
            hasMoreDown = false;
            return;
        }
        List<EMMessage> newer = conversation.searchMsgFromDB(last.getMsgTime() + 1, PAGE_SIZE,
                EMConversation.EMSearchDirection.DOWN);
        if (newer != null) {
            for (EMMessage message : newer) {
                conversation.insertMessage(message);
            }
        }
        if (newer == null || newer.size() < PAGE_SIZE) {
            hasMoreDown = false;
        }
        refresh();
    }

    /** The newest page of the conversation again, shown from the bottom. */
    public void reloadMessages() {
        if (conversation != null) {
            conversation.clear();
            conversation.loadMoreMsgFromDB(null, PAGE_SIZE);
        }
        refresh();
        scrollToBottom();
    }

    /**
     * The id of the message count - 1 places before msgId (count messages up to and including it),
     * older pages read from the store as needed; msgId itself when there are fewer.
     */
    public String findMessageIdBefore(String msgId, int count) {
        if (conversation == null) {
            return msgId;
        }
        int index = indexOf(conversation.getAllMessages(), msgId);
        while (index >= 0 && index < count - 1 && loadOlderFromDb()) {
            index = indexOf(conversation.getAllMessages(), msgId);
        }
        if (index < 0) {
            return msgId;
        }
        return conversation.getAllMessages().get(Math.max(0, index - (count - 1))).getMsgId();
    }

    /** Scrolls to the last message read before the unread ones (the bottom when none was noted). */
    public void smoothToLastRead() {
        if (TextUtils.isEmpty(lastReadMsgId)) {
            scrollToBottom();
        } else {
            smoothToItem(lastReadMsgId);
        }
    }

    /** Scrolls to the message, reading older pages until it is among the rows. */
    public void smoothToItem(final String msgId) {
        if (conversation != null && Looper.myLooper() != Looper.getMainLooper()) {
            while (indexOf(conversation.getAllMessages(), msgId) < 0 && loadOlderFromDb()) {
                // read on until the message is there or the store has no more
            }
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                rebuild();
                notifyChanged();
                for (int i = 0; i < messageItems.size(); i++) {
                    if (TextUtils.equals(messageItems.get(i).message.getMsgId(), msgId)) {
                        if (listView != null) {
                            listView.setSelection(i);
                        }
                        return;
                    }
                }
            }
        });
    }

    /** Whether the IM account is signed in; when not, the user is told if showTip is set. */
    public boolean checkLogin(boolean showTip) {
        boolean loggedIn = EMClient.getInstance().isLoggedInBefore();
        if (!loggedIn && showTip) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    CxToast.makeText(activity, R.string.unlogin).show();
                }
            });
        }
        return loggedIn;
    }

    /**
     * A message's status changed (sent, failed, read): the stored copy is updated and its row shown
     * again; forcedRefresh redraws the list even when the row is not among the rows.
     */
    public void openImagePreview(final EMMessage message, boolean isSent, final boolean forcedRefresh) {
        if (conversation != null) {
            conversation.updateMessage(message);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean shown = false;
                for (ChatMessageEntry entry : messageItems) {
                    if (TextUtils.equals(entry.message.getMsgId(), message.getMsgId())) {
                        entry.message = message;
                        shown = true;
                    }
                }
                if (shown || forcedRefresh) {
                    notifyChanged();
                }
            }
        });
    }

    public void sendMessageWithOptions(EMMessage message, Attachment attachment, boolean original) {
        sendWithCallback(message, attachment, original, null);
    }

    /**
     * Sends the message with its attachment (as the "attachment" attribute); an image goes as
     * taken when original is set, compressed otherwise. The row shows at once and its status
     * follows the send; the callback (may be null) hears the outcome.
     */
    public void sendWithCallback(final EMMessage message, Attachment attachment, boolean original,
                                 final MessageCallback<EMMessage> callback) {
        if (attachment != null) {
            try {
                message.setAttribute("attachment", new JSONObject(GsonHolder.gson().toJson(attachment)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (message.getBody() instanceof EMImageMessageBody) {
            ((EMImageMessageBody) message.getBody()).setSendOriginalImage(original);
        }
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                openImagePreview(message, true, true);
                if (callback != null) {
                    mainHandler.post(() -> callback.onSuccess(message));
                }
            }

            @Override
            public void onError(final int code, final String error) {
                openImagePreview(message, false, true);
                if (callback != null) {
                    mainHandler.post(() -> callback.onFailed(code, error));
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        if (message.getBody() instanceof EMImageMessageBody) {
            prepareImageMessage(activity, message);
        } else {
            prepareAndSend(activity, message);
        }
        refresh();
        scrollToBottom();
    }

    /** After a voice message ends, the next received voice not yet listened to is played. */
    public void playNextVoice(String msgId) {
        int index = -1;
        for (int i = 0; i < messageItems.size(); i++) {
            if (TextUtils.equals(messageItems.get(i).message.getMsgId(), msgId)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        for (int i = index + 1; i < messageItems.size(); i++) {
            EMMessage next = messageItems.get(i).message;
            if (next.getType() == EMMessage.Type.VOICE && next.direct() == EMMessage.Direct.RECEIVE
                    && !next.isListened()) {
                VoicePlayHelper.playMessage(activity, next);
                return;
            }
        }
    }

    /**
     * The contact of a sender: from this list's own cache, the app's contact cache or the contacts
     * store; when unknown and loading from the web is on, it is fetched and the list shown again
     * (but the other person of a one-to-one chat, whom the chat screen fetches itself for its title).
     */
    public ContactPersonInfo getPersonInfo(final String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ContactPersonInfo person = persons.get(uid);
        if (person == null) {
            person = ContactPersonCache.getInstance().getPerson(uid);
        }
        if (person == null && activity != null) {
            person = ContactPersonDao.getInstance(activity).getPersonByUid(uid);
        }
        if (person != null) {
            persons.put(uid, person);
            return person;
        }
        boolean peer = conversation != null && conversation.getType() == EMConversation.EMConversationType.Chat
                && TextUtils.equals(uid, conversation.conversationId());
        if (loadUserFromWeb && !peer && activity != null && !ContactPersonCache.getInstance().isLoading(uid)) {
            ContactPersonCache.getInstance().markLoading(uid);
            UserLoadManager.getInstance(activity).loadPersonByUid(TAG, uid, new UserLoadManager.PersonLoadListener() {
                @Override
                public void onFound(ContactPersonInfo found) {
                    persons.put(uid, found);
                    notifyChanged();
                }

                @Override
                public void onNotFound() {
                }
            });
        }
        return null;
    }

    // ---- messages of any chat ----

    /** Stores the message in its conversation and hands it to the IM client to send. */
    public static void prepareAndSend(Context context, EMMessage message) {
        Account account = AccountManager.getInstance().getAccount();
        if (account != null && TextUtils.isEmpty(message.getStringAttribute("fromPuid", null))) {
            message.setAttribute("fromPuid", account.getPuid());
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /** Sends a plain text to a one-to-one chat. */
    public static void sendTextMessage(Context context, String toChatId, String text) {
        EMMessage message = EMMessage.createTxtSendMessage(text, toChatId);
        message.setChatType(EMMessage.ChatType.Chat);
        prepareAndSend(context, message);
    }

    /** An image message is compressed first unless its original is to be sent, then sent. */
    public static void prepareImageMessage(Context context, EMMessage message) {
        if (message.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            if (!body.isSendOriginalImage()) {
                body.setLocalUrl(ImageUtils.saveCompressedImage(body.getLocalUrl()));
                body.setSendOriginalImage(true);
            }
        }
        prepareAndSend(context, message);
    }

    /** Puts a tip (the group's read-status setting changed) into the group's conversation. */
    public static void insertReadStatusTip(String groupId, ChatMessageTip tip) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(" "));
        message.setAttribute("chatMessageTip", GsonHolder.gson().toJson(tip));
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setFrom(groupId);
        message.setTo(groupId);
        message.setMsgTime(System.currentTimeMillis());
        ChatManager.saveMessageToConversation(message, groupId);
    }

    /**
     * A group message was read here: its sender is told (CMD_GROUP_MSG_READ, as ChatCmdManager
     * reads it) who read it and when.
     */
    public static void dispatchGroupReadRaw(Context context, EMMessage message) {
        if (message == null || message.getChatType() != EMMessage.ChatType.GroupChat
                || message.direct() != EMMessage.Direct.RECEIVE) {
            return;
        }
        Account account = AccountManager.getInstance().getAccount();
        EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmd.addBody(new EMCmdMessageBody("CMD_GROUP_MSG_READ"));
        cmd.setChatType(EMMessage.ChatType.Chat);
        cmd.setTo(message.getFrom());
        cmd.setAttribute("msgId", message.getMsgId());
        cmd.setAttribute("groupId", message.getTo());
        cmd.setAttribute("time", System.currentTimeMillis());
        cmd.setAttribute("fromUid", account.getUid());
        cmd.setAttribute("fromPuid", account.getPuid());
        EMClient.getInstance().chatManager().sendMessage(cmd);
    }

    /** The attachment a message carries in its "attachment" attribute, or null. */
    public static Attachment parseAttachment(EMMessage message) {
        String json = message == null ? null : message.getStringAttribute("attachment", null);
        return TextUtils.isEmpty(json) ? null : AttachmentParser.parseAttachment(json);
    }

    public static Attachment getAttachment(EmMessage message) {
        return message == null ? null : parseAttachment(message.getEMMessage());
    }

    // ---- rows ----

    private boolean loadOlderFromDb() {
        if (conversation == null) {
            return false;
        }
        List<EMMessage> all = conversation.getAllMessages();
        String firstId = all.isEmpty() ? null : all.get(0).getMsgId();
        List<EMMessage> older = conversation.loadMoreMsgFromDB(firstId, PAGE_SIZE);
        return older != null && !older.isEmpty();
    }

    private static int indexOf(List<EMMessage> messages, String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getMsgId(), msgId)) {
                return i;
            }
        }
        return -1;
    }

    private void rebuild() {
        List<EMMessage> all = conversation == null ? new ArrayList<EMMessage>()
                : new ArrayList<EMMessage>(conversation.getAllMessages());
        messageItems.clear();
        for (EMMessage message : all) {
            ChatMessageEntry entry = new ChatMessageEntry();
            entry.message = message;
            entry.sender = message.getFrom();
            entry.time = message.getMsgTime();
            entry.attachment = parseAttachment(message);
            messageItems.add(entry);
        }
    }

    private void notifyChanged() {
        if (host != null && !host.isAdded()) {
            return;
        }
        if (recordCallback != null) {
            recordCallback.notifyDataSetChanged();
        } else if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
