/*
 * Collects root FolderCache objects and finds a folder's cache anywhere beneath them by id. Roots
 * are appended with addCache to a list the constructor creates, and findCacheById hands each root
 * in insertion order to findCacheInTree, which searches depth-first through nested folders.
 */
package app.chat.event;

import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;

import java.util.ArrayList;
import java.util.List;

public class FolderCacheUpdateEvent {
    public List<ConversationFolderManager.FolderCache> folderCaches;

    /**
     * No duplicate check: the same cache added twice is searched twice.
     */
    public void addCache(ConversationFolderManager.FolderCache  folderCache) {
        folderCaches.add(folderCache);
    }

    public FolderCacheUpdateEvent() {
        folderCaches = new ArrayList<>();
    }

    /**
     * Checks this node's folder id before its children and returns the first hit in list order; a
     * null cache, an empty id or no match anywhere yields null, and cache.folder must be non-null.
     */
    public ConversationFolderManager.FolderCache findCacheInTree(ConversationFolderManager.FolderCache cache, String folderId) {
        if (cache == null) {
            return null;
        }
        if (TextUtils.isEmpty(folderId)) {
            return null;
        }
        if (folderId.equals(cache.folder.getId())) {
            return cache;
        }
        List<ConversationInfo> folderCacheList = cache.conversionInfoList;
        if (folderCacheList != null) {
            for (ConversationInfo conversationInfo : folderCacheList){
                // type 21 entries carry a nested FolderCache as their tag
                if (conversationInfo.getType() == 21) {
                    ConversationFolderManager.FolderCache targetCache = findCacheInTree(
                            (ConversationFolderManager.FolderCache)conversationInfo.getTagObj(), folderId);
                    if (targetCache != null) {
                        return targetCache;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Example: with roots A and B and the folder nested inside B, A's search returns null, so B's
     * tree is tried and the nested cache returned.
     */
    public ConversationFolderManager.FolderCache findCacheById(String folderId) {
        if (TextUtils.isEmpty(folderId)) {
            return null;
        }
        for (int i = 0; i < folderCaches.size(); i++) {
            ConversationFolderManager.FolderCache folderCache = findCacheInTree(folderCaches.get(i), folderId);
            if (folderCache != null ) {
                return folderCache;
            }
        }
        return null;
    }
}
