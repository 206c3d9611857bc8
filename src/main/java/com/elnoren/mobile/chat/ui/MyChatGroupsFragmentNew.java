/*
 * Shows the user's chat groups as a list and, depending on its launch arguments, acts as a plain
 * group browser, a single or multiple group chooser, or a target picker for forwarding and
 * sharing. onAttach reads the arguments into fields and builds the adapter. onActivityCreated sets
 * up the title bar, swipe mode and listeners, then asks the view model to load groups. The
 * conversations observer filters each loaded list on a background job before it fills
 * conversationList. Selection state lives in selectedItems and selectedPersonItems, which are
 * shared with the adapter and the fragment arguments, and most finished flows set the activity
 * result and close it. Child screens for search, group detail, chat creation and sharing report
 * back through onActivityResult, keyed by the request codes declared here.
 */
package com.elnoren.mobile.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ForwardMessageManager;
import com.elnoren.mobile.chat.manager.GroupCache;
import com.elnoren.mobile.chat.viewmodel.MyChatGroupsViewModel;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.DefaultListFragment;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.widget.GropChatItemView;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import app.event4.ContextHolder;
import chat.listener2.SearchResultListener;
import chat.model.GroupTypeId;
import chat.model.GroupWrapper;
import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves both as the list host and as the adapter's action listener. Of the action callbacks
 * overridden here, only delete does any work.
 */
public class MyChatGroupsFragmentNew extends DefaultListFragment implements BackPressHandler, ConversationAdapter.ConversationActionListener {

    public static final String TAG = "MyChatGroupsFragmentNew";
    /**
     * onActivityResult uses these request codes to tell apart results from the search, chat
     * creation, share and group detail screens.
     */
    public static final int REQUEST_SEARCH = 1;
    public static final int REQUEST_CREATE_CHAT = 5;
    public static final int REQUEST_SHARE = 8;
    public static final int REQUEST_GROUP_DETAIL = 65316;

    /**
     * The backing list given to the adapter in onAttach. After each load it is cleared and
     * refilled in place, so the adapter keeps the same reference.
     */
    public List<ConversationInfo> conversationList;
    public GroupChatAdapter adapter;

    public ConversationInfo selectedConversation;
    public MyChatGroupsViewModel viewModel;
    /**
     * The currently selected groups. When the arguments carry no selectedItems list, onAttach
     * stores this list back into them under that key. The adapter gets this same instance and uses
     * it to draw check marks.
     */
    public ArrayList<ConversationInfo> selectedItems = new ArrayList<>();
    // items already selected when the page was opened; they cannot be toggled
    public ArrayList<ConversationInfo> initialSelectedItems = new ArrayList<>();
    /**
     * Holds the persons picked in child screens. onAttach takes this list straight from the
     * arguments, or creates it and stores it there when it is absent, so it stays the list object
     * held by the arguments.
     */
    public ArrayList<ContactPersonInfo> selectedPersonItems = new ArrayList<>();

    /**
     * One of the CommonConstants PAGE_ values read from the arguments. It decides the swipe mode,
     * how clicks are handled and what confirmSelection returns.
     */
    public int pageType;
    /**
     * True when rows show check boxes and the title bar's right button confirms. onAttach turns it
     * off when maxCount ends up as 1.
     */
    public boolean choiceModel = false;
    public int fromType;

    public boolean choosePersonIsShow = false;
    public boolean onlyChoicePerson = false;

    /**
     * Upper bound for selectedItems: 30 unless the arguments give a positive maxcount. A value of
     * 1 turns choice mode off, so a single tap picks the group directly.
     */
    public int maxCount = 30;
    public String title = "";
    /**
     * An optional second limit read from the arguments. The default of -1 disables the check in
     * toggleSelection, and selectMaxCountTips is the toast shown when the limit is hit.
     */
    public int selectMaxCount;
    public String selectMaxCountTips;
    /**
     * Holds "contrast" for a comparison flow. In that mode only one group can be selected, tapping
     * a selected group opens its detail, and confirming checks its member count against maxPerson.
     */
    public String contrastFrom;
    public int maxPerson;
    /**
     * The pending filter job from removeMeetingChatGroups. It is kept so a newer delivery can
     * cancel an older job that has not finished.
     */
    public BackgroundTaskHandle<EMGroup> removeTask;
    public Executor executor = ThreadPools.getExecutor();

