/*
 * Pages backwards through one chat conversation's locally stored messages and shows them as search
 * results: by keyword, or, in member mode, every message from one sender. onActivityCreated must
 * run first, since it sets the conversation, chat type, adapter and paging listener. A query
 * change resets the list and the time cursor and calls searchMessages, and each next-page request
 * calls it again with the current keyword. The background step reads up to 200 older messages,
 * turns them into rows with convertMessage and moves the cursor back. The main-thread callback
 * then appends the rows and starts loadContacts, whose callback calls refreshContactNames for
 * senders that were not yet known locally.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.DefaultListFragment;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.R;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import app.contacts.ContactPersonDao;
import task.BackgroundWork;
import task.JobFactory;

/**
 * 搜索聊天记录结果界面
 */
@NBSInstrumented
public class ChatRecordSearchResultFragment extends DefaultListFragment implements AdapterView.OnItemClickListener {

    /**
     * Rows backing resultAdapter. They are appended only in the search callback and cleared on
     * each query change.
     */
    public List<ConversationInfo> conversationInfos = new ArrayList<>();
    /*过滤该时间之前的消息*/
    public long searchBeforeTime = System.currentTimeMillis() + 10 * 1000;
    public EMConversation conversation;
    /**
     * Static, so searches from every instance of this fragment run on this one shared executor.
     */
    public static Executor searchExecutor = ThreadPools.newExecutor(2, 2, 10);
    /**
     * Held for a whole page load, from the database read through moving the cursor, so two page
     * loads never read the same cursor value at once.
     */
    private final Object searchLock = new Object();
    public ChatSearchAdapter resultAdapter;
    public int chatType;
    public ContactPersonInfo personInfo;

