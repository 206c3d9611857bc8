/*
 * Groups chat conversations into user folders and a local system-message folder, keeping folder
 * and item lists in static fields that load lazily from two stores and are shared by every method
 * here. Callers first run buildFolderCaches, which makes an empty cache per level-1 folder, then
 * feed conversations through tryAddToFolder or extractFolderConversation, and finally read one
 * summary entry per folder from getConversationInfos. Server changes (fetch, move, delete) run as
 * background jobs on the shared executor. Their completion callbacks then update the in-memory
 * items, write them to the item store and adjust push-ignore settings from each folder's ignored
 * flag.
 */
package com.elnoren.mobile.chat.manager;

import app.chat.event.ConversationRefreshEvent;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.chat.limit.ConversationFolderDao;
import app.chat.limit.ConversationItemDao;
import app.json.JsonUtils;
import app.sso.HttpHelper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.mobile.chat.util.ChatGroupPrefs;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskListener;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import com.google.gson.reflect.TypeToken;

public class ConversationFolderManager extends BaseManager {
    /**
     * Folder id stored on an item placed in the local system-message folder; it is set only by
     * setItemInSystemFolder, never sent to the server.
     */
    public static final String systemMsgFolderId = "SYSTEM_MSG_FOLDER";
    /**
     * Folder id stored on an item explicitly kept out of the system-message folder, so
     * isInSystemMsgFolder answers false for it; initRootItem purges these entries from the store
     * on each construction.
     */
    public static final String rootSystemMsgId = "ROOT_SYSTEM_MSG";
    public static final String conversationRecordTimeKey = "SP_CONVERSATION_RECORD_TIME";

    /**
     * Lazily created by getInstance and cleared by reset; creation is not synchronized.
     */
    public static ConversationFolderManager instance;
    public ConversationFolderDao folderStore;
    public ConversationItemDao itemStore;
    /**
     * Static and shared with every instance; null means not yet loaded, which loadData fixes by
     * reading the folder store.
     */
    public static List<ConversationFolder> folders;
    /**
     * Same loading rule as folders; also replaced wholesale when saveFolderList finishes its
     * background save.
     */
    public static List<ConversationItem> items;
    /**
     * One cache per level-1 folder, rebuilt from scratch by buildFolderCaches and searched by
     * findFolderCache.
     */
    public List<FolderCache> folderCaches;
    public ConversationFolder systemMsgFolder;
    /**
     * Becomes true only after a successful saveFolderList round trip.
     */
    public boolean foldersLoaded = false;

    /**
     * Shared by every background job this manager submits.
     */
    public static Executor executor = ThreadPools.getExecutor();

    /**
     * Construction loads folders and items (through initRootItem's ensureLoaded) and then deletes
     * root-marked items from the store.
     */
    public ConversationFolderManager(Context cxt) {
        super(cxt);
        folderStore = ConversationFolderDao.getInstance(cxt);
        itemStore = ConversationItemDao.getInstance(cxt);

        folderCaches = new ArrayList<>();
        initSystemFolder();
        initRootItem();
    }

    /**
     * Keeps the application context, not the caller's, so the singleton does not hold a
     * short-lived context.
     */
    public static ConversationFolderManager getInstance(Context cxt) {
        if (instance == null) {
            instance = new ConversationFolderManager(cxt.getApplicationContext());
        }
        return instance;
    }
    
    /**
     * Dropping the static lists as well makes the next instance reload them from the stores
     * instead of reusing another account's data.
     */
    public static void reset() {
        folders = null;
        items = null;
        instance = null;
    }

    /**
     * Entries come out in folderCaches order; buildFolderInfo yields null for caches whose folder
     * is not level-1, and those are left out.
     */
    public List<ConversationInfo> getConversationInfos() {
        List<ConversationInfo> conversionInfos = new ArrayList<>();

        for (int i = 0; i < folderCaches.size(); i++) {
            FolderCache folderCache = folderCaches.get(i);
            ConversationInfo folderInfo = buildFolderInfo(folderCache);
            if (folderInfo != null) {
                conversionInfos.add(folderInfo);
            }
        }

        return conversionInfos;
    }

    // analyse data to construct folder caches
    public void buildFolderCaches() {
        // Loading first guarantees folders is non-null before the loop.
        ensureLoaded();
        folderCaches.clear();
        for (int i = 0; i < folders.size(); i++) {
            ConversationFolder folder = folders.get(i);
            // Only top-level folders get a cache, so findFolderCache can never find a nested
            // folder.
            if (folder.isLevel1()) {
                FolderCache folderCache = new FolderCache();
                folderCache.folder = folder;
                folderCache.conversionInfoList = new ArrayList<>();
                // Seeding with the folder's own update time means an empty folder still sorts by
                // when it last changed.
                folderCache.lastMsgTime = folder.getUpdateTime();
                folderCaches.add(folderCache);
            }
        }
    }

