/*
 * Selection list limited to one conversation folder: its conversations come only from a
 * FolderCache parcel passed in the arguments and read in onAttach.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;

public class SelectChatInFolderFragment extends SelectChatFragment implements BackPressHandler {

    public ConversationFolderManager.FolderCache folderCache;

    @Override
    public boolean hasPrevious() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        folderCache = (ConversationFolderManager.FolderCache) getArguments().getParcelable("folderCache");
    }

    /**
     * Replaces the list with the cached folder entries, then hands it to chatDataManager.
     */
    @Override
    public void loadConversations() {
        this.conversationList.clear();
        this.conversationList.addAll(folderCache.conversionInfoList);
        this.chatDataManager.setConversations(conversationList);
    }

    @Override
    public boolean onBackPressed() {
        // Sets RESULT_CANCELED with the host's own intent and returns false, leaving the back
        // press unconsumed.
        activity.setResult(Activity.RESULT_CANCELED, activity.getIntent());
        return false;
    }
}
