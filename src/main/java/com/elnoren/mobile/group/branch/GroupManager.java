/*
 * Keeps the signed-in account's joined groups as two trees of Group nodes, plus new-topic counts
 * per group, all in static fields reached through a lazily created singleton. The synced tree
 * (rootGroup) is built from the server's flat circle and folder lists; the second tree (localRoot)
 * holds only top-level entries. getInstance must run first: it creates empty roots, and it wipes
 * both trees, the counts and the loaded flag whenever the account uid differs from the last one
 * seen. Server loads run on worker threads, build a tree, store the raw response and sign in
 * encrypted preferences, then pass a LoadResult to the main thread, which swaps the root and
 * notifies loaders and listeners. Tree queries are breadth-first walks that treat isFolder 1 as a
 * folder, and most of them replace a null child list with an empty one as they go.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DyInfo;
import com.elnoren.mobile.group.FolderCounts;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCounts;
import com.elnoren.mobile.group.GroupRaw;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.dao.GroupMessageTip;
import com.elnoren.mobile.group.dao.GroupMessageTipDao;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import app.content.GsonHolder;
import app.sso.HttpHelper;
import app.storage.EncryptedSharedPreferences;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GroupManager {

    public static final int DEFAULT_REQUEST_CODE = 65153;

    /**
     * The preferences file for an account is named from this key; SIGN_KEY, LIST_ORDER_KEY and
     * LIST_RAW_KEY are entries inside that file.
     */
    public static final String GROUP_LIST_KEY = "group_list";
    public static final String SIGN_KEY = "sign";
    public static final String LIST_ORDER_KEY = "list_order";
    public static final String LIST_RAW_KEY = "list_raw";

    /**
     * Created once by getInstance with double-checked locking; the roots, counts, account and
     * flags below are static, so they are shared across every use of the class.
     */
    public static GroupManager instance;
    /**
     * Synced tree; handleLoadResult sets it to the parsed root, which is a new tree when the
     * structure changed and this same object otherwise.
     */
    public static Group rootGroup;
    /**
     * Filled by loadGroupList with top-level entries only; its children are cleared when a server
     * load reports a changed structure.
     */
    public static Group localRoot;
    /**
     * Handler on the main looper; every listener callback that leaves a worker thread goes through
     * it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pruned by clearStaleLoaders before each server load; null entries are skipped wherever the
     * set is iterated.
     */
    public Set<BaseGroupLoader> loaders = new HashSet<>();
    public Set<OperationCallback> operationCallbacks = new HashSet<>();
    public RefreshListener refreshListener;
    /**
     * Ascending by order value; equal orders compare as 0, so Collections.sort keeps such siblings
     * in their incoming sequence.
     */
    public Comparator<Group> orderComparator = new Comparator<Group>() {

        @Override
        public int compare(Group o1, Group o2) {
            return Integer.compare(o1.getOrder(), o2.getOrder());
        }
    };

    /**
     * Set to true by handleLoadResult on status 1 and back to false when ensureInitialized sees a
     * new account.
     */
    public static boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Account seen by the last ensureInitialized; its uid is compared to detect a switch, and
     * reset sets it to null.
     */
    public static Account currentAccount;

    public Group getLocalRoot() {
        return localRoot;
    }

    public static Group setLocalRoot(Group group) {
        localRoot = group;
        return group;
    }

    public static Group setRootGroup(Group group) {
        rootGroup = group;
        return group;
    }

    /**
     * Breadth-first walk of localRoot that collects every nested folder (isFolder 1) but not the
     * root itself. Each folder is queued as soon as it is found, so all depth-1 folders come
     * before any depth-2 folder.
     */
    public List<Group> getAllFolders() {
        List<Group> list = new ArrayList<>();
        Deque<Group> deque = new ArrayDeque<>();
        deque.add(localRoot);
        while (deque.size() != 0) {
            Group group = deque.poll();
            // A null list is replaced in place so later walks and callers can iterate it; in this
            // pass the node adds nothing.
            if (group.getList() == null) {
                group.setList(new ArrayList<Group>());
            } else {
                for (Group child : group.getList()) {
                    if (child.getIsFolder() == 1) {
                        list.add(child);
                        deque.add(child);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same walk as getAllFolders, but it returns only non-folder nodes, and folders are only
     * queued. Any isFolder value other than 1 counts as a group here.
     */
    public List<Group> getAllGroups() {
        List<Group> list = new ArrayList<>();
        Deque<Group> deque = new ArrayDeque<>();
        deque.add(localRoot);
        while (deque.size() != 0) {
            Group group = deque.poll();
            if (group.getList() == null) {
                group.setList(new ArrayList<Group>());
            } else {
                for (Group child : group.getList()) {
                    if (child.getIsFolder() == 1) {
                        deque.add(child);
                    } else {
                        list.add(child);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns folders and groups together in breadth-first order, each parent's children in list
     * order; the root itself is excluded.
     */
    public List<Group> getAllEntries() {
        List<Group> list = new ArrayList<>();
        Deque<Group> deque = new ArrayDeque<>();
        deque.add(localRoot);
        while (deque.size() != 0) {
            Group group = deque.poll();
            if (group.getList() == null) {
                group.setList(new ArrayList<Group>());
            } else {
                for (Group child : group.getList()) {
                    list.add(child);
                    if (child.getIsFolder() == 1) {
                        deque.add(child);
                    }
                }
            }
        }
        return list;
    }

    public List<Group> getGroupsInRoot() {
        return getGroupsInFolder(rootGroup);
    }

    /**
     * Collects every non-folder node at any depth below parentFolder. The starting node is
     * expanded whatever its isFolder value, and it must not be null.
     */
    public List<Group> getGroupsInFolder(Group parentFolder) {
        List<Group> list = new ArrayList<>();
        Deque<Group> deque = new ArrayDeque<>();
        deque.add(parentFolder);
        while (deque.size() != 0) {
            Group group = deque.poll();
            if (group.getList() == null) {
                group.setList(new ArrayList<Group>());
            } else {
                for (Group child : group.getList()) {
                    if (child.getIsFolder() == 1) {
                        deque.add(child);
                    } else {
                        list.add(child);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same as getAllEntries, but starting from the synced tree instead of localRoot.
     */
    public List<Group> getAllEntriesInRoot() {
        List<Group> list = new ArrayList<>();
        Deque<Group> deque = new ArrayDeque<>();
        deque.add(rootGroup);
        while (deque.size() != 0) {
            Group group = deque.poll();
            if (group.getList() == null) {
                group.setList(new ArrayList<Group>());
            } else {
                for (Group child : group.getList()) {
                    list.add(child);
                    if (child.getIsFolder() == 1) {
                        deque.add(child);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Counts the non-folder nodes below folder. After a null list is replaced, the loop iterates
     * the fresh empty list, which adds nothing.
     */
    public int getGroupCount(Group folder) {
        Deque<Group> deque = new ArrayDeque<>();
        deque.add(folder);
        int count = 0;
        while (deque.size() != 0) {
            Group group = deque.poll();
            if (group.getList() == null) {
                group.setList(new ArrayList<Group>());
            }
            for (Group child : group.getList()) {
                if (child.getIsFolder() == 1) {
                    deque.add(child);
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    public Group getRootGroup() {
        return rootGroup;
    }

    public static boolean dataLoaded;
    /**
     * True from the start of loadGroupsFromServer until handleLoadResult runs, or until the
     * offline check clears it; while true, further loads send no request.
     */
    public boolean loading;
    /**
     * Maps a group id to its new-topic count from the last response that carried circle counts;
     * ids missing from the map read as 0.
     */
    public static Map<String, Integer> newTopicCounts = new HashMap<>();

    public int getTopicCountById(String id) {
        Integer value = newTopicCounts.get(id);
        return value == null ? 0 : value;
    }

    public int getDefaultCount(Group group) {
        return 0;
    }

    /**
     * A group (isFolder 0) reads its own count; any other value sums all groups below it. Example:
     * a folder holding groups with counts 2 and 3, plus a subfolder whose one group has 1, yields
     * 6.
     */
    public int getTopicCount(Group group) {

        return group.getIsFolder() == 0 ? getTopicCountById(group.getId()) : sumTopicCount(group);
    }

    /**
     * This walk does not replace null lists, so every node it reaches must already have a list.
     * Children whose isFolder is neither 0 nor 1 are neither queued nor counted.
     */
    public final int sumTopicCount(Group parent) {
        int value = 0;
        Deque<Group> deque = new ArrayDeque<>();
        deque.add(parent);
        while (deque.size() != 0) {
            Group group = deque.poll();
            for (Group child : group.getList()) {
                if (child.getIsFolder() == 1) {
                    deque.add(child);
                } else if (child.getIsFolder() == 0) {
                    Integer count = newTopicCounts.get(child.getId());
                    value += count == null ? 0 : count;
                }
            }
        }
        return value;
    }

    /**
     * ensureInitialized runs on every call, not only the first, so each caller gets state matched
     * to the current account.
     */
    public static GroupManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupManager.class) {
                if (instance == null) {
                    instance = new GroupManager();
                }
            }
        }
        ensureInitialized(context);
        return instance;
    }

    /**
     * Creates any missing root, then compares the current account's uid with the cached one. On
     * the first call or a change, it empties both trees, clears the counts, sets the red count
     * cache to -1 and marks data unloaded, so the next refresh takes the LOAD path.
     */
    public static void ensureInitialized(Context context) {
        if (rootGroup == null) {
            rootGroup = createEmptyRoot();
        }
        if (localRoot == null) {
            localRoot = createEmptyRoot();
        }
        Account account = AccountManager.getInstance().getAccount();
        if (currentAccount == null || !StringUtils3.isEqual(account.getUid(), currentAccount.getUid())) {
            currentAccount = account;
            // The list is replaced rather than the root object, so references to rootGroup held
            // elsewhere see the empty tree too.
            rootGroup.setList(new ArrayList<Group>());
            localRoot.setList(new ArrayList<Group>());
            newTopicCounts.clear();
            cachedRedCount = -1;
            dataLoaded = false;
        }
    }

    /**
     * Id "0" makes this the parent that buildTree matches against entries whose folderId is 0, and
     * loadGroupList attaches its folderId-0 entries here as well.
     */
    public static Group createEmptyRoot() {
        Group rootFolder = new Group();
        rootFolder.setIsFolder(1);
        rootFolder.setId("0");
        rootFolder.setFolderId(0L);
        rootFolder.setName(ContextHelper.getString2(R.string.note_root));
        rootFolder.setList(new ArrayList<Group>());
        return rootFolder;
    }

    /**
     * Breadth-first search of rootGroup for the first node, folder or group, whose id equals
     * groupId, the root included. Children are compared while their parent is expanded, so a match
     * is returned before it would be dequeued. Returns null when absent.
     */
    public Group findInRoot(String groupId) {
        Deque<Group> deque = new ArrayDeque<>();
        deque.add(rootGroup);
        while (deque.size() != 0) {
            Group group = deque.poll();
            if (StringUtils3.isEqual(group.getId(), groupId)) {
                return group;
            } else {
                if (group.getList() == null) {
                    group.setList(new ArrayList<Group>());
                } else {
                    for (Group bean : group.getList()) {
                        if (StringUtils3.isEqual(bean.getId(), groupId)) {
                            return bean;
                        } else if (bean.getIsFolder() == 1) {
                            deque.add(bean);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as findInRoot, run over localRoot.
     */
    public Group findInLocal(String groupId) {
        Deque<Group> deque = new ArrayDeque<>();
        deque.add(localRoot);
        while (deque.size() != 0) {
            Group group = deque.poll();
            if (StringUtils3.isEqual(group.getId(), groupId)) {
                return group;
            } else {
                if (group.getList() == null) {
                    group.setList(new ArrayList<Group>());
                } else {
                    for (Group bean : group.getList()) {
                        if (StringUtils3.isEqual(bean.getId(), groupId)) {
                            return bean;
                        } else if (bean.getIsFolder() == 1) {
                            deque.add(bean);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only non-folder ids count, so a folder with the given id yields false. Null child lists are
     * skipped here, not replaced.
     */
    public boolean containsGroup(String groupId) {
        Deque<Group> deque = new ArrayDeque<>();
        deque.add(rootGroup);
        while (deque.size() != 0) {
            Group group = deque.poll();
            if (group.getList() == null) {
            } else {
                for (Group bean : group.getList()) {
                    if (bean.getIsFolder() == 1) {
                        deque.add(bean);
                    } else {
                        if (StringUtils3.isEqual(bean.getId(), groupId)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Answer of fetchTabResources: onStart runs on the caller's thread, and onResult or onError is
     * posted to the main thread.
     */
    public interface TopicCountListener {

        void onStart();

        void onResult(boolean hasResource);

        void onError(String erroMessage);
    }

    /**
     * Requests the recommendation list for parent's id and reports whether its list has any
     * entries; with a null listener nothing is requested at all.
     */
    public void fetchTabResources(Group parent, final TopicCountListener listener) {
        final String apiUrl = ApiUrls.getCloudRecsV2Url(1, parent.getId(), -1L, 0);
        if (listener == null) {
            return;
        }
        listener.onStart();
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = null;
                // Network errors are caught and printed, so result stays null and takes the
                // blank-result branch below.
                try {
                    result = HttpHelper.getText(apiUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every failure path (blank body, result field other than 1, no list array,
                // unparsable JSON) ends in onError with an empty message.
                if (StringUtils3.isBlank(result)) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onError("");
                        }
                    });
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int statusCode = json.optInt("result");
                    // The data field is read as a string and parsed a second time to reach its
                    // list array.
                    if (statusCode == 1) {
                        final String data = json.optString("data");
                        final org.json.JSONArray tabList = new JSONObject(data).optJSONArray("list");
                        if (tabList != null) {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // An empty list is still a successful answer and reports
                                    // false.
                                    if (tabList.length() > 0) {
                                        listener.onResult(true);
                                    } else {
                                        listener.onResult(false);
                                    }
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    listener.onError("");
                                }
                            });
                        }
                    } else {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onError("");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onError("");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * There is only one listener, replaced by each setRefreshListener call; handleLoadResult and
     * notifyListeners both call it on the main thread.
     */
    public interface RefreshListener {

        void onRefresh();
    }

    public void setRefreshListener(RefreshListener onRefreshHomePageRedCount) {
        refreshListener = onRefreshHomePageRedCount;
    }

    /**
     * Sets each node's parent pointer breadth-first from root, so getParent works on every node
     * below it; root's own parent is left as is.
     */
    public void linkParents(Group root) {
        Deque<Group> deque = new ArrayDeque<>();
        deque.add(root);
        while (deque.size() != 0) {
            Group group = deque.poll();
            if (group.getList() == null) {
                group.setList(new ArrayList<Group>());
            } else {
                for (Group bean : group.getList()) {
                    bean.setParent(group);
                    if (bean.getIsFolder() == 1) {
                        deque.add(bean);
                    }
                }
            }
        }
    }

    /**
     * Example: uid "42" gives the preferences name "42_group_list"; the callers in this class pass
     * the puid.
     */
    public final String getGroupListPrefsName(String uid) {
        return uid + "_" + GROUP_LIST_KEY;
    }

    /**
     * -1 means no cached value; ensureInitialized, handleLoadResult and reset all set it back to
     * -1.
     */
    public static int cachedRedCount = -1;

    /**
     * Guests get 0 at once; otherwise a non-negative cached value is returned before any walk of
     * rootGroup.
     */
    public int getRedCount(Context context) {
        if (AccountManager.getInstance().isGuest()) {
            return 0;
        } else {
            if (cachedRedCount >= 0) {
                return cachedRedCount;
            } else {
                return countGroups(GroupManager.rootGroup);
            }
        }

    }

    /**
     * Breadth-first over group, adding getDefaultCount for every descendant whose isFolder is
     * exactly 0; folders are only queued.
     */
    public final int countGroups(Group group) {
        int value = 0;
        Deque<Group> deque = new ArrayDeque<>();
        deque.add(group);
        while (deque.size() != 0) {
            Group parent = deque.poll();
            if (parent.getList() == null) {
                parent.setList(new ArrayList<Group>());
            } else {
                for (Group child : parent.getList()) {
                    if (child.getIsFolder() == 1) {
                        deque.add(child);
                    } else {
                        if (child.getIsFolder() == 0) {
                            value += getDefaultCount(child);
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Reads the encrypted entry first and falls back to the plain one, so a value present only in
     * the plain store is still found.
     */
    public final String readListOrder(Context context, String puid) {
        String result = EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid)).enableEncryption()
                .getString(LIST_ORDER_KEY, null);
        if (result == null) {
            result = EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid))
                    .getString(LIST_ORDER_KEY, null);
        }
        return result;
    }

    /**
     * Same two-step lookup as readListOrder, for the raw list entry.
     */
    public final String readListRaw(Context context, String puid) {
        String result = EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid)).enableEncryption()
                .getString(LIST_RAW_KEY, null);
        if (result == null) {
            result = EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid))
                    .getString(LIST_RAW_KEY, null);
        }
        return result;
    }

    /**
     * Writes the encrypted entry and then deletes the plain one, so afterwards the read fallback
     * only finds the encrypted value.
     */
    public final void saveListOrder(Context context, String puid, String value) {
        EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid)).enableEncryption()
                .edit().putString(LIST_ORDER_KEY, value).apply();
        EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid))
                .edit().remove(LIST_ORDER_KEY).apply();
    }

    /**
     * A new raw list makes any stored order stale, so the order key is removed from both stores
     * first. The raw value is then written encrypted and its plain copy deleted, and
     * loadLocalGroupsAsync falls back to the raw list's own counts.
     */
    public final void saveListRaw(Context context, String puid, String value) {
        EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid))
                .edit().remove(LIST_ORDER_KEY).apply();
        EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid)).enableEncryption()
                .edit().remove(LIST_ORDER_KEY).apply();
        EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid)).enableEncryption().edit().
                putString(LIST_RAW_KEY, value).apply();
        EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid))
                .edit().remove(LIST_RAW_KEY).apply();
    }

    /**
     * Same encrypted-then-plain lookup, for the sign sent with the next server request.
     */
    public final String readSign(Context context, String puid) {
        String result = EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid)).enableEncryption()
                .getString(SIGN_KEY, null);
        if (result == null) {
            result = EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid))
                    .getString(SIGN_KEY, null);
        }
        return result;
    }

    /**
     * Same write-encrypted, delete-plain pattern as saveListOrder.
     */
    public final void saveSign(Context context, String puid, String value) {
        EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid)).enableEncryption()
                .edit().putString(SIGN_KEY, value).apply();
        EncryptedSharedPreferences.open(context, getGroupListPrefsName(puid))
                .edit().remove(SIGN_KEY).apply();
    }

    /**
     * refresh picks LOAD when rootGroup has no children and SYNC otherwise; the mode is passed to
     * the loaders unchanged.
     */
    public enum LoadMode {
        LOAD, SYNC, REFRESH
    }

    public static Account getCurrentAccount() {
        return currentAccount;
    }

    public void refresh(Context context) {
        if (rootGroup.getList() == null || rootGroup.getList().isEmpty()) {
            loadGroupsFromServer(context, LoadMode.LOAD);
        } else {
            loadGroupsFromServer(context, LoadMode.SYNC);
        }
    }

    /**
     * Prunes dead loaders first; if a load is already running, it notifies the loaders and returns
     * without a second request. The flag is set before the network check and cleared again when
     * offline, so an offline call leaves nothing pending.
     */
    public void loadGroupsFromServer(Context context, LoadMode mode) {
        clearStaleLoaders();
        if (loading) {
            for (BaseGroupLoader callbacks : loaders) {
                if (callbacks != null) {
                    callbacks.onLoadSuccess(mode);
                }
            }
            return;
        }
        loading = true;
        if (ImageLoader2.isNetworkUnavailable(context)) {
            loading = false;
            return;
        }
        for (BaseGroupLoader callbacks : loaders) {
            if (callbacks != null) {
                callbacks.onLoadSuccess(mode);
            }
        }
        final Account account = AccountManager.getInstance().getAccount();
        // No sign is sent while the tree is empty; otherwise the sign saved from the previous
        // response goes into the URL together with the puid and fid.
        String sign = rootGroup.getList().isEmpty() ? null : readSign(context, AccountManager.getInstance().getAccount().getPuid());
        String apiUrl = ApiUrls.buildMyJoinedCirclesSignUrl(AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getFid(), 100, sign);
        DataLoadThread myJoinedCircles = new DataLoadThread(context.getApplicationContext(), 0,
                apiUrl);
        // The account is captured now, so the response is stored under this account's puid even if
        // the account changes before it arrives.
        myJoinedCircles.setOnCompleteListener(new LoadCompleteListener(mode, account));
        myJoinedCircles.loadData();
    }

    /**
     * Runs on the loader thread. On status 1 it replaces result's data with a LoadResult: a new
     * tree when the response has circle or folder lists, otherwise the current rootGroup with
     * fresh order and counts applied.
     */
    public final void parseGroupResult(Account account, Context appContext, LoadMode mode, Result result) {
        DataParser.parseObject(appContext, result, GroupRaw.class);
        if (result.getStatus() == 1) {
            GroupRaw data = (GroupRaw) result.getData();
            DyInfo dyInfo = data.getDyinfo();
            List<FolderCounts> folderCounts = null;
            List<GroupCounts> groupCounts = null;
            if (dyInfo != null) {
                folderCounts = dyInfo.getFolder();
                groupCounts = dyInfo.getCircle();
            }
            String sign = null;
            List<Group> cGroups = null;
            // Folders arrive in their own list and are flagged isFolder 1 here, because buildTree
            // and the walks below rely only on that flag.
            if (data.getStainfo() != null) {
                sign = data.getStainfo().getSign();
                List<Group> circles = data.getStainfo().getCircleList();
                List<Group> folders = data.getStainfo().getFolderList();
                if (circles != null || folders != null) {
                    cGroups = new ArrayList<>();
                    if (circles != null) {
                        cGroups.addAll(circles);
                    }
                    if (folders != null) {
                        for (Group folder : folders) {
                            folder.setIsFolder(1);
                        }
                        cGroups.addAll(folders);
                    }
                }
            }
            // The sign is stored even when the response has none, which replaces any earlier one.
            saveSign(appContext, account.getPuid(), sign);
            // With no structure and no counts in the response, nothing changed. The stored order
            // is cleared and the branch below keeps the current root tree.
            if (cGroups == null && folderCounts == null && groupCounts == null) {
                //没有变化
                saveListOrder(appContext, account.getPuid(), null);
            }
            Group rFolder;
            boolean isChanged;
            if (cGroups != null) {
                // A tip row stamped with the current time is inserted for each circle that has
                // none yet, so getLastUpdateTime has a starting value for it.
                for (Group group : cGroups) {
                    if (group.getIsFolder() == 0) {
                        if (!GroupMessageTipDao.getInstance(appContext).hasTip(account.getUid(), group.getId())) {
                            GroupMessageTip tip = new GroupMessageTip();
                            tip.setUserId(account.getUid());
                            tip.setGroupId(group.getId());
                            tip.setGroupBBSId(group.getBbsid());
                            tip.setLastUpdateTime(System.currentTimeMillis());
                            GroupMessageTipDao.getInstance(appContext).insertTip(tip);
                        }
                    }
                }
                // buildTree consumes cGroups, removing each entry it attaches.
                rFolder = createEmptyRoot();
                buildTree(rFolder, cGroups);
                saveListRaw(appContext, account.getPuid(), result.getRawData());
                isChanged = true;
            } else {
                rFolder = getRootGroup();
                // When only counts came back, the raw response is kept as the order entry;
                // loadLocalGroupsAsync later prefers its counts over those in the cached raw list.
                saveListOrder(appContext, account.getPuid(), result.getRawData());
                isChanged = false;
            }
            // Breadth-first over the chosen root: folders take their ord from folderCounts, and
            // groups take ord, member and topic counts from groupCounts. Each level is then sorted
            // by order.
            Deque<Group> deque = new ArrayDeque<>();
            deque.add(rFolder);
            Map<String, Integer> newTopics = null;
            Map<String, Integer> activeTopics = null;
            while (deque.size() != 0) {
                Group group = deque.poll();
                if (group.getList() == null) {
                    group.setList(new ArrayList<Group>());
                }
                for (Group bean : group.getList()) {
                    if (bean.getIsFolder() == 1) {
                        if (folderCounts != null) {
                            // A matched entry is removed so later lookups scan a shorter list;
                            // only the first entry with a given id is used.
                            Iterator<FolderCounts> fdIT = folderCounts.iterator();
                            while (fdIT.hasNext()) {
                                FolderCounts folderCount = fdIT.next();
                                if (StringUtils3.isEqual(bean.getId(), folderCount.getId())) {
                                    bean.setOrder(folderCount.getOrd());
                                    fdIT.remove();
                                    break;
                                }
                            }
                        }
                        deque.add(bean);
                    } else {
                        if (groupCounts != null) {
                            // The maps are created only when circle counts were sent and at least
                            // one group is visited. A null map in LoadResult makes
                            // handleLoadResult keep the previous counts.
                            if (newTopics == null) newTopics = new HashMap<>();
                            if (activeTopics == null) activeTopics = new HashMap<>();
                            Iterator<GroupCounts> gpIT = groupCounts.iterator();
                            while (gpIT.hasNext()) {
                                GroupCounts groupCount = gpIT.next();
                                if (StringUtils3.isEqual(bean.getId(), groupCount.getId())) {
                                    bean.setOrder(groupCount.getOrd());
                                    bean.setMem_count(groupCount.getMc());
                                    bean.setTopic_Count(groupCount.getTc());
                                    newTopics.put(bean.getId(), groupCount.getTnc());
                                    activeTopics.put(bean.getId(), groupCount.getRnc());
                                    gpIT.remove();
                                    break;
                                }
                            }
                        }
                    }
                }
                // The sorted copy replaces the node's list. Example: children with orders 3, 1, 1
                // become 1, 1, 3, and the two 1s keep their earlier sequence.
                List<Group> tempList = new ArrayList<>();
                tempList.addAll(group.getList());
                Collections.sort(tempList, orderComparator);
                group.setList(tempList);
            }

            LoadResult loadResult = new LoadResult();
            loadResult.setRawChanged(isChanged);
            loadResult.setRootFolder(rFolder);
            loadResult.setNewTopicCounts(newTopics);
            loadResult.setActiveTopicCounts(activeTopics);
            result.setData(loadResult);
        }
    }

    /**
     * Carries the parsed state from the loader thread to handleLoadResult on the main thread.
     */
    public static class LoadResult {

        /**
         * True only when a new tree was built from circle or folder lists.
         */
        public boolean rawChanged;
        public Group rootFolder;
        public Map<String, Integer> newTopicCounts;
        /**
         * Holds each group's rnc value; handleLoadResult only checks it for null.
         */
        public Map<String, Integer> activeTopicCounts;

        public Map<String, Integer> getActiveTopicCounts() {
            return activeTopicCounts;
        }

        public Map<String, Integer> getNewTopicCounts() {
            return newTopicCounts;
        }

        public Group getRootFolder() {
            return rootFolder;
        }

        public boolean isRawChanged() {
            return rawChanged;
        }

        public void setActiveTopicCounts(Map<String, Integer> activeTopicCount) {
            this.activeTopicCounts = activeTopicCount;
        }

        public void setNewTopicCounts(Map<String, Integer> newTopicCount) {
            this.newTopicCounts = newTopicCount;
        }

        public void setRawChanged(boolean rawChanged) {
            this.rawChanged = rawChanged;
        }

        public void setRootFolder(Group rootFolder) {
            this.rootFolder = rootFolder;
        }
    }

    /**
     * An inner class, so the background callback can reach parseGroupResult and handleLoadResult
     * on this manager.
     */
    public class LoadCompleteListener implements DataLoadThread.OnCompleteListener {

        public LoadMode mode;
        public Account user;

        public LoadCompleteListener(LoadMode mode, Account user) {
            this.mode = mode;
            this.user = user;
        }

        @Override
        public void onCompleteInBackground(final Context appContext, boolean isSuccess, int what,
                                           final Result result) {
            // Parsing is skipped on failure, and handleLoadResult then sees whatever status the
            // loader left in result.
            if (isSuccess) {
                parseGroupResult(user, appContext, mode, result);
            }
            // Posted in every case, so loading is cleared on the main thread once the request
            // ends.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    handleLoadResult(appContext, result, mode);
                }
            });
        }
    }

    /**
     * The refresh listener and then each operation callback are posted separately to the main
     * thread; refreshDynamic is passed on to the callbacks.
     */
    public void notifyListeners(final boolean refreshDynamic) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        for (final OperationCallback operationCallback : operationCallbacks) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (operationCallback != null) {
                        operationCallback.onOperationChanged(refreshDynamic);
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread and clears loading first, so a listener reacting to the callbacks
     * below can start another load.
     */
    public final void handleLoadResult(Context context, Result result, LoadMode mode) {
        loading = false;
        if (result.getStatus() == 1) {
            dataLoaded = true;
            LoadResult loadResult = (LoadResult) result.getData();
            // A changed structure empties localRoot's children, so that list no longer reflects
            // the old structure.
            if (loadResult.isRawChanged()) {
                localRoot.getList().clear();
            }
            rootGroup = loadResult.getRootFolder();
            // Counts are replaced only when the response carried circle counts; a response without
            // them keeps the old values.
            if (loadResult.getNewTopicCounts() != null) {
                newTopicCounts.clear();
                newTopicCounts.putAll(loadResult.getNewTopicCounts());
            }
            if (loadResult.getActiveTopicCounts() != null) {
                cachedRedCount = -1;
            }
            for (BaseGroupLoader callbacks : loaders) {
                if (callbacks != null) {
                    callbacks.onLoadFailed(mode, result.getMessage());
                }
            }
        } else {
            for (BaseGroupLoader callbacks : loaders) {
                if (callbacks != null) {
                    callbacks.onLoadError(mode, result.getMessage());
                }
            }
        }
        for (BaseGroupLoader callbacks : loaders) {
            if (callbacks != null) {
                callbacks.onLoadStart(mode);
            }
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void removeLoader(BaseGroupLoader loader) {
        loaders.remove(loader);
    }

    public void addTopicListener(TopicChangeListener observable) {
        topicListeners.add(observable);
    }


    /**
     * Listeners for topic and group changes; the notify methods below call them directly on the
     * caller's thread, not through mainHandler.
     */
    public Set<TopicChangeListener> topicListeners = new HashSet<>();

    // 移除为空或已失效的加载回调
    public void clearStaleLoaders() {
        Iterator<BaseGroupLoader> it = loaders.iterator();
        while (it.hasNext()) {
            BaseGroupLoader loader = it.next();
            if (loader == null || !loader.isContextAlive()) {
                it.remove();
            }
        }
    }

    public void addLoader(BaseGroupLoader loader) {
        loaders.add(loader);
    }

    public void removeOperationCallback(OperationCallback operationCallback) {
        operationCallbacks.remove(operationCallback);
    }

    public void addOperationCallback(OperationCallback operationCallback) {
        operationCallbacks.add(operationCallback);
    }

    public void removeTopicListener(TopicChangeListener observable) {
        topicListeners.remove(observable);
    }

    /**
     * Calls every non-null listener in set order; the id is passed through as given.
     */
    public void notifyTopicUpdated(long id) {
        for (TopicChangeListener observable : topicListeners) {
            if (observable != null) {
                observable.onTopicUpdated(id);
            }
        }
    }

    public void notifyTopicDeleted(long id) {
        for (TopicChangeListener observable : topicListeners) {
            if (observable != null) {
                observable.onTopicDeleted(id);
            }
        }
    }

    /**
     * Stores 0 instead of removing the entry, and ignores an empty or null id; the listeners are
     * then posted to the main thread with false.
     */
    public void resetTopicCount(String groupId) {
        if (StringUtils3.isEmpty(groupId)) return;
        newTopicCounts.put(groupId, 0);
        notifyListeners(false);
    }

    public void notifyDataChanged() {
        for (TopicChangeListener observable : topicListeners) {
            if (observable != null) {
                observable.onDataChanged();
            }
        }
    }

    /**
     * groupId is used only for the emptiness check; listeners are told false, the same as after a
     * count reset.
     */
    public void onGroupUpdated(String groupId) {
        if (StringUtils3.isEmpty(groupId)) return;
        notifyListeners(false);
    }

    public void notifyGroupChanged(String groupId) {
        for (TopicChangeListener observable : topicListeners) {
            if (observable != null) {
                observable.onGroupChanged(groupId);
            }
        }
    }

    public static class GroupListActiveCount implements Serializable {

        int mindCount;
    }

    /**
     * Returns at once when offline. Otherwise it rebuilds a tree on a worker thread from the
     * cached raw list, applying counts from the stored order entry when that parses to status 1,
     * else the raw list's own. The tree is only installed if rootGroup has no children yet.
     */
    public void loadLocalGroupsAsync(final Context context) {
        if (ImageLoader2.isNetworkUnavailable(context)) return;
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {

            @Override
            public void run() {
                String rawStr = readListRaw(appContext, AccountManager.getInstance().getAccount().getPuid());
                String orderStr = readListOrder(appContext, AccountManager.getInstance().getAccount().getPuid());
                Group rootFolder = null;
                if (!StringUtils3.isEmpty(rawStr)) {
                    Result result = new Result();
                    result.setRawData(rawStr);
                    DataParser.parseObject(appContext, result, GroupRaw.class);
                    if (result.getStatus() == 1) {
                        GroupRaw data = (GroupRaw) result.getData();
                        DyInfo dyInfo = null;
                        // The order entry is saved only when a response brought counts without
                        // structure, so its dyinfo is the newer one.
                        if (!StringUtils3.isEmpty(orderStr)) {
                            Result orderResult = new Result();
                            orderResult.setRawData(orderStr);
                            DataParser.parseObject(appContext, orderResult, GroupRaw.class);
                            if (orderResult.getStatus() == 1) {
                                dyInfo = ((GroupRaw) orderResult.getData()).getDyinfo();
                            }
                        }
                        if (dyInfo == null) {
                            dyInfo = data.getDyinfo();
                        }
                        List<FolderCounts> folderCounts = null;
                        List<GroupCounts> groupCounts = null;
                        if (dyInfo != null) {
                            folderCounts = dyInfo.getFolder();
                            groupCounts = dyInfo.getCircle();
                        }
                        List<Group> cGroups = null;
                        if (data.getStainfo() != null) {
                            List<Group> circles = data.getStainfo().getCircleList();
                            List<Group> folders = data.getStainfo().getFolderList();
                            if (circles != null || folders != null) {
                                cGroups = new ArrayList<>();
                                if (circles != null) {
                                    cGroups.addAll(circles);
                                }
                                if (folders != null) {
                                    for (Group folder : folders) {
                                        folder.setIsFolder(1);
                                    }
                                    cGroups.addAll(folders);
                                }
                            }
                        }
                        // Without circle or folder lists no tree is built, rootFolder stays null,
                        // and only the empty-root check below runs.
                        if (cGroups != null) {
                            rootFolder = createEmptyRoot();
                            buildTree(rootFolder, cGroups);
                        }
                        if (rootFolder != null) {
                            Deque<Group> deque = new ArrayDeque<>();
                            deque.add(rootFolder);
                            while (deque.size() != 0) {
                                Group group = deque.poll();
                                if (group.getList() == null) {
                                    group.setList(new ArrayList<Group>());
                                }
                                for (Group bean : group.getList()) {
                                    if (bean.getIsFolder() == 1) {
                                        if (folderCounts != null) {
                                            Iterator<FolderCounts> fdIT = folderCounts.iterator();
                                            while (fdIT.hasNext()) {
                                                FolderCounts folderCount = fdIT.next();
                                                if (StringUtils3.isEqual(bean.getId(), folderCount.getId())) {
                                                    bean.setOrder(folderCount.getOrd());
                                                    fdIT.remove();
                                                    break;
                                                }
                                            }
                                        }
                                        deque.add(bean);
                                    } else {
                                        if (groupCounts != null) {
                                            Iterator<GroupCounts> gpIT = groupCounts.iterator();
                                            while (gpIT.hasNext()) {
                                                GroupCounts groupCount = gpIT.next();
                                                if (StringUtils3.isEqual(bean.getId(), groupCount.getId())) {
                                                    bean.setOrder(groupCount.getOrd());
                                                    bean.setMem_count(groupCount.getMc());
                                                    bean.setTopic_Count(groupCount.getTc());
                                                    gpIT.remove();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Sorted ascending by order; Arrays.sort on objects is stable, so
                                // ties keep their listed sequence.
                                List<Group> tempList = new ArrayList<>();
                                tempList.addAll(group.getList());
                                Group[] sortGroups = tempList.toArray(new Group[tempList.size()]);
                                tempList.clear();
                                Arrays.sort(sortGroups, new Comparator<Group>() {

                                    @Override
                                    public int compare(Group o1, Group o2) {
                                        return o1.getOrder() - o2.getOrder();
                                    }
                                });
                                Collections.addAll(tempList, sortGroups);
                                group.setList(tempList);
                            }
                        }
                    }
                }
                final Group finalRootFolder = rootFolder;
                // Installing the tree and notifying run on the main thread, as in
                // handleLoadResult.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (finalRootFolder != null) {
                            // A root that already has children is kept, so a cached tree never
                            // overwrites one from the server.
                            if (getRootGroup() == null || getRootGroup().getList().isEmpty()) {
                                setRootGroup(finalRootFolder);
                            }
                            // Loaders are pruned before being told about the cached tree.
                            clearStaleLoaders();
                            for (BaseGroupLoader callbacks : loaders) {
                                if (callbacks != null) {
                                    callbacks.onLoadFailed(LoadMode.SYNC, "");
                                }
                            }
                        }
                        // If the tree is still empty at this point, a server load starts; the mode
                        // expression then yields LOAD.
                        if (getRootGroup().getList().isEmpty()) {
                            loadGroupsFromServer(appContext, getRootGroup() == null || getRootGroup().getList().isEmpty() ? LoadMode.LOAD : LoadMode.SYNC);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Removes the group with parent's id from its parent's list in rootGroup, first match by id
     * only. The removal is posted before notifyListeners posts its callbacks, and the main looper
     * runs posts in order, so the listeners see the tree without the group.
     */
    public void removeGroup(final Context context, final Group parent) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Group group = findInRoot(parent.getId());
                        if (group != null) {
                            Iterator<Group> iterator = group.getParent().getList().iterator();
                            while (iterator.hasNext()) {
                                if (StringUtils3.isEqual(iterator.next().getId(), group.getId())) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    }
                });
                notifyListeners(true);
                //同步更新网页中的数据
                WebViewerUtil.getInstance().notifyRefreshMode(1);
            }
        }).start();
    }

    /**
     * Moves the entries of list whose folderId, as a string, equals parent's id under parent, then
     * recurses depth-first into each child folder with what is left. Example: parent "0" claims
     * entries with folderId 0, and folder "7" then claims those with folderId 7. Entries whose
     * folderId matches no reachable folder stay in list and are never attached.
     */
    public final void buildTree(Group parent, List<Group> list) {
        List<Group> children = new ArrayList<>();
        for (Group bean : list) {
            if (StringUtils3.isEqual(parent.getId(), bean.getFolderId() + "")) {
                bean.setParent(parent);
                children.add(bean);
            }
        }
        // Removing the claimed entries shrinks the list for the deeper calls and keeps an entry
        // from being attached twice.
        list.removeAll(children);
        parent.setList(children);
        for (Group child : children) {
            if (child.getIsFolder() == 1) {
                buildTree(child, list);
            }
        }
    }

    /**
     * Finds the node with target's id in rootGroup and lets the callback merge target into it;
     * listeners are told true only when merge returns true. Nothing happens with a null callback
     * or when the id is not in the tree.
     */
    public void mergeGroup(final Context context, final Group target, final GroupMergeCallback callback) {
        if (callback == null) return;
        final Group parent = findInRoot(target.getId());
        if (parent == null) return;
        if (callback.merge(parent, target)) {
            notifyListeners(true);
        }
    }

    public interface GroupMergeCallback {

        boolean merge(Group origin, Group target);
    }

    /**
     * Receives the flag given to notifyListeners, or true from reset.
     */
    public interface OperationCallback {

        void onOperationChanged(boolean changeTab);
    }

    /**
     * Receives the notify methods' calls on the thread that made them.
     */
    public interface TopicChangeListener {

        void onTopicUpdated(long topicId);

        void onDataChanged();

        void onTopicDeleted(long topicId);

        void onGroupChanged(String id);
    }

    /**
     * On a worker thread, inserts a tip row for the current account and group, or updates the time
     * on an existing one; the account is read when the thread runs.
     */
    public void recordLastUpdateTime(final Context context, final String groupId, final long lastUpdateTime) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {

            @Override
            public void run() {
                GroupMessageTip item = GroupMessageTipDao.getInstance(appContext).findTip(getCurrentAccount().getUid(), groupId);
                if (item == null) {
                    item = new GroupMessageTip();
                    item.setUserId(getCurrentAccount().getUid());
                    item.setGroupId(groupId);
                    item.setLastUpdateTime(lastUpdateTime);
                    GroupMessageTipDao.getInstance(appContext).insertTip(item);
                } else {
                    GroupMessageTipDao.getInstance(appContext).updateLastUpdateTime(getCurrentAccount().getUid(), groupId, lastUpdateTime);
                }
            }
        }).start();
    }

    /**
     * 查找最后一次更新时间
     */
    public long getLastUpdateTime(Context context, String uid, String groupId) {
        // Returns 0 when no tip row exists for this uid and groupId.
        GroupMessageTip item = GroupMessageTipDao.getInstance(context).findTip(uid, groupId);
        return item == null ? 0 : item.getLastUpdateTime();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /** The answer of checkAddDataAuth: onStart, then onResult or onError, on the main thread. */
    public interface AuthCheckListener {
        void onStart();

        void onResult(boolean isResultOk);

        void onError(String error);
    }

    /**
     * Asks the server for the current user's rights in the group; the result is true when the
     * user may add data to it (the group auth's addData is 1).
     */
    public void checkAddDataAuth(final Group group, final AuthCheckListener listener) {
        // onStart runs synchronously on the caller's thread, and the URL is built from the current
        // account before the worker starts.
        listener.onStart();
        final Bundle args = new Bundle();
        args.putString("url", ApiUrls.userAuthUrl(getCurrentAccount().getUid(), group.getId(), ""));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = DataLoader.fetch(args);
                final TData<UserAuth> answer = text == null ? null
                        : DataParser.<TData<UserAuth>>parseAnswer(text, TData.class, UserAuth.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing answer, a result other than 1 or no data all go to onError,
                        // with an empty message when nothing was parsed. A missing group auth
                        // gives false.
                        if (answer == null || answer.getResult() != 1 || answer.getData() == null) {
                            listener.onError(answer == null ? "" : answer.getErrorMsg());
                        } else {
                            UserAuth auth = answer.getData();
                            listener.onResult(auth.getGroupAuth() != null && auth.getGroupAuth().getAddData() == 1);
                        }
                    }
                });
            }
        }).start();
    }

    public interface GroupLoadListener {

        void onStart();

        void onLoaded(boolean success, String message);
    }

    /**
     * Fetches the joined list by uid and keeps only entries with folderId 0 as direct children of
     * a new root, which becomes localRoot on the main thread. onStart runs before the request is
     * started.
     */
    public void loadGroupList(final Context context, final GroupLoadListener listener) {
        String apiUrl = ApiUrls.buildMyJoinedCirclesUrl(AccountManager.getInstance().getAccount().getUid(),
                AccountManager.getInstance().getAccount().getFid(), 100, 0, null);
        DataLoadThread myJoinedCircles = new DataLoadThread(context.getApplicationContext(), 0, apiUrl);
        myJoinedCircles.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {

            @Override
            public void onCompleteInBackground(Context appContext, boolean isSuccess, int what, final Result result) {
                // Any exception while parsing sets status 0, with a message taken from the
                // exception; a null data list is treated as empty.
                try {
                    ResultGroupList resultGroupList = GsonHolder.gson().fromJson(result.getRawData(), ResultGroupList.class);
                    if (resultGroupList.getResult() == 1) {
                        if (resultGroupList.getData() == null) {
                            resultGroupList.setData(new ArrayList<Group>());
                        }
                        Group rootFolder = GroupManager.createEmptyRoot();
                        List<Group> list = new ArrayList<>();
                        // Example: entries with folderId 0, 0 and 5 give a root with two children,
                        // and the third is dropped.
                        for (Group bean : resultGroupList.getData()) {
                            if (bean.getFolderId() == 0) {
                                bean.setParent(rootFolder);
                                list.add(bean);
                            }
                        }
                        rootFolder.getList().addAll(list);
                        // Only direct children were attached here, so this pass sets parents for
                        // any nested lists those entries already carry.
                        linkParents(rootFolder);
                        result.setStatus(1);
                        result.setData(rootFolder);
                        result.setMessage(resultGroupList.getMsg());
                    } else {
                        result.setStatus(0);
                        result.setMessage(resultGroupList.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setStatus(0);
                    result.setMessage(ImageLoader2.getErrorMessage(appContext, e));
                }
                getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // When the activity is finishing, localRoot is left unchanged and the
                        // listener is not called.
                        if (context instanceof Activity && ((Activity) context).isFinishing()) {
                            return;
                        }
                        boolean success = result.getStatus() == 1;
                        if (success) {
                            setLocalRoot((Group) result.getData());
                        }
                        String message = result.getMessage();
                        if (listener != null) {
                            listener.onLoaded(success, message);
                        }
                    }
                });
            }
        });
        if (listener != null) {
            listener.onStart();
        }
        myJoinedCircles.loadData();
    }

    /**
     * Unlike ensureInitialized, this replaces both root objects and drops the cached account, so
     * the next getInstance treats the account as new and resets again; dataLoaded is not changed
     * here. Operation callbacks are called directly on the caller's thread with true.
     */
    public void reset() {
        rootGroup = createEmptyRoot();
        localRoot = createEmptyRoot();
        newTopicCounts.clear();
        cachedRedCount = -1;
        currentAccount = null;
        for (OperationCallback operationCallback : operationCallbacks) {
            if (operationCallback != null) {
                operationCallback.onOperationChanged(true);
            }
        }
    }
}
