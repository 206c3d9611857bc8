/*
 * Batch-edit view of the conversations in one folder. It never loads data itself:
 * loadConversations only posts a ConversationRefreshEvent, and the list is rebuilt when a sticky
 * FolderCacheUpdateEvent reaches updateMessageInFolder on the main thread. folder must already be
 * set from the "folder" argument in onAttach, because the event handler and openMoveFolder both
 * dereference it.
 */
package com.elnoren.mobile.chat.ui;

import app.chat.event.ConversationRefreshEvent;
import app.chat.event.FolderCacheUpdateEvent;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationListInFolderEditFragment extends ConversationListEditFragment {
    public ConversationFolder folder;
    public ConversationFolderManager.FolderCache folderCache;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        folder = getArguments().getParcelable("folder");
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateMessageInFolder(FolderCacheUpdateEvent event) {
        // findCacheById returns null when no cache exists for this folder, and the else branch
        // then empties the list.
        folderCache = event.findCacheById(folder.getId());
        if (folderCache != null) {
            List<ConversationInfo> newList = new ArrayList<>();
            newList.addAll(folderCache.conversionInfoList);
            // A fresh copy is sorted and then copied into conversations, so conversations stays
            // the same list instance the adapter was given.
            conversationManager.sortConversations(newList);
            conversations.clear();
            conversations.addAll(newList);
            adapter.notifyDataSetChanged();
            topCount = 0;
            // Counts entries whose getTop() is zero or more. For example, tops of -1, 0 and 3 give
            // topCount 2.
            for (int i = 0; i < newList.size(); i++) {
                if (newList.get(i).getTop() >= 0) {
                    topCount++;
                }
            }
            // With no such entries the OK button is shown and the batch header is hidden.
            // Otherwise only the header is shown, and the OK button keeps its current state.
            if (topCount == 0) {
                setTitleBarOkVisible(true);
                batchEditingHeader.hide();
            } else {
                batchEditingHeader.show();
            }
        } else {
            conversations.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadConversations() {
        EventBus.getDefault().post(new ConversationRefreshEvent());
    }

    @Override
    public void openMoveFolder() {
        Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
        intent.putParcelableArrayListExtra("listConversation", selectedConversations);
        intent.putExtra("curFolderId", folder.getId());
        // The move screen receives the selected conversations and the current folder id. Its
        // result comes back through onActivityResult with request code 9.
        startActivityForResult(intent, 9);
    }
}
