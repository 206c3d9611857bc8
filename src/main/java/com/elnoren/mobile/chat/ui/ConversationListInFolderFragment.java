/*
 * Shows the conversations of a single folder. It reuses ConversationListFragment and leaves
 * root-list features empty: header views, the notification header, unread-count and
 * conversation-refresh handlers, and insert-at-top. Data moves by events: loadConversations and
 * refreshList post a ConversationRefreshEvent, and the sticky FolderCacheUpdateEvent handler picks
 * this folder's cache, sorts it into displayList, switches the empty tip and footer, and
 * recomputes hasUnread. The folder comes from the "folder" argument in onAttach, and the title,
 * menu and clear actions all depend on it. Clearing unread marks go either through the dialog or
 * through the add menu, and both routes choose the method by folder id.
 */
package com.elnoren.mobile.chat.ui;

import app.chat.event.ConversationRefreshEvent;
import app.chat.event.FolderCacheUpdateEvent;
import app.chat.event.UnreadCountEvent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.widget.NotePopupMenuHelper;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.study.account.LoginAction;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationListInFolderFragment extends ConversationListFragment {

    public ConversationFolderManager.FolderCache folderCache;
    public ConversationFolder folder;

    /**
     * The anonymous listeners below use this static accessor to read the enclosing fragment's
     * folder.
     */
    public static ConversationFolder getFolder(ConversationListInFolderFragment fragment) {
        return fragment.folder;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        folder = getArguments().getParcelable("folder");
    }

    @Override
    public void initFolderManager() {
        folderManager = ConversationFolderManager.getInstance(hostActivity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar.setVisibility(View.VISIBLE);
        // onAttach runs before this point, so folder is set by the time its name becomes the
        // title.
        titleView.setText(folder.getName());
        leftAction.setVisibility(View.VISIBLE);
        clearUnreadAction.setVisibility(View.VISIBLE);
        clearUnreadAction.setBackgroundColor(Color.TRANSPARENT);
        clearUnreadAction.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResId(hostActivity, R.drawable.icon_clear_unread), 0, 0, 0);
        noDataArrowView.setVisibility(View.GONE);
        noDataTipView.setText(R.string.no_cotent);
        // folderCache is usually still null here, which leaves hasUnread false until the first
        // cache event arrives.
        updateHasUnread();
        progressBar.setVisibility(View.GONE);
        rightSecondAction.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean isSearchPage() {
        return true;
    }

    @Override
    public void addHeaderView(View itemContact) {

    }

    @Override
    public void showNotificationHeader() {
    }

    @Override
    public void onEditClicked(ConversationInfo info) {
        // Entries of type 21 carry their FolderCache as the tag object, so editing one opens the
        // folder editor for that folder. Any other entry opens the move screen with this folder's
        // id as the current folder.
        if (info.getType() == 21) {
            ConversationFolderManager.FolderCache cache = (ConversationFolderManager.FolderCache) info.getTagObj();
            if (cache != null) {
                Intent intent = new Intent(hostActivity, CreateConversationFolderActivity.class);
                intent.putExtra("conversationFolder", cache.folder);
                startActivity(intent);
            }
            listView.dismissSwipe();
        } else {
            Intent intent = new Intent(hostActivity, MoveConversationFolderActivity.class);
            intent.putExtra("conversationInfo", info);
            intent.putExtra("curFolderId", folder.getId());
            startActivity(intent);
        }
        listView.dismissSwipe();
    }

    @Override
    public void showClearUnreadDialog() {
        // hasUnread only reflects the last updateHasUnread call, so the toast depends on the
        // latest cache event.
        if (!hasUnread) {
            CxToast.makeText(hostActivity, getString(R.string.message_tip_no_unread)).show();
            return;
        }
        showSimpleClearDialog("确认清除此文件夹下的所有未读红点？", new LoginAction() {
            @Override
            public void run() {
                // The system message folder is marked read with markFolderRead, and any other
                // folder is cleared with clearFolderUnread. Both receive the cache from the latest
                // event.
                if ("SYSTEM_MSG_FOLDER".equals(getFolder(ConversationListInFolderFragment.this).getId())) {
                    markFolderRead(folderCache);
                } else {
                    clearFolderUnread(folderCache);
                }
            }
        });
    }

    public boolean hasUnread;

    public void updateHasUnread() {
        // An empty or missing list always gives false. Otherwise either an unread count or a red
        // point status counts. For example, unReadCount 0 with redPointStatus 1 gives true, and an
        // empty list with unReadCount 3 gives false.
        if (folderCache == null || folderCache.conversionInfoList == null || folderCache.conversionInfoList.isEmpty()) {
            hasUnread = false;
        } else if (folderCache.unReadCount > 0 || folderCache.redPointStatus != 0) {
            hasUnread = true;
        } else {
            hasUnread = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateMessageInFolder(FolderCacheUpdateEvent event) {
        LogFacade.createWriter().getLogger().info("updateMessageInFolder...");
        // The event is sticky, so it can arrive as soon as this fragment subscribes. Without a
        // folder the handler returns before touching any view.
        if (folder == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        folderCache = event.findCacheById(folder.getId());
        if (folderCache != null) {
            // sessionList is replaced on every event, while displayList is cleared and refilled so
            // the adapter keeps the same list.
            sessionList = new ArrayList<>();
            sessionList.addAll(folderCache.conversionInfoList);
            conversationManager.sortConversations(sessionList);
            displayList.clear();
            displayList.addAll(sessionList);
        } else {
            displayList.clear();
        }
        adapter.notifyDataSetChanged();
        if (displayList.isEmpty()) {
            noListTipLayout.setVisibility(View.VISIBLE);
            listView.hideFooterTip();
        } else {
            noListTipLayout.setVisibility(View.GONE);
            // The whole cached folder is shown at once, so the list is told there is no more data
            // to page in.
            listView.setHasMoreData(false);
            // The footer tip is updated 10 ms later through uiHandler. NBS pre and post calls wrap
            // the work.
            uiHandler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.updateFooterTip(true, null);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 10);
        }
        updateHasUnread();
        // The loading footer is hidden only when no selection listener is set.
        if (selectListener == null) {
            listView.hideLoadingFooter();
        }
    }

    @Override
    public void updateUnReadMsgCount(final UnreadCountEvent event) {

    }

    @Override
    public void updateConversation(ConversationRefreshEvent updateConversationEvent) {

    }

    @Override
    public void showAddMenu(View anchor) {
        NotePopupMenuHelper menuHelper = new NotePopupMenuHelper();
        menuHelper.setListener(new NotePopupMenuHelper.MenuActionListener() {

            @Override
            public void onNewFolder() {
                Intent intent = new Intent(hostActivity, CreateConversationFolderActivity.class);
                intent.putExtra(CommonConstants.KEY_MODE, CommonConstants.MODE_EDIT);
                intent.putExtra("pid", getFolder(ConversationListInFolderFragment.this).getId());
                startActivity(intent);
            }

            @Override
            public void onContacts() {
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
                if ("SYSTEM_MSG_FOLDER".equals(getFolder(ConversationListInFolderFragment.this).getId())) {
                    markFolderRead(folderCache);
                } else {
                    clearFolderUnread(folderCache);
                }
            }

            @Override
            public void onBatchEdit() {
            }
        });
        // The move-folder entry is offered only for folders other than the system message folder
        // whose level is below 5. For example, level 4 enables it and level 5 does not.
        boolean openMoveFolder = !"SYSTEM_MSG_FOLDER".equals(folder.getId()) && folder.getLevel() < 5;
        PopupWindow popupWindow = menuHelper.createNoteMenuWithFolder(hostActivity, openMoveFolder);
        // The menu is anchored to the top right, offset by 8 dp and 64 dp converted to pixels, and
        // is registered with PopupManager.
        popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, (int) DimensionUtils.dpToPx(hostActivity, 8f), (int) DimensionUtils.dpToPx(hostActivity, 64f));
        PopupManager.getInstance().addPopup(popupWindow);
    }

    @Override
    public boolean openEditMode() {
        Bundle args = new Bundle();
        args.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_EDIT);
        args.putParcelable("folder", folder);
        // Edit mode opens ConversationListInFolderEditFragment for the same folder. Returning true
        // reports that edit mode was handled.
        FragmentLauncher.startFragment(getContext(), ConversationListInFolderEditFragment.class, args);
        return true;
    }

    @Override
    public void insertConversationAtTop(ConversationInfo info) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 4, an OK result that carries a conversationInfo moves that conversation to
        // the root and posts a refresh. Every other request code goes to the superclass.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ConversationInfo conversationInfo = data.getParcelableExtra("conversationInfo");
                if (conversationInfo != null) {
                    folderManager.moveInfoToRoot(conversationInfo);
                    EventBus.getDefault().post(new ConversationRefreshEvent());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void loadConversations(String keyword) {
        // The manager is fetched here as well in case initFolderManager has not run yet.
        if (folderManager == null) {
            folderManager = ConversationFolderManager.getInstance(hostActivity);
        }
        // The notice unread count is loaded first, then onPreRefresh runs, then the refresh event
        // is posted.
        loadNoticeUnreadCount(false);
        onPreRefresh();
        refreshList();
    }

    @Override
    public void refreshList() {
        EventBus.getDefault().post(new ConversationRefreshEvent());
    }

}