    /**
     * A listener set here puts the fragment in embedded search mode: the title bar is hidden, no
     * search bar is added, empty queries are not loaded and selection counts go to the listener.
     * It must be set before onActivityCreated for the title bar and search bar choice to apply.
     */
    @Override
    public void setListener2(SearchResultListener listener2) {
        this.listener = listener2;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * EventBus subscriber, registered in onAttach. Only events of type 1 that carry a non-empty
     * group id lead to that one group being refreshed; other events are ignored.
     */
    @Subscribe
    public void loadChatGropData(GroupTypeId dataid) {
        int type = dataid.getType();
        String groupId = dataid.getGroupId();
        if (type == 1 && !TextUtils.isEmpty(groupId)) {
            loadGroupById(groupId);
        }
    }

    /**
     * Asks the view model to update a single group. viewModel is created in onAttach, so this must
     * not run before attach.
     */
    public final void loadGroupById(String groupId) {
        //noinspection ConstantConditions
        viewModel.updateGroup(groupId);

    }

    /**
     * Runs after onAttach has read the arguments, so title, choiceModel, listener, pageType and
     * the adapter are already set when this runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The observers are registered first; the reloadGroups call further down starts the load
        // whose results they handle.
        subscribeUi();

        if (!TextUtils.isEmpty(title)) {
            titleBar.titleText.setText(title);
        } else {
            titleBar.titleText.setText(activity.getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat));
        }

        // In choice mode the right button confirms the selection. It stays hidden when only
        // persons can be chosen. refreshSelectionButton then sets its initial state: greyed out
        // and not clickable while nothing is selected.
        if (choiceModel) {
            if (onlyChoicePerson) {
                titleBar.rightButton.setVisibility(View.GONE);
            } else {
                titleBar.rightButton.setVisibility(View.VISIBLE);
            }
            refreshSelectionButton();
        }

        // With no external search listener this is a standalone page. It gets its own search bar
        // and immediately loads the full list with a null keyword.
        if (listener == null) {
            addSearchBar();
            reloadGroups(null);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        // Simple lists never swipe. Left swipe, which exposes delete, is turned on only for the
        // plain browsing page, not in forward, select, share or choice modes. All other cases keep
        // the list's default mode.
        if (fromType == CommonConstants.FROM_TYPE_SIMPLE) {
            listView.setSwipeMode(SwipeListView.MODE_NONE);
        } else if (pageType != CommonConstants.PAGE_FORWARD && pageType != CommonConstants.PAGE_SELECT_CHAT && pageType != CommonConstants.PAGE_SHARE_TO_CHAT && !choiceModel) {
            listView.setSwipeMode(SwipeListView.MODE_LEFT);
        }
        // bindListeners needs the adapter and the title bar views, so it runs last.
        listView.setAdapter(adapter);
        bindListeners();
    }

    /**
     * Connects the two view model streams to the UI, bound to this fragment's lifecycle.
     */
    public final void subscribeUi() {
        LogFacade.createWriter().logger().i(TAG, "subscribeUi..");
        viewModel.getConversations().observe(this, new Observer<List<ConversationInfo>>() {
            @Override
            public void onChanged(@Nullable List<ConversationInfo> conversationInfos) {
                LogFacade.createWriter().logger().i(TAG, "subscribeUi.onChanged.");
                // A non-null list goes through the background filter before it is shown. A null
                // list hides the spinner and starts an IM login through ChatManager.
                if (conversationInfos != null) {
                    removeMeetingChatGroups(conversationInfos);
                } else {
                    loadingView.setVisibility(View.GONE);
                    ChatManager.getInstance(activity.getApplicationContext()).loginIm();
                }
            }
        });

        // Handles results of operations such as exitGroup. The spinner shown by dismissGroup is
        // hidden, and when a result arrived its message is shown as a toast.
        viewModel.getOperationResult().observe(this, new Observer<Result<String>>() {
            @Override
            public void onChanged(@Nullable Result<String> result) {
                loadingView.setVisibility(View.GONE);
                if (result == null) {
                    return;
                }
                CxToast.makeText(getContext(), result.getMessage()).show();
            }
        });
    }

    /**
     * Filters the loaded conversations off the main thread, then publishes them to the list. It is
     * synchronized so two deliveries cannot interleave while cancelling and replacing removeTask.
     * The list passed in is modified in place.
     */
    public final synchronized void removeMeetingChatGroups(final List<ConversationInfo> conversations) {
        LogFacade.createWriter().logger().i(TAG, "removeMeetingChatGroup..");
        // An older job that is not yet cancelled is cancelled before the new one replaces
        // removeTask.
        if (null != removeTask && !removeTask.isCanceled()) {
            removeTask.cancel();
        }
        removeTask = JobFactory.createBatchJob()
                .submit(new BackgroundWork<EMGroup>() {
                    @Override
                    public EMGroup doInBackground() {
                        LogFacade.createWriter().logger().i(TAG, "doInBackground..");
                        // Walks backwards so that removing an entry does not shift the entries
                        // still to be visited. For example, with 5 items, removing index 3 leaves
                        // indices 0 to 2 where they were for the next steps.
                        for (int i = conversations.size() - 1; i >= 0; i--) {
                            ConversationInfo conversationInfo = conversations.get(i);
                            GroupWrapper gw = GroupCache.getInstance().getGroup2(conversationInfo.getId());
                            // Drops meeting groups, judged from the cached group wrapper, and any
                            // conversation whose title starts with the prefix given in the
                            // literal.
                            if (ChatManager.isMeetingGroup(gw)) {
                                conversations.remove(conversationInfo);
                            } else if (!TextUtils.isEmpty(conversationInfo.getTitle()) && conversationInfo.getTitle().startsWith("分组讨论")) {
                                conversations.remove(conversationInfo);
                            }
                            if (gw != null) {
                                gw.getGroupName();
                            }
                        }
                        LogFacade.createWriter().logger().i(TAG, "doInBackground..success");
                        return null;
                    }
                });
        // The job returns no value; onComplete works from the conversations list filtered above.
        // The callback is enqueued with this fragment's lifecycle.
        removeTask.enqueueWithLifecycle(this, new TaskCallback<EMGroup>() {
                    @Override
                    public void onComplete(EMGroup result) {
                        LogFacade.createWriter().logger().i(TAG, "onComplete..");
                        loadingView.setVisibility(View.GONE);
                        // Clears and refills the list instance the adapter holds, so
                        // notifyDataSetChanged shows the new rows.
                        conversationList.clear();
                        if (!conversations.isEmpty()) {
                            conversationList.addAll(conversations);
                            noDataTip.setVisibility(View.GONE);
                        } else {
                            // The empty-state text depends on lastKeyword: with no keyword it
                            // shows the no-data message, with a keyword the no-search-result
                            // message.
                            noDataTip.setTipText(getString(TextUtils.isEmpty(lastKeyword) ? R.string.has_no_data : com.gartetor.R.string.common_no_search_result));
                            noDataTip.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        // Any row left swiped open is closed 600 ms later.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.dismissSwipe();
                            }
                        }, 600);
                        // The title shows the filtered count. For example, a title of Groups with
                        // 12 rows left becomes Groups(12).
                        if (!TextUtils.isEmpty(title)) {
                            titleBar.titleText.setText(title + "(" + conversationList.size() + ")");
                        } else {
                            titleBar.titleText
                                    .setText(activity.getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat) + "(" + conversationList.size() + ")");
                        }
                    }

                    // Errors are only logged. The spinner and the list stay as they were.
                    @Override
                    public void onError(Throwable ex) {
                        LogFacade.createWriter().logger().i(TAG, "onError throwable.." + ex.getMessage());
                    }
                });
    }


    /**
     * Routes results by request code. Confirmations from children usually finish this activity
     * with the child's result, while cancellations bring back the selection the child edited.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SEARCH) {
            // On forward, select or share pages, an OK from search is final and is passed straight
            // up to the caller.
            if ((pageType == CommonConstants.PAGE_FORWARD || pageType == CommonConstants.PAGE_SELECT_CHAT || pageType == CommonConstants.PAGE_SHARE_TO_CHAT) && resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                // In choice mode a cancelled search still returns its edited selection, which
                // replaces both selection lists here. Outside choice mode the list is simply
                // reloaded in full.
                if (choiceModel) {
                    if (resultCode == Activity.RESULT_OK) {
                        activity.setResult(resultCode, data);
                        activity.finish();
                    } else {
                        if (data != null) {
                            // When the search screen returns data, both lists are expected in it,
                            // because they are added to the selections without a null check.
                            ArrayList<ConversationInfo> selectedConversations = data.getParcelableArrayListExtra("selectedItems");
                            @SuppressWarnings("unchecked")
                            ArrayList<ContactPersonInfo> selectedPersons = data.getParcelableArrayListExtra("selectedPersonItems");
                            selectedItems.clear();
                            selectedItems.addAll(selectedConversations);
                            selectedPersonItems.clear();
                            selectedPersonItems.addAll(selectedPersons);
                            adapter.notifyDataSetChanged();
                            refreshSelectionButton();
                        }
                    }
                } else {
                    reloadGroups(null);
                }
            }

        } else if (requestCode == REQUEST_GROUP_DETAIL) {
            // An OK from group detail ends this page. When the page is picking a group, the
            // current selection is added to the returned intent.
            if (resultCode == Activity.RESULT_OK) {
                if (pageType == CommonConstants.PAGE_PICK_GROUP) {
                    data.putExtra("selectedItems", selectedItems);
                }
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                // A cancellation from detail carries the group's member count and the edited
                // selections. Without an intent, nothing changes.
                if (data == null) {
                    return;
                }
                ArrayList<ConversationInfo> selectedConversations = data.getParcelableArrayListExtra("selectedItems");
                @SuppressWarnings("unchecked")
                ArrayList<ContactPersonInfo> selectedPersons = data.getParcelableArrayListExtra("selectedPersonItems");
                int chatPersonCount = data.getIntExtra("chatPersonCount", 0);
                String chatGroupId = data.getStringExtra("chatGroupId");
                // Updates the shown member count of the group whose id matches; the loop stops at
                // the first match.
                if (conversationList != null) {
                    for (int i = 0; i < conversationList.size(); i++) {
                        ConversationInfo info = conversationList.get(i);
                        if (info != null && TextUtils.equals(chatGroupId, info.getId())) {
                            info.setShowNum(chatPersonCount);
                            break;
                        }
                    }
                }

                // Each list is replaced only when the child sent it, so a missing extra keeps the
                // current selection.
                if (selectedConversations != null) {
                    selectedItems.clear();
                    selectedItems.addAll(selectedConversations);
                }

                if (selectedPersons != null) {
                    selectedPersonItems.clear();
                    selectedPersonItems.addAll(selectedPersons);
                    // The contents are copied, so selectedPersonItems still refers to the list
                    // stored in the arguments.
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                refreshSelectionButton();
            }
        } else if (requestCode == REQUEST_CREATE_CHAT) {
            // A successful chat creation ends this picker with an empty OK intent. A cancellation
            // keeps the page open.
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_SHARE) {
            // The share screen returns the text and images the user put together, plus the target
            // conversation. They are sent through forwardConversationContent.
            if (resultCode == Activity.RESULT_OK && data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<String> textZContent = data.getStringArrayListExtra("content");
                @SuppressWarnings("unchecked")
                ArrayList<AlbumItem> picList = data.getParcelableArrayListExtra("selectedBmp");
                ConversationInfo fromConversation = data.getParcelableExtra("conversationInfo");
                forwardConversationContent(fromConversation, textZContent, picList);
            }
        }
    }


    /**
     * Reads all launch arguments into fields and builds the adapter. onActivityCreated relies on
     * everything set here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDestroy, so the fragment receives events from attach
        // until destroy.
        EventBus.getDefault().register(this);
        conversationList = new ArrayList<>();
        viewModel = new ViewModelProvider(this).get(MyChatGroupsViewModel.class);
        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt(CommonConstants.KEY_PAGE_TYPE);
            fromType = args.getInt(CommonConstants.KEY_FROM_TYPE, 0);
            title = args.getString("title", "");
            choiceModel = args.getBoolean("choiceModel", false);
            choosePersonIsShow = args.getBoolean("choosePersonisShow", false);
            onlyChoicePerson = args.getBoolean("onlyChoicePerson", false);
            ArrayList<ConversationInfo> preselected = args.getParcelableArrayList("selectedItems");
            selectedPersonItems = args.getParcelableArrayList("selectedPersonItems");
            // With no preselection, a new list is stored in the arguments so later screens started
            // with these arguments share it. With a preselection, those groups go into
            // initialSelectedItems, and selectedItems keeps its own empty starting list.
            if (preselected == null) {
                selectedItems = new ArrayList<>();
                args.putParcelableArrayList("selectedItems", selectedItems);
            } else {
                initialSelectedItems.addAll(preselected);
            }

            if (selectedPersonItems == null) {
                selectedPersonItems = new ArrayList<>();
                args.putParcelableArrayList("selectedPersonItems", selectedPersonItems);
            }
            // Only a positive maxcount replaces the default. A missing key reads as 0, which keeps
            // 30.
            int tempCount = args.getInt("maxcount");
            if (tempCount > 0) {
                maxCount = tempCount;
            }
            // With a limit of 1 there are no check boxes, and onConversationItemClicked picks the
            // tapped group directly.
            if (maxCount == 1) {
                choiceModel = false;
            }
            // A missing selectmaxCount becomes -1, which toggleSelection treats as no limit.
            selectMaxCount = args.getInt("selectmaxCount", -1);
            selectMaxCountTips = args.getString("selectmaxCountTips", "");
            contrastFrom = args.getString("contrastFrom", "");
            maxPerson = args.getInt("maxPerson", 0);
        }

        // The adapter gets the same conversationList and selectedItems objects, so in-place edits
        // show after notifyDataSetChanged. Check boxes are shown only when choosing groups, not
        // when only persons are chosen.
        adapter = new GroupChatAdapter(activity, conversationList);
        adapter.setSelectable(choiceModel && !onlyChoicePerson);
        adapter.setSelectedItems(selectedItems);
        adapter.setItemClickListener(this);
        adapter.setFromType(pageType);
    }

    /**
     * Back always cancels. The arguments, including the shared selection lists, are put into the
     * activity's own intent, which becomes the cancel result, so the caller still gets the edited
     * selection. Returning true marks the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        final Intent intent = activity.getIntent();
        Bundle args = getArguments();
        intent.putExtras(args);
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
        return true;
    }

    /**
     * Stops ChatManager's unread task and removes the EventBus registration made in onAttach
     * before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        ChatManager.getInstance(getActivity()).cancelUnreadTask();
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Sets the handlers for row clicks, retry, check boxes, confirm and the search bar. It needs
     * the adapter and the title bar views, so onActivityCreated calls it last.
     */
    public final void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationInfo item = (ConversationInfo) parent.getItemAtPosition(position);
                handleItemClick(item, (GropChatItemView) view);
            }
        });
        // Retry repeats lastKeyword, so a failed search retries the same query instead of loading
        // the full list.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadView.setVisibility(View.GONE);
                reloadGroups(lastKeyword);
            }
        });

        // isLocked reports the groups in initialSelectedItems, matched by id, to the adapter.
        // toggleSelection uses the same id check to refuse changes to them.
        adapter.setSelectionListener(new GroupChatAdapter.SelectionListener() {
            @Override
            public boolean isLocked(ConversationInfo item) {
                if (initialSelectedItems == null) {
                    return false;
                }
                for (int i = 0; i < initialSelectedItems.size(); i++) {
                    if (StringUtils3.isEqual(initialSelectedItems.get(i).getId(), item.getId())) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onCheckClicked(ConversationInfo item, GropChatItemView view) {
                toggleSelection(item, view);
            }
        });

        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        // The search screen gets the same arguments, so it sees the shared selection lists and the
        // page settings. Its result comes back as REQUEST_SEARCH.
        if (listener == null) {
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyChatGroupSearchActivity.class);
                    Bundle args = getArguments();
                    intent.putExtras(args == null ? new Bundle() : args);
                    startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
        }
    }

    /**
     * Outside choice mode, a tap opens or returns the group. In choice modes, a tap toggles the
     * group or opens its detail.
     */
    public final void handleItemClick(ConversationInfo item, GropChatItemView view) {
        if (!choiceModel && !choosePersonIsShow) {
            if (item != null) {
                onConversationItemClicked(item);
                // After each tap outside choice mode, the current context is posted on the
                // EventBus.
                EventBus.getDefault().post(new ContextHolder(getContext()));
            }
        } else {
            // On the select-chat page a tap first flips the row's box, and toggleSelection then
            // acts on that new state.
            if (pageType == CommonConstants.PAGE_SELECT_CHAT) {
                if (item != null) {
                    view.checkBox.setChecked(!view.checkBox.isChecked());
                    toggleSelection(item, view);
                }
            } else {
                // On other choice pages, tapping an already selected group deselects it, or in
                // contrast mode opens its detail. Tapping an unselected group opens the member
                // detail screen, whose result arrives as REQUEST_GROUP_DETAIL.
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (item.getId().equals(selectedItems.get(i).getId())) {
                        if (contrastFrom.equals("contrast")) {
                            openGroupDetail(item);
                        } else {
                            view.checkBox.setChecked(!view.checkBox.isChecked());
                            toggleSelection(item, view);
                        }
                        return;
                    }
                }
                // The detail screen is started with the fragment's own arguments, which gain the
                // group id, so the shared selection lists go along with it.
                Bundle args = getArguments();
                args.putString("imGroupName", item.getId());
                FragmentLauncher.startFragmentForResultFromFragment(MyChatGroupsFragmentNew.this, MyGroupChatDetailFragment.class, args, REQUEST_GROUP_DETAIL);
            }

        }
    }

    /**
     * Applies the check state the view already shows: unchecked removes the group, checked adds it
     * if it passes every limit. Each refusal resets the box to unchecked.
     */
    public final void toggleSelection(ConversationInfo conversation, GropChatItemView view) {
        if (initialSelectedItems != null) {
            for (int i = 0; i < initialSelectedItems.size(); i++) {
                if (StringUtils3.isEqual(initialSelectedItems.get(i).getId(), conversation.getId())) {
                    return;
                }
            }
        }
        // The view's state is read after the caller flipped it, so not checked means the user just
        // cleared the box. Only the first entry with the same id is removed.
        if (!view.isChecked()) {
            for (int i = 0; i < selectedItems.size(); i++) {
                String scid = selectedItems.get(i).getId();
                if (conversation.getId().equals(scid)) {
                    view.checkBox.setChecked(false);
                    view.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
                    selectedItems.remove(i);
                    break;
                }
            }
        } else {
            // Groups other than type 11 can be chosen only after their picture list has loaded.
            // Until then a toast asks the user to wait and try again.
            if (conversation.getType() != 11
                    && (conversation.getListPic() == null || conversation.getListPic().isEmpty())) {
                CxToast.makeText(activity, "数据加载中，请稍后再试").show();
                view.checkBox.setChecked(false);
                return; // not allow in when data is not ready.
            }

            // The limit is checked against the size before adding. With maxCount 30, the add is
            // refused when 30 groups are already selected and goes through with 29.
            if (selectedItems.size() >= maxCount) {
                CxToast.makeText(activity, "目前最多只支持" + maxCount + "个选项哦").show();
                view.checkBox.setChecked(false);
                return;
            }
            // The second limit applies only when selectMaxCount is 0 or more; at 0, every add is
            // refused and selectMaxCountTips is shown.
            if (selectMaxCount >= 0 && selectedItems != null && selectedItems.size() >= selectMaxCount) {
                CxToast.makeText(activity, "" + selectMaxCountTips).show();
                view.checkBox.setChecked(false);
                return;
            }

            // Contrast mode keeps a single choice: the previous group is dropped and the list
            // redrawn before the new one is added.
            if (contrastFrom.equals("contrast")) {
                if (selectedItems != null && selectedItems.size() > 0) {
                    selectedItems.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            view.checkBox.setChecked(true);
            view.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
            selectedItems.add(conversation);
        }
        // Reached only after a removal or a successful add; refusals return early without updating
        // the button.
        refreshSelectionButton();
    }

    /**
     * Handles a tap outside choice mode according to pageType.
     */
    public final void onConversationItemClicked(final ConversationInfo conversationInfo) {
        if (pageType == CommonConstants.PAGE_FORWARD) {
            forwardToConversation(conversationInfo);
        } else if (pageType == CommonConstants.PAGE_SELECT_CHAT || pageType == CommonConstants.PAGE_SHARE_TO_CHAT) {
            // 是否可以点击
            if (pageType == CommonConstants.PAGE_SHARE_TO_CHAT) {
                // Sharing into a silenced group is refused. The user must also pass
                // UserNameChecker before a share target is returned.
                if (isConversationBanned(conversationInfo)) {
                    CxToast.makeText(activity, "该群聊已禁言").show();
                    return;
                }
                if (!UserNameChecker.ensureUserName(activity, false)) {
                    return;
                }
            }
            // Select and share pages return the tapped group as a one-item selectedItems list.
            ArrayList<ConversationInfo> list = new ArrayList<>();
            list.add(conversationInfo);
            Intent intent = new Intent();
            intent.putExtra("selectedItems", list);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            // Types 2 and 11 open a chat screen: course and class groups use CourseChatActivity,
            // other groups ChattingActivity. Other types are picked only when maxCount is 1.
            if (conversationInfo.getType() == 2 || conversationInfo.getType() == 11) {

                Intent intent;
                GroupWrapper groupWrapper = ChatManager.getCachedGroup(conversationInfo.getId());
                if (ChatManager.isCourseGroup(groupWrapper) || ChatManager.isClassGroup(groupWrapper)) {
                    intent = new Intent(activity, CourseChatActivity.class);
                } else {
                    intent = new Intent(activity, ChattingActivity.class);
                }
                intent.putExtra("imGroupName", conversationInfo.getId());
                intent.putExtra(CommonConstants.KEY_PAGE_TYPE, CommonConstants.PAGE_MY_GROUPS);
                startActivity(intent);
            } else {
                if (maxCount == 1) {
                    selectedItems.clear();
                    selectedItems.add(conversationInfo);
                    confirmSelection();
                }
            }

        }
    }

    /**
     * Finishes the page with the selection. For PAGE_CREATE_CHAT it instead expands the chosen
     * groups into people and starts chat creation. Nothing happens while both selections are
     * empty.
     */
    @SuppressLint("StringFormatMatches")
    public final void confirmSelection() {
        if (selectedItems.isEmpty() && selectedPersonItems.isEmpty()) {
            return;
        }
        if (pageType == CommonConstants.PAGE_CREATE_CHAT) {
            //创建聊天或新建群聊
            Set<ContactPersonInfo> set = new HashSet<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                EMGroup emGroup = ChatManager.getGroupAndCache(selectedItems.get(i).getId());
                if (emGroup != null) {
                    List<String> list = new ArrayList<>(emGroup.getAdminList());
                    list.addAll(emGroup.getMembers());
                    if (list.size() > 0) {
                        for (int j = 0; j < list.size(); j++) {
                            ContactPersonInfo p = new ContactPersonInfo();
                            p.setUid(list.get(j));
                            set.add(p);
                        }
                    }
                }
            }
            // Persons picked directly are merged into the same set, and an empty result is refused
            // in createChatOrAddMember.
            set.addAll(selectedPersonItems);
            openCreateChatWithPersons(new ArrayList<>(set));

        } else {
            // In contrast mode the chosen group's shown member count must not exceed maxPerson.
            // For example, 45 members with maxPerson 40 shows the hint and keeps the page open.
            if (contrastFrom.equals("contrast")) {
                int memberCount = 0;
                if (selectedItems != null && selectedItems.size() > 0) {
                    memberCount = selectedItems.get(0).getShowNum();
                }
                if (memberCount > maxPerson) {
                    CxToast.makeText(getActivity(), getResources().getString(R.string
                            .pcenter_contents_contrasthint, maxPerson, "群聊")).show();
                    return;
                }

            }
            final Intent intent = new Intent();
            // The result carries all launch arguments plus selectedItems, so the caller also gets
            // selectedPersonItems back.
            if (getArguments() != null) {
                intent.putExtras(getArguments());
            }
            if (pageType == CommonConstants.PAGE_SELECT_CHAT) {
                intent.putExtra("selectedItems", selectedItems);
            } else {
                intent.putExtra("selectedItems", selectedItems);
            }
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Does nothing outside choice mode. With an external listener only the group count is
     * reported. Otherwise the done button shows the count and can be clicked only when at least
     * one group is selected; for example, 3 groups gives done(3) in blue. Persons are not counted.
     */
    public final void refreshSelectionButton() {
        if (!choiceModel) {
            return;
        }
        int size = selectedItems.size();
        if (listener != null) {
            listener.onItemSelected(size);
            return;
        }
        if (size == 0) {
            titleBar.rightButton.setText(getString(R.string.comment_done));
            titleBar.rightButton.setClickable(false);
            titleBar.rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        } else {
            String text = getString(R.string.comment_done) + "(" + size + ")";
            titleBar.rightButton.setText(text);
            titleBar.rightButton.setClickable(true);
            titleBar.rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        }
    }

    /**
     * Clearing the results confirms: the current selection is returned through confirmSelection.
     */
    @Override
    public void clearResults() {
        confirmSelection();
    }

    /**
     * Stores the query for retries and for choosing the empty-state text, highlights it in the
     * adapter, and reloads with it.
     */
    @Override
    public void onQueryChanged(String query) {
        lastKeyword = query;
        adapter.setKeyword(query);
        reloadGroups(query);
    }

    /**
     * In embedded search mode, empty queries are not loaded. The view model's second flag is false
     * for simple lists and for the share page, and true otherwise. Results arrive through the
     * conversations observer.
     */
    public final void reloadGroups(final String keyword) {
        if (listener != null && TextUtils.isEmpty(keyword)) {
            return;
        }
        if (fromType == CommonConstants.FROM_TYPE_SIMPLE) {
            viewModel.loadGroups(keyword, false);
        } else {
            viewModel.loadGroups(keyword, pageType != CommonConstants.PAGE_SHARE_TO_CHAT);
        }
    }


    @Override
    public void onConversationSelected(ConversationInfo conversation) {

    }

    @Override
    public void onTopClicked(ConversationInfo conversation) {

    }

    @Override
    public void onNoDisturbToggled(ConversationInfo conversation, boolean silent) {

    }


    @Override
    public void onAvatarClicked(ConversationInfo conversation) {

    }

    /**
     * Asks for confirmation; the wording and the dismiss flag both depend on whether the group is
     * the user's own. Either button closes the swiped row.
     */
    @Override
    public void onDeleteClicked(final ConversationInfo conversationInfo) {
        String msg = conversationInfo.isMyGroup() ? "您确定要解散该群聊？" : "您确定要退出该群聊？";
        new CustomerDialog(activity)
                .addMessage(msg)
                .setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listView.dismissSwipe();
                    }
                })
                .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissGroup(conversationInfo.getId(), conversationInfo.isMyGroup());
                        listView.dismissSwipe();
                    }
                }).show();
    }

    @Override
    public void onExpandClicked(Parcelable folder) {

    }

    @Override
    public void onEditClicked(ConversationInfo conversationInfo) {

    }

    @Override
    public void onFolderClicked(ConversationFolder folder) {

    }

    @Override
    public void onConversationStateChanged(ConversationInfo conversationInfo, boolean starred) {

    }

    @Override
    public void onConversationMoved(ConversationInfo conversationInfo) {

    }

    @Override
    public void onConversationRead(ConversationInfo conversationInfo) {

    }

    /**
     * Wraps a single target in a list for forwardChatMessages.
     */
    public final void shareToConversation(final ConversationInfo conversationInfo) {
        List<ConversationInfo> conversationList = new ArrayList<>();
        conversationList.add(conversationInfo);
        forwardChatMessages(conversationList);
    }

    /**
     * Writes the group id, title, conversation and choosePersonIsShow (stored as choiceModel) into
     * the shared arguments, then starts the detail screen. Those values stay in the arguments
     * afterwards.
     */
    public final void openGroupDetail(ConversationInfo conversationInfo) {
        Bundle args = getArguments();
        //noinspection ConstantConditions
        args.putString("imGroupName", conversationInfo.getId());
        args.putString("topTitle", conversationInfo.getTitle());
        args.putParcelable("conversationInfo", conversationInfo);
        args.putBoolean("choiceModel", choosePersonIsShow);
        FragmentLauncher.startFragmentForResultFromFragment(MyChatGroupsFragmentNew.this, MyGroupChatDetailFragment.class, args, REQUEST_GROUP_DETAIL);
    }

    /**
     * Shows the spinner; the operation result observer hides it and shows a toast. dismiss is the
     * isMyGroup value passed in by onDeleteClicked.
     */
    public final void dismissGroup(final String groupId, final boolean dismiss) {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.exitGroup(groupId, dismiss);
    }


    /**
     * When the arguments hold no attachments, pictures or text, the page forwards the stored chat
     * messages after a confirm dialog. Otherwise ShareToChatActivity lets the user edit the
     * content and returns it as REQUEST_SHARE.
     */
    public final void forwardToConversation(final ConversationInfo conversation) {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        String title = conversation.getTitle();
        ArrayList atts = args.getParcelableArrayList("attachmentList");
        ArrayList<AlbumItem> pictureList = args.getParcelableArrayList("pictureList");
        ArrayList<String> textContent = args.getStringArrayList("textContent");
        if (atts == null && pictureList == null && textContent == null) {
            final CustomerDialog cd = new CustomerDialog(activity);

            // For type 2 groups, the dialog title adds the member count from the EMClient group
            // manager; for example, a group of 12 gets (12人) appended. If the group is unknown or
            // reports 0 members, a generic group label is added instead.
            if (conversation.getType() == 2) {
                EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(conversation.getId());
                if (emGroup != null && emGroup.getMemberCount() > 0) {
                    title += "(" + emGroup.getMemberCount() + "人)";
                } else {
                    title += "(" + "群聊" + ")";
                }
            }
            cd.addMessage("确定转发给：\n\n" + title);
            cd.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cd.dismiss();
                }
            });
            cd.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cd.dismiss();
                    shareToConversation(conversation);
                }
            });
            cd.show();

        } else {
            Intent intent = new Intent(activity, ShareToChatActivity.class);
            intent.putExtra("title", getString(R.string.comment_send_to) + title);
            intent.putExtra("conversationInfo", conversation);
            intent.putParcelableArrayListExtra("attachment", atts);
            intent.putParcelableArrayListExtra("pictureList", pictureList);
            intent.putStringArrayListExtra("textContent", textContent);
            startActivityForResult(intent, REQUEST_SHARE);
        }
    }

    /**
     * Sends the content returned by the share screen to that one conversation.
     */
    public final void forwardConversationContent(final ConversationInfo conversation, List<String> textZContent, List<AlbumItem> picList) {
        List<ConversationInfo> list = new ArrayList<>();
        list.add(conversation);
        forwardMessagesToConversations(list, textZContent, picList);
    }

    /**
     * Turns the forward result code into a toast. 1 records each target in the forward history and
     * reports success, 2 reports failure, and 6 and 7 show fixed messages. Any other code shows
     * nothing. Every path then finishes the activity with OK.
     */
    public final TaskListener createForwardCallback(final List<ConversationInfo> conversationList) {
        return new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                if (result.equals(1)) {
                    ForwardHistoryHelper forwardHistoryHelper = new ForwardHistoryHelper();
                    for (ConversationInfo conversationInfo : conversationList) {
                        forwardHistoryHelper.addConversation(activity, conversationInfo);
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
     * Builds text and image message bodies from the share screen's content. It hands them,
     * together with any attachments in the arguments, to a ForwardMessageManager for the targets.
     */
    public final void forwardMessagesToConversations(final List<ConversationInfo> list_selected,
                                                List<String> textZContent, List<AlbumItem> picList) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        List atts = args.getParcelableArrayList("attachmentList");
        List<ChatMessageBody> chatMessageBodyList = new ArrayList<>();
        if (textZContent != null && !textZContent.isEmpty()) {
            for (String string : textZContent) {
                chatMessageBodyList.add(ForwardAttachmentFactory.buildTextMessage(string));
            }
        }
        if (picList != null && !picList.isEmpty()) {
            for (AlbumItem albumItem : picList) {
                // Images the factory cannot turn into a body are left out.
                ChatMessageBody body = ForwardAttachmentFactory.buildImageMessage(albumItem);
                if (body != null) {
                    chatMessageBodyList.add(body);
                }
            }
        }
        // When attachments exist they are sent together with the built bodies. Without
        // attachments, the bodies are sent alone. With neither, nothing is sent.
        if (atts != null && !atts.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(list_selected);
            manager.forwardMessages(atts, chatMessageBodyList, createForwardCallback(list_selected));
        } else if (chatMessageBodyList.size() > 0) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(list_selected);
            manager.forwardMessageBodies(chatMessageBodyList, createForwardCallback(list_selected));
        }
    }

    /**
     * Forwards the message bodies and attachments stored in the arguments to the targets. If both
     * are present, two managers run, and each callback shows its own toast and finishes the
     * activity. The codes are handled like createForwardCallback, except 7.
     */
    public final void forwardChatMessages(final List<ConversationInfo> conversationList) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        List<ChatMessageBody> bodyList = args.getParcelableArrayList("chatMessageBodyList");
        if (bodyList != null && !bodyList.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(conversationList);
            manager.forwardMessageBodies(bodyList, new TaskListener() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryHelper forwardHistoryHelper = new ForwardHistoryHelper();
                        for (ConversationInfo conversationInfo : conversationList) {
                            forwardHistoryHelper.addConversation(activity, conversationInfo);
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
        List atts = args.getParcelableArrayList("attachmentList");
        if (atts != null && !atts.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.addConversations(conversationList);
            manager.forwardAttachments(atts, new TaskListener() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryHelper forwardHistoryHelper = new ForwardHistoryHelper();
                        for (ConversationInfo conversationInfo : conversationList) {
                            forwardHistoryHelper.addConversation(activity, conversationInfo);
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
     * A conversation counts as banned only when its group is cached and silenced. For type 11 the
     * ban applies unless the user is a teacher in its course info; for others, unless the current
     * account owns the group. Null or uncached conversations are never banned.
     */
    public final boolean isConversationBanned(ConversationInfo conversationInfo) {
        if (conversationInfo == null) {
            return false;
        }
        GroupWrapper groupWrapper = ChatManager.getCachedGroup(conversationInfo.getId());
        if (groupWrapper == null) {
            return false;
        }
        if (conversationInfo.getType() == 11) {
            if ((ChatManager.isGroupSilent(groupWrapper.getEmGroup())) && !conversationInfo.getChatCourseInfo().isTeacher()) {
                return true;
            }
            return false;
        } else {
            if (ChatManager.isGroupSilent(groupWrapper.getEmGroup()) && !TextUtils.equals(groupWrapper.getOwner(), AccountManager.getInstance().getAccount().getUid())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Starts chat creation without text or pictures.
     */
    public final void openCreateChatWithPersons(ArrayList<ContactPersonInfo> ps) {
        createChatOrAddMember("", null, ps);
    }

    /**
     * An empty person list is refused with a toast. Otherwise the persons are packed into a
     * SelPersonInfo in the arguments and CreateChatOrAddMemberActivity is started; its OK finishes
     * this page through REQUEST_CREATE_CHAT.
     */
    public final void createChatOrAddMember(String text, List<AlbumItem> picList, ArrayList<ContactPersonInfo> ps) {
        if (ps.isEmpty()) {
            CxToast.makeText(getActivity(), "请选择联系人").show();
            return;
        }
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        SelPersonInfo spi = new SelPersonInfo();
        spi.setStaticPersonData(ps);
        args.putParcelable("selPersonInfo", spi);
        // Only the forward page adds the given text and images as message bodies, and only when at
        // least one body was built.
        if (pageType == CommonConstants.PAGE_FORWARD) {
            ArrayList<ChatMessageBody> chatMessageBodyList = new ArrayList<>();
            if (!TextUtils.isEmpty(text)) {
                chatMessageBodyList.add(ForwardAttachmentFactory.buildTextMessage(text));
            }
            if (picList != null && !picList.isEmpty()) {
                for (AlbumItem albumItem : picList) {
                    ChatMessageBody body = ForwardAttachmentFactory.buildImageMessage(albumItem);
                    if (body != null) {
                        chatMessageBodyList.add(body);
                    }
                }
            }
            if (!chatMessageBodyList.isEmpty()) {
                args.putParcelableArrayList("chatMessageBodyList", chatMessageBodyList);
            }
        }
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_CREATE_CHAT);
    }
}