    // collect conversions in folder into folder cache, and remove them when
    // needed; return folder conversation wrapping all conversation in folder,
    // or return null if not exist
    public ConversationInfo extractFolderConversation(
            List<ConversationInfo> conversionInfos, boolean remove) {
        // Null or empty input yields no system entry and leaves the list untouched.
        if (conversionInfos == null || conversionInfos.isEmpty()) {
            return null;
        }
        // This cache is built on the fly for the system-message folder and is not added to
        // folderCaches.
        FolderCache folderCache = new FolderCache();
        folderCache.folder = systemMsgFolder;
        folderCache.conversionInfoList = new ArrayList<>();
        for (int i = 0; i < conversionInfos.size(); i++) {
            ConversationInfo conversationInfo = conversionInfos.get(i);

            if (isFolded(conversationInfo)) {
                addInfoToCache(folderCache, conversationInfo);
                // Stepping the index back after removal keeps the next element from being skipped:
                // with [a, b, c] and b folded at i = 1, i drops to 0, the loop raises it to 1 and
                // c is checked.
                if (remove) {
                    conversionInfos.remove(i);
                    i--;
                }
            }
        }
        // No folded conversations means no system-folder entry at all.
        if (folderCache.conversionInfoList.isEmpty()) {
            return null;
        }
        return buildFolderInfo(folderCache);
    }

