package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.ConversationTopManager;
import com.elnoren.mobile.chat.widget.ConversationNotificationHeaderView;
import com.elnoren.mobile.chat.widget.NotePopupMenuHelper;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.widget.SwipeListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.chat.event.ConversationRefreshEvent;
import app.chat.event.FolderCacheUpdateEvent;
import app.chat.event.UnreadCountEvent;
import chat.listener2.SearchController;
import chat.listener2.SearchResultListener;
import selection.ContactSelectionCache;

/**
 * The message tab: every conversation of the account (chats, groups, notices), newest and pinned
 * first, with the conversations kept in folders shown as one row per folder. Each load also hands
 * the folders' contents to the folder screens (a sticky FolderCacheUpdateEvent). Run from the
 * search screen (search type 60) it lists the conversations matching the keyword.
 */
public class ConversationListFragment extends BaseFragment implements ConversationAdapter.ConversationActionListener,
        SearchController, AdapterView.OnItemClickListener {

    public Activity hostActivity;
    public ChatManager conversationManager;
    public ConversationFolderManager folderManager;

    public View toolbar;
    public TextView titleView;
    public View leftAction;
    public TextView clearUnreadAction;
    public View rightSecondAction;
    public View addAction;
    public SwipeListView listView;
    public View noListTipLayout;
    public TextView noDataTipView;
    public View noDataArrowView;
    public View progressBar;
    public View loadingView;

    public ConversationAdapter adapter;
    /** All conversations of the last load; displayList is what the list shows. */
    public List<ConversationInfo> sessionList = new ArrayList<>();
    public List<ConversationInfo> displayList = new ArrayList<>();
    public Handler uiHandler = new ConversationListHandler(this);
    /** The search screen this list shows results for; null on the message tab. */
    public SearchResultListener selectListener;
    public String keyword;

    private View notificationHeader;
    private int loadGeneration;

    public static ConversationListFragment newInstance(Bundle args) {
        ConversationListFragment fragment = new ConversationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** ConversationListHandler's "reload notices": counts read again. */
    public static void reloadNotices(ConversationListFragment fragment) {
        fragment.loadNoticeUnreadCount(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        conversationManager = ChatManager.getInstance(activity);
        initFolderManager();
    }

    public void initFolderManager() {
        folderManager = ConversationFolderManager.getInstance(hostActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        toolbar = view.findViewById(R.id.conversation_toolbar);
        titleView = view.findViewById(R.id.conversation_title);
        leftAction = view.findViewById(R.id.conversation_left_action);
        clearUnreadAction = view.findViewById(R.id.conversation_clear_unread);
        rightSecondAction = view.findViewById(R.id.conversation_right_second);
        addAction = view.findViewById(R.id.conversation_add);
        listView = view.findViewById(R.id.conversation_list);
        noListTipLayout = view.findViewById(R.id.conversation_no_list);
        noDataTipView = view.findViewById(R.id.conversation_no_data_tip);
        noDataArrowView = view.findViewById(R.id.conversation_no_data_arrow);
        progressBar = view.findViewById(R.id.conversation_progress);
        loadingView = view.findViewById(R.id.conversation_loading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ConversationAdapter(hostActivity, displayList);
        adapter.setActionListener(this);
        adapter.setSearchMode(isSearchPage());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        toolbar.setVisibility(isSearchPage() ? View.GONE : View.VISIBLE);
        leftAction.setOnClickListener(v -> hostActivity.onBackPressed());
        clearUnreadAction.setOnClickListener(v -> showClearUnreadDialog());
        rightSecondAction.setOnClickListener(v -> openEditMode());
        addAction.setOnClickListener(v -> showAddMenu(v));
        showNotificationHeader();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadConversations(keyword);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /** The message tab regained focus: the list is read again. */
    public void onFocusChanged(boolean focused) {
        if (focused && isAdded()) {
            uiHandler.sendEmptyMessage(1);
        }
    }

    /** Whether the list runs on the search screen (no toolbar, no folder rows). */
    public boolean isSearchPage() {
        return selectListener != null;
    }

    public void addHeaderView(View header) {
        listView.addHeaderView(header);
    }

    /** While the app may not show notifications, a header above the list says so. */
    public void showNotificationHeader() {
        boolean enabled = NotificationManagerCompat.from(hostActivity).areNotificationsEnabled();
        if (!enabled && notificationHeader == null) {
            notificationHeader = new ConversationNotificationHeaderView(hostActivity);
            addHeaderView(notificationHeader);
        } else if (enabled && notificationHeader != null) {
            listView.removeHeaderView(notificationHeader);
            notificationHeader = null;
        }
    }

    /**
     * Reads the conversations off the main thread (matching keyword, when given), folds those kept
     * in folders into the folders' rows and shows the rest.
     */
    public void loadConversations(final String keyword) {
        this.keyword = keyword;
        final int generation = ++loadGeneration;
        onPreRefresh();
        new Thread(() -> {
            final List<ConversationInfo> all = new ArrayList<>();
            conversationManager.loadConversationsWithFolder(all, keyword, !isSearchPage(), !isSearchPage(), true, true);
            final List<ConversationInfo> shown = new ArrayList<>(all);
            final FolderCacheUpdateEvent folderEvent = new FolderCacheUpdateEvent();
            if (!isSearchPage()) {
                synchronized (folderManager) {
                    folderManager.buildFolderCaches();
                    ConversationInfo systemFolder = folderManager.extractFolderConversation(shown, true);
                    for (int i = shown.size() - 1; i >= 0; i--) {
                        if (folderManager.tryAddToFolder(shown.get(i))) {
                            shown.remove(i);
                        }
                    }
                    shown.addAll(folderManager.getConversationInfos());
                    if (systemFolder != null) {
                        shown.add(systemFolder);
                    }
                    conversationManager.sortConversations(shown);
                    for (ConversationFolderManager.FolderCache cache : folderManager.folderCaches) {
                        folderEvent.addCache(cache);
                    }
                }
            }
            uiHandler.post(() -> {
                if (generation != loadGeneration || !isAdded()) {
                    return;
                }
                sessionList = all;
                displayList.clear();
                displayList.addAll(shown);
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noListTipLayout.setVisibility(displayList.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setHasMoreData(false);
                listView.updateFooterTip(true, null);
                if (!isSearchPage()) {
                    EventBus.getDefault().postSticky(folderEvent);
                }
                loadNoticeUnreadCount(false);
            });
        }, "ConversationList").start();
    }

    public void refreshList() {
        loadConversations(keyword);
    }

    /** The list is about to be read: the progress shows while nothing is shown yet. */
    public void onPreRefresh() {
        if (displayList.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The unread count of the shown rows: the clear action shows while there is any; reload reads
     * the conversations again first.
     */
    public void loadNoticeUnreadCount(boolean reload) {
        if (reload) {
            refreshList();
            return;
        }
        int unread = 0;
        for (ConversationInfo info : displayList) {
            if (!info.isNoDisturbing()) {
                unread += Math.max(0, conversationManager.getUnreadCount(info));
            }
        }
        if (!isSearchPage()) {
            clearUnreadAction.setText(unread > 0 ? String.valueOf(unread) : "");
            clearUnreadAction.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void insertConversationAtTop(ConversationInfo info) {
        displayList.remove(info);
        displayList.add(0, info);
        adapter.notifyDataSetChanged();
        noListTipLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUnReadMsgCount(final UnreadCountEvent event) {
        loadNoticeUnreadCount(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateConversation(ConversationRefreshEvent updateConversationEvent) {
        refreshList();
    }

    public void showClearUnreadDialog() {
        int unread = 0;
        for (ConversationInfo info : displayList) {
            unread += Math.max(0, conversationManager.getUnreadCount(info));
        }
        if (unread == 0) {
            CxToast.makeText(hostActivity, getString(R.string.message_tip_no_unread)).show();
            return;
        }
        showSimpleClearDialog(getString(R.string.message_clear_all_unread), new LoginAction() {
            @Override
            public void run() {
                for (ConversationInfo info : new ArrayList<>(sessionList)) {
                    conversationManager.markConversationRead(info);
                }
                refreshList();
            }
        });
    }

    /** Asks to confirm a clearing; the action runs on OK. */
    public void showSimpleClearDialog(String message, final LoginAction action) {
        new CustomerDialog(hostActivity).addMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.common_clear, (dialog, which) -> action.run())
                .show();
    }

    /** The system message folder: all its conversations read and its red point gone. */
    public void markFolderRead(ConversationFolderManager.FolderCache cache) {
        if (cache == null) {
            return;
        }
        cache.redPointStatus = 0;
        clearFolderUnread(cache);
    }

    /** Every conversation of the folder read. */
    public void clearFolderUnread(ConversationFolderManager.FolderCache cache) {
        if (cache == null || cache.conversionInfoList == null) {
            return;
        }
        for (ConversationInfo info : cache.conversionInfoList) {
            conversationManager.markConversationRead(info);
        }
        cache.unReadCount = 0;
        EventBus.getDefault().post(new ConversationRefreshEvent());
    }

    public void showAddMenu(View anchor) {
        NotePopupMenuHelper menuHelper = new NotePopupMenuHelper();
        menuHelper.setListener(new NotePopupMenuHelper.MenuActionListener() {
            @Override
            public void onNewFolder() {
                Intent intent = new Intent(hostActivity, CreateConversationFolderActivity.class);
                intent.putExtra(CommonConstants.KEY_MODE, CommonConstants.MODE_EDIT);
                startActivity(intent);
            }

            @Override
            public void onContacts() {
                startActivity(new Intent(hostActivity, AddFriendActivity.class));
            }

            @Override
            public void onConversation() {
                openNewChatPage();
            }

            @Override
            public void onNotify() {
                Intent intent = new Intent(hostActivity, CreateNoticeEditorActivity.class);
                intent.putExtra(CommonConstants.KEY_MODE, CommonConstants.MODE_EDIT);
                startActivity(intent);
            }

            @Override
            public void onClearRedPoint() {
                showClearUnreadDialog();
            }

            @Override
            public void onBatchEdit() {
                openEditMode();
            }
        });
        PopupWindow popupWindow = menuHelper.createNoteMenu(hostActivity);
        popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, (int) DimensionUtils.dpToPx(hostActivity, 8f),
                (int) DimensionUtils.dpToPx(hostActivity, 64f));
        PopupManager.getInstance().addPopup(popupWindow);
    }

    /**
     * Starts a new chat: the contact picker, whose confirm (chatSign 2) opens the chat of the one person picked, or
     * makes a group chat of several, or asks a name for an empty group chat when no one is picked.
     */
    public void openNewChatPage() {
        Bundle args = new Bundle();
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        args.putInt("newTeamDept", 2);
        args.putBoolean("onlyChoicePerson", true);
        args.putInt("chatSign", 2);
        ContactSelectionCache.setSelectedItems(new ArrayList<ContactPersonInfo>());
        FragmentLauncher.startFragment(hostActivity, AllContactNewFragment2.class, args);
    }

    public boolean openEditMode() {
        Bundle args = new Bundle();
        args.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_EDIT);
        FragmentLauncher.startFragment(getContext(), ConversationListEditFragment.class, args);
        return true;
    }

    // ---- the rows ----

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ConversationInfo) {
            openConversation((ConversationInfo) item);
        }
    }

    /** Opens the row: a folder's list, a course chat, or the chat of the person or group. */
    public void openConversation(ConversationInfo info) {
        if (info.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            ConversationFolderManager.FolderCache cache = (ConversationFolderManager.FolderCache) info.getTagObj();
            if (cache != null) {
                onFolderClicked(cache.folder);
            }
            return;
        }
        Intent intent;
        if (info.getType() == ConversationInfo.TYPE_CHAT_COURSE) {
            intent = new Intent(hostActivity, CourseChatActivity.class);
            intent.putExtra("imGroupName", info.getId());
        } else {
            intent = new Intent(hostActivity, ChattingActivity.class);
            intent.putExtra(info.getType() == ConversationInfo.TYPE_CHAT_GOURP ? "imGroupName" : "imUsername", info.getId());
        }
        startActivity(intent);
        if (selectListener != null) {
            selectListener.onItemSelected(displayList.indexOf(info));
        }
    }

    /** The row's unread badge was pulled off: its conversation is read. */
    @Override
    public void onConversationSelected(ConversationInfo info) {
        onConversationRead(info);
    }

    @Override
    public void onConversationMoved(ConversationInfo info) {
        refreshList();
    }

    @Override
    public void onConversationStateChanged(ConversationInfo info, boolean checked) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConversationRead(ConversationInfo info) {
        conversationManager.markConversationRead(info);
        adapter.notifyDataSetChanged();
        loadNoticeUnreadCount(false);
    }

    @Override
    public void onAvatarClicked(ConversationInfo info) {
        if (info.getType() == ConversationInfo.TYPE_CHAT_SINGLE) {
            startActivity(ProfileIntents.createIntentWithUid(hostActivity, null, info.getId()));
        } else {
            openConversation(info);
        }
    }

    /** A conversation at the root goes into a folder. */
    public void onEditClicked(ConversationInfo info) {
        Intent intent = new Intent(hostActivity, MoveConversationFolderActivity.class);
        intent.putExtra("conversationInfo", info);
        startActivity(intent);
        listView.dismissSwipe();
    }

    /** The row's mark button: marked unread by hand (markUnread) or read. */
    @Override
    public void onNoDisturbToggled(ConversationInfo info, boolean markUnread) {
        if (markUnread) {
            conversationManager.setMarked(info.getId(), true);
        } else {
            conversationManager.markConversationRead(info);
        }
        adapter.notifyDataSetChanged();
        loadNoticeUnreadCount(false);
        listView.dismissSwipe();
    }

    @Override
    public void onDeleteClicked(ConversationInfo info) {
        if (ChatManager.deleteConversation(hostActivity, info.getId())) {
            displayList.remove(info);
            sessionList.remove(info);
            adapter.notifyDataSetChanged();
            noListTipLayout.setVisibility(displayList.isEmpty() ? View.VISIBLE : View.GONE);
        }
        listView.dismissSwipe();
    }

    @Override
    public void onExpandClicked(Parcelable expandInfo) {
        refreshList();
    }

    @Override
    public void onFolderClicked(ConversationFolder folder) {
        Intent intent = new Intent(hostActivity, ConversationListInFolderActivity.class);
        intent.putExtra("folder", folder);
        startActivity(intent);
    }

    /** Pins the row on top, or unpins it. */
    @Override
    public void onTopClicked(ConversationInfo info) {
        List<ConversationInfo> tops = new ArrayList<>();
        for (ConversationInfo row : displayList) {
            if (row.getTop() >= 0 && row != info) {
                tops.add(row);
            }
        }
        tops.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
        boolean pin = info.getTop() < 0;
        if (pin) {
            tops.add(0, info);
        } else {
            info.setTop(ConversationInfo.TOP_NOT);
        }
        ConversationTopManager.getInstance(hostActivity).resetTops(tops);
        conversationManager.sortConversations(displayList);
        adapter.notifyDataSetChanged();
        listView.dismissSwipe();
    }

    // ---- on the search screen ----

    @Override
    public void onQueryChanged(String query) {
        loadConversations(TextUtils.isEmpty(query) ? null : query.trim());
    }

    @Override
    public void showResult(String query, int range) {
        onQueryChanged(query);
    }

    /** A range of the search screen (61 contacts, 62 group chats, 63 chat history, 64 inbox) is searched on its own screen. */
    @Override
    public void setMaxCount(int range) {
        startActivity(new Intent(hostActivity, ConversationSearchActivity.class).putExtra("searchType", range));
    }

    @Override
    public void clearResults() {
        displayList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setListener2(SearchResultListener listener) {
        this.selectListener = listener;
    }
}
