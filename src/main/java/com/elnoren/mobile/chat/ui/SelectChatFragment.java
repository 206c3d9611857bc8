/*
 * Lets the user pick chat conversations, either to return them to the calling screen or to forward
 * messages, attachments, pictures or text carried in the fragment arguments. loadConversations
 * builds the list on a single-thread executor according to searchType, merges in keyword-matched
 * contacts from the local store and from paged server results, and swaps the result into
 * conversationList, the list the adapter displays. Item clicks and the right button go through
 * handleItemClick, toggleSelection and confirmSelection, with selectedItems as the running
 * selection. In forward mode, confirming either opens a dialog that forwards stored message
 * bodies, or opens a share screen whose result triggers forwardToChats. onAttach must run first,
 * because it creates the adapter, lists, managers and refresh handler that every later step uses.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.ForwardMessageManager;
import com.elnoren.mobile.chat.widget.LoadListView;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.manager.UnitDeptCountManager;
import com.elnoren.study.contacts.ui.SelPersonActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.DataListLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.contacts.ContactPersonDao;
import app.launch.FragmentIntents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import event.PersonLoadedEvent;
import task.BackgroundWork;
import task.JobFactory;

@NBSInstrumented
public class SelectChatFragment extends BaseSearchFragment implements ConversationAdapter.ConversationActionListener {

    /**
     * Request codes for the contact picker, the folder or search screen, and the share screen;
     * onActivityResult branches on them.
     */
    public static final int REQUEST_SELECT_CONTACT = 56;
    public static final int REQUEST_FOLDER_SELECT = 57;
    public static final int REQUEST_SHARE = 58;
    /**
     * What value handled by ChatFragmentHandler; callers remove pending copies before posting, so
     * these posts leave at most one reload queued.
     */
    public static final int MSG_REFRESH = 1;
    public static final int CONTACT_LOADER_ID = 79;
    /**
     * Page size for the server contact search; loadContactPage derives the page number from how
     * many contacts are already held.
     */
    public static final int PAGE_SIZE = 20;

    public FragmentActivity activity;
    public TitleBarView titleBar;
    public LoadListView listView;
    /**
     * Current search text; an empty value changes both what loadConversations loads and whether
     * contact paging is switched on.
     */
    public String keyword;
    public SelectableConversationAdapter adapter;
    public View footerView;
    public View headerView;
    public View createChatView;
    public Button rightButton;
    /**
     * Created once in onAttach and handed to the adapter; later code only clears and refills it,
     * so the adapter keeps seeing the same list.
     */
    public List<ConversationInfo> conversationList;
    /**
     * Current selection; the adapter receives it in onAttach, a list passed in the arguments
     * replaces it, and it is returned or forwarded on confirm.
     */
    public ArrayList<ConversationInfo> selectedItems;
    /**
     * Chooses the branch in loadConversations: 2 calls loadLoadedConversations, 1 calls
     * loadConversationsWithGroupIds, and any other value searches conversations, with contacts
     * merged in only for 0; set from pickMode in onActivityCreated.
     */
    public int searchType = 0;
    public ChatManager chatDataManager;
    public ContactPersonDao contactSearcher;
    /**
     * A single thread, so background loads run one at a time; shut down in onDestroy.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * A ChatFragmentHandler created in onAttach; carries delayed reloads and delayed footer-tip
     * updates.
     */
    public Handler refreshHandler;
    /**
     * Mode read from KEY_MODE; MODE_FORWARD makes clicks and confirmation forward content instead
     * of returning the selection.
     */
    public int pickMode;
    public int extraMode;
    /**
     * True once contact paging has been enabled for the current query; onQueryChanged resets it,
     * so the next keyword result enables paging again.
     */
    public boolean loadingMore = false;
    /**
     * Contacts gathered from server pages for the current keyword, deduplicated by uid; its size
     * sets the next page number.
     */
    public List<ContactPersonInfo> contactPersons = new ArrayList<>();
    /**
     * Multi-select flag; when false, a click confirms a single item and the right button switches
     * multi-select on.
     */
    public boolean choiceMode = true;
    public LoaderManager loaderManager;
    /**
     * Total match count reported by the server; compared with contactPersons.size() to decide
     * whether more pages exist.
     */
    public int totalContactCount;
    /**
     * Prevents overlapping loads; a call made while a load runs is deferred through the handler
     * instead.
     */
    public boolean conversationLoading = false;
    public ArrayList<ForwardHistory> histories;
    public View loadingView;
    public boolean selectModel;
    /**
     * Default cap, lowered to 10 for MODE_SELECT_LIMITED or replaced by a positive maxcount
     * argument; a cap of 1 turns choice mode off.
     */
    public int maxSelectCount = 30;

    /**
     * Runs after the share screen returns, using the text and pictures chosen there. Builds one
     * message body per text string and per picture that yields a body. If the arguments carry
     * attachments, it sends them together with the bodies; otherwise it sends the bodies alone;
     * with neither, nothing is sent. Each callback shows a toast per result code and, on result 1,
     * records every target in forward history before finishing the activity with RESULT_OK.
     */
    private void forwardToChats(final List<ConversationInfo> conversations, List<String> list_content, List<AlbumItem> listPic) {
        listView.showLoadingText(getString(R.string.common_please_wait));
        Bundle args = getArguments();
        if (args == null) return;

        ArrayList attachmentList = args.getParcelableArrayList("attachmentList");
        List<ChatMessageBody> messageBodies = new ArrayList<>();
        if (list_content != null && !list_content.isEmpty()) {
            for (String s : list_content) {
                messageBodies.add(ForwardAttachmentFactory.buildTextMessage(s));
            }
        }
        if (listPic != null && !listPic.isEmpty()) {
            for (AlbumItem path : listPic) {
                // buildImageMessage may return null for a picture, and such pictures are left out.
                ChatMessageBody imgbody = ForwardAttachmentFactory.buildImageMessage(path);
                if (imgbody != null) {
                    messageBodies.add(imgbody);
                }
            }
        }

        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(conversations);
            manager.forwardMessages(attachmentList, messageBodies, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // Result 1 counts as success; other values only choose a toast, and every
                    // outcome still sets RESULT_OK and finishes the activity.
                    if (result.equals(1)) {
                        ForwardHistoryHelper helper = new ForwardHistoryHelper();
                        for (ConversationInfo info : conversations) {
                            // Type 11 entries get their content appended to the title in
                            // parentheses before being saved to history, or a fixed default text
                            // when the content is empty; for example, title A with content B
                            // becomes A(B).
                            if (info.getType() == 11) {
                                String title = TextUtils.isEmpty(info.getContent()) ? "默认班级" : info.getContent().toString();
                                info.setTitle(info.getTitle() + "(" + title + ")");
                            }
                            helper.addConversation(activity, info);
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
            });
        } else if (!messageBodies.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(conversations);
            manager.forwardMessageBodies(messageBodies, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryHelper helper = new ForwardHistoryHelper();
                        for (ConversationInfo info : conversations) {
                            helper.addConversation(activity, info);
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
            });
        }
    }

    @Override
    public void onConversationSelected(ConversationInfo selConversationInfo) {

    }

    /**
     * Forwards what the caller placed in the arguments to each target: stored message bodies under
     * chatMessageBodyList and attachments under attachmentList. The two checks are independent, so
     * when both lists are present, two forwards start, each with its own callback that finishes
     * the activity. Result 1 records every target in forward history; 2 and 6 only show a toast.
     */
    public final void forwardChatMessages(final List<ConversationInfo> conversations) {
        listView.showLoadingText(getString(R.string.common_please_wait));
        Bundle args = getArguments();
        if (args == null) return;

        ArrayList<ChatMessageBody> messageBodyList = args.getParcelableArrayList("chatMessageBodyList");
        if (messageBodyList != null && !messageBodyList.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(conversations);
            manager.forwardMessageBodies(messageBodyList, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryHelper helper = new ForwardHistoryHelper();
                        for (ConversationInfo info : conversations) {
                            helper.addConversation(activity, info);
                        }
                        CxToast.makeText(activity, activity.getString(R.string.forward_successful)).show();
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

        ArrayList attachmentList = args.getParcelableArrayList("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(conversations);
            manager.forwardAttachments(attachmentList, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryHelper helper = new ForwardHistoryHelper();
                        for (ConversationInfo info : conversations) {
                            helper.addConversation(activity, info);
                        }
                        CxToast.makeText(activity, activity.getString(R.string.forward_successful)).show();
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
     * Returns true when the list holds a conversation of one of the listed types with this id. It
     * also returns true for an empty id, so callers, which skip matches, never add a contact
     * without a uid. For example, id u1 with a type 1 entry of id u1 gives true, but the same id
     * on a type 2 entry gives false.
     */
    public final boolean containsConversation(List<ConversationInfo> list_conversation_temp, String id) {
        boolean res = false;
        if (TextUtils.isEmpty(id)) return true;
        for (ConversationInfo c : list_conversation_temp) {
            if (c.getType() == 1 ||
                    c.getType() == 16 ||
                    c.getType() == 28 ||
                    c.getType() == 29 ||
                    c.getType() == 8){
                if (id.equals(c.getId()))
                return true;
            }
        }
        return res;
    }

    /**
     * Copies only type 1 conversations into a new list; loadConversations uses it as the set that
     * contacts are checked against before they are added.
     */
    public final List<ConversationInfo> filterSingleChats(List<ConversationInfo> list_conversation_temp) {
        List<ConversationInfo> list_conversation_temp_ret = new ArrayList<>();
        for (ConversationInfo c : list_conversation_temp) {
            if (c.getType() == 1) {
                list_conversation_temp_ret.add(c);
            }
        }
        return list_conversation_temp_ret;

    }

    @Override
    public void onConversationStateChanged(ConversationInfo selConversationInfo, boolean newState) {

    }

    /**
     * Resets paging and server contacts for the new query, clears the visible list only when the
     * query is empty, shows the loading view and reloads; with a non-empty query, the old rows
     * stay until the load completes.
     */
    @Override
    public void onQueryChanged(String query) {
        super.onQueryChanged(query);
        loadingMore = false;
        keyword = query;
        // Server contacts belong to the old keyword; because the page number comes from this
        // list's size, clearing it makes the next request page 1 (0 / 20 + 1).
        contactPersons.clear();
        if (TextUtils.isEmpty(query)) {
            conversationList.clear();
            adapter.notifyDataSetChanged();
        }
        loadingView.setVisibility(View.VISIBLE);

        loadConversations();
    }

    /**
     * Returns the whole selection to the caller under selectedItems with RESULT_OK.
     */
    public final void finishWithSelection() {
        Intent intent = new Intent();
        intent.putExtra("selectedItems", selectedItems);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Like finishWithSelection but first appends one item, with no cap or duplicate check.
     */
    public final void addAndFinish(ConversationInfo info) {
        this.selectedItems.add(info);
        Intent intent = new Intent();
        intent.putExtra("selectedItems", selectedItems);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

    }

    /**
     * Picks how to confirm a forward. When the arguments carry none of attachmentList, pictureList
     * or textContent, it shows a confirm dialog whose OK button calls forwardChatMessages.
     * Otherwise it opens ShareToChatActivity with those lists, and its reply arrives under
     * REQUEST_SHARE.
     */
    public final void showConfirmOrShare() {
        if (selectedItems == null) return;
        Bundle args = getArguments();
        if (args == null) return;
        final ArrayList attachmentList = args.getParcelableArrayList("attachmentList");
        ArrayList<AlbumItem> pictureList = args.getParcelableArrayList("pictureList");
        ArrayList<String> list_content = args.getStringArrayList("textContent");
        if (attachmentList == null && pictureList == null && list_content == null) {
            final CustomerDialog customerDialog = new CustomerDialog(activity);
            // A single target is named in the dialog; for a type 2 entry, the chat SDK's group is
            // looked up and its member count appended, e.g. a group with 5 members shows 5 in
            // parentheses, with a fixed suffix when the group is null or has no members.
            if (selectedItems.size() == 1) {
                ConversationInfo selectedItem = selectedItems.get(0);
                String title = selectedItem.getTitle();
                if (selectedItem.getType() == 2) {
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(selectedItem.getId());
                    if (group != null && group.getMemberCount() > 0) {
                        title = title + "(" + (group.getMemberCount()) + "人)";
                    } else {
                        title = title + "(群聊)";
                    }
                }
                customerDialog.addMessage("确定转发给：\n\n" + title);
            } else {
                customerDialog.addMessage("发送");
            }
            customerDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    customerDialog.dismiss();
                }
            });
            customerDialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    customerDialog.dismiss();
                    forwardChatMessages(selectedItems);
                }
            });
            customerDialog.show();
        } else {
            Intent share = new Intent(activity, ShareToChatActivity.class);
            // For a single target, the title prefix plus its title and the conversation itself are
            // passed; several targets only get a generic title.
            if (selectedItems.size() == 1) {
                share.putExtra("title", getString(R.string.comment_send_to) + selectedItems.get(0).getTitle());
                share.putExtra("conversationInfo", selectedItems.get(0));
            } else {
                share.putExtra("title", "发送");
            }
            share.putParcelableArrayListExtra("attachment", attachmentList);
            share.putParcelableArrayListExtra("pictureList", pictureList);
            share.putStringArrayListExtra("textContent", list_content);
            startActivityForResult(share, REQUEST_SHARE);
        }
    }

    /**
     * Makes this item the only selection, dropping any earlier ones, then confirms through
     * showConfirmOrShare.
     */
    public final void selectSingleAndConfirm(ConversationInfo selConversationInfo) {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        selectedItems.clear();
        selectedItems.add(selConversationInfo);
        showConfirmOrShare();
    }

    /**
     * Switches the list from the tap-to-search footer to automatic paging of server contacts. It
     * requests a page, removes the footer view, and registers a listener that fetches the next
     * page whenever the list reaches its end. loadingMore is set first so that the reload
     * triggered by the page result does not call this method again.
     */
    public final void enablePaging() {
        loadingMore = true;
        loadContactPage();
        listView.getListView().removeFooterView(footerView);
        listView.getListView().setFooterMode(true);
        listView.getListView().setHasMoreData(true);
        listView.getListView().updateFooterTip(true, null);
        listView.getListView().setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadContactPage();
            }
        });
    }

    /**
     * Removes the entry with the same id if one is selected; otherwise adds the item unless the
     * cap is reached, in which case a toast names maxSelectCount. For example, with a cap of 30
     * and 30 selected, a new item is refused but a selected one can still be removed. The list and
     * count refresh in every case.
     */
    public final void toggleSelection(ConversationInfo selConversationInfo) {
        boolean found = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getId().equals(selConversationInfo.getId())) {
                selectedItems.remove(i);
                found = true;
                break;
            }
        }
        if (!found) {
            if (selectedItems.size() == maxSelectCount) {
                CxToast.makeText(activity, "目前最多只支持" + maxSelectCount + "个选项哦").show();
            } else {
                selectedItems.add(selConversationInfo);
            }
        }
        refreshListAndCount();
    }

    /**
     * Does nothing when the selection is empty; outside forward mode it returns the selection, and
     * in forward mode it goes to showConfirmOrShare.
     */
    public void confirmSelection() {
        if (selectedItems.isEmpty()) {
            return;
        }
        if (pickMode != CommonConstants.MODE_FORWARD) {
            finishWithSelection();
        } else {
            showConfirmOrShare();
        }
    }

    @Override
    public void onExpandClicked(Parcelable conversationInfo) {

    }

    @Override
    public void onAvatarClicked(ConversationInfo selConversationInfo) {
        // Treats the conversation id as a user id to open the profile.
        startActivity(ProfileIntents.createIntentWithUid(getContext(), null, selConversationInfo.getId()));
    }

    @Override
    public void onNoDisturbToggled(final ConversationInfo selConversationInfo, final boolean status) {

    }

    @Override
    public void onDeleteClicked(ConversationInfo selConversationInfo) {

    }

    @Override
    public void onEditClicked(ConversationInfo selConversationInfo) {
    }

    @Override
    public void onTopClicked(ConversationInfo selConversationInfo) {
    }

    @Override
    public void onConversationRead(ConversationInfo selConversationInfo) {
        // The adapter's read callback is used here as a selection toggle.
        toggleSelection(selConversationInfo);
    }

    @Override
    public void onConversationMoved(ConversationInfo selConversationInfo) {
    }


    /**
     * Brings the UI in line with choiceMode. In single mode the right button is hidden in forward
     * mode, or offered as a batch switch otherwise; in multi mode it shows the count. The mode is
     * also written into the arguments under choiceModel, which onAttach reads and which the
     * argument copies given to the folder and search screens carry, and it is pushed to the
     * adapter.
     */
    public final void updateChoiceView() {
        if (!choiceMode) {
            if (pickMode == CommonConstants.MODE_FORWARD) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setText("批量");
            }
        } else {
            updateSelectionCount();
        }
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putBoolean("choiceModel", choiceMode);
        adapter.setChooseMode(choiceMode);
        adapter.notifyDataSetChanged();
    }


    public void updateSelectionCount() {
        // Hands the button and the current selection size to the inherited updateSubmitButton.
        updateSubmitButton(rightButton, selectedItems.size());
    }

    public void refreshListAndCount() {
        listView.refreshEmptyState(adapter);
        updateSelectionCount();
    }

    /**
     * Only adds the list header; onActivityCreated calls it when no listener is set.
     */
    public void stopLoading() {
        listView.addHeader();
    }

    /**
     * Reloads the list in the background. If a load is running, any queued reload is replaced by
     * one 500 ms later, so a burst of calls collapses into a single retry. With a listener set and
     * an empty keyword, nothing loads. The background work fills a list according to searchType
     * and, for a keyword search, appends contacts without a single chat; the callback swaps the
     * result into conversationList and manages the paging footer.
     */
    public void loadConversations() {
        if (conversationLoading) {
            refreshHandler.removeMessages(MSG_REFRESH);
            refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
            return;
        }
        // hasListener comes from the base class; in that case an empty keyword only hides the
        // loading view and leaves the list unchanged.
        if (hasListener && TextUtils.isEmpty(keyword)) {
            loadingView.setVisibility(View.GONE);
            return;
        }
        conversationLoading = true;
        // Copied on the main thread so the background work reads a fixed list while pages arrive
        // or a new query clears contactPersons.
        final List<ContactPersonInfo> contactPersonsSnapshot = new ArrayList<>(contactPersons);
        JobFactory.createRetryJob().submit(new BackgroundWork<List<ConversationInfo>>() {
            @Override
            public List<ConversationInfo> doInBackground() {
                List<ConversationInfo> list_conversation_temp;
                list_conversation_temp = Collections.synchronizedList(new ArrayList<ConversationInfo>());
                if (searchType == 2) {
                    chatDataManager.loadLoadedConversations(list_conversation_temp, keyword);
                    chatDataManager.sortConversations(list_conversation_temp);
                } else if (searchType == 1) {
                    chatDataManager.loadConversationsWithGroupIds(list_conversation_temp, keyword);
                    chatDataManager.sortConversations(list_conversation_temp);
                } else {
                    chatDataManager.searchConversationList(list_conversation_temp, keyword);
                    chatDataManager.sortConversations(list_conversation_temp);
                    // Contacts are merged only for type 0 with a non-empty keyword; other
                    // searchType values that reach this branch get conversations only.
                    if (searchType == 0 && !TextUtils.isEmpty(keyword)) {
                        // Add matching contacts that have no single chat in the result yet
                        List<ConversationInfo> temp = filterSingleChats(list_conversation_temp);
                        // A null result from fillDeptDescriptions skips only the local merge; the
                        // server contact merge below still runs.
                        List<ContactPersonInfo> contacts = contactSearcher.searchFriendsByKeyword(keyword);
                        contacts = UnitDeptCountManager.getInstance(activity).fillDeptDescriptions(contacts);
                        if (contacts != null) {
                            List<ConversationInfo> addedConversationList = new ArrayList<>();
                            for (ContactPersonInfo contactPersonInfo : contacts) {
                                if (!containsConversation(temp, contactPersonInfo.getUid())) {
                                    // toConversationInfo may return null, and such contacts are
                                    // dropped.
                                    ConversationInfo conversationInfo = chatDataManager.toConversationInfo(contactPersonInfo);
                                    if (conversationInfo != null) {
                                        list_conversation_temp.add(conversationInfo);
                                        addedConversationList.add(conversationInfo);
                                    }
                                }
                            }
                            temp.addAll(addedConversationList);
                        }
                        // Server contacts from the paged search, checked against the single chats
                        // and the locally added contacts before being appended.
                        for (int i = 0; i < contactPersonsSnapshot.size(); i++) {
                            ContactPersonInfo contactPersonInfo = contactPersonsSnapshot.get(i);
                            if (!containsConversation(temp, contactPersonInfo.getUid())) {
                                ConversationInfo conversationInfo = chatDataManager.toConversationInfo(contactPersonInfo);
                                if (conversationInfo != null) {
                                    list_conversation_temp.add(conversationInfo);
                                }
                            }
                        }
                    }

                }
                return list_conversation_temp;
            }
        }, executor).enqueue(new task.TaskCallback<List<ConversationInfo>>() {
            @Override
            public void onComplete(List<ConversationInfo> result) {
                // Cleared before the activity check, so later calls can load again even after the
                // activity is gone.
                conversationLoading = false;
                // Views are touched only while the activity is alive.
                if (!ImageLoader2.isActivityDestroyed(getActivity())) {
                    loadingView.setVisibility(View.GONE);
                    conversationList.clear();
                    conversationList.addAll(result);
                    listView.refreshEmptyState(adapter);
                    // When this is not a type 0 keyword search, paging is never started here; an
                    // already active paging footer only gets its tip refreshed after 300 ms.
                    if (searchType != 0 || TextUtils.isEmpty(keyword)) {
                        if (loadingMore) {
                            refreshHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.getListView().updateFooterTip(true, null);
                                }
                            }, 300);
                        }

                    } else {
                        // The first completed keyword load enables paging, which requests a page
                        // whose result leads back here with loadingMore set.
                        if (!loadingMore) {
                            enablePaging();
                        } else {
                            // No rows and no further pages shows the no-data state and stops the
                            // footer tip; otherwise the tip is refreshed after a short delay.
                            if (conversationList.isEmpty() && !listView.getListView().isHasMoreData()) {
                                listView.showNoData(false, null);
                                listView.getListView().updateFooterTip(false, null);
                                listView.refreshEmptyState(adapter);
                            } else {
                                refreshHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.getListView().updateFooterTip(true, null);
                                    }
                                }, 300);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failure only clears the guard; the list and the loading view are left as they
                // were.
                conversationLoading = false;
            }
        });

    }

    /**
     * Requests the next server page of contacts for the keyword through the loader manager. The
     * page comes from contacts already held: 0 held gives page 1, 40 gives page 3, and 45 gives
     * page 3 again, so a partial page is requested again and its repeats are dropped by
     * addContactPersons. The loader is destroyed first because initLoader would otherwise reuse
     * the existing loader with its old URL.
     */
    public final void loadContactPage() {
        loaderManager.destroyLoader(CONTACT_LOADER_ID);
        int page = contactPersons.size() / PAGE_SIZE + 1;
        String url = ApiUrls.searchUserWithCountUrl(keyword, page, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(CONTACT_LOADER_ID, args, new ContactLoaderCallbacks());
    }

    /**
     * Creates the data-list loader for the contact search URL and turns each finished page into
     * added contacts, a reload and an updated more-data flag.
     */
    public final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        public ContactLoaderCallbacks() {

        }

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            // Only the contact loader id is served; other ids get null.
            if (id == CONTACT_LOADER_ID) {
                return new DataListLoader<>(activity, args, ContactPersonInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            // Destroyed at once so the next page request builds a fresh loader.
            loaderManager.destroyLoader(CONTACT_LOADER_ID);
            // Only result 1 is used; any other result leaves the contacts and the more-data flag
            // unchanged.
            if (data.getResult() == 1) {
                totalContactCount = data.getData().getAllCount();
                addContactPersons(data.getData().getList());
                loadConversations();
                // More pages remain while fewer contacts are held than the reported total; for
                // example, 40 held out of 45 keeps paging on.
                if (contactPersons.size() >= totalContactCount) {
                    listView.getListView().setHasMoreData(false);
                } else {
                    listView.getListView().setHasMoreData(true);

                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {

        }
    }

    /**
     * Appends contacts whose uid is not already held, tagging each with type 11. A uid repeated
     * within the same page is also added only once, because each addition is visible to the next
     * check. The cost grows with the product of page size and contacts held.
     */
    public final void addContactPersons(List<ContactPersonInfo> list) {
        for (ContactPersonInfo contactPersonInfo : list) {
            boolean found = false;
            for (ContactPersonInfo contactPersonInfo1 : contactPersons) {
                if (contactPersonInfo.getUid().equals(contactPersonInfo1.getUid())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                contactPersonInfo.setType(11);
                contactPersons.add(contactPersonInfo);
            }
        }
    }

    /**
     * headerView must already be inflated, since the create-chat view is looked up in it rather
     * than in the root.
     */
    private void bindViews(View view) {
        titleBar = view.findViewById(R.id.v_title_bar);
        listView = view.findViewById(R.id.v_load_list);
        createChatView = headerView.findViewById(R.id.v_create_new_chat);
        rightButton = view.findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        loadingView = view.findViewById(R.id.view_loading);
    }

    /**
     * Starts the first load and, for a type 0 keyword search, adds the tap-to-search footer whose
     * click enables paging.
     */
    private void setupFooter() {
        loadConversations();
        if (searchType == 0 && !TextUtils.isEmpty(keyword)) {
            listView.getListView().setFooterMode(false);
            listView.getListView().addFooterView(footerView);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enablePaging();
                }
            });
        }
    }

    /**
     * Opens the person picker for forwarding, adding mode, sub mode, an empty selection and a
     * title to the arguments; when this fragment has arguments, that bundle itself is written to.
     * A RESULT_OK from the picker finishes this activity as well.
     */
    public void openContactPicker() {
        Intent selCotact = new Intent(activity, SelPersonActivity.class);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_SELECT_PERSON);
        args.putInt(CommonConstants.KEY_SUB_MODE, CommonConstants.MODE_FORWARD);
        args.putParcelable("selectedItems", new SelPersonInfo());
        args.putString("title", "选择联系人");
        selCotact.putExtras(args);
        startActivityForResult(selCotact, REQUEST_SELECT_CONTACT);
    }

    /**
     * Picker success finishes this activity with the same result code. The folder or search screen
     * either finishes with its result and data passed through, or, when it returns another code
     * with data, sends back its selection, which replaces the local one. The share screen's OK
     * result carries the chosen text and pictures, which are forwarded to the current selection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SELECT_CONTACT && resultCode == Activity.RESULT_OK) {
            activity.setResult(resultCode);
            activity.finish();
        } else if (requestCode == REQUEST_FOLDER_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            } else if (data != null) {
                List<ConversationInfo> list = data.getParcelableArrayListExtra("selectedItems");
                if (list != null) {
                    selectedItems.clear();
                    selectedItems.addAll(list);
                    refreshListAndCount();
                }
            }
        } else if (requestCode == REQUEST_SHARE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<String> list_content = data.getStringArrayListExtra("content");
                ArrayList<AlbumItem> listPic = data.getParcelableArrayListExtra("selectedBmp");
                forwardToChats(selectedItems, list_content, listPic);
            }

        }
    }

    /**
     * Type 21 items open a folder screen with a copy of the arguments without kw, plus the folder
     * cache and the current selection; nothing opens if the item has no cache. In forward mode,
     * multi-select with nothing selected confirms the item at once, while later clicks only toggle
     * it; single mode confirms the clicked item. In other modes, a cap of 1 returns the item
     * immediately, and otherwise the item is toggled.
     */
    public final void handleItemClick(ConversationInfo item) {
        if (item.getType() == 21) {
            Intent intent = new Intent(activity, SelectChatInFolderFragment.class);
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            } else {
                args = new Bundle(args);
            }
            args.remove("kw");
            ConversationFolderManager.FolderCache folderCache = (ConversationFolderManager.FolderCache) item.getTagObj();
            if (folderCache != null) {
                args.putParcelable("folderCache", folderCache);
                args.putInt("selCount", selectedItems.size());
                args.putParcelableArrayList("selectedItems", selectedItems);
                intent.putExtras(args);
                FragmentIntents.startFragmentForResult(this, intent, REQUEST_FOLDER_SELECT);
            }
        } else if (pickMode == CommonConstants.MODE_FORWARD) {
            if (choiceMode) {
                if (selectedItems.size() == 0) {
                    toggleSelection(item);
                    // toggleSelection adds the item, then selectSingleAndConfirm clears the list
                    // and adds it again, so the selection holds just this item.
                    selectSingleAndConfirm(item);
                } else {
                    toggleSelection(item);

                }
            } else {
                selectSingleAndConfirm(item);
            }
        } else {
            if (maxSelectCount == 1) {
                // A new list holding only the clicked item, confirmed at once.
                selectedItems = new ArrayList<>();
                selectedItems.add(item);
                confirmSelection();
            } else {
                toggleSelection(item);
            }
        }
    }

    /**
     * Sets up everything later methods rely on and reads the options from the arguments. The order
     * of the limits matters: MODE_SELECT_LIMITED sets 10, a positive maxcount then overrides it,
     * and a final cap of 1 forces single mode, so maxcount 1 turns a choiceModel of true into
     * false.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        loaderManager = getLoaderManager();
        conversationList = new ArrayList<>();
        selectedItems = new ArrayList<>();
        adapter = new SelectableConversationAdapter(this.activity, conversationList);
        chatDataManager = ChatManager.getInstance(this.activity);
        contactSearcher = ContactPersonDao.getInstance(this.activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pickMode = bundle.getInt(CommonConstants.KEY_MODE);
            extraMode = bundle.getInt(CommonConstants.KEY_EXTRA_MODE);
            choiceMode = bundle.getBoolean("choiceModel", true);
            selectModel = bundle.getBoolean("selectModel", false);
            // A selection passed in the arguments replaces the empty list created above.
            ArrayList<ConversationInfo> selectedItems = bundle.getParcelableArrayList("selectedItems");
            if (selectedItems != null) {
                this.selectedItems = selectedItems;
            }
            histories = bundle.getParcelableArrayList("histories");

            if (pickMode == CommonConstants.MODE_SELECT_LIMITED) {
                maxSelectCount = 10;
            }
            int maxcount = bundle.getInt("maxcount");
            if (maxcount > 0) {
                maxSelectCount = maxcount;
            }
            if (maxSelectCount == 1) {
                choiceMode = false;
            }
        }
        // Passed after any replacement above, so the adapter marks the items that were passed in.
        adapter.setSelectedList(selectedItems);

        refreshHandler = new ChatFragmentHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.SelectChatFragment", container);
        // The header and footer are inflated here but attached later; bindViews reads from
        // headerView, so it must exist by then.
        View root = inflater.inflate(R.layout.layout_common_list_page, null);
        footerView = inflater.inflate(com.gartetor.R.layout.item_footer_conversation_search, null);
        headerView = inflater.inflate(R.layout.header_select_chat, null);
        bindViews(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.SelectChatFragment");
        return root;
    }

    /**
     * Wires up the screen once views and arguments exist. Without a listener, it attaches the
     * header and makes the create-chat row open the contact picker and the search bar open the
     * search screen; with one, the title bar is hidden. pickMode then sets searchType and the
     * title before the adapter, click handling and first load are set up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.showNoData(false, null);
        if (!hasListener) {
            stopLoading();
            createChatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContactPicker();
                }
            });
            listView.searchBarHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SelectChatSearchActivity.class);
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                    } else {
                        args = new Bundle(args);
                    }
                    // The search screen gets a copy of the arguments with the current selection
                    // and replies under REQUEST_FOLDER_SELECT, so it shares the folder result
                    // handling.
                    args.putInt("selCount", selectedItems.size());
                    args.putParcelableArrayList("selectedItems", selectedItems);
                    args.remove("kw");
                    args.putBoolean("selectModel", true);
                    args.putInt("chatSearchType", 70);
                    intent.putExtras(args);
                    startActivityForResult(intent, REQUEST_FOLDER_SELECT);
                    ContactManager.getInstance(activity).loadContactData(null);

                }
            });
        } else {
            titleBar.setVisibility(View.GONE);
        }
        // Only forward mode uses conversation search with contacts (type 0); both other branches
        // use group loading (type 1).
        if (pickMode == CommonConstants.MODE_FORWARD) {
            searchType = 0;
            titleBar.titleText.setText(R.string.forward_shard);
        } else if (pickMode == CommonConstants.MODE_SELECT_GROUP) {
            searchType = 1;
            titleBar.titleText.setText("选择群聊");
        } else {
            searchType = 1;
            titleBar.titleText.setText("选择群聊");
        }
        adapter.setChooseMode(choiceMode);
        adapter.setSearchMode(selectModel);
        titleBar.leftButton.setVisibility(View.VISIBLE);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationInfo item = (ConversationInfo) parent.getItemAtPosition(position);
                if (item != null) {
                    handleItemClick(item);
                }
            }
        });
        // setupFooter starts the first load; the two calls after it turn off more-data and hide
        // the footer tip until paging is enabled.
        setupFooter();
        listView.getListView().setHasMoreData(false);
        listView.getListView().hideFooterTip();

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated clicks are ignored.
                if (CommonUtils.isFastClick(500)) return;
                // In multi mode the button confirms; in single mode it switches to multi mode and
                // refreshes the view.
                if (choiceMode) {
                    confirmSelection();
                } else {
                    choiceMode = true;
                    updateChoiceView();
                }
            }
        });

        adapter.setActionListener(this);
        updateChoiceView();
    }

    @Override
    public void clearResults() {
        // Confirms the current selection instead of clearing results.
        confirmSelection();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.SelectChatFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.SelectChatFragment");
    }


    @Override
    public void onDestroy() {
        // shutdownNow interrupts any background load still running on the executor.
        executor.shutdownNow();
        super.onDestroy();

    }

    /**
     * When contact data finishes loading, any pending reload is replaced by an immediate one;
     * events arrive only between onStart and onStop.
     */
    @Subscribe
    public void onLoadPersonFinished(PersonLoadedEvent personLoadedEvent) {
        refreshHandler.removeMessages(MSG_REFRESH);
        refreshHandler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.SelectChatFragment", this);
        super.onStart();
        // Registered here and unregistered in onStop, so events reach the fragment only while it
        // is started.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.SelectChatFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onFolderClicked(ConversationFolder selectedFolder) {

    }


}
