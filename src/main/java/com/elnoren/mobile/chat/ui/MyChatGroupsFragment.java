/*
 * Shows the user's group chats as a list and, depending on the mode and flags in the fragment
 * arguments, opens a chat, returns picked conversations to the caller, gathers members to start a
 * new chat, or forwards queued messages and attachments to a tapped group. loadConversations
 * fetches groups from GroupCache, and removeUnavailableGroups prunes them. reloadConversations
 * then turns a copy of the groups into ConversationInfo rows in a background job and refreshes the
 * adapter. EventBus events and ReloadHandler messages all funnel into reloadConversations, which
 * throttles itself with the loading flag and a delayed message 1. Selections live in
 * selectedGroups and selectedPersons, list objects shared with the arguments Bundle and the
 * adapter.
 */
package com.elnoren.mobile.chat.ui;

import event.PersonLoadedEvent;
import app.chat.event.ConversationUpdateEvent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.event4.ContextHolder;
import app.launch.FragmentIntents;
import chat.listener2.SearchResultListener;
import model.GroupStateEvent;
import chat.model.GroupWrapper;
import task.BackgroundWork;
import task.JobFactory;

import com.elnoren.android.app.BackPressHandler;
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
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.DefaultListFragment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.widget.GropChatItemView;
import com.gartetor.common.AlbumItem;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的群聊天Fragment
 */
