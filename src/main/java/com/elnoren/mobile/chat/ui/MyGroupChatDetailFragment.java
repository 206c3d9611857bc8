/*
 * Shows the members of one chat group and, depending on the page mode and source type passed in
 * the arguments, lets the user pick members, choose a new owner, search chat records by member,
 * open a member's card, or enter or share into the group chat. onActivityCreated reads the
 * arguments, resolves the group from ChatManager's cache and builds an adapter that shares the
 * selectedPersons and presetPersons lists by reference. It then calls refreshTitleBar, which
 * starts loadMembers. loadMembers works on a single-thread executor: it refreshes the group, puts
 * the owner first and resolves each uid through the local contact store, posting partial snapshots
 * as it goes; on completion it fills allMembers and copies it into the adapter's memberList.
 * Selections and forwarding results go back to the caller through setResult followed by finish,
 * and the forwarding methods hand message bodies to ForwardMessageManager, whose callbacks close
 * the page.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ForwardMessageManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.DefaultListFragment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.widget.ViewGropChatSwipeListItem;
import com.gartetor.common.AlbumItem;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.callback2.CallBackHub;
import app.contacts.ContactPersonDao;
import groupapi.ValidFriendInterface;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import selection.ContactSelectionCache;
import task.BackgroundWork;
import task.JobFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own back-press handler, as the click listener for the title bar's right button and
 * left checkbox, and as the item-click listener for the member list.
 */
