/*
 * Finds local text messages that contain a keyword and groups them into one result per
 * conversation for the chat search screens. Both search methods run on the shared executor and
 * page backwards through the SDK's local database with searchMsgFromDB. They group each page with
 * groupMessages, then combine pages with mergeByConversation. searchChatList also turns the
 * results into display beans. groupMessages advances the fields searchBefore and searchCount,
 * which each search resets at its start, so those fields carry the paging cursor and match count
 * from one page to the next.
 */
package com.elnoren.mobile.chat.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.log.LogFacade;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.EmMessage;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.manager.ChatCourseManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationTopManager;
import com.elnoren.mobile.chat.ui.search.ChatSearchBean;
import com.elnoren.mobile.chat.ui.search.ChatSearchModelActionType;
import com.elnoren.mobile.chat.ui.search.ChatSearchModelHeaderType;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import app.contacts.ContactPersonDao;
import chat.model.GroupWrapper;

/**
 * 搜索聊天记录viewModel
 */
public class MessageSearchViewModel extends AndroidViewModel {


    /**
     * Static, so every instance of this view model queues its searches on the same pool.
     */
    public static Executor executor = ThreadPools.getExecutor();
    /**
     * Paging cursor in milliseconds. Each page searches messages older than this time, and
     * groupMessages lowers it to one below the oldest message it has seen.
     */
    public long searchBefore;
    /**
     * Count of keyword-matching text messages grouped so far in the current search. A search stops
     * paging once this reaches 1000.
     */
    public int searchCount;
    public static final String TAG = "MessageSearchViewModel";
    public Application application;