    // is conversion existing in system message folder
    public final boolean isInSystemMsgFolder(String id, int type) {
        // Items not yet loaded count as not in the folder; this method does not load them.
        if (TextUtils.isEmpty(id) || items == null) {
            return false;
        }
        for (int j = 0; j < items.size(); j++) {
            ConversationItem conversationItem = items.get(j);

            // Only entries marked with one of the two system markers take part; items in user
            // folders are passed over.
            if (!systemMsgFolderId.equals(conversationItem.getFolderId())
                    && !rootSystemMsgId.equals(conversationItem.getFolderId())) {
                continue;
            }
            if (id.equals(conversationItem.getId())) {
                // A type mismatch skips the entry only when the stored type is 999 or more; below
                // that, a matching id alone decides. With a stored type of 1002 and a requested
                // 1001 the entry is skipped.
                if (type != conversationItem.getType() && conversationItem.getType() >= 999) {
                    continue;
                }
                // The first decisive entry settles it: the system marker gives true, the root
                // marker gives false.
                if (systemMsgFolderId.equals(conversationItem.getFolderId())) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    // check if conversation is in folder
    public boolean isFolded(ConversationInfo info) {
        // A mapped type of zero or less means the conversation type has no folder item equivalent,
        // so it can never be folded.
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        if (type <= 0) {
            return false;
        }
        return isInSystemMsgFolder(info.getId(), type);
    }

    public boolean isItemFolderIgnored(ConversationItem item) {
        // Without loaded folders, or with an item outside any folder, nothing is reported as
        // ignored.
        if (item == null || TextUtils.isEmpty(item.getFolderId()) || folders == null) {
            return false;
        }
        return isFolderIgnored(item.getFolderId());
    }

    public boolean isFolderIgnored(String folderId) {
        if (TextUtils.isEmpty(folderId) || folders == null) {
            return false;
        }

        // An id matching no folder stays false; the first matching folder decides through its
        // ignored flag equal to 1.
        boolean isIgnored = false;
        for (ConversationFolder folder : folders) {
            if (TextUtils.equals(folderId, folder.getId())) {
                isIgnored = folder.getIgnored() == 1;
                break;
            }
        }
        return isIgnored;
    }

    public boolean isItemIgnored(String itemId, int type) {
        // An unknown item gives a null folder id, which isFolderIgnored turns into false.
        String folderId = getItemFolderId(itemId, type);
        return isFolderIgnored(folderId);
    }

    public final boolean isConversationDeleted(ConversationItem conversationItem) {
        // The loop reads a local reference, so if the static list is replaced meanwhile, this pass
        // still walks one list consistently.
        List<ConversationItem> list = items;
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            ConversationItem item = list.get(i);
            // Match is by ConversationItem.equals; the delete flag of the first equal entry
            // decides.
            if (conversationItem.equals(item)) {
                return item.getIsDelConversation() == 1;
            }
        }
        return false;
    }

    // try add info to existing folder
    public boolean tryAddToFolder(ConversationInfo info) {
        // Needs buildFolderCaches to have run, because only caches in folderCaches are searched.
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        if (type <= 0) {
            return false;
        }

        // Fails when the item is unknown or its folder has no cache, which includes every folder
        // that is not level-1.
        FolderCache folderCache = findFolderCacheByItem(info.getId(), type);
        if (folderCache == null) {
            return false;
        }
        addInfoToCache(folderCache, info);
        return true;
    }

    public final void addInfoToCache(FolderCache folderCache, ConversationInfo info) {
        if (folderCache == null || info == null) {
            return;
        }
        folderCache.conversionInfoList.add(info);
        // The folder's time is the newest of its seed time and every added conversation's last
        // message time.
        if (folderCache.lastMsgTime < info.getLastMsgTime()) {
            folderCache.lastMsgTime = info.getLastMsgTime();
        }
        // Unread messages count toward the folder only for a conversation that is not muted and
        // whose showNum is 1.
        int unreadCount = info.isNoDisturbing() || info.getShowNum() != 1 ? 0
                : ChatManager.getInstance().getUnreadCount(info);

        folderCache.unReadCount += unreadCount;
        // The last conversation that qualifies sets the red point: showNum -1 gives -1, and a
        // nonzero unread count with showNum other than 1 gives 1. So [-1, then a 0 with unread 3]
        // ends at 1.
        if (info.getShowNum() == -1) {
            folderCache.redPointStatus = -1;
        } else if (info.getShowNum() != 1 && info.getUnReadCount() > 0) {
            folderCache.redPointStatus = 1;
        }
        // Tags the conversation with its folder so later code can tell which folder absorbed it.
        info.setTagObj(folderCache.folder);
    }

    public final FolderCache findFolderCacheByItem(String conversationId, int conversationType) {
        // The first item matching both id and type picks the folder; a null result means it is
        // unknown, not loaded or in a folder without a cache.
        if (TextUtils.isEmpty(conversationId) || items == null)
            return null;
        for (int i = 0; i < items.size(); i++) {
            ConversationItem item = items.get(i);
            if (conversationId.equals(item.getId()) && conversationType == item.getType()) {
                return findFolderCache(item.getFolderId());
            }
        }
        return null;
    }

    public final FolderCache findFolderCache(String folderId) {
        if (TextUtils.isEmpty(folderId)) {
            return null;
        }
        for (int i = 0; i < folderCaches.size(); i++) {
            FolderCache folderCache = folderCaches.get(i);
            // Caches are assumed to hold a non-null folder; only a null cache itself is tolerated.
            if (folderCache != null && folderId.equals(folderCache.folder.getId())) {
                return folderCache;
            }
        }
        return null;
    }

    public final ConversationInfo buildFolderInfo(FolderCache folderCache) {
        return buildFolderInfoRecursive(folderCache, true);
    }

    /**
     * parentLevel is true only for the outer call, so a non-level-1 folder is rejected at the top
     * but allowed when reached as a sub-folder.
     */
    public final ConversationInfo buildFolderInfoRecursive(FolderCache folderCache, boolean parentLevel) {
        if (folderCache == null) {
            return null;
        }
        if (parentLevel && !folderCache.folder.isLevel1()) {
            return null;
        }
        long lastMsgTime = folderCache.lastMsgTime;
        int unReadCount = folderCache.unReadCount;
        // Each sub-folder's summary is nested into this folder's list, its last time is folded in
        // with max and its unread count is added.
        if (folderCache.subFolderList != null && !folderCache.subFolderList.isEmpty()) {
            for (String folderId : folderCache.subFolderList) {
                FolderCache subCache = findFolderCache(folderId);
                if (subCache != null) {
                    ConversationInfo info = buildFolderInfoRecursive(subCache, false);
                    if (info != null) {
                        folderCache.conversionInfoList.add(info);
                        lastMsgTime = Math.max(lastMsgTime, info.getLastMsgTime());
                        unReadCount += info.getUnReadCount();
                    }
                }
            }
        }
        // Clearing the sub-folder list makes a second build of the same cache not append the
        // sub-folder entries again.
        folderCache.subFolderList = null;

        ConversationInfo folderInfo = new ConversationInfo();
        folderInfo.setId(folderCache.folder.getId());
        folderInfo.setType(21);
        folderInfo.setTitle(folderCache.folder.getName());
        folderInfo.setLastMsgTime(lastMsgTime);
        folderInfo.setUnReadCount(unReadCount);
        // The summary carries its cache, giving access to the grouped conversations;
        // redPointStatus is not copied onto it.
        folderInfo.setTagObj(folderCache);
        // A folder with ignored equal to 1 shows as no-disturbing.
        folderInfo.setNoDisturbing(folderCache.folder.getIgnored() == 1);
        return folderInfo;
    }

    public ArrayList<String> getSubFolderIds(String parentFolderId) {
        ensureLoaded();
        ArrayList<String> subIds = new ArrayList<>();
        for (int i = 0; i < folders.size(); i++) {
            ConversationFolder folder = folders.get(i);

            // TextUtils.equals treats two nulls as equal, so a null parent id collects folders
            // whose pid is also null.
            if (TextUtils.equals(parentFolderId, folder.getPid())) {
                subIds.add(folder.getId());
            }
        }
        return subIds;
    }

    public void saveFolder(final ConversationFolder folder) {
        // The store is written first; the in-memory list is touched only if it is already loaded.
        folderStore.save(folder);
        if (folders != null) {
            boolean found = false;
            for (int i = 0; i < folders.size(); i++) {
                ConversationFolder savedFolder = folders.get(i);
                if (folder.getId().equals(savedFolder.getId())) {
                    // Replacing at the same index keeps the folder's position in the list.
                    folders.remove(i);
                    folders.add(i, folder);
                    found = true;
                    break;
                }
            }
            if (!found) {
                folders.add(folder);
            }
        }
        // The folder's ignored flag is pushed to every item already filed under it.
        updatePushForFolder(folder);
    }

    public final void updatePushForFolder(final ConversationFolder folder) {
        if (items == null) {
            return;
        }
        final List<String> groups = new ArrayList<>();
        for (ConversationItem item : items) {
            if (TextUtils.equals(item.getFolderId(), folder.getId())) {
                // Type 1001 items only update the ignored-group prefs; type 1002 items update the
                // chat-group prefs and are also collected for the push service.
                if (item.getType() == 1001) {
                    if (folder.getIgnored() == 1) {
                        ChatGroupPrefs.addIgnoredGroup(context, item.getId());
                    } else {
                        ChatGroupPrefs.removeIgnoredGroup(context, item.getId());
                    }
                } else if (item.getType() == 1002) {
                    if (folder.getIgnored() == 1) {
                        ChatGroupPrefs.addIgnoredChatGroup(context, item.getId());
                    } else {
                        ChatGroupPrefs.removeIgnoredChatGroup(context, item.getId());
                    }
                    groups.add(item.getId());
                }
            }
        }
        // The push-service update runs on a fresh thread; a HyphenateException is only printed,
        // leaving the local prefs already changed.
        if (!groups.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().pushManager().updatePushServiceForGroup(groups,
                                folder.getIgnored() == 1);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public final void updatePushForItem(ConversationItem item) {
        // Without a folder id or loaded folders nothing changes.
        if (item == null || TextUtils.isEmpty(item.getFolderId()) || folders == null) {
            return;
        }
        final List<String> groups = new ArrayList<>();
        for (ConversationFolder folder : folders) {
            if (!TextUtils.equals(item.getFolderId(), folder.getId())) {
                continue;
            }
            // Only ever adds ignore entries when the item's folder is ignored; a non-ignored
            // folder leaves existing prefs as they are.
            if (folder.getIgnored() == 1) {
                if (item.getType() == 1001) {
                    ChatGroupPrefs.addIgnoredGroup(context, item.getId());
                } else if (item.getType() == 1002) {
                    ChatGroupPrefs.addIgnoredChatGroup(context, item.getId());
                    groups.add(item.getId());
                }
            }
            // Stops at the first folder with a matching id.
            break;
        }
        if (!groups.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().pushManager().updatePushServiceForGroup(groups, true);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public static void updateItemPush(ConversationFolderManager instance, ConversationItem item) {
        instance.updatePushForItem(item);
    }

    public boolean isFolderNameTaken(String parentFolderId, String newName) {
        // An empty name counts as taken so it is refused.
        if (TextUtils.isEmpty(newName)) {
            return true;
        }
        ensureLoaded();
        // The system-message folder's display name is always reserved.
        if (newName.equals(context.getString(R.string.system_msg))) {
            return true;
        }
        for (int i = 0; i < folders.size(); i++) {
            ConversationFolder folder = folders.get(i);
            if (newName.equals(folder.getName())) {
                // Nested folders clash only with a sibling under the same parent; level-1 folders
                // clash only when creating at top level, where the parent is empty or "0". So a
                // level-1 "Work" blocks "Work" at top level but not inside folder 5.
                if (!folder.isLevel1()) {
                    if (TextUtils.equals(parentFolderId, folder.getPid())) {
                        return true;
                    }
                } else if (TextUtils.isEmpty(parentFolderId) || "0".equals(parentFolderId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void fetchFolders() {
        // Loading first ensures items is non-null, which saveFolderList needs to apply the result.
        ensureLoaded();
        final String url = ApiUrls.getFoldersUrl(context);
        JobFactory.createBatchJob().submit(new BackgroundWork<TDataList<ConversationFolder>>() {
            @Override
            public TDataList<ConversationFolder> doInBackground() {
                try {
                    String json = HttpHelper.getText(url);
                    return JsonUtils.fromJsonType(json,
                            new TypeToken<TDataList<ConversationFolder>>() {}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).enqueue(new TaskCallback<TDataList<ConversationFolder>>() {
            @Override
            public void onComplete(TDataList<ConversationFolder> result) {
                // Only a result code of 1 is applied; a null result from a failed request or parse
                // is dropped, and onError does nothing.
                if (result != null && result.getResult() == 1) {
                    List<ConversationFolder> list = result.getData().getList();
                    // A successful reply without a list clears all folders instead of keeping the
                    // old ones.
                    if (list == null) {
                        list = new ArrayList<ConversationFolder>();
                    }
                    applyFolderList(ConversationFolderManager.this, list);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public static void applyFolderList(ConversationFolderManager instance,
            List<ConversationFolder> list) {
        instance.saveFolderList(list);
    }

    public final void saveFolderList(final List<ConversationFolder> listFolderTemp) {
        // Collects every folder's nested items into one flat list and strips them from the folder,
        // so folders are stored without their items.
        final List<ConversationItem> listItems = new ArrayList<>();
        Iterator<ConversationFolder> iter = listFolderTemp.iterator();
        while (iter.hasNext()) {
            ConversationFolder folder = iter.next();
            ArrayList<ConversationItem> list = folder.getMlist();
            if (list != null) {
                listItems.addAll(list);
            }
            folder.setMlist(null);
            // Folder "0" only carries top-level items: its items are kept above, but the folder
            // itself is dropped with the iterator's remove, which avoids a
            // ConcurrentModificationException.
            if (TextUtils.equals(folder.getId(), "0")) {
                iter.remove();
            }
        }

        // keep the local system message items along with the remote data
        if (items == null) {
            // With items never loaded, nothing is applied, not even the folder list.
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ConversationItem conversationItem = items.get(i);
            if (rootSystemMsgId.equals(conversationItem.getFolderId())
                    || systemMsgFolderId.equals(conversationItem.getFolderId())) {
                listItems.add(conversationItem);
            }
        }

        // Folders switch to the new list at once; items switch only when the background save
        // completes.
        folders = listFolderTemp;
        JobFactory.createBatchJob().submit(new BackgroundWork<List<ConversationItem>>() {
            @Override
            public List<ConversationItem> doInBackground() {
                // Save folders
                if (getFolders() != null) {
                    getFolderStore(ConversationFolderManager.this).replaceAll(getFolders());
                }
                // Save conversations
                getItemStore(ConversationFolderManager.this).deleteReadInFolders();
                getItemStore(ConversationFolderManager.this).saveAll(listItems);
                // Items are reloaded from the store and handed back, so the in-memory list matches
                // what was persisted.
                return getItemStore(ConversationFolderManager.this).getAll();
            }
        }, executor).enqueue(new TaskCallback<List<ConversationItem>>() {
            @Override
            public void onComplete(List<ConversationItem> result) {
                // The refresh event is posted only after items are replaced, so listeners read the
                // new data.
                items = result;
                EventBus.getDefault().post(new ConversationRefreshEvent());
                ConversationFolderManager.setFoldersLoaded(ConversationFolderManager.this, true);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Returns the value it stored, for chaining.
     */
    public static boolean setFoldersLoaded(ConversationFolderManager manager, boolean loaded) {
        manager.foldersLoaded = loaded;
        return loaded;
    }

    public static List getFolders() {
        return folders;
    }

    public static ConversationFolderDao getFolderStore(
                ConversationFolderManager conversationFolderManager) {
        return conversationFolderManager.folderStore;
    }

    public void deleteFolder(final String folderId, final TaskListener taskListener) {
        // An empty id returns without touching the listener.
        if (TextUtils.isEmpty(folderId)) {
            return;
        }
        final String url = ApiUrls.delFolderUrl(context, folderId);
        if (taskListener != null) {
            taskListener.onPreExecute();
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<TData<ConversationFolder>>() {
            @Override
            public TData<ConversationFolder> doInBackground() {
                try {
                    String json = HttpHelper.getText(url);
                    return JsonUtils.fromJsonType(json,
                            new TypeToken<TData<ConversationFolder>>() {}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).enqueue(new TaskCallback<TData<ConversationFolder>>() {
            @Override
            public void onComplete(TData<ConversationFolder> result) {
                // On success the folder and its sub-folders leave the local list at once, and a
                // fresh fetch then resyncs with the server.
                if (result != null && result.getResult() == 1) {
                    removeFolderIds(ConversationFolderManager.this, folderId);
                    ConversationFolderManager.this.fetchFolders();
                }
                // The listener gets the raw result whether or not it succeeded; onError passes
                // null.
                if (taskListener != null) {
                    taskListener.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (taskListener != null) taskListener.onPostExecute(null);
            }
        });
    }

    public static void removeFolderIds(ConversationFolderManager instance, String ids) {
        instance.removeFoldersByIds(ids);
    }

    public final void removeFoldersByIds(String folderIds) {
        // Accepts one id or a comma-separated list: "4,7" removes the trees rooted at 4 and 7.
        if (TextUtils.isEmpty(folderIds)) {
            return;
        }
        if (!folderIds.contains(",")) {
            removeFolderTree(folderIds);
        } else {
            String[] ids = folderIds.split(",");
            for (String id : ids) {
                removeFolderTree(id);
            }
        }
    }

    /**
     * Removes the folder with this id and, depth-first, every folder whose pid leads back to it;
     * items filed under them stay in items.
     */
    public final void removeFolderTree(String rootId) {
        if (folders != null) {
            List<String> childIds = new ArrayList<>();
            for (int i = 0; i < folders.size(); i++) {
                ConversationFolder folder = folders.get(i);
                // The index steps back after removal so the next folder is not skipped.
                if (rootId.equals(folder.getId())) {
                    folders.remove(i);
                    i--;
                } else if (rootId.equals(folder.getPid())) {
                    childIds.add(folder.getId());
                }
            }
            for (String childId : childIds) {
                removeFolderTree(childId);
            }
        }
    }

    /**
     * Local only: no server call, and the item's user folder id is overwritten by the root marker.
     */
    public void moveInfoToRoot(final ConversationInfo info) {
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        moveItemToRoot(info.getId(), type);
    }

    public void moveItemToRoot(final String itemId, final int itemType) {
        setItemInSystemFolder(itemId, itemType, false);
    }

    public void moveInfoToSystemFolder(ConversationInfo info) {
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        moveItemToSystemFolder(info.getId(), type);
    }

    public void moveItemToSystemFolder(final String itemId, final int itemType) {
        setItemInSystemFolder(itemId, itemType, true);
    }

    /**
     * Finds the entry by id and type, creates and tracks one if absent, then marks it for or
     * against the system folder and saves it to the store.
     */
    public void setItemInSystemFolder(final String itemId, final int itemType, boolean moveIn) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        // Loading first makes items non-null for the loop below.
        ensureLoaded();
        ConversationItem itemTemp = null;
        for (int i = 0; i < items.size(); i++) {
            ConversationItem item = items.get(i);

            if (itemId.equals(item.getId()) && itemType == item.getType()) {
                itemTemp = item;
                break;
            }
        }
        if (itemTemp == null) {
            itemTemp = new ConversationItem();
            itemTemp.setId(itemId);
            itemTemp.setType(itemType);
            items.add(itemTemp);
        }
        if (moveIn) {
            itemTemp.setFolderId(systemMsgFolderId);
        } else {
            itemTemp.setFolderId(rootSystemMsgId);
        }
        // The update time is stamped on every change, including on new entries.
        itemTemp.setUpdateTime(System.currentTimeMillis());
        itemStore.save(itemTemp);
    }

    public void deleteGroupFromFolder(final String itemId, final TaskListener taskListener) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        ensureLoaded();
        // Always works on type 1002; an item filed in no folder returns without a server call or
        // listener callback.
        String folderId = getItemFolderId(itemId, 1002);
        if (TextUtils.isEmpty(folderId)) {
            return;
        }
        final String url = ApiUrls.delFromFolderUrl(folderId, itemId, 1002);
        if (taskListener != null) {
            taskListener.onPreExecute();
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<TData<ConversationFolder>>() {
            @Override
            public TData<ConversationFolder> doInBackground() {
                try {
                    String json = HttpHelper.getText(url);
                    return JsonUtils.fromJsonType(json,
                            new TypeToken<TData<ConversationFolder>>() {}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).enqueue(new TaskCallback<TData<ConversationFolder>>() {
            @Override
            public void onComplete(TData<ConversationFolder> result) {
                // The listener is notified when the item is found and removed, and also after a
                // failed result or a success with no local match.
                if (result != null && result.getResult() == 1 && items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        ConversationItem item = items.get(i);
                        if (itemId.equals(item.getId()) && 1002 == item.getType()) {
                            getItemStore(ConversationFolderManager.this).deleteByIdAndType(itemId,
                                    1002);
                            items.remove(i);
                            if (taskListener != null) {
                                taskListener.onPostExecute(result);
                            }
                            return;
                        }
                    }
                }
                if (taskListener != null) {
                    taskListener.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (taskListener != null) taskListener.onPostExecute(null);
            }
        });
    }

    public void deleteInfoFromFolder(ConversationInfo info) {
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        deleteItemFromFolder(info.getId(), type, null);
    }

    /**
     * Same flow as deleteGroupFromFolder for any item type; if items is null at completion, the
     * listener is not called.
     */
    public final void deleteItemFromFolder(final String itemId, final int itemType,
            final TaskListener taskListener) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        ensureLoaded();
        String folderId = getItemFolderId(itemId, itemType);
        if (TextUtils.isEmpty(folderId)) {
            return;
        }
        final String url = ApiUrls.delFromFolderUrl(folderId, itemId, itemType);
        if (taskListener != null) {
            taskListener.onPreExecute();
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<TData<ConversationFolder>>() {
            @Override
            public TData<ConversationFolder> doInBackground() {
                try {
                    String json = HttpHelper.getText(url);
                    return JsonUtils.fromJsonType(json,
                            new TypeToken<TData<ConversationFolder>>() {}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).enqueue(new TaskCallback<TData<ConversationFolder>>() {
            @Override
            public void onComplete(TData<ConversationFolder> result) {
                if (result != null && result.getResult() == 1) {
                    if (items == null) {
                        return;
                    }
                    for (int i = 0; i < items.size(); i++) {
                        ConversationItem item = items.get(i);
                        if (itemId.equals(item.getId()) && itemType == item.getType()) {
                            getItemStore(ConversationFolderManager.this).deleteByIdAndType(itemId,
                                    itemType);
                            items.remove(i);
                            if (taskListener != null) {
                                taskListener.onPostExecute(result);
                            }
                            return;
                        }
                    }
                }
                if (taskListener != null) {
                    taskListener.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (taskListener != null) taskListener.onPostExecute(null);
            }
        });
    }

    public static ConversationItemDao getItemStore(ConversationFolderManager conversationFolderManager) {
        return conversationFolderManager.itemStore;
    }

    public void moveInfoToFolder(ConversationInfo info, String folderId,
            final TaskListener taskListener) {
        int itemType = ConversationItem.getTypeFromConversionType(info.getType());
        moveItemToFolder(info.getId(), itemType, folderId, taskListener);
    }

    public void moveItemToFolder(final String itemId, final int itemType, final String folderId,
            final TaskListener taskListener) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        ensureLoaded();
        // An empty folder id becomes "0", the top-level id that saveFolderList strips and
        // isFolderNameTaken treats as top level.
        if (TextUtils.isEmpty(folderId)) {
            moveItemToFolderRemote(itemId, itemType, "0", taskListener);
        } else {
            moveItemToFolderRemote(itemId, itemType, folderId, taskListener);
        }
    }

    /**
     * The parameter named items shadows the static list of the same name within this method.
     */
    public void moveConversationsToFolder(List<ConversationInfo> items, String folderId,
            final TaskListener taskListener) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ensureLoaded();
        List<String> groups = new ArrayList<>();
        List<String> chatGroups = new ArrayList<>();
        List<String> singleChats = new ArrayList<>();
        for (ConversationInfo info : items) {
            // Info types 2 and 11 become item type 1002, type 1 becomes 1001, and every other type
            // becomes 1003; each non-empty group is sent as its own request.
            if (info.getType() == 2 || info.getType() == 11) {
                chatGroups.add(info.getId());
            } else if (info.getType() == 1) {
                groups.add(info.getId());
            } else {
                singleChats.add(info.getId());
            }
        }
        // The Point acts as two counters shared with the inner listener: x counts requests sent
        // and y counts successes.
        final Point flag = new Point();
        final TaskListener innerListener = new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<ConversationFolder> data = (TData<ConversationFolder>) result;
                // A failed request is forwarded at once; success is forwarded only when y reaches
                // x. With groups and single chats present, x is 2, and the caller hears success
                // after both replies.
                if (data != null && data.getResult() == 1) {
                    flag.y++;
                } else {
                    if (taskListener != null) {
                        taskListener.onPostExecute(result);
                    }
                }

                if (flag.x == flag.y && taskListener != null) {
                    taskListener.onPostExecute(result);
                }
            }
        };
        if (!groups.isEmpty()) {
            moveItemsToFolder(groups, 1001, folderId, innerListener);
            flag.x++;
        }
        if (!chatGroups.isEmpty()) {
            moveItemsToFolder(chatGroups, 1002, folderId, innerListener);
            flag.x++;
        }
        if (!singleChats.isEmpty()) {
            moveItemsToFolder(singleChats, 1003, folderId, innerListener);
            flag.x++;
        }
    }

    public void moveItemsToFolder(final List<String> itemIds, final int itemType,
            final String fid, final TaskListener taskListener) {
        if (itemIds == null || itemIds.isEmpty()) {
            return;
        }
        ensureLoaded();
        // Joins ids with commas and no trailing separator: [a, b, c] becomes "a,b,c".
        StringBuilder chatIds = new StringBuilder();
        for (int i = 0; i < itemIds.size(); i++) {
            chatIds.append(itemIds.get(i));
            if (i < itemIds.size() - 1) {
                chatIds.append(",");
            }
        }
        final String url = ApiUrls.buildMoveItemsUrl(context, fid, chatIds.toString(), itemType);
        if (taskListener != null) {
            taskListener.onPreExecute();
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<TData<ConversationFolder>>() {
            @Override
            public TData<ConversationFolder> doInBackground() {
                try {
                    String json = HttpHelper.getText(url);
                    return JsonUtils.fromJsonType(json,
                            new TypeToken<TData<ConversationFolder>>() {}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).enqueue(new TaskCallback<TData<ConversationFolder>>() {
            @Override
            public void onComplete(TData<ConversationFolder> result) {
                if (result != null && result.getResult() == 1) {
                    if (items == null) {
                        return;
                    }
                    // Existing entries matching an id and this type get the new folder; each
                    // matched id is removed from itemIds, walking backwards so removals do not
                    // shift ids not yet checked.
                    for (int j = 0; j < items.size(); j++) {
                        ConversationItem item = items.get(j);
                        for (int i = itemIds.size() - 1; i >= 0; i--) {
                            if (TextUtils.equals(itemIds.get(i), item.getId()) && itemType == item.getType()) {
                                item.setFolderId(fid);
                                item.setType(itemType);
                                item.setUpdateTime(System.currentTimeMillis());
                                getItemStore(ConversationFolderManager.this).save(item);
                                // This removes from the caller's list, which afterwards holds only
                                // the ids that had no entry.
                                itemIds.remove(i);
                                // Push-ignore is applied against the new folder's ignored flag.
                                updateItemPush(ConversationFolderManager.this, item);
                                break;
                            }
                        }
                    }
                    // Ids left over are new to this device, so entries are created, tracked and
                    // saved for them.
                    for (String id : itemIds) {
                        ConversationItem item = new ConversationItem();
                        item.setId(id);
                        item.setFolderId(fid);
                        item.setType(itemType);
                        item.setUpdateTime(System.currentTimeMillis());
                        items.add(item);
                        getItemStore(ConversationFolderManager.this).save(item);
                        updateItemPush(ConversationFolderManager.this, item);
                    }
                }
                if (taskListener != null) {
                    taskListener.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (taskListener != null) taskListener.onPostExecute(null);
            }
        });
    }

    public final void moveItemToFolderRemote(final String itemId, final int itemType,
            final String fid, final TaskListener taskListener) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        ensureLoaded();
        // The single-id form of the batch move: the same URL builder with one id.
        final String url = ApiUrls.buildMoveItemsUrl(context, fid, itemId, itemType);
        if (taskListener != null) {
            taskListener.onPreExecute();
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<TData<ConversationFolder>>() {
            @Override
            public TData<ConversationFolder> doInBackground() {
                try {
                    String json = HttpHelper.getText(url);
                    return JsonUtils.fromJsonType(json,
                            new TypeToken<TData<ConversationFolder>>() {}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, executor).enqueue(new TaskCallback<TData<ConversationFolder>>() {
            @Override
            public void onComplete(TData<ConversationFolder> result) {
                if (result != null && result.getResult() == 1) {
                    if (items == null) {
                        return;
                    }
                    ConversationItem itemTemp = null;
                    for (int i = 0; i < items.size(); i++) {
                        ConversationItem item = items.get(i);

                        if (itemId.equals(item.getId()) && itemType == item.getType()) {
                            itemTemp = item;
                            break;
                        }
                    }
                    // An item moved for the first time gets a new entry with the server-confirmed
                    // folder.
                    if (itemTemp == null) {
                        itemTemp = new ConversationItem();
                        itemTemp.setId(itemId);
                        itemTemp.setType(itemType);
                        items.add(itemTemp);
                    }
                    itemTemp.setFolderId(fid);
                    itemTemp.setUpdateTime(System.currentTimeMillis());
                    getItemStore(ConversationFolderManager.this).save(itemTemp);
                    updateItemPush(ConversationFolderManager.this, itemTemp);
                }
                if (taskListener != null) {
                    taskListener.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (taskListener != null) taskListener.onPostExecute(null);
            }
        });
    }

    public String getFolderIdOf(ConversationInfo info) {
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        return getItemFolderId(info.getId(), type);
    }

    public final String getItemFolderId(String itemId, int itemType) {
        // Does not load; returns null when items are not loaded or no entry matches both id and
        // type.
        if (TextUtils.isEmpty(itemId) || items == null) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            ConversationItem item = items.get(i);
            if (itemId.equals(item.getId()) && itemType == item.getType()) {
                return item.getFolderId();
            }
        }
        return null;
    }

    public final ConversationItem getItemOf(ConversationInfo info) {
        int type = ConversationItem.getTypeFromConversionType(info.getType());
        return findItem(info.getId(), type);
    }

    public final ConversationItem findItem(String id, int type) {
        if (items == null) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            ConversationItem item = items.get(i);
            // Compares from the stored id, so a null id argument just fails to match.
            if (item.getId().equals(id) && item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    public List<ConversationFolder> getSubFolders(String fid) {
        // account check
        if (AccountManager.getInstance().isGuest()) {
            return new ArrayList<>();
        }

        ensureLoaded();
        List<ConversationFolder> subFolders = new ArrayList<>();
        // An empty fid lists level-1 folders; otherwise, the folders whose pid equals fid.
        boolean isTopFolder = TextUtils.isEmpty(fid);
        for (int i = 0; i < folders.size(); i++) {
            ConversationFolder folder = folders.get(i);
            if (isTopFolder) {
                if (folder.isLevel1()) {
                    // Each listed folder's sub-folder id list is refreshed on the shared folder
                    // object, so other holders see it too.
                    folder.setListSubFolder(getSubFolderIds(folder.getId()));
                    subFolders.add(folder);
                }
            } else if (TextUtils.equals(fid, folder.getPid())) {
                folder.setListSubFolder(getSubFolderIds(folder.getId()));
                subFolders.add(folder);
            }
        }
        return subFolders;
    }

    public List<ConversationFolder> getFolderList() {
        ensureLoaded();
        // Hands out the live static list, not a copy.
        return folders;
    }

    /**
     * The system folder exists only in memory; it is never written to the folder store.
     */
    public final void initSystemFolder() {
        systemMsgFolder = new ConversationFolder();
        systemMsgFolder.setId(systemMsgFolderId);
        systemMsgFolder.setName(context.getString(R.string.system_msg));
    }

    public final void initRootItem() {
        // Items are loaded before the store purge, so entries with the root marker remain in
        // memory until the next reload.
        ensureLoaded();
        itemStore.deleteByFolderId(rootSystemMsgId);
    }

    /**
     * Matches by display name rather than id, and needs folders loaded beforehand.
     */
    public final ConversationFolder findSystemMsgFolder() {
        String name = context.getString(R.string.system_msg);
        for (int i = 0; i < folders.size(); i++) {
            ConversationFolder folder = folders.get(i);
            if (TextUtils.equals(name, folder.getName())) {
                return folder;
            }
        }
        return null;
    }

    public final void ensureLoaded() {
        loadData(false);
    }

    public void loadData(boolean reload) {
        // Even with reload set, only a null or empty list is re-read; a non-empty list is kept. So
        // reload with three cached folders still reads nothing.
        if (folders == null || (reload && folders.isEmpty())) {
            folders = folderStore.getAll();
        }
        if (items == null || (reload && items.isEmpty())) {
            items = itemStore.getAll();
        }
    }
    
    public final void runOnBackground(final Runnable runnable) {
        // Off the main thread the work runs inline on the caller's thread; on it, the work goes to
        // the shared executor.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runnable.run();
        } else {
            // on the main thread: hand the work to the executor
            JobFactory.createBatchJob().submit(new BackgroundWork<Void>() {
                @Override
                public Void doInBackground() {
                    runnable.run();
                    return null;
                }
            }, executor).execute();
        }
    }

    public void refresh() {
        fetchFolders();
    }

    /**
     * Holds per-folder totals gathered by addInfoToCache and read by buildFolderInfoRecursive.
     */
    public static class FolderCache implements Parcelable {
        public ConversationFolder folder;
        public ArrayList<ConversationInfo> conversionInfoList;
        /**
         * Ids of nested folders to fold in; buildFolderInfoRecursive clears it after use.
         */
        public ArrayList<String> subFolderList;
        public int unReadCount;
        /**
         * Private, yet the enclosing manager reads and writes it directly, which Java allows for
         * nested classes.
         */
        private long lastMsgTime;
        /**
         * 0 means no red point, 1 a plain red point, -1 set by a conversation with showNum -1.
         */
        public int redPointStatus;

        public FolderCache() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor: folder, list, sub-folders, time,
            // unread, red point.
            dest.writeParcelable(this.folder, flags);
            dest.writeTypedList(this.conversionInfoList);
            dest.writeStringList(this.subFolderList);
            dest.writeLong(this.lastMsgTime);
            dest.writeInt(this.unReadCount);
            dest.writeInt(this.redPointStatus);
        }

        public FolderCache(Parcel in) {
            this.folder = in.readParcelable(ConversationFolder.class.getClassLoader());
            this.conversionInfoList = in.createTypedArrayList(ConversationInfo.CREATOR);
            this.subFolderList = in.createStringArrayList();
            this.lastMsgTime = in.readLong();
            this.unReadCount = in.readInt();
            this.redPointStatus = in.readInt();
        }

        public static final Parcelable.Creator<FolderCache> CREATOR = new Parcelable.Creator<FolderCache>() {
            @Override
            public FolderCache createFromParcel(Parcel source) {
                return new FolderCache(source);
            }

            @Override
            public FolderCache[] newArray(int size) {
                return new FolderCache[size];
            }
        };
    }
}