    /**
     * Returns null when the message should not be listed. The label is built in fixed steps, and
     * each later step overrides an earlier one: attachment JSON, then voice-call flag, then
     * expression id, then message type, then text body. For example, a TXT message with
     * expression_id "elnoren_3" ends as "[帅]", and its body is ignored because the text step needs
     * an empty expression id. Unknown senders are appended to listUid so the caller can fetch them
     * later.
     */
    public final ConversationInfo convertMessage(Context context, EMMessage message, String keyword, List<String> listUid) {
        if (context == null) {
            return null;
        }
        Boolean isInitMsg = message.getBooleanAttribute("init_message", false);
        if (isInitMsg) {
            return null;
        }

        /*系统提示消息不进行显示*/
        String chatMessageTip = message.getStringAttribute("chatMessageTip", null);
        if (!TextUtils.isEmpty(chatMessageTip)) {
            return null;
        }

        String attChatFile = message.getStringAttribute("attachment", null);
        String newestMsg = null;
        if (!TextUtils.isEmpty(attChatFile)) {
            // If the attachment JSON cannot be parsed or named, the message still gets the generic
            // "[附件]" label instead of being dropped.
            try {
                JSONObject jsonObject = new JSONObject(attChatFile);
                int type = jsonObject.optInt("attachmentType");
                String typeName = AttachmentHelper.getTypeNameFromJsonType(type, jsonObject);
                newestMsg = "[" + typeName + "]";
            } catch (Exception e) {
                LogFacade.getInstance().logger().error("convertMessage...", e);
                newestMsg = "[附件]";
            }
        }

        boolean isAttChatCall = message.getBooleanAttribute("attChatCall", false);
        if (isAttChatCall) {
            newestMsg = "[语音通话]";
        }

        String expressionId = message.getStringAttribute("expression_id", null);
        if (!TextUtils.isEmpty(expressionId)) {
            // Any id that is not in this chain, including "elnoren_10", falls to the default
            // "[笑脸]".
            if (expressionId.equals("elnoren_1")) {
                newestMsg = "[笑]";
            } else if (expressionId.equals("elnoren_2")) {
                newestMsg = "[怒]";
            } else if (expressionId.equals("elnoren_3")) {
                newestMsg = "[帅]";
            } else if (expressionId.equals("elnoren_4")) {
                newestMsg = "[吃惊]";
            } else if (expressionId.equals("elnoren_5")) {
                newestMsg = "[哭泣]";
            } else if (expressionId.equals("elnoren_6")) {
                newestMsg = "[喜欢]";
            } else if (expressionId.equals("elnoren_7")) {
                newestMsg = "[糟糕]";
            } else if (expressionId.equals("elnoren_8")) {
                newestMsg = "[困倦]";
            } else if (expressionId.equals("elnoren_9")) {
                newestMsg = "[天啊]";
            } else if (expressionId.equals("elnoren_11")) {
                newestMsg = "[怪笑]";
            } else if (expressionId.equals("elnoren_12")) {
                newestMsg = "[晕厥]";
            } else if (expressionId.equals("elnoren_13")) {
                newestMsg = "[求关注]";
            } else if (expressionId.equals("elnoren_14")) {
                newestMsg = "[难堪]";
            } else if (expressionId.equals("elnoren_15")) {
                newestMsg = "[学习]";
            } else if (expressionId.equals("elnoren_16")) {
                newestMsg = "[加油]";
            } else if (expressionId.equals("elnoren_17")) {
                newestMsg = "[抱歉]";
            } else if (expressionId.equals("elnoren_18")) {
                newestMsg = "[感谢云南乡村振兴]";
            } else if (expressionId.equals("elnoren_19")) {
                newestMsg = "[感谢]";
            } else if (expressionId.equals("elnoren_20")) {
                newestMsg = "[馋]";
            } else if (expressionId.equals("elnoren_21")) {
                newestMsg = "[生日快乐]";
            } else if (expressionId.equals("elnoren_22")) {
                newestMsg = "[亲]";
            } else if (expressionId.equals("elnoren_23")) {
                newestMsg = "[撅嘴]";
            } else if (expressionId.equals("elnoren_24")) {
                newestMsg = "[吃瓜]";
            } else if (expressionId.equals("elnoren_25")) {
                newestMsg = "[拍手]";
            } else if (expressionId.equals("elnoren_26")) {
                newestMsg = "[比心]";
            } else {
                newestMsg = "[笑脸]";
            }
        }

        if (message.getType() == EMMessage.Type.IMAGE) {
            newestMsg = "[图片]";
        } else if (message.getType() == EMMessage.Type.LOCATION) {
            newestMsg = "[位置]";
        } else if (message.getType() == EMMessage.Type.FILE) {
            newestMsg = "[文件]";
        } else if (message.getType() == EMMessage.Type.CMD) {

        } else if (message.getType() == EMMessage.Type.CUSTOM) { // 自定义消息
            newestMsg = "[自定义消息]";
        } else if (message.getType() == EMMessage.Type.VOICE) {
            newestMsg = "[语音]";
        } else if (message.getType() == EMMessage.Type.VIDEO) {
            newestMsg = "[视频]";
        }

        if (message.getType() == EMMessage.Type.TXT && StringUtils3.isEmpty(expressionId)) {
            EMTextMessageBody textMessageBody = (EMTextMessageBody) message.getBody();
            if (!StringUtils3.isEmpty(textMessageBody.getMessage())) {
                newestMsg = textMessageBody.getMessage();
            }
        }
        // Messages that yield no label, such as a text message with an empty body and no other
        // attribute, are skipped.
        if (StringUtils3.isEmpty(newestMsg)) {
            return null;
        }
        // Outside member mode the final label must contain the keyword. A message that the
        // database matched, but whose label was replaced (for example by "[图片]"), is dropped
        // unless the label itself contains the keyword.
        if (chatType != CommonConstants.TYPE_MEMBER_MESSAGES && !newestMsg.contains(keyword)) {
            return null;
        }
        final ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setId(message.getMsgId());
        conversationInfo.setContent(new SpannableString(newestMsg));
        conversationInfo.setLastMsgTime(message.getMsgTime());
        String fromUserName = message.getFrom();
        ContactPersonInfo contactPersonInfo = null;
        try {
            contactPersonInfo = ContactPersonDao.getInstance(getContext()).getPersonByUid(fromUserName);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // A lookup that throws is treated like a missing contact. Title2 holding the uid marks the
        // row as pending for refreshContactNames.
        if (contactPersonInfo == null) {
            /*未获取到人员信息，则记录该userId待后续异步获取，先显示userId*/
            listUid.add(fromUserName);
            conversationInfo.setTitle(fromUserName);
            conversationInfo.setTitle2(fromUserName);
        } else {
            conversationInfo.setTitle(contactPersonInfo.getShowName());
            conversationInfo.setPic(contactPersonInfo.getPic());
        }

        return conversationInfo;
    }

    /**
     * Does nothing for a null or empty list. The web load's callback refreshes names only when it
     * gets a non-null result and the activity is still alive.
     */
    public final void loadContacts(List<String> listContactid) {
        if (listContactid == null || listContactid.isEmpty()) {
            return;
        }

        /*异步获取人员信息*/
        UserLoadManager.getInstance(getContext()).loadUsersFromWeb("ChatRecordSearchResultFragment", listContactid, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result == null) {
                    return;
                }

                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                /*更新昵称，设置组成员头像等*/
                refreshContactNames();
            }
        });
    }

    /**
     * contactids is filled by convertMessage on the background thread and read only in the
     * completion callback, after the background work has finished.
     */
    public final void searchMessages(final String keyword) {
        final List<String> contactids = new ArrayList<>();
        JobFactory.createRetryJob().submit(new BackgroundWork<List<ConversationInfo>>() {
            @Override
            public List<ConversationInfo> doInBackground() {
                /*防止上一次搜索的结果在本次搜索时过慢返回*/
                if (!TextUtils.equals(keyword, ChatRecordSearchResultFragment.this.keyword)) {
                    return null;
                }

                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return null;
                }

                synchronized (searchLock) {
                    long beforeTime;
                    // Checked again after getting searchLock, because the query may have changed
                    // while this task waited. The cursor is copied under the same monitor that
                    // onQueryChanged uses to reset it.
                    synchronized (ChatRecordSearchResultFragment.this) {
                        if (!TextUtils.equals(keyword, ChatRecordSearchResultFragment.this.keyword)) {
                            return null;
                        }
                        beforeTime = searchBeforeTime;
                    }
                    List<EMMessage> emMessageList;
                    // Member mode searches with an empty keyword but limits results to the
                    // sender's uid. Every other mode leaves the sender open and passes the keyword
                    // to the database. Both read at most 200 messages older than the cursor.
                    if (chatType == CommonConstants.TYPE_MEMBER_MESSAGES) {
                        emMessageList = conversation.searchMsgFromDB("", beforeTime,
                                200, personInfo.getUid(), EMConversation.EMSearchDirection.UP);
                    } else {
                        emMessageList = conversation.searchMsgFromDB(keyword, beforeTime,
                                200, null, EMConversation.EMSearchDirection.UP);
                    }

                    // An empty page means the history is used up, so the list stops asking for
                    // more.
                    if (emMessageList == null || emMessageList.isEmpty()) {
                        listView.setHasMoreData(false);
                        return null;
                    }

                    listView.setHasMoreData(true);
                    List<ConversationInfo> conversationInfoList = new ArrayList<>();
                    Context context = getContext();
                    for (EMMessage message : emMessageList) {
                        // The cursor moves to the oldest time on this page, and rows that
                        // convertMessage drops still count. Example: with cursor 1000 and messages
                        // at 900 to 990, it becomes 900, then 899 after the decrement below.
                        if (beforeTime > message.getMsgTime()) {
                            beforeTime = message.getMsgTime();
                        }
                        ConversationInfo info = convertMessage(context, message, keyword, contactids);
                        if (info != null) {
                            conversationInfoList.add(info);
                        }
                    }
                    /*时间减一，避免下次取到同一条消息*/
                    beforeTime -= 1;
                    synchronized (ChatRecordSearchResultFragment.this) {
                        // The new cursor is stored only if the keyword is still current. This
                        // keeps a finished stale search from moving the cursor that a new query
                        // has just reset.
                        if (TextUtils.equals(keyword, ChatRecordSearchResultFragment.this.keyword)) {
                            searchBeforeTime = beforeTime;
                        }
                    }
                    sortByTime(conversationInfoList);
                    return conversationInfoList;
                }
            }
        }, searchExecutor).enqueue(new task.TaskCallback<List<ConversationInfo>>() {
            @Override
            public void onComplete(List<ConversationInfo> conversationInfoList) {
                /*防止上一次搜索的结果在本次搜索时过慢返回*/
                if (!TextUtils.equals(keyword, ChatRecordSearchResultFragment.this.keyword)) {
                    return;
                }

                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                // A null result with no rows shown displays the no-data tip and stops. A null
                // result after earlier pages falls through, so the footer is refreshed and
                // existing rows stay visible.
                if (conversationInfoList != null) {
                    conversationInfos.addAll(conversationInfoList);
                    resultAdapter.notifyDataSetChanged();
                } else if (conversationInfos.isEmpty()) {
                    resultAdapter.notifyDataSetChanged();
                    noDataTip.setVisibility(View.VISIBLE);
                    return;
                }

                // The footer refresh is posted 10 ms later, not run in this callback.
                getHandler().postDelayed(() -> refreshList(), 10);
                /*如果有结果了则隐藏*/
                noDataTip.setVisibility(View.GONE);
                if (!contactids.isEmpty()) {
                    loadContacts(contactids);
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sorts newest first. Longs are compared directly, not subtracted, so large timestamp gaps
     * cannot overflow an int result. Example: times 5 and 9 compare as 9 before 5.
     */
    public final void sortByTime(List<ConversationInfo> conversationInfoList) {
        Collections.sort(conversationInfoList, new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo o1, ConversationInfo o2) {
                if (o1.getLastMsgTime() == o2.getLastMsgTime()) {
                    return 0;
                }
                return o1.getLastMsgTime() > o2.getLastMsgTime() ? -1 : 1;
            }
        });
    }

    @Override
    public void onQueryChanged(String query) {
        super.onQueryChanged(query);
        // The cursor is reset under the same monitor the background task uses, so a running search
        // sees either the old value or the reset value, never a partial one.
        synchronized (this) {
            searchBeforeTime = System.currentTimeMillis() + 10 * 1000;
        }
        // The old rows are cleared before the new search starts, so results from different
        // keywords are not mixed in the list.
        conversationInfos.clear();
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
        /*搜索是从搜索条件变化后开始的*/
        listView.setHasMoreData(true);
        searchMessages(query);
    }

    private void refreshList() {
        listView.updateFooterTip(true, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // The conversation comes only from the local chat manager. If it is missing or unnamed,
        // the screen closes before any search can run.
        String conversationid = args.getString("conversationId");
        if (!TextUtils.isEmpty(conversationid)) {
            conversation = EMClient.getInstance().chatManager().getConversation(conversationid);
        }

        if (conversation == null) {
            getActivity().finish();
            return;
        }

        noDataTip.setTipText(getString(R.string.common_no_search_result));

        chatType = args.getInt(CommonConstants.KEY_CHAT_TYPE);

        resultAdapter = new ChatSearchAdapter(conversationInfos);
        listView.setAdapter(resultAdapter);
        listView.setOnItemClickListener(this);
        // Each next page reuses the fragment's current keyword, so paging continues the active
        // query from the stored cursor.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                searchMessages(keyword);
            }
        });

        // Member mode has no search box input, so the first page is loaded immediately with a null
        // keyword. It matches keyword only while that is still null or empty.
        if (chatType == CommonConstants.TYPE_MEMBER_MESSAGES) {
            // Member mode cannot work without a sender, because searchMessages reads personInfo's
            // uid, so the screen closes when none is passed.
            ContactPersonInfo contactPersonInfo = args.getParcelable("personInfo");
            personInfo = contactPersonInfo;
            if (personInfo == null) {
                getActivity().finish();
                return;
            }

            titleBar.titleText.setText(personInfo.getShowName());
            searchMessages(null);
        }
    }

    /**
     * The chosen activity gets all of this screen's arguments, with the chat type overwritten as a
     * search result. The conversation id goes under the group key or the user key, and the tapped
     * row's message time goes as firstMsgTime.
     */
    public final void openChat(ConversationInfo conversationInfo) {
        Intent intent;
        if (chatType == CommonConstants.TYPE_COURSE_CHAT) {
            intent = new Intent(getContext(), CourseChatActivity.class);
        } else {
            intent = new Intent(getContext(), ChattingActivity.class);
        }
        intent.putExtras(getArguments());
        intent.putExtra(CommonConstants.KEY_CHAT_TYPE, CommonConstants.TYPE_SEARCH_RESULT);
        if (conversation.isGroup()) {
            intent.putExtra("imGroupName", conversation.conversationId());
        } else {
            intent.putExtra("imUsername", conversation.conversationId());
        }
        intent.putExtra("firstMsgTime", conversationInfo.getLastMsgTime());
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The enter and exit instrumentation calls bracket the handler. A position with a null
        // item opens nothing.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        ConversationInfo conversationInfo = (ConversationInfo) parent.getItemAtPosition(position);
        if (conversationInfo != null) {
            openChat(conversationInfo);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Only rows whose title2 is still set are waiting for a name. When a lookup succeeds, title2
     * is cleared, so later calls skip that row. Rows whose lookup fails or throws keep showing the
     * uid.
     */
    public void refreshContactNames() {
        for (ConversationInfo conversationInfo : conversationInfos) {
            if (!TextUtils.isEmpty(conversationInfo.getTitle2())) {
                ContactPersonInfo contactPersonInfo = null;
                try {
                    contactPersonInfo = ContactPersonDao.getInstance(getContext()).getPersonByUid(conversationInfo.getTitle2());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                if (contactPersonInfo != null) {
                    conversationInfo.setTitle2(null);
                    conversationInfo.setTitle(contactPersonInfo.getShowName());
                    conversationInfo.setPic(contactPersonInfo.getPic());
                }
            }
        }
        resultAdapter.notifyDataSetChanged();
    }
}
