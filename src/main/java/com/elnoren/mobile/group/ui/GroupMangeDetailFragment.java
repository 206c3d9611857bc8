/*
 * Shows a searchable list of a group's administrators, fetched through TopicDetailViewModel by the
 * group's bbsid, and either returns the ticked persons to the calling activity or, when opened
 * from a chat, forwards messages and attachments from its arguments to a conversation.
 * onActivityCreated reads the arguments bundle, builds memberAdapter over candidateList and starts
 * the first load. loadGroupManagers fills fetchedPersonList, and resetCandidates then copies it
 * into candidateList. selectedPersons is shared by the adapter, item clicks, the select-all box
 * and confirmSelection. Each forward goes through a ForwardMessageManager whose callback records
 * history, shows a toast and finishes the activity with RESULT_OK.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.util.GroupInfoCache;
import chat.model.ChatGroupInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ForwardMessageManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.GroupMemberAdapter;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.DefaultListFragment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupManagerList;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.widget.ViewGropChatSwipeListItem;
import com.gartetor.common.AlbumItem;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.callback2.CallBackHub;
import app.contacts.ContactPersonDao;
import selection.ContactSelectionCache;

/**
 * Unchecked warnings come from the raw attachment and image lists read out of bundles and intents
 * below.
 */
@SuppressWarnings("unchecked")
public class GroupMangeDetailFragment extends DefaultListFragment
        implements BackPressHandler, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Used for both the course chat and ChattingActivity launches; a result code of 2 from either
     * finishes this screen.
     */
    public static final int REQUEST_CODE_CHAT = 3;
    public static final int REQUEST_CODE_SHARE_TO_CHAT = 58;
    public static final int REQUEST_CODE_SHARE_RESULT = 3;
    /**
     * An OK result with this code is handed to the forward callback's handleActivityResult.
     */
    public static final int REQUEST_CODE_SCAN = 0xFF01;
    public static final int REQUEST_CODE_SELECT_MEMBERS = 5;
    /**
     * Passed to openChatForResult when a person is tapped from a chat; any result with this code
     * only refreshes the adapter.
     */
    public static int requestCodePersonChat = 66;
    /**
     * An OK result with this code finishes this activity with RESULT_OK and an empty intent.
     */
    public static final int REQUEST_CODE_PERSON_DETAIL = 6;

    /**
     * An OK result is passed straight on as this activity's result; any other result, outside view
     * and browse modes, restores the selections carried in the returned data.
     */
    public static final int REQUEST_CODE_SELECT_ACTION = 1;

    // 转发给选中的会话列表
    public ArrayList<ConversationInfo> selectedItems = new ArrayList<>();
    /**
     * Replaced in onActivityCreated by the bundle's "selectedPersonItems" list and handed to
     * memberAdapter as its selected members.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Copy of the persons already selected when the screen opened, given to the adapter as fixed
     * selected members.
     */
    public ArrayList<ContactPersonInfo> initialSelectedPersons = new ArrayList<>();

    /**
     * When true and the loaded candidate list is not empty, the select-all check box is made
     * visible.
     */
    public boolean showSelectAll;
    //  对话信息
    public ConversationInfo conversationInfo;
    //  群组信息
    public Group groupInfo;
    /**
     * refreshCandidateList compares each loaded person's puid against these entries.
     */
    public List<UserFlower> userFlowers = new ArrayList<>();
    // 群成员适配器
    public ContactCheckAdapter memberAdapter; // 当前群组的群成员
    //  群成员候选列表
    public ArrayList<ContactPersonInfo> candidateList;
    //  群成员最初列表
    public ArrayList<ContactPersonInfo> fetchedPersonList;
    /**
     * Local contact store searched by filterMembersByKeyword.
     */
    public ContactPersonDao contactManager;
    //  搜索关键字
    public String searchKeyword;
    /**
     * Read from EXTRA_SELECT_MODE. MODE_VIEW and MODE_BROWSE turn item taps and count updates into
     * no-ops, and MODE_FORWARD sends taps and the right button to the forwarding paths.
     */
    public int selectMode = 0;
    /**
     * FROM_CHAT switches clicks from ticking persons to chat or forward actions, and suppresses
     * the selected-count update.
     */
    public int fromType = 0;
    public boolean choiceModel = false;
    /**
     * Given to memberAdapter as its follow status manager.
     */
    public AttentionManager contactsManager;
    public List<GroupMember> groupMembers = new ArrayList<>();

    /**
     * Scoped to this fragment through ViewModelProvider(this) and created in onActivityCreated,
     * before the first load.
     */
    public TopicDetailViewModel topicDetailViewModel;

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Stores the keyword and reloads the list filtered by it; with a listener set, an empty query
     * returns early in loadGroupManagers and nothing is reloaded.
     */
    @Override
    public void onQueryChanged(String query) {
        super.onQueryChanged(query);
        searchKeyword = query;
        loadGroupManagers(searchKeyword);
    }


    /**
     * 根据uid建立一个对象
     *
     * @param uid 用户的uid
     * @return 返回一个ContactPersonInfo对象
     */
    public final ContactPersonInfo buildPersonByUid(String uid) {
        // A null or empty uid gives null rather than a blank person; otherwise only the uid is set
        // and every other field keeps its default.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ContactPersonInfo info = new ContactPersonInfo();
        info.setUid(uid);
        return info;
    }

    /**
     * 将文件、图片、文本转发给联系人
     */
    public final void forwardToConversation(final ConversationInfo conversationInfo) {
        // Wraps the single target in a list so it takes the multi-target path, which reads the
        // messages from the arguments.
        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        conversationInfoList.add(conversationInfo);
        forwardToConversations(conversationInfoList);
    }

    /**
     * 转发自定义文本和图片给联系人
     */
    public final void forwardWithContent(final ConversationInfo conversationInfo, List<String> txtContent, List<AlbumItem> image) {
        // Unlike forwardToConversation, the text and images come from the caller, here the share
        // screen's result, rather than from the arguments.
        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        conversationInfoList.add(conversationInfo);
        forwardMessagesToChats(conversationInfoList, txtContent, image);
    }

    /**
     * Chooses one of three paths from the arguments: bodies only go through forwardMessageBodies,
     * attachments plus bodies through forwardMessages, attachments only through
     * forwardAttachments. When neither list has items, no forward starts.
     */
    public final void forwardToConversations(final List<ConversationInfo> conversations) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // When both message bodies and attachments are present, they go out together in one
        // forwardMessages call, so only one callback sets the result and finishes.
        List<ChatMessageBody> messageBodyList = bundle.getParcelableArrayList("chatMessageBodyList");
        List attachmentList = bundle.getParcelableArrayList("attachmentList");
        boolean hasAttachments = attachmentList != null && !attachmentList.isEmpty();
        if (messageBodyList != null && !messageBodyList.isEmpty() && !hasAttachments) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(conversations);
            manager.forwardMessageBodies(messageBodyList, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // Results are compared with boxed Integer values, so a result of another type
                    // matches none of them. 1 records each target in the forward history and shows
                    // success, 2 shows failure, 6 says the group chat is muted, and other values
                    // show nothing.
                    if (result.equals(1)) {
                        ForwardHistoryHelper helper = new ForwardHistoryHelper();
                        for (ConversationInfo item : conversations) {
                            helper.addConversation(activity, item);
                        }
                        CxToast.makeText(activity,
                                activity.getString(R.string.forward_successful)).show();
                    } else if (result.equals(2)) {
                        CxToast.makeText(activity, activity.getString(R.string.forward_failed)).show();
                    } else if (result.equals(6)) {
                        CxToast.makeText(activity, "该群聊已禁言").show();
                    }
                    // Set whatever the outcome, so the caller always receives RESULT_OK once the
                    // callback runs.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }

        // With attachments, any bodies go out in the same forwardMessages call, and that call's
        // callback from buildForwardCallback also handles code 7.
        if (hasAttachments) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(conversations);
            if (messageBodyList != null && !messageBodyList.isEmpty()) {
                manager.forwardMessages(attachmentList, messageBodyList, buildForwardCallback(conversations));
                return;
            }
            // Attachments only; this callback handles codes 1, 2 and 6 but not 7.
            manager.forwardAttachments(attachmentList, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryHelper helper = new ForwardHistoryHelper();
                        for (ConversationInfo item : conversations) {
                            helper.addConversation(activity, item);
                        }
                        CxToast.makeText(activity,
                                activity.getString(R.string.forward_successful)).show();
                    } else if (result.equals(2)) {
                        CxToast.makeText(activity, activity.getString(R.string.forward_failed)).show();
                    } else if (result.equals(6)) {
                        CxToast.makeText(activity, "该群聊已禁言").show();
                    }

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
    }

    /**
     * Builds the bodies from the caller's text and images instead of the arguments'
     * "chatMessageBodyList". For example, two strings and one image give up to three bodies, one
     * text body per string and one image body per picture.
     */
    public final void forwardMessagesToChats(final List<ConversationInfo> selectedConversations, List<String> txtContent, List<AlbumItem> image) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // Attachments still come from the arguments, so edited content is sent together with the
        // original files.
        List attachmentList = bundle.getParcelableArrayList("attachmentList");

        List<ChatMessageBody> messageBodyList = new ArrayList<>();
        if (txtContent != null && !txtContent.isEmpty()) {
            for (String s : txtContent) {
                messageBodyList.add(ForwardAttachmentFactory.buildTextMessage(s));
            }
        }
        if (image != null && !image.isEmpty()) {
            for (AlbumItem item : image) {
                ChatMessageBody picBody = ForwardAttachmentFactory.buildImageMessage(item);
                // An image for which buildImageMessage returns null is dropped, and the rest are
                // still sent.
                if (picBody != null) {
                    messageBodyList.add(picBody);
                }
            }
        }

        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(selectedConversations);
            manager.forwardMessages(attachmentList, messageBodyList, buildForwardCallback(selectedConversations));
        } else {
            // With no attachments and no bodies, nothing is sent.
            if (messageBodyList.size() > 0) {

                ForwardMessageManager manager = new ForwardMessageManager(activity);
                manager.addConversations(selectedConversations);
                manager.forwardMessageBodies(messageBodyList, buildForwardCallback(selectedConversations));
            }
        }
    }

    /**
     * 按关键字过滤出群成员
     *
     * @param condition 关键字
     * @param uids      待过滤的uid列表
     * @return 返回过滤后的群成员列表
     */
    public final ArrayList<ContactPersonInfo> filterMembersByKeyword(final String condition, List<String> uids) {
        // Searches the whole local contact store first, then keeps entries whose uid is in uids,
        // in search order. For example, if the search returns A, B and C and uids holds C and B,
        // the result is [B, C].
        List<ContactPersonInfo> queryList = contactManager.searchPersons(condition);
        ArrayList<ContactPersonInfo> resultList = new ArrayList<>();
        for (ContactPersonInfo item : queryList) {
            if (uids.contains(item.getUid())) {
                resultList.add(item);
            }
        }
        return resultList;
    }

    /**
     * Loads the unfiltered list right away only when there is no listener; with a listener, a load
     * waits for a non-empty query.
     */
    public void setupSearchBar() {
        if (listener == null) {
            loadGroupManagers(null);
        }

        // Clicks on the right button are dispatched in onClick.
        titleBar.rightButton.setOnClickListener(this);
    }

    /**
     * The empty tip depends on whether a keyword is active: with no keyword it shows has_no_data,
     * otherwise the no-search-result text.
     */
    public void refreshCandidateList(List<ContactPersonInfo> data) {
        if (data != null && data.size() == 0) {
            noDataTip.setTipText(getString(
                    TextUtils.isEmpty(searchKeyword) ? R.string.has_no_data : com.gartetor.R.string.common_no_search_result));
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
        // Collects the persons whose puid matches no entry in userFlowers.
        List<ContactPersonInfo> tempData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ContactPersonInfo cpi = data.get(i);
            boolean in = false;
            for (UserFlower userFlower : userFlowers) {
                if (TextUtils.equals(cpi.getPuid(), userFlower.getPuid())) {
                    in = true;
                    break;
                }
            }
            if (!in) {
                tempData.add(cpi);
            }
        }
        if (tempData.isEmpty()) {
        }
    }

    /**
     * 将选择结果返回给上一页面
     */
    public final void confirmSelection() {
        // With nothing selected, the tap does nothing and the screen stays open.
        if (selectedItems.isEmpty() && selectedPersons.isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        // Sends the original arguments back as extras, while the selected persons are passed
        // through ContactSelectionCache instead of the intent.
        intent.putExtras(getArguments());
        ContactSelectionCache.save(selectedPersons);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public final void startCourseChat() {
        // The conversation id is sent as a string under "imGroupName", and the result comes back
        // under REQUEST_CODE_CHAT.
        Intent intentChat = new Intent(activity, CourseChatActivity.class);
        intentChat.putExtra(CommonConstants.EXTRA_SELECT_MODE, CommonConstants.MODE_CHAT);
        intentChat.putExtra("imGroupName", "" + conversationInfo.getId());
        startActivityForResult(intentChat, REQUEST_CODE_CHAT);
    }


    /**
     * If the arguments carry an attachment, picture or text list, ShareToChatActivity opens to
     * edit the content, and its result goes to forwardWithContent under
     * REQUEST_CODE_SHARE_TO_CHAT. Otherwise a confirmation dialog forwards the argument messages
     * directly.
     */
    public final void shareToChat(final ConversationInfo conversationInfo) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String target = conversationInfo.getTitle();
        ArrayList attachmentList = bundle.getParcelableArrayList("attachmentList");
        ArrayList imageList = bundle.getParcelableArrayList("pictureList");
        ArrayList<String> txtContent = bundle.getStringArrayList("textContent");
        if (attachmentList != null || imageList != null || txtContent != null) {
            Intent intent = new Intent(activity, ShareToChatActivity.class);
            intent.putExtra("title", getString(R.string.comment_send_to) + target);
            intent.putExtra("conversationInfo", conversationInfo);
            intent.putParcelableArrayListExtra("attachment", attachmentList);
            intent.putParcelableArrayListExtra("pictureList", imageList);
            intent.putStringArrayListExtra("textContent", txtContent);
            startActivityForResult(intent, REQUEST_CODE_SHARE_TO_CHAT);
        } else {
            final CustomerDialog confirmDialog = new CustomerDialog(activity);
            // Type 2 is treated as a group: the member count comes from the EMClient local group
            // lookup, or a plain group-chat label is added when the group is unknown or reports
            // zero members. For example, title "Study" with 12 members becomes "Study(12人)".
            if (conversationInfo.getType() == 2) {
                EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(conversationInfo.getId());
                if (emGroup != null && emGroup.getMemberCount() > 0) {
                    target = target + "(" + emGroup.getMemberCount() + "人)";
                } else {
                    target = target + "(群聊)";
                }
            }
            // The dialog asks the user to confirm forwarding to the target built above.
            confirmDialog.addMessage("确定转发给：\n\n" + target);
            confirmDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmDialog.dismiss();
                    // Only the positive button starts the forward; cancel just dismisses the
                    // dialog.
                    forwardToConversation(conversationInfo);
                }
            });
            confirmDialog.show();
        }
    }

    public final void openPersonDetail(final ContactPersonInfo person) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // Passes the arguments bundle on so the contact card can forward from there; an OK result
        // under REQUEST_CODE_PERSON_DETAIL then finishes this activity.
        CallBackHub.getForwardCallBack().openContactCard(getActivity(), this, person, bundle, REQUEST_CODE_PERSON_DETAIL);
    }

    /**
     * Used by the combined and the custom-content forwards. It matches the inline callbacks and
     * adds code 7, which says the user cannot chat with themselves.
     */
    public final TaskCallback buildForwardCallback(final List<ConversationInfo> conversations) {
        return new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result.equals(1)) {
                    ForwardHistoryHelper helper = new ForwardHistoryHelper();
                    for (ConversationInfo item : conversations) {
                        helper.addConversation(activity, item);
                    }
                    CxToast.makeText(activity, activity.getString(R.string.forward_successful)).show();
                } else if (result.equals(2)) {
                    CxToast.makeText(activity, activity.getString(R.string.forward_failed)).show();
                } else if (result.equals(6)) {
                    CxToast.makeText(activity, "该群聊已禁言").show();
                } else if (result.equals(7)) {
                    CxToast.makeText(activity, "不能跟自己聊天").show();
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        };
    }

    /**
     * A checked box carries the select-all label (see setSelectAllState). Here an unchecked box
     * selects every candidate and switches to the cancel label, while a checked box clears all
     * selections. With no candidates, an unchecked box changes nothing.
     */
    public final void toggleSelectAll() {
        if (!titleBar.leftCheckBox.isChecked()) {
            if (candidateList != null && !candidateList.isEmpty()) {
                selectedPersons.clear();
                selectedPersons.addAll(candidateList);
                setSelectAllState(false);
            }
        } else {
            selectedPersons.clear();
            setSelectAllState(true);
        }
        updateSelectedCount();
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * true means the box is checked and labelled select all; false means it is unchecked and
     * labelled cancel select all.
     */
    public final void setSelectAllState(boolean select) {
        if (select) {
            titleBar.leftCheckBox.setChecked(true);
            titleBar.leftCheckBox.setText(getString(R.string.bookCollections_SelectAll));
        } else {
            titleBar.leftCheckBox.setChecked(false);
            titleBar.leftCheckBox.setText(getString(R.string.bookCollections_canselSelectAll));
        }
    }


    /**
     * Always fetches the full list by bbsid and filters on the client with a case-sensitive
     * substring match on the person name. For example, condition "Li" keeps "Li Ming" but drops a
     * manager whose name is null.
     */
    public final void loadGroupManagers(final String condition) {
        if (listener != null && TextUtils.isEmpty(condition)) {
            return;
        }
        if (groupInfo == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final Map<String, Object> params = new HashMap<>();
        params.put("bbsid", groupInfo.getBbsid());
        // Observed with this fragment as the lifecycle owner, so updates stop reaching it once it
        // is destroyed.
        topicDetailViewModel.loadGroupManagers(params).observe(this, new Observer<TData<TopicParseList<GroupManagerList>>>() {
            @Override
            public void onChanged(@Nullable TData<TopicParseList<GroupManagerList>> listNew) {
                loadingView.setVisibility(View.GONE);
                // Result 1 means success; any other result shows the server's error message and
                // keeps the current list. A success with null data also keeps the current list.
                if (listNew.getResult() == 1) {
                    if (listNew.getData() == null) {
                        return;
                    }
                    TopicParseList<GroupManagerList> result = listNew.getData();
                    List<GroupManagerList> list = result.getList();
                    ArrayList<ContactPersonInfo> plist = new ArrayList<>();
                    if (list != null && !list.isEmpty()) {
                        if (list.isEmpty()) {
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            GroupManagerList manager = list.get(i);
                            if (!TextUtils.isEmpty(condition) && (manager.getPersonName() == null
                                    || !manager.getPersonName().contains(condition))) {
                                continue;
                            }
                            ContactPersonInfo p = new ContactPersonInfo();
                            p.setUid(manager.getUid());
                            p.setPuid(manager.getPuid());
                            p.setName(manager.getPersonName());
                            p.setPic(manager.getPic());
                            plist.add(p);
                        }
                    }
                    // fetchedPersonList is replaced, not appended, so it always holds the latest
                    // list, narrowed by the keyword when one is given. Its size is returned as
                    // chatPersonCount on back press.
                    fetchedPersonList.clear();
                    fetchedPersonList.addAll(plist);

                    // The whole list arrives at once, so paging is turned off and the footer tip
                    // is updated after one second.
                    listView.setHasMoreData(false);
                    // Runs before refreshCandidateList so candidateList and the select-all label
                    // match the new data.
                    resetCandidates();
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.updateFooterTip(true, null);
                        }
                    }, 1000);
                    refreshCandidateList(fetchedPersonList);
                    if (showSelectAll && !candidateList.isEmpty()) {
                        for (ContactPersonInfo item : initialSelectedPersons) {
                            candidateList.contains(item);
                        }
                        titleBar.leftCheckBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    String errorMsg = listNew.getErrorMsg();
                    CxToast.makeText(activity, errorMsg).show();
                }
            }
        });
    }

    /**
     * The count is selected conversations plus selected persons, for example 1 conversation and 3
     * persons give 4. It is skipped in view and browse modes and when opened from a chat.
     */
    public final void updateSelectedCount() {
        if (selectMode == CommonConstants.MODE_VIEW
                || selectMode == CommonConstants.MODE_BROWSE
                || fromType == CommonConstants.FROM_CHAT) {
            return;
        }
        notifySelectionChanged(selectedItems.size() + selectedPersons.size());
    }

    /**
     * Equal sizes count as all selected and show the cancel label. For example, 5 candidates and 5
     * selected give false, even though membership is not checked.
     */
    public final void resetCandidates() {
        candidateList.clear();
        candidateList.addAll(fetchedPersonList);
        if (candidateList != null && selectedPersons != null) {
            if (candidateList.size() == selectedPersons.size()) {
                setSelectAllState(false);
            } else {
                setSelectAllState(true);
            }
            // 修正已选择列表中的人员名字
            if (!selectedPersons.isEmpty()) {
                // Selected persons matched by puid take the candidate's name, so names saved from
                // an earlier screen show the current ones.
                for (int i = 0; i < candidateList.size(); i++) {
                    String selectedPuid = candidateList.get(i).getPuid();
                    String realName = candidateList.get(i).getName();
                    for (int j = 0; j < selectedPersons.size(); j++) {
                        if (TextUtils.equals(selectedPuid, selectedPersons.get(j).getPuid())) {
                            selectedPersons.get(j).setName(realName);
                        }
                    }
                }
            }
        }
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finishing results is the same as confirming, so the rules of confirmSelection apply.
     */
    @Override
    public void clearResults() {
        confirmSelection();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactsManager = new AttentionManager(getActivity());
        contactManager = ContactPersonDao.getInstance(activity);
        topicDetailViewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        boolean isEn = Locale.getDefault().getLanguage().equals("en");
        // English locales get an empty title.
        titleBar.titleText.setText(isEn ? "" : getString(R.string.select_administrator));

        candidateList = new ArrayList<>();
        fetchedPersonList = new ArrayList<>();
        // 取出从其它地方传递过来的参数
        Bundle bundle = getArguments();
        // Assumes the fragment was given arguments; every later read uses this bundle.
        conversationInfo = bundle.getParcelable("conversationInfo");
        groupInfo = bundle.getParcelable("groupInfo");
        showSelectAll = bundle.getBoolean("showSelectAll");
        choiceModel = bundle.getBoolean("choiceModel", false);
        selectedItems = bundle.getParcelableArrayList("selectedItems");
        selectedPersons = bundle.getParcelableArrayList("selectedPersonItems");
        selectMode = bundle.getInt(CommonConstants.EXTRA_SELECT_MODE, 0);
        fromType = bundle.getInt(CommonConstants.EXTRA_FROM_TYPE, 0);
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<>();
        }
        if (selectedPersons != null && selectedPersons.size() > 0) {
            initialSelectedPersons.addAll(selectedPersons);
        }
        titleBar.rightButton.setVisibility(View.VISIBLE);
        updateSelectedCount();

        memberAdapter = new ContactCheckAdapter(activity, candidateList, false);
        memberAdapter.setSelectedMembers(selectedPersons);
        memberAdapter.setFixedSelectedMembers(initialSelectedPersons);
        titleBar.leftCheckBox.setOnClickListener(this);
        // The box starts checked with the select-all label.
        setSelectAllState(true);
        memberAdapter.setChoiceMode(choiceModel);
        memberAdapter.setFollowStatusManager(contactsManager);
        memberAdapter.setFromType(selectMode);
        memberAdapter.setUserType(fromType);

        memberAdapter.setAddFriendListener(new GroupMemberAdapter.AddFriendListener() {
            @Override
            public void onAddFriendClick(ContactPersonInfo person, boolean addVerify) {
                ValidateFriendActivity.startByUid(activity, 3, person.getUid(), !addVerify);
            }
        });
        listView.setOnItemClickListener(this);
        // May start the first load before setAdapter, which is fine because the adapter already
        // holds candidateList.
        setupSearchBar();
        listView.setAdapter(memberAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_ACTION) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                if (selectMode == CommonConstants.MODE_VIEW || selectMode == CommonConstants.MODE_BROWSE) {
                    return;
                }
                // Only non-empty returned lists replace the current ones; an empty or missing list
                // keeps the earlier selection.
                ArrayList<ConversationInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> selectedPersonItems = data.getParcelableArrayListExtra("selectedPersonItems");
                if (selectedItems != null && selectedItems.size() > 0) {
                    this.selectedItems.clear();
                    this.selectedItems.addAll(selectedItems);
                }
                if (selectedPersonItems != null && selectedPersonItems.size() > 0) {
                    this.selectedPersons.clear();
                    this.selectedPersons.addAll(selectedPersonItems);
                }
                memberAdapter.notifyDataSetChanged();
                updateSelectedCount();
            }
        } else if (requestCode == REQUEST_CODE_SELECT_MEMBERS) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_CODE_CHAT) {
            // A result code of 2 from the chat screen closes this screen too.
            if (resultCode == 2) {
                activity.finish();
            }
        } else if (requestCode == REQUEST_CODE_CHAT) {
            if (resultCode == Activity.RESULT_OK) {
                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == requestCodePersonChat) {
            if (memberAdapter != null) {
                memberAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_PERSON_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                CallBackHub.getForwardCallBack().handleActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_CODE_SHARE_TO_CHAT) {
            // The edited text arrives under "content" and the images under "selectedBmp", and both
            // are forwarded to the current conversation.
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<String> txtContent = data.getStringArrayListExtra("content");
                List image = data.getParcelableArrayListExtra("selectedBmp");
                forwardWithContent(conversationInfo, txtContent, image);
            }
        }
    }

    /**
     * Returning true marks the back press as handled after the activity finishes.
     */
    @Override
    public boolean onBackPressed() {
        // 带回成员人数
        Intent result = new Intent();
        if (fetchedPersonList != null) {
            // The count is the last loaded list, narrowed by any search keyword.
            result.putExtra("chatPersonCount", fetchedPersonList.size());
        }
        activity.setResult(Activity.RESULT_CANCELED, result);
        activity.finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == titleBar.rightButton) {
            // From a chat, forward mode shares to the conversation, type 11 or a silent group
            // opens the course chat, and anything else opens ChattingActivity. Outside a chat, the
            // button confirms the selection.
            if (fromType == CommonConstants.FROM_CHAT) {
                if (selectMode == CommonConstants.MODE_FORWARD) {
                    shareToChat(conversationInfo);
                } else {
                    if (conversationInfo.getType() == 11) {
                        startCourseChat();
                    } else {
                        ChatGroupInfo groupInfo = GroupInfoCache.getInstance().getGroupInfo(conversationInfo.getId());
                        // A silent group, as recorded in GroupInfoCache, opens the course chat
                        // instead of the normal chat.
                        if (groupInfo != null && groupInfo.isSilent()) {
                            startCourseChat();
                            return;
                        }
                        Intent chatIntent = new Intent(activity, ChattingActivity.class);
                        chatIntent.putExtra(CommonConstants.EXTRA_SELECT_MODE, CommonConstants.MODE_CHAT);
                        startActivityForResult(chatIntent, REQUEST_CODE_CHAT);
                    }
                }
            } else {
                confirmSelection();
            }
        } else if (view == titleBar.leftCheckBox) {
            toggleSelectAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 判断点击的是哪个
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // From a chat, a tap opens the contact card in forward mode and a chat otherwise. In other
        // modes except view and browse, it toggles the person's selection.
        ViewGropChatSwipeListItem ilv = (ViewGropChatSwipeListItem) itemView;
        ContactPersonInfo item = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        if (fromType == CommonConstants.FROM_CHAT) {
            if (this.selectMode == CommonConstants.MODE_FORWARD) {
                openPersonDetail(item);
            } else {
                CallBackHub.getUserProfileCallBack().openChatForResult(getActivity(), this, item.getUid(), item.getPuid(), requestCodePersonChat);
            }
        } else {
            if (selectMode == CommonConstants.MODE_VIEW) {
                return;
            }
            if (selectMode == CommonConstants.MODE_BROWSE) {
                return;
            }
            // Removal matches by puid and drops only the first match.
            if (ilv.isChecked()) {
                for (int i = 0; i < selectedPersons.size(); i++) {
                    if (TextUtils.equals(selectedPersons.get(i).getPuid(), item.getPuid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                selectedPersons.add(item);
            }
            if (ilv.checkBox.isChecked()) {
                ilv.checkBox.setChecked(false);
                ilv.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
            } else {
                ilv.checkBox.setChecked(true);
                ilv.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
            }
            // Counts candidates that are in selectedPersons by equals, not by puid. For example, 4
            // candidates and 4 matches give false, which shows the cancel label.
            int count = 0;
            for (ContactPersonInfo c : candidateList) {
                if (selectedPersons.contains(c)) {
                    count++;
                }
            }
            setSelectAllState(candidateList.size() > count);
            updateSelectedCount();
        }
    }
}