public class MyChatGroupsFragment extends DefaultListFragment
        implements BackPressHandler, ConversationAdapter.ConversationActionListener {

    /**
     * Request codes for startActivityForResult and startFragmentForResult; onActivityResult checks
     * them in the order search, group detail, forward, share, and each matched branch returns.
     */
    public static final int REQUEST_CODE_SEARCH = 1;
    public static final int REQUEST_CODE_FORWARD = 5;
    public static final int REQUEST_CODE_SHARE = 8;
    public static final int REQUEST_CODE_SELECT = 1;
    public static final int REQUEST_CODE_GROUP_DETAIL = 0xFF24;
    private ChatManager conversationManager;
    /**
     * Holds the list returned by GroupCache, or by filterGroupsByKeyword when a keyword is set. It
     * stays null until the first load completes, and loadConversations relies on that null to know
     * a fetch is still needed. removeGroupById and removeUnavailableGroups edit it in place.
     */
    private List<GroupWrapper> groups;
    /**
     * The adapter receives this instance in onAttach; reloadConversations clears and refills it
     * instead of replacing it, so the adapter always reads the current rows.
     */
    private List<ConversationInfo> conversations;
    private GroupChatAdapter adapter;
    private String searchKeyword;
    /**
     * Both load jobs are submitted with this single-thread executor. onDestroy calls shutdownNow
     * on it, after which it accepts no new tasks.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * True while a reloadConversations job is in flight; a reload requested meanwhile is deferred
     * 500 ms through reloadHandler instead of starting a second job. It is cleared in both
     * onComplete and onError of that job.
     */
    boolean loading = false;
    /**
     * Its message 1 triggers reloadConversations. Every caller removes any pending message 1
     * before posting a new one, so a burst of requests collapses into a single delayed reload.
     */
    Handler reloadHandler;
    /**
     * One of the CommonConstants MODE_ values from the arguments; it chooses between forwarding,
     * selecting, creating a chat and plain browsing, both on tap and on confirm.
     */
    private int mode;
    private ConversationInfo currentConversation;
    /**
     * Checked conversations. onAttach makes this the same list stored in the arguments under
     * selectedItems and hands it to the adapter as well, so in-place edits are seen by both and go
     * along when the arguments are copied into outgoing intents.
     */
    public ArrayList<ConversationInfo> selectedGroups = new ArrayList<>();
    /**
     * People picked elsewhere and carried in under selectedPersonItems; they count toward the
     * confirm button together with selectedGroups and are merged into the member set for
     * MODE_CREATE_CHAT.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();// 选中的人员
    private boolean choiceMode = false;
    /**
     * Combined with choiceMode, this makes group rows non-selectable and hides the confirm button.
     */
    private boolean onlyPersonChoice = false;
    /**
     * Limits selectedGroups only and is replaced by a positive maxcount argument. A value of 1
     * switches choiceMode off; then a tapped conversation whose type is not 2 is confirmed at once
     * in handleConversationClick.
     */
    private int maxSelectCount = 30;
    /**
     * Time the last reload result reached its callback; the event handlers compare against it to
     * throttle reloads.
     */
    private long lastLoadTime = 0;

    private String title = "";
    public  static boolean sEnabled=true;
    /**
     * When it equals ENTRY_GROUP_DETAIL, tapping a type 2 conversation opens the group detail
     * screen instead of the chat.
     */
    private int entryType;

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Cancels the unread task and interrupts any running load job through shutdownNow. It then
     * unregisters from EventBus, which onAttach registered, so no more events arrive at a finished
     * fragment.
     */
    @Override
    public void onDestroy() {
        ChatManager.getInstance(getActivity()).cancelUnreadTask();
        executor.shutdownNow();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Throttles reloads after people finish loading. If the last reload ended more than 500 ms ago
     * it reloads at once; otherwise it replaces any pending message with one due in 500 ms.
     * Example: a reload ended at t=1000 and the event comes at t=1300, so 300 is not above 500 and
     * the reload runs near t=1800. No thread mode is given, so EventBus calls this on the posting
     * thread.
     */
    @Subscribe
    public void onLoadPersonFinished(PersonLoadedEvent event) {
        reloadHandler.removeMessages(1);
        if (System.currentTimeMillis() - lastLoadTime > 500) {
            reloadConversations();
        } else {
            reloadHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    /**
     * Handles a GroupStateEvent of type 1 with a non-empty group id. It drops that group from the
     * in-memory list at once and rebuilds the rows, so the group disappears without a new
     * GroupCache fetch. Other types and empty ids are ignored.
     */
    @Subscribe
    public void loadChatGropData(GroupStateEvent event) {
        int type = event.getType();
        String groupId = event.getGroupId();
        if (type == 1 && !TextUtils.isEmpty(groupId)) {
            removeGroupById(groupId);
            reloadConversations();
        }
    }

    /**
     * Reads every option from the arguments before the adapter is built, because the adapter's
     * selectable flag and selected list depend on them. Without arguments, mode stays 0,
     * choiceMode stays false and the selection lists are the empty ones from the field
     * initialisers.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
        conversationManager = ChatManager.getInstance(this.activity);
        conversations = new ArrayList<>();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mode = arguments.getInt(CommonConstants.EXTRA_MODE);
            choiceMode = arguments.getBoolean("choiceModel", false);
            onlyPersonChoice = arguments.getBoolean("onlyChoicePerson", false);
            title = arguments.getString("title", "");
            entryType = arguments.getInt(CommonConstants.EXTRA_ENTRY_TYPE, 0);
            // getParcelableArrayList returns null for a missing key. The two checks below then
            // store fresh lists back into the arguments, so the Bundle and these fields share the
            // same list objects for later edits.
            selectedGroups = arguments.getParcelableArrayList("selectedItems");
            selectedPersons = arguments.getParcelableArrayList("selectedPersonItems");
            if (selectedGroups == null) {
                arguments.putParcelableArrayList("selectedItems", selectedGroups = new ArrayList<>());
            }
            if (selectedPersons == null) {
                arguments.putParcelableArrayList("selectedPersonItems", selectedPersons = new ArrayList<>());
            }
            // getInt gives 0 when maxcount is absent, so only a positive value replaces the
            // default of 30.
            int maxcount = arguments.getInt("maxcount");
            if (maxcount > 0) {
                maxSelectCount = maxcount;
            }
            // With only one pick allowed, checkboxes are turned off and a tap chooses directly.
            if (maxSelectCount == 1) {
                choiceMode = false;
            }
        }
        reloadHandler = new ReloadHandler(this);
        adapter = new GroupChatAdapter(activity, conversations);
        // Rows get checkboxes only in multi-select when groups, not just people, may be picked.
        adapter.setSelectable(choiceMode && !onlyPersonChoice ? true : false);
        adapter.setSelectedItems(selectedGroups);
        adapter.setItemClickListener(this);
    }

    /**
     * Walks backward so that removing index i does not shift the items still to be checked; a
     * forward loop with remove(i) would skip the element after each removal. Example with [A, B,
     * C] where A and B are filtered: i=2 keeps C, i=1 removes B, i=0 removes A, which leaves [C].
     */
    private void removeUnavailableGroups() {
        if (groups != null) {
            for (int i = groups.size() - 1; i >= 0; i--) {
                GroupWrapper group = groups.get(i);
                if (ChatManager.isFilteredGroup(group) || ChatManager.isExcludedGroup(group)) {
                    groups.remove(i);
                }
            }
        }
    }

    /**
     * Removes only the first group whose id matches and then stops, which keeps the forward index
     * valid after remove(i). A null list or an empty id leaves everything unchanged.
     */
    private void removeGroupById(String id) {
        if (groups != null && !TextUtils.isEmpty(id)) {
            for (int i = 0; i < groups.size(); i++) {
                GroupWrapper gw = groups.get(i);
                if (id.equals(gw.getGroupId())) {
                    groups.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Fetches groups in the background, then hands off to reloadConversations for row building.
     * With an empty keyword it returns at once when a search listener is set, because that
     * embedded setup loads only through onQueryChanged. A non-empty keyword always fetches again
     * and filters through filterGroupsByKeyword. The result is passed from the worker to the
     * callback through an AtomicReference.
     */
    private void loadConversations(final String keyword) {
        if (listener != null && TextUtils.isEmpty(keyword)) {
            return;
        }
        // A null groups list means nothing has loaded yet. Once groups exist, a call with an empty
        // keyword does nothing, so a retry or initial load does not refetch.
        if (groups == null || !TextUtils.isEmpty(keyword)) {
            loadingView.setVisibility(View.VISIBLE);
            final AtomicReference<List<GroupWrapper>> loaded = new AtomicReference<>();
            JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    if (TextUtils.isEmpty(keyword)) {
                        // Loads into a local holder; the result callback assigns the groups field
                        // on the main thread.
                        loaded.set(GroupCache.getInstance().getGroups());
                    } else {
                        List<GroupWrapper> list = GroupCache.getInstance().getGroups();
                        loaded.set(conversationManager.filterGroupsByKeyword(list, keyword));
                    }
                    return true;
                }
            }, executor).enqueue(new task.TaskCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    // The screen may be gone by the time the job ends; in that case the result is
                    // dropped and no view is touched.
                    if (ImageLoader2.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    groups = loaded.get();
                    // Groups are pruned before any rows are built from them, so filtered or
                    // excluded groups never reach the list.
                    removeUnavailableGroups();
                    if (result == false) {
                        loadingView.setVisibility(View.GONE);
                        if (groups == null || groups.isEmpty()) {
                            CxToast.makeText(activity, "获取群聊失败").show();
                        }
                        reloadView.setVisibility(View.VISIBLE);
                        ChatManager.getInstance(activity.getApplicationContext()).loginIm();
                    } else {
                        // Row building runs as a second job, so a successful fetch is always
                        // followed by a reloadConversations pass.
                        reloadConversations();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(activity, "获取群聊失败").show();
                }
            });
        }
    }

    /**
     * Rebuilds the rows from the current groups, and only one rebuild runs at a time. Package
     * access lets ReloadHandler call it. The groups list is copied before the job starts, so edits
     * to groups after this point do not reach the list the worker iterates.
     */
    final void reloadConversations() {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }

        // If the delayed message fires while a job is still running, this branch posts it again.
        // Retries therefore repeat every 500 ms until the running job clears the flag.
        if (loading) {
            reloadHandler.removeMessages(1);
            reloadHandler.sendEmptyMessageDelayed(1, 500);
            return;
        }
        loading = true;
        final List<GroupWrapper> snapshot = groups == null ? null : new ArrayList<GroupWrapper>(groups);
        JobFactory.createRetryJob().submit(new BackgroundWork<List<ConversationInfo>>() {
            @Override
            public List<ConversationInfo> doInBackground() {
                // A null snapshot, meaning nothing has loaded yet, yields null, and the callback
                // then leaves the list as it is.
                if (snapshot == null) {
                    return null;
                }
                List<ConversationInfo> filteredConversations =
                        conversationManager.buildConversations(snapshot);
                // A null from buildConversations becomes an empty list, so the callback shows the
                // no-data tip instead of skipping the update.
                if (filteredConversations == null) {
                    filteredConversations = new ArrayList<>();
                }
                return filteredConversations;
            }
        }, executor).enqueue(new task.TaskCallback<List<ConversationInfo>>() {
            @Override
            public void onComplete(List<ConversationInfo> result) {
                // The flag is cleared before the destroyed check, so it is reset even when the
                // result is thrown away.
                loading = false;
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                // Stamped when the result arrives, not when the job started; the throttles in the
                // event handlers measure from this moment.
                lastLoadTime = System.currentTimeMillis();
                loadingView.setVisibility(View.GONE);
                if (result == null) {
                } else {
                    // Refilling the same list the adapter holds and then calling
                    // notifyDataSetChanged keeps the adapter bound to current data without
                    // replacing it.
                    conversations.clear();
                    conversations.addAll(result);

                    if (conversations.isEmpty()) {
                        // The empty text depends on whether a search is active: the no-data text
                        // without a keyword and the no-search-result text with one.
                        noDataTip.setTipText(getString(TextUtils.isEmpty(searchKeyword) ? R.string.has_no_data : com.gartetor.R.string.common_no_search_result));
                        noDataTip.setVisibility(View.VISIBLE);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 数据加载完成
                                listView.hideFooterTip();
                            }
                        }, 600);
                    } else {
                        noDataTip.setVisibility(View.GONE);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 数据加载完成
                                listView.updateFooterTip(true, null);
                            }
                        }, 600);
                    }
                    adapter.notifyDataSetChanged();

                    // An explicit title from the arguments wins. Otherwise the default title
                    // carries the row count; for example, 12 rows give the base string followed by
                    // (12). onActivityCreated sets the same base string without a count before the
                    // first load.
                    if (!TextUtils.isEmpty(title)) {
                        titleBar.titleText.setText(title);
                    } else {
                        titleBar.titleText.setText(activity.getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat) + "(" + result.size() + ")");
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                // On failure the current rows stay on screen; only the flag and the spinner are
                // reset.
                loading = false;
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the same throttle as onLoadPersonFinished but with a 2000 ms window, runs on the main
     * thread, and has priority 10 among subscribers to this event. Example: the last reload ended
     * at t=0 and events arrive at t=500 and t=1500. Each one removes the pending message and posts
     * a new one, so a single reload runs near t=3500.
     */
    @Subscribe(priority = 10, threadMode = ThreadMode.MAIN)
    public void updateConversation(ConversationUpdateEvent event) {
        reloadHandler.removeMessages(1);
        if (System.currentTimeMillis() - lastLoadTime > 2000) {
            reloadConversations();
        } else {
            reloadHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    /**
     * Finishes the host with RESULT_CANCELED, passing back the activity's own launch intent as
     * data. It returns true so the back press counts as handled.
     */
    @Override
    public boolean onBackPressed() {
        activity.setResult(Activity.RESULT_CANCELED, activity.getIntent());
        activity.finish();
        return true;
    }

    /**
     * Wires the views once the base class has created them. In the standalone setup, with no
     * listener, a search bar opens MyChatGroupSearchActivity and the first load starts here. In
     * the embedded setup the title bar is hidden and loading waits for onQueryChanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(title)) {
            titleBar.titleText.setText(title);
        } else {
            titleBar.titleText.setText(activity.getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat));
        }
        // In multi-select the confirm button appears only when groups can be picked, and it gets
        // its initial text and state from any selections passed in.
        if (choiceMode) {
            if (onlyPersonChoice) {
                titleBar.rightButton.setVisibility(View.GONE);
            } else {
                titleBar.rightButton.setVisibility(View.VISIBLE);
            }
            updateConfirmButton();
        }
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                // Retries with the current search keyword, which is null until a query has been
                // received.
                loadConversations(searchKeyword);
            }
        });
        if (listener == null) {
            addSearchBar();
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search screen gets the current arguments, including the shared selection
                    // lists, so it starts with the same mode and choices.
                    Intent intent = new Intent(activity, MyChatGroupSearchActivity.class);
                    Bundle arguments = getArguments();
                    if (arguments == null) {
                        arguments = new Bundle();
                    }
                    intent.putExtras(arguments);
                    startActivityForResult(intent, REQUEST_CODE_SEARCH);
                }
            });
            this.loadConversations(null);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        if (mode != CommonConstants.MODE_FORWARD && mode != CommonConstants.MODE_SELECT && !choiceMode) {
            listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multi-select with MODE_SELECT, a tap toggles the row. In other multi-select
                // modes, a tap toggles only a row that is already selected and otherwise opens the
                // group detail for a result. Outside multi-select, a tap goes to
                // handleConversationClick.
                ConversationInfo c = (ConversationInfo) parent.getItemAtPosition(position);
                if (choiceMode) {
                    if (mode == CommonConstants.MODE_SELECT) {
                        if (c != null) {
                            // The cast relies on rows being GropChatItemView. The box is flipped
                            // first so that onGroupChecked reads the new state.
                            final GropChatItemView gropChatItemView = (GropChatItemView) view;
                            gropChatItemView.checkBox.setChecked(!gropChatItemView.checkBox.isChecked());
                            onGroupChecked(c, gropChatItemView);
                        }
                    } else {
                        boolean isSelected = false;
                        if (c == null) {
                            return;
                        }
                        // Selections are matched by id rather than by object, since the lists are
                        // replaced with contents parcelled back from other screens in
                        // onActivityResult.
                        for (int i = 0; i < selectedGroups.size(); i++) {
                            String id1 = selectedGroups.get(i).getId();
                            if (c.getId().equals(id1)) {
                                isSelected = true;
                                break;
                            }
                        }
                        if (isSelected == true) {
                            final GropChatItemView gropChatItemView = (GropChatItemView) view;
                            gropChatItemView.checkBox.setChecked(!gropChatItemView.checkBox.isChecked());
                            onGroupChecked(c, gropChatItemView);
                        } else {
                            // This path reads the arguments without a null check, so it needs the
                            // fragment to have them. The group id is written into this fragment's
                            // own arguments, where it stays afterward, and the selections ride
                            // along to the detail screen.
                            Intent intent = new Intent(MyChatGroupsFragment.this.activity, MyGroupChatDetailFragment.class);
                            Bundle arguments = getArguments();
                            arguments.putString("imGroupName", c.getId());
                            intent.putExtras(arguments);
                            FragmentIntents.startFragmentForResult(MyChatGroupsFragment.this, intent, REQUEST_CODE_GROUP_DETAIL);
                        }
                    }
                } else {
                    if (c != null) {
                        handleConversationClick(c);
                        EventBus.getDefault().post(new ContextHolder(MyChatGroupsFragment.this.getContext()));
                    }
                }
            }
        });
        // isLocked always returns false, so no row is protected from unchecking. A tap on the
        // checkbox reaches the same onGroupChecked as a row tap.
        adapter.setSelectionListener(new GroupChatAdapter.SelectionListener() {
            @Override
            public boolean isLocked(ConversationInfo ci) {
                return false;
            }

            @Override
            public void onCheckClicked(ConversationInfo ci, GropChatItemView itemView) {
                onGroupChecked(ci, itemView);
            }
        });
        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirmSelection does nothing while both lists are empty, which matches the
                // button being unclickable at a count of 0.
                confirmSelection();
            }
        });
    }

    /**
     * Unlike the tap path in onActivityCreated, this also passes the title and launches through
     * FragmentLauncher. Both paths write into this fragment's own arguments, which must be
     * non-null.
     */
    private void openGroupDetail(ConversationInfo conversationInfo) {
        Bundle arguments = getArguments();
        arguments.putString("imGroupName", conversationInfo.getId());
        arguments.putString("topTitle", conversationInfo.getTitle());
        FragmentLauncher.startFragmentForResultFromFragment(this, MyGroupChatDetailFragment.class, arguments, REQUEST_CODE_GROUP_DETAIL);
    }

    /**
     * Expects the checkbox to already show the new state. When unchecked, it removes the first
     * selection with the same id. When checked, it adds only while below maxSelectCount; at the
     * limit it shows a toast, flips the box back and returns before the button is updated.
     * Example: with the default 30 and 30 already chosen, a 31st check is undone.
     */
    private void onGroupChecked(ConversationInfo ci, GropChatItemView gopItemView) {
        if (gopItemView.isChecked() == false) {
            for (int i = 0; i < selectedGroups.size(); i++) {
                String id = selectedGroups.get(i).getId();
                if (ci.getId().equals(id)) {
                    selectedGroups.remove(i);
                    break;
                }
            }
        } else {
            if (selectedGroups.size() < maxSelectCount) {
                selectedGroups.add(ci);
            } else {
                CxToast.makeText(activity, "目前最多只支持" + maxSelectCount + "个选项哦").show();
                gopItemView.checkBox.setChecked(false);
                return;
            }
        }
        updateConfirmButton();
    }

    /**
     * The count covers groups and people together. In the embedded setup it only reports the count
     * to the listener. Standalone, a count of 0 leaves a gray, unclickable done label, while for
     * example 2 groups and 1 person show done(3) in blue and clickable.
     */
    private void updateConfirmButton() {
        if (!choiceMode) {
            return;
        }
        int count = selectedGroups.size() + selectedPersons.size();
        if (listener != null) {
            listener.onItemSelected(count);
            return;
        }
        if (count == 0) {
            titleBar.rightButton.setText(getString(R.string.comment_done));
            titleBar.rightButton.setClickable(false);
            titleBar.rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        } else {
            String text = getString(R.string.comment_done) + "(" + count + ")";
            titleBar.rightButton.setText(text);
            titleBar.rightButton.setClickable(true);
            titleBar.rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        }
    }

    /**
     * Confirms the current selection through confirmSelection.
     */
    @Override
    public void clearResults() {
        confirmSelection();
    }

    /**
     * Does nothing when both lists are empty. In MODE_CREATE_CHAT it gathers the admins and
     * members of every selected group, plus the chosen people, into one set and opens the
     * create-chat flow. In any other mode it finishes the host with RESULT_OK and the arguments as
     * extras, adding selectedGroups under selectedItems only for MODE_SELECT.
     */
    private void confirmSelection() {
        if (selectedGroups.isEmpty() && selectedPersons.isEmpty()) {
            return;
        }
        if (mode == CommonConstants.MODE_CREATE_CHAT) {
            // Whether two entries with the same uid collapse into one depends on
            // ContactPersonInfo's equals and hashCode, which decide membership in this HashSet.
            Set<ContactPersonInfo> list = new HashSet<>();
            for (int i = 0; i < selectedGroups.size(); i++) {
                ConversationInfo ci = selectedGroups.get(i);
                // A selected group that getGroupAndCache cannot find adds nobody and is skipped
                // without notice.
                EMGroup emGroup = ChatManager.getGroupAndCache(ci.getId());
                if (emGroup != null) {
                    // Admins come first, then members. Each id becomes a new ContactPersonInfo
                    // carrying only its uid.
                    List<String> commUnits = new ArrayList<String>(emGroup.getAdminList());
                    commUnits.addAll(emGroup.getMembers());
                    if (commUnits.size() > 0) {
                        for (int m = 0; m < commUnits.size(); m++) {
                            ContactPersonInfo ci1 = new ContactPersonInfo();
                            ci1.setUid(commUnits.get(m));
                            list.add(ci1);
                        }
                    }
                }
            }
            list.addAll(selectedPersons);
            ArrayList<ContactPersonInfo> list_PersonInfo = new ArrayList<>(list);
            createChatWithPersons(list_PersonInfo);
        } else {
            Intent data = new Intent();
            Bundle arguments = getArguments();
            if (arguments != null) {
                data.putExtras(arguments);
            }
            if (mode == CommonConstants.MODE_SELECT) {
                data.putExtra("selectedItems", selectedGroups);
            }
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }

    }

    private void createChatWithPersons(ArrayList<ContactPersonInfo> list_PersonInfo) {
        startCreateChatOrAddMember("", null, list_PersonInfo);
    }

    /**
     * Opens CreateChatOrAddMemberActivity with the people wrapped in SelPersonInfo, placed in this
     * fragment's arguments or in a new Bundle. In MODE_FORWARD it also builds a text body from
     * content and an image body for each album item, skipping nulls. Those bodies go under
     * chatMessageBodyList only when at least one exists. The result returns under
     * REQUEST_CODE_FORWARD.
     */
    private void startCreateChatOrAddMember(String content, List<AlbumItem> listPic, ArrayList<ContactPersonInfo> list_PersonInfo) {
        // An empty list, for example when every selected group was unknown and no person was
        // chosen, stops here with a toast.
        if (list_PersonInfo.isEmpty()) {
            CxToast.makeText(getActivity(), "请选择联系人").show();
            return;
        }
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.setStaticPersonData(list_PersonInfo);
        // When arguments exist, this key is written into the fragment's own Bundle and remains
        // there afterward.
        arguments.putParcelable("selPersonInfo", selPersonInfo);
        if (mode == CommonConstants.MODE_FORWARD) {
            ArrayList<ChatMessageBody> messageBodies = new ArrayList<>();
            if (!TextUtils.isEmpty(content)) {
                messageBodies.add(ForwardAttachmentFactory.buildTextMessage(content));
            }
            if (listPic != null && !listPic.isEmpty()) {
                for (AlbumItem albumItem : listPic) {
                    ChatMessageBody messageBody = ForwardAttachmentFactory.buildImageMessage(albumItem);
                    if (messageBody != null) {
                        messageBodies.add(messageBody);
                    }
                }
            }
            if (!messageBodies.isEmpty()) {
                arguments.putParcelableArrayList("chatMessageBodyList", messageBodies);
            }
        }
        intent.putExtras(arguments);
        startActivityForResult(intent, REQUEST_CODE_FORWARD);
    }

    /**
     * With destroy set the group is dissolved; otherwise the current user leaves it, both through
     * the Hyphenate group manager in the background. A HyphenateException turns into false and a
     * failure toast. On success the group is removed locally and the rows are rebuilt without a
     * fresh GroupCache fetch.
     */
    private void dissolveOrLeaveGroupTask(final String groupId, final boolean destroy) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        try {
                            if (destroy) {
                                EMClient.getInstance().groupManager().destroyGroup(groupId);
                            } else {
                                EMClient.getInstance().groupManager().leaveGroup(groupId);
                            }
                            return true;
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                })
                .enqueue(new task.TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        loadingView.setVisibility(View.GONE);
                        if (result) {
                            removeGroupById(groupId);
                            MyChatGroupsFragment.this.reloadConversations();
                        } else {
                            CxToast.makeText(activity, "操作失败！").show();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        loadingView.setVisibility(View.GONE);
                        CxToast.makeText(activity, "操作失败！").show();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From search, a positive result in forward or select mode is passed straight up. In
        // multi-select an OK result is passed up too, and any other result copies the search
        // screen's selections back. Outside multi-select the groups are re-read from GroupCache
        // and the rows are rebuilt.
        if (requestCode == REQUEST_CODE_SEARCH) {
            if ((mode == CommonConstants.MODE_FORWARD || mode == CommonConstants.MODE_SELECT) && resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                if (choiceMode) {
                    if (resultCode == Activity.RESULT_OK) {
                        activity.setResult(resultCode, data);
                        activity.finish();
                    } else {
                        // This branch reads data without a null check and passes both extras to
                        // addAll, so it requires data carrying both selectedItems and
                        // selectedPersonItems.
                        ArrayList<ConversationInfo> selectedConversations = data.getParcelableArrayListExtra("selectedItems");
                        ArrayList<ContactPersonInfo> selectedPersons = data.getParcelableArrayListExtra("selectedPersonItems");
                        // clear followed by addAll keeps the list objects that the arguments and
                        // the adapter hold, so both see the new selection.
                        this.selectedGroups.clear();
                        this.selectedGroups.addAll(selectedConversations);
                        this.selectedPersons.clear();
                        this.selectedPersons.addAll(selectedPersons);
                        adapter.notifyDataSetChanged();
                        updateConfirmButton();
                    }
                } else {
                    // groups is replaced here with the GroupCache list directly and pruned,
                    // without going through loadConversations.
                    groups = GroupCache.getInstance().getGroups();
                    removeUnavailableGroups();
                    reloadConversations();
                }
            }
            return;
        }
        // From group detail, an OK result finishes the host with the detail screen's data.
        // Otherwise only the lists that actually came back are copied in, and a null data returns
        // without any change.
        if (requestCode == REQUEST_CODE_GROUP_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                if (data == null)
                    return;
                ArrayList<ConversationInfo> selectedConversations = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> selectedPersons = data.getParcelableArrayListExtra("selectedPersonItems");
                if (selectedConversations != null) {
                    this.selectedGroups.clear();
                    this.selectedGroups.addAll(selectedConversations);
                }
                if (selectedPersons != null) {
                    this.selectedPersons.clear();
                    this.selectedPersons.addAll(selectedPersons);
                }
                updateConfirmButton();
            }
            return;
        }
        // A completed create or forward flow closes this screen with an empty OK result; any other
        // result leaves it open.
        if (requestCode == REQUEST_CODE_FORWARD) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
            return;
        }
        // From ShareToChatActivity, the chosen conversation, texts and pictures are forwarded
        // together with any attachments from the arguments.
        if (requestCode == REQUEST_CODE_SHARE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ConversationInfo conversationInfo = data.getParcelableExtra("conversationInfo");
                ArrayList<String> list = data.getStringArrayListExtra("content");
                ArrayList<AlbumItem> albumItems = data.getParcelableArrayListExtra("selectedBmp");
                forwardContent(conversationInfo, list, albumItems);
            }
        }
    }

    /**
     * If the arguments carry any of attachmentList, pictureList or textContent,
     * ShareToChatActivity opens for REQUEST_CODE_SHARE and the flow continues in onActivityResult.
     * Otherwise a confirm dialog appears, and OK forwards the bodies stored under
     * chatMessageBodyList. Without arguments nothing happens.
     */
    private void showForwardConfirm(final ConversationInfo conversation) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        String title = conversation.getTitle();
        ArrayList<Parcelable> attachmentList = arguments.getParcelableArrayList("attachmentList");
        ArrayList<AlbumItem> pictureList = arguments.getParcelableArrayList("pictureList");
        ArrayList<String> textContent = arguments.getStringArrayList("textContent");

        if (attachmentList != null || pictureList != null || textContent != null) {
            // 跳转分享到群聊
            Intent intent = new Intent(activity, ShareToChatActivity.class);
            intent.putExtra("title", getString(R.string.comment_send_to) + title);
            intent.putExtra("conversationInfo", conversation);
            intent.putParcelableArrayListExtra("attachment", attachmentList);
            intent.putParcelableArrayListExtra("pictureList", pictureList);
            intent.putStringArrayListExtra("textContent", textContent);
            startActivityForResult(intent, REQUEST_CODE_SHARE);
            return;
        }

        final CustomerDialog customerDialog = new CustomerDialog(activity);
        // For type 2, the dialog title gets the member count from the Hyphenate group manager; for
        // example, a group with 8 members shows its title followed by (8人). When no local group is
        // found or the count is 0, a fixed group-chat suffix is added instead.
        if (conversation.getType() == 2) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(conversation.getId());
            if (group != null && group.getMemberCount() > 0) {
                title = title + "(" + group.getMemberCount() + "人)";
            } else {
                title = title + "(群聊)";
            }
        }
        customerDialog.addMessage("确定转发给：\n\n" + title);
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
                forwardToConversation(conversation);
            }
        });
        customerDialog.show();
    }

    private void forwardToConversation(final ConversationInfo conversation) {
        List<ConversationInfo> list = new ArrayList<>();
        list.add(conversation);
        forwardAttachments(list);
    }

    /**
     * Maps the forwarding result to feedback. 1 records every target in the forward history and
     * shows success, 2 shows failure, 6 and 7 show their fixed messages, and any other value shows
     * nothing. The host finishes with RESULT_OK in every case. equals(1) compares against a boxed
     * Integer, so a result of another type matches no case.
     */
    private TaskCallback createForwardCallback(final List<ConversationInfo> selectedConversations) {
        return new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result.equals(1)) {
                    ForwardHistoryHelper forwardHistoryHelper = new ForwardHistoryHelper();
                    for (ConversationInfo conversationInfo : selectedConversations) {
                        forwardHistoryHelper.addConversation(activity, conversationInfo);
                    }
                    CxToast.makeText(activity,
                            activity.getString(R.string.forward_successful)).show();
                } else if (result.equals(2)) {
                    CxToast.makeText(activity,
                            activity.getString(R.string.forward_failed)).show();
                } else if (result.equals(6)) {
                    CxToast.makeText(activity,
                            "该群聊已禁言").show();
                } else if (result.equals(7)) {
                    CxToast.makeText(activity,
                            "不能跟自己聊天").show();
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        };
    }


    /**
     * Sends two separate batches to the same targets: message bodies from chatMessageBodyList and
     * raw attachments from attachmentList. Each batch uses its own ForwardMessageManager and a
     * callback that finishes the host. These callbacks handle 1, 2 and 6 only. When neither list
     * is present, nothing is sent.
     */
    private void forwardAttachments(final List<ConversationInfo> selectedConversations) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        ArrayList<Parcelable> attachmentList = arguments.getParcelableArrayList("chatMessageBodyList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardMessageManager forwardMessageManager = new ForwardMessageManager(activity);
            forwardMessageManager.addConversations(selectedConversations);
            forwardMessageManager.forwardMessageBodies(
                    (List) attachmentList, new TaskCallback() {
                        @Override
                        public void onPostExecute(Object result) {
                            if (result.equals(1)) {
                                ForwardHistoryHelper forwardHistoryHelper = new ForwardHistoryHelper();
                                for (ConversationInfo conversationInfo : selectedConversations) {
                                    forwardHistoryHelper.addConversation(activity, conversationInfo);
                                }
                                CxToast.makeText(activity,
                                        activity.getString(R.string.forward_successful)).show();
                            } else if (result.equals(2)) {
                                CxToast.makeText(activity,
                                        activity.getString(R.string.forward_failed)).show();
                            } else if (result.equals(6)) {
                                CxToast.makeText(activity,
                                        "该群聊已禁言").show();
                            }
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    });
        }

        // The variable is reused for the second key, and this batch is sent whether or not the
        // first one was.
        attachmentList = arguments.getParcelableArrayList("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardMessageManager forwardMessageManager = new ForwardMessageManager(activity);
            forwardMessageManager.addConversations(selectedConversations);
            forwardMessageManager.forwardAttachments(
                    (List) attachmentList, new TaskCallback() {
                        @Override
                        public void onPostExecute(Object result) {
                            if (result.equals(1)) {
                                ForwardHistoryHelper forwardHistoryHelper = new ForwardHistoryHelper();
                                for (ConversationInfo conversationInfo : selectedConversations) {
                                    forwardHistoryHelper.addConversation(activity, conversationInfo);
                                }
                                CxToast.makeText(activity,
                                        activity.getString(R.string.forward_successful)).show();
                            } else if (result.equals(2)) {
                                CxToast.makeText(activity,
                                        activity.getString(R.string.forward_failed)).show();
                            } else if (result.equals(6)) {
                                CxToast.makeText(activity,
                                        "该群聊已禁言").show();
                            }
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    });
        }
    }

    private void forwardContent(final ConversationInfo conversationInfo, List<String> textContent, List<AlbumItem> albumList) {
        List<ConversationInfo> list = new ArrayList<>();
        list.add(conversationInfo);
        forwardMessages(list, textContent, albumList);
    }

    /**
     * Builds one text body for each string and one image body for each album item, skipping nulls.
     * With attachments in the arguments, the attachments and the new bodies go out in a single
     * forwardMessages call; otherwise the bodies alone are sent if any exist. With neither,
     * nothing is sent. Both paths report through createForwardCallback.
     */
    private void forwardMessages(final List<ConversationInfo> selectedConversations, List<String> textContent, List<AlbumItem> albumList) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        List<Parcelable> attachment = arguments.getParcelableArrayList("attachmentList");
        //获取新增的文字，推图的bodies
        List<ChatMessageBody> bodies = new ArrayList<>();
        if (textContent != null && !textContent.isEmpty()) {
            for (String text : textContent) {
                bodies.add(ForwardAttachmentFactory.buildTextMessage(text));
            }
        }
        if (albumList != null && !albumList.isEmpty()) {
            for (AlbumItem albumItem : albumList) {
                ChatMessageBody messageBody = ForwardAttachmentFactory.buildImageMessage(albumItem);
                if (messageBody != null) {
                    bodies.add(messageBody);
                }
            }
        }
        if (attachment != null && !attachment.isEmpty()) {
            ForwardMessageManager forwardMessageManager = new ForwardMessageManager(activity);
            forwardMessageManager.addConversations(selectedConversations);
            forwardMessageManager.forwardMessages(
                    (List) attachment, bodies, createForwardCallback(selectedConversations));
        } else if (bodies.size() > 0) {
            ForwardMessageManager forwardMessageManager = new ForwardMessageManager(activity);
            forwardMessageManager.addConversations(selectedConversations);
            forwardMessageManager.forwardMessageBodies(
                    bodies, createForwardCallback(selectedConversations));
        }
    }

    /**
     * This empty override, like the other empty listener overrides below, has no effect on this
     * list.
     */
    @Override
    public void onFolderClicked(ConversationFolder conversationFolder) {
    }

    @Override
    public void onAvatarClicked(ConversationInfo conversation) {
    }

    @Override
    public void onConversationSelected(ConversationInfo conversation) {

    }

    @Override
    public void onConversationRead(ConversationInfo conversation) {

    }

    @Override
    public void onConversationStateChanged(ConversationInfo conversation, boolean isMark) {

    }

    @Override
    public void onEditClicked(ConversationInfo conversation) {

    }

    /**
     * The group owner, as reported by isMyGroup, is asked to dissolve the group and anyone else to
     * leave it; the same flag selects destroyGroup or leaveGroup. Either button closes the swipe
     * menu.
     */
    @Override
    public void onDeleteClicked(final ConversationInfo conversation) {
        String message = "您确定要退出该群聊？";
        if (conversation.isMyGroup()) {
            message = "您确定要解散该群聊？";
        }
        new CustomerDialog(activity)
                .addMessage(message)
                .setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listView.dismissSwipe();
                    }
                })
                .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dissolveOrLeaveGroupTask(conversation.getId(), conversation.isMyGroup());
                        listView.dismissSwipe();
                    }
                })
                .show();
    }

    @Override
    public void onTopClicked(ConversationInfo conversation) {

    }

    @Override
    public void onConversationMoved(ConversationInfo conversation) {

    }

    @Override
    public void onNoDisturbToggled(ConversationInfo conversation, boolean add) {

    }

    @Override
    public void onExpandClicked(Parcelable parcelable) {
    }

    /**
     * Stores the query, which also chooses the empty-result text, then loads. With a listener set,
     * an empty query returns early in loadConversations, so the last rows stay on screen.
     */
    @Override
    public void onQueryChanged(String query) {
        searchKeyword = query;
        loadConversations(query);
    }

    /**
     * Handles a tap outside multi-select. MODE_FORWARD asks for confirmation, and MODE_SELECT
     * returns only this conversation under selectedItems without the arguments. Other modes open a
     * type 2 conversation as the group detail under ENTRY_GROUP_DETAIL, or in ChattingActivity
     * otherwise. A conversation of another type is confirmed directly only when maxSelectCount is
     * 1.
     */
    private void handleConversationClick(ConversationInfo conversation) {
        if (mode == CommonConstants.MODE_FORWARD) {
            showForwardConfirm(conversation);
        } else if (mode == CommonConstants.MODE_SELECT) {
            ArrayList<ConversationInfo> conversations = new ArrayList<>();
            conversations.add(conversation);
            Intent data = new Intent();
            data.putExtra("selectedItems", conversations);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            if (conversation.getType() == 2) {
                if (entryType == CommonConstants.ENTRY_GROUP_DETAIL) {
                    openGroupDetail(conversation);
                } else {
                    Intent intent = new Intent(activity, ChattingActivity.class);
                    intent.putExtra("imGroupName", conversation.getId());
                    intent.putExtra(CommonConstants.EXTRA_MODE, CommonConstants.MODE_GROUP_CHAT);
                    startActivity(intent);
                }
            } else {
                if (maxSelectCount == 1) {
                    selectedGroups.clear();
                    selectedGroups.add(conversation);
                    confirmSelection();
                }
            }
        }

    }

    /**
     * Must be set before onActivityCreated, which chooses the embedded or the standalone setup
     * based on whether listener is set.
     */
    @Override
    public void setListener2(SearchResultListener searchResultListener) {
        this.listener = searchResultListener;
    }
}