    public MessageSearchViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
    }

    public LiveData<List<MessageSearchResult>> searchMessages(final String keyword) {
        MutableLiveData<List<MessageSearchResult>> messageSearchResultLiveData = new MutableLiveData<>();
        // The LiveData is returned at once with no value and gets a single postValue when the
        // worker finishes.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<MessageSearchResult> total = new ArrayList<>();
                // Starting ten seconds past the current time puts every message stored so far in
                // the first page's range.
                searchBefore = System.currentTimeMillis() + 10000L;
                searchCount = 0;
                int perMaxCount = 2000;
                // At most five pages of 2000, so up to 10,000 messages are scanned. Example: a
                // first page of 2000 whose oldest time is T sets searchBefore to T-1, and the
                // second page reads older messages. If that page returns 1500, the loop ends
                // because the history is exhausted.
                for (int i = 0; i < 5; i++) {
                    // Passing null as the sender matches messages from anyone. UP reads messages
                    // older than searchBefore.
                    List<EMMessage> messages = EMClient.getInstance().chatManager().searchMsgFromDB(keyword,
                            searchBefore, perMaxCount, null, EMConversation.EMSearchDirection.UP);
                    if (messages != null && !messages.isEmpty()) {
                        total.addAll(groupMessages(messages, keyword));
                        // searchCount is checked only after groupMessages has handled a whole
                        // page, so the total can pass 1000 by up to one page of matches.
                        if (messages.size() < perMaxCount || searchCount >= 1000) { //messages.size()<perMaxCount 表示搜索到了全部数据。
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Merged but not sorted here, so the order follows the HashMap inside
                // mergeByConversation.
                messageSearchResultLiveData.postValue(mergeByConversation(total));
            }
        });
        return messageSearchResultLiveData;
    }

    public LiveData<List<ChatSearchBean>> searchChatList(final String keyword) {
        MutableLiveData<List<ChatSearchBean>> messageSearchResultLiveData = new MutableLiveData<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<MessageSearchResult> total = new ArrayList<>();
                searchBefore = System.currentTimeMillis() + 10000L;
                searchCount = 0;
                int perMaxCount = 2000;
                // Same paging loop and stop rules as searchMessages.
                for (int i = 0; i < 5; i++) {
                    List<EMMessage> messages = EMClient.getInstance().chatManager().searchMsgFromDB(keyword,
                            searchBefore, perMaxCount, null, EMConversation.EMSearchDirection.UP);
                    if (messages != null && !messages.isEmpty()) {
                        total.addAll(groupMessages(messages, keyword));
                        if (messages.size() < perMaxCount || searchCount >= 1000) { //messages.size()<perMaxCount 表示搜索到了全部数据。
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Pages are grouped separately, so they are merged first. Sorting after the merge
                // gives one order across all pages, using MessageSearchResult's own compareTo.
                total = mergeByConversation(total);
                Collections.sort(total);
                LogFacade.createWriter().logger().info(TAG ,total.size() + "");
                List<ChatSearchBean> chatSearchBeanList = new ArrayList<>();
                for(MessageSearchResult message : total) {
                    if(message == null) {
                        //跳过空结果
                        continue ;
                    }
                    ChatSearchBean chatSearchBean = new ChatSearchBean();
                    chatSearchBean.setTitle(message.getTitle());
                    // The plain pic is a default that the iconType checks below may replace.
                    chatSearchBean.setHeaderUrl(message.getPic());
                    List<EmMessage> emMessageList = message.getListMsg();
                    if(emMessageList != null) {
                        // Several matches in one conversation show a count string instead of
                        // message text. conversationType 0 (single chat) picks the single-chat
                        // action types; any other value picks the group ones.
                        if(emMessageList.size() > 1) {
                            chatSearchBean.setContent(getApplication().getString(com.elnoren.mobile.R.string.message_tip_related_to, emMessageList.size()));
                            if(message.getConversationType() == 0) {
                                chatSearchBean.setActionType(ChatSearchModelActionType.CHAT_SEARCH_MODEL_TYPE_RECORD_CHAT_MULTIPLE);
                            } else {
                                chatSearchBean.setActionType(ChatSearchModelActionType.CHAT_SEARCH_MODEL_TYPE_RECORD_GROUP_CHAT_MULTIPLE);
                            }
                        } else {
                            if(message.getConversationType() == 0) {
                                chatSearchBean.setActionType(ChatSearchModelActionType.CHAT_SEARCH_MODEL_TYPE_RECORD_CHAT);
                            } else {
                                chatSearchBean.setActionType(ChatSearchModelActionType.CHAT_SEARCH_MODEL_TYPE_RECORD_GROUP_CHAT);
                            }
                            int conversationType = message.getConversationType();
                            // groupMessages adds a message to every result it creates, so index 0
                            // exists. The cast holds because only TXT messages are kept.
                            EmMessage emMessage = message.getListMsg().get(0);
                            String content = ((EMTextMessageBody) emMessage.getEMMessage().getBody()).getMessage();
                            // Looks up the sender by uid to get a display name for the prefix.
                            ContactPersonInfo contactPersonInfo = ContactPersonDao.getInstance(getApplication()).getPersonByUid(emMessage.getFrom());
                            String currentUid = AccountManager.getInstance().getAccount().getUid();
                            // 单聊中发送人不是自己，或查不到发送人昵称时，只展示消息内容
                            if ((conversationType == 0 && !TextUtils.equals(currentUid, emMessage.getFrom()))
                                    || contactPersonInfo == null
                                    || TextUtils.isEmpty(contactPersonInfo.getShowName())) {
                                chatSearchBean.setContent(content);
                            } else {
                                // Example: a group message "hello" from a contact whose show name
                                // is X becomes "X:hello".
                                chatSearchBean.setContent(contactPersonInfo.getShowName() + ":" + content);
                            }
                        }
                    }
                    // iconType 0 (known contact) gets a square URL of size 120 built from the pic.
                    // iconType 1 (group) gets the member avatars joined by picsToString. Any other
                    // value keeps the pic set above.
                    int iconType = message.getIconType();
                    if(iconType == 0) {
                        chatSearchBean.setHeaderUrl(ImageUrlUtils.squareUrl(message.getPic(), 120));
                    } else if(iconType == 1) {
                        chatSearchBean.setHeaderUrl(picsToString(message.getListPic()));
                    }

                    // groupMessages gives conversationType 2 only to course or class chats. The
                    // class drawable chosen there is the only thing that tells the two apart here.
                    if(message.getConversationType() == 2) {
                        //资源聊天
                        if(message.getImageResource() == com.elnoren.mobile.R.drawable.icon_class_chat) {
                            chatSearchBean.setHeaderType(ChatSearchModelHeaderType.CHAT_SEARCH_MODEL_HEADER_TYPE_CLASS_SPACE);
                        } else {
                            chatSearchBean.setHeaderType(ChatSearchModelHeaderType.CHAT_SEARCH_MODEL_HEADER_TYPE_CLASS_COURSE);
                        }
                    } else {
                        chatSearchBean.setHeaderType(ChatSearchModelHeaderType.CHAT_SEARCH_MODEL_HEADER_TYPE_URL);
                    }
                    chatSearchBean.setId(message.getId());
                    // Pinned only when a ConversationInfo exists and its top value is 0 or above.
                    chatSearchBean.setTop(!(message.getConversationInfo() == null || message.getConversationInfo().getTop() < 0));
                    chatSearchBeanList.add(chatSearchBean);
                }
                messageSearchResultLiveData.postValue(chatSearchBeanList);
            }
        });
        return messageSearchResultLiveData;
    }

    /**
     * Each page is grouped on its own, so one result per conversation is kept and the later pages'
     * matches are added to it.
     */
    public List<MessageSearchResult> mergeByConversation(List<MessageSearchResult> total) {
        // Keyed by conversation id. The first result for an id is kept with its title and icon,
        // and later results only add their messages to its list. The returned order follows the
        // HashMap, not time.
        Map<String, MessageSearchResult> merged = new HashMap<>();
        for (MessageSearchResult r : total) {
            MessageSearchResult existing = merged.get(r.getId());
            if (existing == null) {
                merged.put(r.getId(), r);
            } else {
                existing.getListMsg().addAll(r.getListMsg());
            }
        }
        return new ArrayList<>(merged.values());
    }

    /**
     * 按会话 id 归类包含关键字的文本消息。
     */
    public List<MessageSearchResult> groupMessages(List<EMMessage> messages, String keyword) {
        // A null page yields an empty list, so callers can addAll without checks.
        if (messages == null)
            return new ArrayList<>();

        Map<String, MessageSearchResult> results = new HashMap<>();
        for (EMMessage msg : messages) {
            // The cursor moves for every message, including those skipped below, so paging
            // advances even when a page has no matches.
            if (searchBefore > msg.getMsgTime()) {
                searchBefore = msg.getMsgTime() - 1;
            }
            // Messages carrying any of these attributes are left out even if their text contains
            // the keyword. A missing attribute reads as null or false and does not exclude the
            // message.
            if (!TextUtils.isEmpty(msg.getStringAttribute("chatMessageTip", null))
                    || !TextUtils.isEmpty(msg.getStringAttribute("attachment", null))
                    || msg.getBooleanAttribute("attChatCall", false)
                    || !TextUtils.isEmpty(msg.getStringAttribute("expression_id", null))
                    || !TextUtils.isEmpty(msg.getStringAttribute("temp_video_path", null))) {
                continue;
            }
            if (msg.getType() == EMMessage.Type.TXT) { //只是搜索文本。

                String msgBody = ((EMTextMessageBody) msg.getBody()).getMessage();
                // Uses String.contains, so matching is case-sensitive and exact on the raw body.
                if (msgBody != null && msgBody.contains(keyword)) {
                    String conversationId = msg.conversationId();
                    if (TextUtils.isEmpty(conversationId)) {
                        continue;
                    }
                    // Counts each matching message, not each conversation.
                    searchCount++;
                    MessageSearchResult result = results.get(conversationId);
                    if (result == null) {
                        result = new MessageSearchResult();
                        result.setId(conversationId);
                        // type is the ConversationInfo type passed to the pin lookup: 1 for single
                        // chats, 2 for groups, 11 for course or class groups that have course
                        // info.
                        int type = 1;
                        if (msg.getChatType() == EMMessage.ChatType.Chat) {
                            ContactPersonInfo contactPersonInfo =
                                    ContactPersonDao.getInstance(getApplication()).getPersonByUid(conversationId);
                            // An unknown contact falls back to the id as title and a bundled head
                            // image. iconType 2 goes with a drawable set through setImageResource
                            // rather than a pic URL.
                            if (contactPersonInfo == null) {
                                result.setTitle(conversationId);
                                result.setImageResource(R.drawable.ic_group_head_item);
                                result.setIconType(2);
                            } else {
                                result.setTitle(contactPersonInfo.getShowName());
                                result.setPic(contactPersonInfo.getPic());
                                result.setIconType(0);
                            }
                            result.setConversationType(0);
                        } else {
                            type = 2;
                            GroupWrapper groupWrapper = ChatManager.getCachedGroup(conversationId);
                            boolean classGroup = false;
                            if (groupWrapper != null) {
                                classGroup = ChatManager.isClassChat(groupWrapper);
                            }
                            ChatCourseInfo chatCourseInfo = null;

                            // Course info is looked up only for cached groups flagged as course or
                            // class chats. When it is found, the result becomes conversationType 2
                            // with type 11.
                            if (groupWrapper != null &&
                                    (ChatManager.isCourseGroup(groupWrapper)
                                            || classGroup)) {
                                chatCourseInfo = findCourseInfo(conversationId);
                            }
                            if (chatCourseInfo != null) {
                                type = 11;
                                result.setTitle(chatCourseInfo.getCoursename());
                                result.setChatCourseInfo(chatCourseInfo);
                                //班级聊天
                                result.setImageResource(classGroup ? com.elnoren.mobile.R.drawable.icon_class_chat : com.elnoren.mobile.R.drawable.resource_course_logo);
                                result.setIconType(2);
                                result.setConversationType(2);
                            } else {
                                // A cached group without course info is an ordinary group chat
                                // with member avatars (iconType 1). A group missing from the cache
                                // gets a default title and avatar.
                                if (groupWrapper != null) {
                                    result.setTitle(ChatManager.getInstance(getApplication()).getGroupTitle(groupWrapper));
                                    result.setListPic(ChatManager.getInstance(getApplication()).getGroupAvatars(groupWrapper, null));
                                    result.setIconType(1);
                                    result.setConversationType(1);
                                    // Course chat groups keep conversationType 1 but still carry
                                    // course info, which is null if findCourseInfo finds none.
                                    if(ChatManager.isCourseChatGroup(groupWrapper)) {
                                        chatCourseInfo = findCourseInfo(conversationId);
                                        result.setChatCourseInfo(chatCourseInfo);
                                    }
                                } else {
                                    result.setTitle(getApplication().getString(com.elnoren.mobile.R.string.student_group_chat));
                                    result.setImageResource(com.elnoren.mobile.R.drawable.ic_default_group_avatar);
                                    result.setIconType(2);
                                    result.setConversationType(1);
                                }
                            }
                        }
                        //更新置顶状态。
                        ConversationInfo conversationInfo = new ConversationInfo();
                        conversationInfo.setId(conversationId);
                        conversationInfo.setType(type);
                        // The ConversationInfo is built once per conversation, when its first
                        // match is seen, and passed to applyTop with its id and type already set.
                        ConversationTopManager.getInstance(getApplication()).applyTop(conversationInfo);
                        result.setConversationInfo(conversationInfo);
                        results.put(conversationId, result);
                    }
                    // Reads the map again so the message goes to the result whether it was just
                    // created or already existed.
                    result = results.get(conversationId);
                    result.getListMsg().add(new EmMessage(msg));
                    // lastMsgTime keeps the time of the newest matching message, in whatever order
                    // the page lists them.
                    if (msg.getMsgTime() > result.getLastMsgTime()) {
                        result.setLastMsgTime(msg.getMsgTime());
                    }
                }
            }
        }
        // Sorted with MessageSearchResult's compareTo before returning.
        List<MessageSearchResult> list = new ArrayList<>(results.values());
        Collections.sort(list);
        return list;
    }

    /**
     * Tries the course manager's class first, which needs both the clazz and its course to be
     * present. Otherwise it parses the SDK conversation's ext field as a ConversationInfo and uses
     * that course info. Returns null if neither source has any.
     */
    public final ChatCourseInfo findCourseInfo(String chatGroupId) {
        Clazz clazz = ChatCourseManager.getInstance(getApplication()).getClazzByChatId(chatGroupId);
        if (clazz != null && clazz.course != null) {
            return ChatManager.getInstance(getApplication()).buildCourseChatInfo(clazz, false);
        } else {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatGroupId);
            if (conversation != null) {
                ConversationInfo conversationInfo = ConversationInfo.fromJsonStr(conversation.getExtField());
                if (conversationInfo != null) {
                    return conversationInfo.getChatCourseInfo();
                }
            }
        }
        return null;
    }

    /**
     * Each URL is followed by a comma, so ["a","b"] gives "a,b," with a trailing comma. A null or
     * empty list gives an empty string.
     */
    public final String picsToString(List<String> picsList) {
        if(picsList == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for(String url : picsList) {
            stringBuilder.append(url);
            stringBuilder.append(",");
        }

        return stringBuilder.toString();
    }


}