public class MyGroupChatDetailFragment extends DefaultListFragment implements BackPressHandler, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Used both as the log tag and as the tag passed to UserLoadManager when loading users from
     * the web.
     */
    public static final String TAG = "MyGroupChatDetailFragment";
    /**
     * Request codes given to startActivityForResult; onActivityResult dispatches on them, and a
     * REQUEST_CALLBACK result is passed on to the forward callback hub.
     */
    public static final int REQUEST_CREATE_GROUP = 5;
    public static final int REQUEST_CHAT = 3;
    public static final int REQUEST_SEARCH_MEMBERS = 1;
    public static int REQUEST_CHAT_DETAIL = 66;
    public static final int REQUEST_RESERVED = 3; // for validate friend
    public static final int REQUEST_OPEN_PERSON = 6;
    public static final int REQUEST_CALLBACK = 0xFF01;
    public static final int REQUEST_SHARE_TO_CHAT = 58;

    /**
     * Built in onActivityCreated over memberList, and holds selectedPersons and presetPersons by
     * reference, so edits to those lists show once notifyDataSetChanged is called.
     */
    public GroupMemberAdapter adapter;

    /**
     * Group id read from the "imGroupName" argument; it is the target of removeMember and
     * transferGroup and is returned as "chatGroupId" on back press.
     */
    public String imGroupName;
    /**
     * Stays null when the id is empty or the cache lookup fails, in which case onActivityCreated
     * finishes the activity before building anything else.
     */
    public EMGroup emGroup;

    /**
     * Chooses the adapter's mode and the title and confirm-dialog text in owner-selection mode.
     */
    public boolean isCreator;

    /**
     * memberList is the list the adapter shows; allMembers holds the loaded result, and
     * refreshMemberList copies it into memberList. Both are written only from the posted snapshot
     * runnable and from onComplete, never from the background work itself.
     */
    public ArrayList<ContactPersonInfo> memberList;
    public ArrayList<ContactPersonInfo> allMembers;

    public String topTitle;
    public AttentionManager contactManager;
    public ConversationInfo conversationInfo;

    /**
     * Read from the "choosePersonisShow" argument (note the lowercase i); it becomes the adapter's
     * choice mode in owner-selection, member-search, forward-select and chat-source pages.
     */
    public boolean choosePersonIsShow;

    /**
     * Local contact store used to turn member uids into contact rows and to search by keyword.
     */
    public ContactPersonDao contactDao;
    /**
     * selectedConversations and selectedPersons are replaced by the argument lists in
     * onActivityCreated. presetPersons holds the persons that were already selected at launch;
     * they cannot be toggled off and are left out of the reported count.
     */
    public ArrayList<ConversationInfo> selectedConversations = new ArrayList<ConversationInfo>();
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    public ArrayList<ContactPersonInfo> presetPersons = new ArrayList<ContactPersonInfo>();


    // 是否显示“全选”状态的判断标志
    public boolean showSelectAll;
    /**
     * The value "contrast" hides the right title button and turns the adapter's choice mode off.
     * Because getString is given a default of "", this field is never null.
     */
    public String contrastFrom;
    /**
     * Entries are matched by puid in fillFlowerData and excludeFlowerMembers.
     */
    public List<UserFlower> userFlowers = new ArrayList<>();

    /**
     * pageMode is compared with the CommonConstants MODE_ values and sourceType with SOURCE_CHAT;
     * together they decide titles, click handling and whether selections are counted. Both default
     * to 0 when the argument is missing.
     */
    public int pageMode = 0;//页面模式
    public int sourceType = 0;//调用页面源
    public boolean firstLoad = true;
    public boolean choiceModel = false;

    /**
     * Set by onQueryChanged; excludeFlowerMembers uses it to choose between the no-data text and
     * the no-search-result text.
     */
    public String searchKeyword;
    /**
     * When true, loadMembers lists only the admins plus the owner, and the title and transfer
     * dialog use the course-class wording.
     */
    public boolean transferGroupFromCourse = false;//课程班级移交群主标识
    /**
     * A single thread, so loadMembers and transferGroup jobs run one at a time in submission
     * order; onDestroy shuts it down.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Reads every launch argument, resolves the group, wires up the adapter and listeners, and
     * starts the first load through refreshTitleBar. The adapter must exist before that load is
     * started, because the load's callbacks notify it through refreshMemberList.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactManager = new AttentionManager(getActivity());
        contactDao = ContactPersonDao.getInstance(activity);
        titleBar.titleText.setText(getString(R.string.pcenter_message_addfirend_MemberList));
        memberList = new ArrayList<>();
        allMembers = new ArrayList<>();
        // Arguments are dereferenced with no null fallback, so the fragment must always be
        // launched with a bundle.
        Bundle arguments = getArguments();
        imGroupName = arguments.getString("imGroupName");
        topTitle = arguments.getString("topTitle", "");
        conversationInfo = arguments.getParcelable("conversationInfo");
        contrastFrom = arguments.getString("contrastFrom", "");
        showSelectAll = arguments.getBoolean("showSelectAll");
        choiceModel = arguments.getBoolean("choiceModel", false);
        choosePersonIsShow = arguments.getBoolean("choosePersonisShow", false);
        transferGroupFromCourse = arguments.getBoolean("key_transfer_group_form_course", false);
        // The group comes from ChatManager's cache. An empty name skips the lookup, so emGroup
        // stays null and the page closes with a failure toast.
        if (!TextUtils.isEmpty(imGroupName)) {
            emGroup = ChatManager.getGroupAndCache(imGroupName);
        }
        if (emGroup == null) {
            CxToast.makeText(activity, "获取群聊详情失败!").show();
            activity.finish();
            return;
        }
        if (contrastFrom.equals("contrast")) {
            titleBar.rightButton.setVisibility(View.GONE);
        } else {
            titleBar.rightButton.setVisibility(View.VISIBLE);
        }
        // These lists fall back to empty ones when the arguments lack them.
        selectedConversations = arguments.getParcelableArrayList("selectedItems");
        selectedPersons = arguments.getParcelableArrayList("selectedPersonItems");
        if (selectedConversations == null) {
            selectedConversations = new ArrayList<ConversationInfo>();
        }
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<ContactPersonInfo>();
        }
        // Both modes fall back to 0 when the caller leaves them out.
        pageMode = arguments.getInt(CommonConstants.EXTRA_PAGE_MODE, 0);
        sourceType = arguments.getInt(CommonConstants.EXTRA_SOURCE_TYPE, 0);

        // Copies the initial selections into a separate list, so later removals from
        // selectedPersons do not shrink the fixed set.
        if (selectedPersons != null && selectedPersons.size() > 0) {
            presetPersons.addAll(selectedPersons);
        }
        // For example, 2 conversations and 5 persons, 3 of them preset, report 2 + 5 - 3 = 4.
        updateSelectedCount();
        isCreator = ChatManager.isGroupCreator(emGroup);
        adapter = new GroupMemberAdapter(activity, memberList, isCreator);
        adapter.setSelectedMembers(selectedPersons);
        adapter.setFixedSelectedMembers(presetPersons);
        titleBar.leftCheckBox.setOnClickListener(this);
        // Starts with the checkbox checked and the select-all label, meaning nothing has been
        // bulk-selected yet.
        setSelectAllState(true);

        // Order matters: the contrast check turns choice mode off, but the mode check below can
        // switch it back on to choosePersonIsShow.
        if (contrastFrom.equals("contrast")) {
            adapter.setChoiceMode(false);
        }

        if (pageMode == CommonConstants.MODE_SELECT_OWNER ||
                pageMode == CommonConstants.MODE_SEARCH_MEMBERS ||
                sourceType == CommonConstants.SOURCE_CHAT ||
                pageMode == CommonConstants.MODE_FORWARD_SELECT) {
            adapter.setChoiceMode(choosePersonIsShow);
        }

        adapter.setFollowStatusManager(contactManager);

        adapter.setFromType(pageMode);
        adapter.setUserType(sourceType);
        // Opens friend validation for the tapped member and passes !isFriend as the last flag,
        // under REQUEST_RESERVED.
        adapter.setAddFriendListener(new GroupMemberAdapter.AddFriendListener() {
            @Override
            public void onAddFriendClick(ContactPersonInfo personInfo, boolean isFriend) {
                ValidateFriendActivity.startByUid(activity, REQUEST_RESERVED, personInfo.getUid(), !isFriend);
            }
        });

        // The item listener and title bar are set up before the adapter is attached; the load that
        // refreshTitleBar starts is asynchronous, so its rows arrive after setAdapter.
        listView.setOnItemClickListener(this);
        refreshTitleBar();
        listView.setAdapter(adapter);

        // Without an external listener this fragment does its own searching: tapping the bar opens
        // SearchImGroupMemberActivity with the same arguments, and its result comes back under
        // REQUEST_SEARCH_MEMBERS.
        if (listener == null) {
            addSearchBar();
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SearchImGroupMemberActivity.class);
                    intent.putExtras(getArguments());
                    startActivityForResult(intent, REQUEST_SEARCH_MEMBERS);
                }
            });
        }
    }


    /**
     * Besides setting the title, this starts the member load when there is no listener, and makes
     * this fragment the handler for the right button.
     */
    public void refreshTitleBar() {
        if (listener == null) {
            loadMembers(null);
        }

        // On chat-source pages the title is topTitle or a default, and the right button becomes a
        // blue "enter group chat" button.
        if (sourceType == CommonConstants.SOURCE_CHAT) {
            if (!TextUtils.isEmpty(topTitle)) {
                titleBar.titleText.setText(topTitle);
            } else {
                titleBar.titleText.setText("群聊成员");
            }
            titleBar.rightButton.setTextColor(Color.parseColor("#0099ff"));
            titleBar.rightButton.setText(R.string.message_enter_chat_group);
        } else {
            // In owner-selection mode the title is chosen in this order: course-class transfer
            // first, then creator, then anyone else.
            if (pageMode == CommonConstants.MODE_SELECT_OWNER) {
                if (transferGroupFromCourse) {
                    titleBar.titleText.setText(R.string.pcenter_wechat_TransferGroup);
                } else if (isCreator) {
                    titleBar.titleText.setText(R.string.pcenter_title_group_topic_groupzr);
                } else {
                    titleBar.titleText.setText(R.string.message_chatinfo_select_new);
                }

            } else if (pageMode == CommonConstants.MODE_SEARCH_MEMBERS) {
                titleBar.titleText.setText("按成员搜索");
            } else {
                titleBar.titleText.setText("群聊成员");

            }
        }
        titleBar.rightButton.setOnClickListener(this);
    }

    /**
     * Iterates over a copy, so changes to userFlowers during the loop cannot raise a
     * ConcurrentModificationException; the first entry with the same puid sets the count.
     */
    public final void fillFlowerData(ContactPersonInfo personInfo) {
        ArrayList<UserFlower> userFlowersCopy = new ArrayList<>(userFlowers);
        for (UserFlower userFlower : userFlowersCopy) {
            if (TextUtils.equals(userFlower.getPuid(), personInfo.getPuid())) {
                personInfo.setUserFlowerData(userFlower.getCount());
                break;
            }
        }
    }

    /**
     * Shows the no-data tip for an empty list and hides it otherwise, then passes on the members
     * whose puid matches no entry in userFlowers. For example, with 3 members of which one puid is
     * in userFlowers, the other 2 reach onNewMembersFound; an empty result skips the hook.
     */
    public void excludeFlowerMembers(List<ContactPersonInfo> lists) {
        if (lists != null && lists.size() == 0) {
            noDataTip.setTipText(
                    getString(TextUtils.isEmpty(searchKeyword) ? R.string.has_no_data : com.gartetor.R.string.common_no_search_result));
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }

        List<ContactPersonInfo> listNoUsedFlower = new ArrayList<>();
        // Each member is checked against every flower entry, so the cost grows as members times
        // entries.
        for (int i = 0; i < lists.size(); i++) {
            ContactPersonInfo headData = lists.get(i);
            boolean isUsedFlowers = false;
            for (UserFlower userFlower : userFlowers) {
                if (TextUtils.equals(headData.getPuid(), userFlower.getPuid())) {
                    isUsedFlowers = true;
                    break;
                }
            }
            if (!isUsedFlowers) {
                listNoUsedFlower.add(headData);
            }
        }

        if(listNoUsedFlower.isEmpty()) {
            return;
        }
        onNewMembersFound(listNoUsedFlower);
    }


    /**
     * 找到新成员后回调，默认不处理
     *
     * @param newMemberList 新成员
     */
    public void onNewMembersFound(List<ContactPersonInfo> newMemberList) {

    }

    public final void notifyPuids(String puids) {

    }

    /**
     * Fetches the users whose uids were not in the local store. A non-null result, while the
     * activity is still alive, reloads the list using the inherited keyword field, not
     * searchKeyword.
     */
    public final void loadFlowersForUids(List<String> uids) {
        UserLoadManager.getInstance(activity).loadUsersFromWeb(TAG, uids, new TaskCallback() {
            @Override
            public void onPostExecute(@Nullable Object o) {
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                if (o != null) {
                    loadMembers(keyword);
                }
            }
        });
    }


    /**
     * Does nothing when both selection lists are empty. Otherwise it returns the launch arguments
     * with RESULT_OK; in add-member mode it first stores selectedPersons in ContactSelectionCache
     * for the caller to read.
     */
    public final void finishWithSelection() {
        if (!selectedConversations.isEmpty() || !selectedPersons.isEmpty()) {
            if (pageMode == CommonConstants.MODE_ADD_MEMBER) {
                Intent data = new Intent();
                data.putExtras(getArguments());
                ContactSelectionCache.cache(selectedPersons);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else {
                Intent data = new Intent();
                data.putExtras(getArguments());
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }

    /**
     * Stores the query for the no-data tip text and reloads the list filtered by it.
     */
    @Override
    public void onQueryChanged(String query) {
        super.onQueryChanged(query);
        this.searchKeyword = query;
        loadMembers(query);
    }

    /**
     * Clearing the results ends the page with the current selection, through the same path as the
     * right button.
     */
    @Override
    public void clearResults() {
        finishWithSelection();
    }

    /**
     * 选择群主
     *
     * @param person
     */
    public final void confirmTransferOwner(final ContactPersonInfo person) {
        CustomerDialog dialog = new CustomerDialog(activity);
        String personName = person.getName();
        if (StringUtils3.isBlank(personName)) {
            personName = person.getNick();
        }
        // Confirming here hands ownership to that person. The dialog text differs for a creator
        // and for anyone else.
        if (isCreator) {
            dialog.addMessage("选择" + personName + "为新的创建者后，你将立即失去创建者身份和权限");
        } else {
            if (transferGroupFromCourse) {//课程班级转让群主
                dialog.addMessage(personName + "将成为该群群主，确定后你将立即失去群主身份");
            } else {
                dialog.addMessage(getString(R.string.message_chatinfo_select_new_tag1) + personName +
                        getString(R.string.message_chatinfo_select_new_tag2));
            }
        }
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                transferGroup(person);
            }
        });
        dialog.show();
    }

    /**
     * Sends the removal by group id and the member's puid, and observes the response for this
     * fragment's lifecycle. While loading the spinner shows. A result of 1 toasts the server
     * message, if any, and closes with RESULT_OK. Any other result toasts the error message or a
     * generic failure, and a null body or an error state toasts the generic failure.
     */
    public final void removeMember(final ContactPersonInfo person) {
        ValidFriendInterface api = RetrofitProvider.createTokenRetrofit("https://group-api.example/").create(ValidFriendInterface.class);

        api.removeGroupMember(imGroupName, person.getPuid()).observe(this, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    final TData<String> tData = response.data;
                    if (tData == null) {
                        CxToast.makeText(activity, "操作失败").show();
                        return;
                    }
                    if (tData.getResult() == 1) {
                        String msg = tData.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            CxToast.makeText(activity, msg).show();
                        }
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        String errMsg = tData.getErrorMsg();
                        if (TextUtils.isEmpty(errMsg)) {
                            errMsg = "操作失败";
                        }
                        CxToast.makeText(activity, errMsg).show();
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(activity, "操作失败").show();
                }
            }
        });
    }

    /**
     * Changes the owner by the chosen person's uid, not their puid.
     */
    public final void transferGroup(final ContactPersonInfo person) {
        LogFacade.getInstance().getLogger().i(TAG, "transferGroup...");
        // Runs on the single-thread executor. A Hyphenate failure is logged and rethrown, so only
        // a successful change closes the page with RESULT_OK.
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    // The group is fetched again inside the same try, so a failure of either the
                    // change or the fetch reaches onError.
                    EMClient.getInstance().groupManager().changeOwner(imGroupName, person.getUid());
                    ChatManager.getGroupFromServer2(imGroupName);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    LogFacade.getInstance().getLogger().i(TAG, "transferGroup...e= " + e);
                    throw new RuntimeException(e);
                }
                return null;
            }
        }, executor).enqueue(new task.TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                // Both callbacks return early once the activity is gone, so no toast or finish
                // runs on a destroyed page.
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onError(Throwable throwable) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                CxToast.makeText(activity, "操作失败").show();
            }
        });
    }

    /**
     * Builds the member list in the background, with the owner first, manager flags set and
     * smart-service accounts dropped. Uids missing from the local store get placeholder rows and
     * are fetched from the web afterwards. With a keyword it returns only the matching members
     * instead.
     */
    public final void loadMembers(final String keyword) {
        // With an external listener an empty query loads nothing, so the list only fills for a
        // non-empty search.
        if (listener != null && TextUtils.isEmpty(keyword)) {
            return;
        }

        // This first list comes from the cached group and is built on the calling thread. It has
        // no owner entry yet, and doInBackground rebuilds it after the server fetch.
        final List<String> members = new ArrayList<String>(emGroup.getAdminList());
        if (!transferGroupFromCourse) {
            members.addAll(emGroup.getMembers());
        }

        // Filled on the background thread and read in onComplete, which runs after the work has
        // finished.
        final List<String> unLoaduids = new ArrayList<String>();

        JobFactory.createRetryJob().submit(new BackgroundWork<ArrayList<ContactPersonInfo>>() {
            @Override
            public ArrayList<ContactPersonInfo> doInBackground() {

                ArrayList<ContactPersonInfo> contans = new ArrayList<>();
                // A missing group yields an empty list, so onComplete clears the shown members.
                if (emGroup == null) {
                    return contans;
                }
                if (members == null) {
                    return null;
                }
                try {
                    // Refreshes the group from the server. A HyphenateException is only printed,
                    // and the cached admin and member lists built above are used instead.
                    ChatManager.fetchGroup(imGroupName, true);
                    members.clear();
                    members.addAll(emGroup.getAdminList());
                    if (!transferGroupFromCourse) {
                        members.addAll(emGroup.getMembers());
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                // The owner is removed, then put back at index 0 except in owner-selection mode,
                // so the current owner cannot be picked. For example, admins [a, o] and members
                // [b] with owner o become [a, o, b], then [a, b], then [o, a, b].
                members.remove(emGroup.getOwner());
                if (pageMode != CommonConstants.MODE_SELECT_OWNER) {
                    members.add(0, emGroup.getOwner());
                }
                // Keyword results come straight from the contact search, in its order, with no
                // manager flags, no placeholders and no web fetch.
                if (!TextUtils.isEmpty(keyword)) {
                    return filterMembersByKeyword(keyword, members);
                }
                // i counts only the rows added, because smart-service accounts skip the increment
                // with continue.
                int i = 0;
                for (String uid : members) {
                    ContactPersonInfo p = null;
                    try {
                        // A lookup failure is printed and treated as not found, so that uid gets a
                        // placeholder row.
                        p = contactDao.getPersonByUid(uid);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (p != null) {
                        if (uid.equals(emGroup.getOwner())) {
                            p.setManager(5);// 群主的标识
                        } else if (ChatManager.isAdminInList(emGroup, uid)) {
                            p.setManager(1);// 管理员的标识
                        } else {
                            p.setManager(0);// 成员的标识
                        }
                        if (p.isSmartService()) {
                            continue;
                        } else {
                            contans.add(p);
                        }
                    } else {
                        // The placeholder carries only the uid; the uid is queued so onComplete
                        // can fetch it from the web.
                        contans.add(buildPersonByUid(uid));
                        unLoaduids.add(uid);
                    }
                    i++;
                    // Every 20 counted rows, and only when there is no listener, a copy is posted
                    // so the list fills while loading continues. The runnable replaces allMembers
                    // only when the snapshot is larger, so a reload never shrinks the list
                    // mid-way: after a previous load of 60, the snapshots of 20 and 40 keep the 60
                    // rows.
                    if ((i % 20 == 0) && listener == null) {
                        // A copy is taken because contans keeps growing on the background thread
                        // while the runnable waits.
                        final List<ContactPersonInfo> snapshot = new ArrayList<ContactPersonInfo>(contans);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!snapshot.isEmpty()) {
                                    if (allMembers.size() < snapshot.size()) {
                                        allMembers.clear();
                                        allMembers.addAll(snapshot);
                                    }
                                    refreshMemberList();
                                }
                            }
                        });
                    }
                }

                return contans;
            }
        }, executor).enqueue(new task.TaskCallback<ArrayList<ContactPersonInfo>>() {
            @Override
            public void onComplete(ArrayList<ContactPersonInfo> result) {
                // Returns without touching views once the activity is destroyed.
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // The final result replaces any partial snapshot; a null result leaves the list
                // empty.
                allMembers.clear();
                if (result != null) {
                    allMembers.addAll(result);
                }
                // Placeholder rows trigger a web fetch, which reloads the list when it succeeds.
                if (!unLoaduids.isEmpty()) {
                    loadFlowersForUids(unLoaduids);
                }

                // Members are never paged, so there is no more data. The footer tip is updated one
                // second later.
                listView.setHasMoreData(false);
                refreshMemberList();
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.updateFooterTip(true, null);
                    }
                }, 1000);
                // The chat-source title shows the count, for example a title of "Class" with 35
                // loaded members reads "Class(35)".
                if (sourceType == CommonConstants.SOURCE_CHAT && !TextUtils.isEmpty(topTitle)) {
                    titleBar.titleText.setText(topTitle + "(" + allMembers.size() + ")");
                }

                // Run on every load, this also updates the no-data tip for an empty group.
                MyGroupChatDetailFragment.this.excludeFlowerMembers(allMembers);

                // The select-all box is shown only when at least one shown member is not preset.
                // For example, 10 members with 3 of them preset gives 10 > 3, so it is shown; when
                // all 10 are preset its visibility is left unchanged.
                if (showSelectAll && memberList.size() > 0) {
                    int selectedNo = 0;
                    if (presetPersons != null && presetPersons.size() > 0) {
                        for (ContactPersonInfo personInfo : presetPersons) {
                            // Membership relies on ContactPersonInfo.equals.
                            if (memberList.contains(personInfo)) {
                                selectedNo++;
                            }
                        }
                    }
                    if (memberList.size() > selectedNo) {
                        titleBar.leftCheckBox.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the loader's background thread. The contact search results are kept only when their
     * uid is one of the group's member uids, which is a linear scan per result.
     */
    public final ArrayList<ContactPersonInfo> filterMembersByKeyword(String keyword, List<String> members) {
        List<ContactPersonInfo> searchPersons = contactDao.searchPersons(keyword);
        ArrayList<ContactPersonInfo> finalMembers = new ArrayList<>();
        for (ContactPersonInfo p : searchPersons) {
            if (members.contains(p.getUid())) {
                finalMembers.add(p);
            }
        }
        return finalMembers;
    }

    /**
     * Reports a count only on pages where members are picked, not on owner-selection,
     * member-search or chat-source pages. Preset persons are subtracted, so the count covers only
     * what the user added.
     */
    public final void updateSelectedCount() {
        if (pageMode != CommonConstants.MODE_SELECT_OWNER &&
                pageMode != CommonConstants.MODE_SEARCH_MEMBERS &&
                sourceType != CommonConstants.SOURCE_CHAT) {
            int selectedSize = selectedConversations.size() + selectedPersons.size();
            if (presetPersons != null && presetPersons.size() > 0) {
                notifySelectionChanged(selectedSize - presetPersons.size());
            } else {
                notifySelectionChanged(selectedSize);
            }
        }
    }

    /**
     * memberList is the adapter's own list, so it is refilled in place rather than reassigned.
     */
    public final void refreshMemberList() {
        memberList.clear();
        memberList.addAll(allMembers);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the search screen is passed through unchanged to this activity's
        // caller, which closes this page as well.
        if (requestCode == REQUEST_SEARCH_MEMBERS) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                // A non-OK return on pick pages adopts the search screen's selections; a missing
                // or empty list leaves the current one as it was.
                if (pageMode != CommonConstants.MODE_SELECT_OWNER
                        && pageMode != CommonConstants.MODE_SEARCH_MEMBERS) {
                    final ArrayList<ConversationInfo> seletedConversations =
                            data.getParcelableArrayListExtra("selectedItems");
                    final ArrayList<ContactPersonInfo> selectedPersons =
                            data.getParcelableArrayListExtra("selectedPersonItems");

                    if (seletedConversations != null && seletedConversations.size() > 0) {
                        this.selectedConversations.clear();
                        this.selectedConversations.addAll(seletedConversations);
                    }

                    if (selectedPersons != null && selectedPersons.size() > 0) {
                        this.selectedPersons.clear();
                        this.selectedPersons.addAll(selectedPersons);
                    }
                    adapter.notifyDataSetChanged();
                    updateSelectedCount();
                }
            }
        } else if (requestCode == REQUEST_CREATE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_CHAT) {
            // REQUEST_CHAT handles result code 2 by closing this page too, while RESULT_OK only
            // redraws the rows.
            if (resultCode == 2) {
                activity.finish();
            } else if (resultCode == Activity.RESULT_OK) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CHAT_DETAIL) {
            //从群成员详情页返回,通知刷新一下数据
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_OPEN_PERSON) {
            // A confirmed contact card closes this page with RESULT_OK and an empty intent.
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_CALLBACK) {
            if (resultCode == Activity.RESULT_OK) {
                CallBackHub.getForwardCallBack().handleActivityResult(requestCode, resultCode, data);
            }
        } else if (REQUEST_SHARE_TO_CHAT == requestCode) {
            // Content and pictures chosen in ShareToChatActivity are forwarded to this page's
            // conversation.
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    ArrayList<String> contentTexts = data.getStringArrayListExtra("content");
                    ArrayList<AlbumItem> albumItems = data.getParcelableArrayListExtra("selectedBmp");
                    forwardWithContent(conversationInfo, contentTexts, albumItems);
                }
            }
        }
    }

    /**
     * Always consumes the back press and closes with RESULT_CANCELED, returning the group id and
     * the loaded member count.
     */
    @Override
    public boolean onBackPressed() {
        Intent data = new Intent();
        if (allMembers != null) {
            data.putExtra("chatGroupId", imGroupName);
            data.putExtra("chatPersonCount", allMembers.size());
        }
        activity.setResult(Activity.RESULT_CANCELED, data);
        activity.finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the whole handler and run on every
        // path.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == titleBar.rightButton) {
            // On chat-source pages share mode shares into the conversation. Otherwise a
            // conversation of type 11, or a muted cached group, opens the course chat screen, and
            // any other group opens ChattingActivity; both return under REQUEST_CHAT. Pick pages
            // end with the current selection.
            if (sourceType == CommonConstants.SOURCE_CHAT) {
                if (pageMode == CommonConstants.MODE_SHARE) {
                    shareToConversation(conversationInfo);
                } else {
                    if (conversationInfo.getType() == 11) {
                        openCourseChat();
                    } else {
                        if (ChatManager.isGroupMuted(ChatManager.getCachedGroup(conversationInfo.getId()))) {
                            openCourseChat();
                        } else {
                            Intent intent = new Intent(activity, ChattingActivity.class);
                            intent.putExtra("imGroupName", imGroupName);
                            intent.putExtra(CommonConstants.EXTRA_PAGE_MODE, CommonConstants.VALUE_COURSE_CHAT);
                            startActivityForResult(intent, REQUEST_CHAT);
                        }
                    }
                }
            } else {
                finishWithSelection();
            }
        } else if (v == titleBar.leftCheckBox) {
            // Taps on the left checkbox go to toggleSelectAll.
            toggleSelectAll();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * 打开课程群聊界面
     */
    public final void openCourseChat() {
        // Uses the conversation's id, turned into a string, rather than imGroupName, and returns
        // under REQUEST_CHAT.
        Intent intent = new Intent(activity, CourseChatActivity.class);
        intent.putExtra(CommonConstants.EXTRA_PAGE_MODE, CommonConstants.VALUE_COURSE_CHAT);
        intent.putExtra("imGroupName", conversationInfo.getId() + "");
        startActivityForResult(intent, REQUEST_CHAT);
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts the running job and drops queued ones; the job callbacks also
        // check for a destroyed activity.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        ViewGropChatSwipeListItem listItem = (ViewGropChatSwipeListItem) view;
        ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
        // Rows with no member item, such as a header or footer, are ignored.
        if (person == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        if (sourceType == CommonConstants.SOURCE_CHAT) {
            if (pageMode == CommonConstants.MODE_SHARE) {
                openPersonFlower(person);
            } else {
                CallBackHub.getUserProfileCallBack().openChatForResult(getActivity(), this, person.getUid(), person.getPuid(), REQUEST_CHAT_DETAIL);
            }
        } else if (pageMode == CommonConstants.MODE_SELECT_OWNER) {// 选择群主
            confirmTransferOwner(person);
            NBSActionInstrumentation.onItemClickExit();
            return;
        } else if (pageMode == CommonConstants.MODE_SEARCH_MEMBERS) {// 点击群成员，搜索聊天记录
            openSearchRecords(person);
            NBSActionInstrumentation.onItemClickExit();
            return;
        } else {// 这时候选人需要判断是否固定选人
            // Preset persons are matched by puid and cannot be toggled.
            if (presetPersons != null && presetPersons.size() > 0) {
                boolean existData = false;
                for (ContactPersonInfo contactPersonInfo : presetPersons) {
                    if (TextUtils.equals(contactPersonInfo.getPuid(), person.getPuid())) {
                        existData = true;
                        break;
                    }
                }
                if (existData) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
            }

            // The row's checked state decides the direction: a checked row removes the first
            // selected person with the same puid, and an unchecked row adds the person. The
            // checkbox and its drawable are then flipped directly, with no adapter refresh.
            if (listItem.isChecked()) {
                for (int i = 0; i < selectedPersons.size(); i++) {
                    ContactPersonInfo info = selectedPersons.get(i);
                    if (TextUtils.equals(info.getPuid(), person.getPuid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                selectedPersons.add(person);
            }
            if (listItem.checkBox.isChecked()) {
                listItem.checkBox.setChecked(false);
                listItem.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
            } else {
                listItem.checkBox.setChecked(true);
                listItem.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
            }
            // Counts the shown members that are selected and offers select-all while any remain.
            // For example, with 5 shown and all 5 selected, the cancel label is shown.
            int selectedNo = 0;
            for (ContactPersonInfo mPerson : memberList) {
                if (selectedPersons.contains(mPerson)) {
                    selectedNo++;
                }
            }

            setSelectAllState(memberList.size() > selectedNo);
            updateSelectedCount();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Returns null for an empty uid; otherwise it returns a row that carries only the uid.
     */
    public final ContactPersonInfo buildPersonByUid(String uid) {
        ContactPersonInfo persoInfo = null;
        if (TextUtils.isEmpty(uid)) {
            return persoInfo;
        }
        persoInfo = new ContactPersonInfo();
        persoInfo.setUid(uid);
        return persoInfo;
    }

    /**
     * An empty list only shows a toast. getArguments returns the fragment's own bundle, so the
     * "selPersonInfo" entry put here stays in this fragment's arguments as well.
     */
    public final void createGroupWithPersons(ArrayList<ContactPersonInfo> contactPersons) {
        if (contactPersons.isEmpty()) {
            CxToast.makeText(activity, "请选择联系人").show();
            return;
        }
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        SelPersonInfo staticInfo = new SelPersonInfo();
        staticInfo.setStaticPersonData(contactPersons);
        arguments.putParcelable("selPersonInfo", staticInfo);
        intent.putExtras(arguments);
        startActivityForResult(intent, REQUEST_CREATE_GROUP);
    }

    /**
     * Wraps one conversation in a list so the same forwarding path handles single and multiple
     * targets.
     */
    public final void forwardSingleConversation(final ConversationInfo conversation) {
        List<ConversationInfo> conversations = new ArrayList<ConversationInfo>();
        conversations.add(conversation);
        forwardToConversations(conversations);
    }

    public final void forwardWithContent(final ConversationInfo conversation, List<String> contents,
                                    List<AlbumItem> albumItems) {
        List<ConversationInfo> conversations = new ArrayList<ConversationInfo>();
        conversations.add(conversation);
        forwardContentAndPictures(conversations, contents, albumItems);
    }

    /**
     * With no attachments, pictures or text in the arguments, a dialog confirms the target before
     * forwarding whatever the arguments hold. Otherwise ShareToChatActivity collects the content
     * and returns under REQUEST_SHARE_TO_CHAT. For a conversation of type 2 the title gets the
     * group's member count, or a group-chat suffix when the group is not found or reports zero
     * members.
     */
    public final void shareToConversation(final ConversationInfo conversation) {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        final String title = conversation.getTitle();

        ArrayList attachments = args.getParcelableArrayList("attachmentList");
        ArrayList<AlbumItem> albumItems = args.getParcelableArrayList("pictureList");
        ArrayList<String> textContent = args.getStringArrayList("textContent");

        if (attachments == null && albumItems == null && textContent == null) {
            final CustomerDialog dialog = new CustomerDialog(activity);
            String titlme = title;
            if (conversation.getType() == 2) {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(conversation.getId());
                if (group != null && group.getMemberCount() > 0) {
                    titlme = title + "(" + group.getMemberCount() + "人)";
                } else {
                    titlme = title + "(群聊)";
                }
            }
            dialog.addMessage("确定转发给：\n\n" + titlme);

            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        forwardSingleConversation(conversation);
                }
            });
            dialog.show();
        } else {
            Intent intent = new Intent(activity, ShareToChatActivity.class);
            intent.putExtra("title", getString(R.string.comment_send_to) + title);
            intent.putExtra("conversationInfo", conversation);
            intent.putParcelableArrayListExtra("attachment", attachments);
            intent.putParcelableArrayListExtra("pictureList", albumItems);
            intent.putStringArrayListExtra("textContent", textContent);
            startActivityForResult(intent, REQUEST_SHARE_TO_CHAT);
        }
    }



    /**
     * Does nothing without arguments. Otherwise it opens the contact card with this fragment's
     * arguments, and the result returns under REQUEST_OPEN_PERSON.
     */
    public final void openPersonFlower(final ContactPersonInfo contactPersonInfo) {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        CallBackHub.getForwardCallBack().openContactCard(getActivity(), this, contactPersonInfo, args, REQUEST_OPEN_PERSON);
    }

    /**
     * Forwards the message bodies and the attachments from the arguments separately. Each callback
     * records history and toasts success on 1, toasts failure on 2 and the muted notice on 6, then
     * closes with RESULT_OK whatever the result. The spinner is shown before the arguments are
     * checked.
     */
    public final void forwardToConversations(final List<ConversationInfo> conversations) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // 转发图文消息
        ArrayList<ChatMessageBody> messageBodies = args.getParcelableArrayList("chatMessageBodyList");
        if (messageBodies != null && !messageBodies.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(conversations);
            manager.forwardMessageBodies(messageBodies, new TaskCallback() {
                @Override
                public void onPostExecute(@Nullable Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryHelper helper = new ForwardHistoryHelper();
                        for (ConversationInfo c : conversations) {
                            helper.addConversation(activity, c);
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

        // 转发附件类型消息
        List attachments = args.getParcelableArrayList("attachmentList");
        if (attachments != null && !attachments.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(conversations);
            manager.forwardAttachments(attachments, new TaskCallback() {
                @Override
                public void onPostExecute(@Nullable Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryHelper helper = new ForwardHistoryHelper();
                        for (ConversationInfo c : conversations) {
                            helper.addConversation(activity, c);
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
     * Builds text bodies first and then image bodies, dropping images whose body comes back null.
     * When attachments exist they go together with the bodies in one forwardMessages call;
     * otherwise the bodies go alone, and only if there are any.
     */
    public final void forwardContentAndPictures(final List<ConversationInfo> conversations, final List<String> contents,
                                           final List<AlbumItem> pictures) {
        loadingView.setVisibility(View.VISIBLE);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        final List attachments = args.getParcelableArrayList("attachmentList");

        List<ChatMessageBody> messageBodies = new ArrayList<ChatMessageBody>();
        if (contents != null && !contents.isEmpty()) {
            for (String content : contents) {
                ChatMessageBody body = ForwardAttachmentFactory.buildTextMessage(content);
                messageBodies.add(body);
            }
        }

        if (pictures != null && !pictures.isEmpty()) {
            for (AlbumItem albumItem : pictures) {
                ChatMessageBody body = ForwardAttachmentFactory.buildImageMessage(albumItem);
                if (body != null) {
                    messageBodies.add(body);
                }
            }
        }

        if (attachments != null && !attachments.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(conversations);
            manager.forwardMessages(attachments, messageBodies, createForwardCallback(conversations));
        } else if (messageBodies.size() > 0) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(conversations);
            manager.forwardMessageBodies(messageBodies, createForwardCallback(conversations));
        }
    }

    /**
     * Result 1 records each conversation in the forward history and toasts success; 2, 6 and 7
     * toast their own messages. Every result then closes the page with RESULT_OK.
     */
    public final TaskCallback createForwardCallback(final List<ConversationInfo> conversations) {
        return new TaskCallback() {
            @Override
            public void onPostExecute(@Nullable Object result) {
                if (result.equals(1)) {
                    // 添加转发记录
                    ForwardHistoryHelper helper = new ForwardHistoryHelper();
                    for (ConversationInfo c : conversations) {
                        helper.addConversation(activity, c);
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
     * Reads the checkbox state after the tap: unchecked selects every shown member not already
     * selected, and checked deselects all shown members except preset ones. The matching label is
     * then set, and the count and rows are refreshed.
     */
    public final void toggleSelectAll() {
        if (!titleBar.leftCheckBox.isChecked()) {
            for (ContactPersonInfo mPerson : memberList) {
                if (!selectedPersons.contains(mPerson)) {
                    selectedPersons.add(mPerson);
                }
            }
            setSelectAllState(false);
        } else {
            for (ContactPersonInfo mPerson : memberList) {
                if (!presetPersons.contains(mPerson)) {
                    selectedPersons.remove(mPerson);
                }
            }
            setSelectAllState(true);
        }
        updateSelectedCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * The true state pairs the checked box with the select-all label, and the false state pairs
     * the unchecked box with the cancel label.
     */
    public final void setSelectAllState(boolean selectAll) {
        if (selectAll) {
            titleBar.leftCheckBox.setChecked(true);
            titleBar.leftCheckBox.setText(getString(R.string.bookCollections_SelectAll));
        } else {
            titleBar.leftCheckBox.setChecked(false);
            titleBar.leftCheckBox.setText(getString(R.string.bookCollections_canselSelectAll));
        }
    }

    /**
     * Opens the chat-record search for this group and the given member in member-search mode,
     * without waiting for a result.
     */
    public final void openSearchRecords(ContactPersonInfo persoInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("conversationId", imGroupName);
        bundle.putParcelable("personInfo", persoInfo);
        bundle.putInt(CommonConstants.EXTRA_PAGE_MODE, CommonConstants.MODE_SEARCH_MEMBERS);
        FragmentLauncher.startFragment(activity, ChatRecordSearchResultFragment.class, bundle);
    }

}
