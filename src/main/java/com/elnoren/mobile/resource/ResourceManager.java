/*
 * Keeps the signed-in user's subscribed resources as an in-memory folder tree under a static root
 * node. It rebuilds that tree from ResourceDao rows on a worker thread and swaps it in on the
 * main-thread handler. Sync methods send the per-owner stored timestamp through DataLoadThread,
 * parse the reply into a ResourceResult and write it to the database, then reload the tree.
 * Catalogue controls are fetched, parsed into a ControlResult and stored the same way. Subscribe,
 * delete, move and remove change the database first, refresh local views, then post to the server
 * and report through callbacks on the main thread.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.resource.ui.FolderMoveDialog;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.AppConfig;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.content.GsonHolder;
import app.resource.db.ResControlDao;
import app.resource.db.ResourceDao;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields (instance, currentAccount, rootFolder, cacheReady) are shared by the whole
 * process, while the listener sets and in-flight flags belong to the instance; the static helpers
 * that take a manager argument let anonymous listener classes reach instance members.
 */
public class ResourceManager {

    public static final String SELF_SUBJECT_PREF = "sp_rm_selfsubject";
    public static final String RM_STATUS_SUFFIX = "_rm_status";
    /**
     * Created lazily by getInstance or getInstanceFor, so every caller of either method gets this
     * same object.
     */
    public static ResourceManager instance;
    /**
     * Account whose tree rootFolder holds; set only by getInstanceFor when the signed-in uid
     * changes, and read by the sync and control loaders, which dereference it, so getInstanceFor
     * must have run first.
     */
    public static Account currentAccount;
    /**
     * Root of the visible tree; reloadResources replaces it as a whole on the main thread, so
     * readers never see a tree that is half built.
     */
    public static Resource rootFolder = createRootFolder();
    /**
     * Bound to the main looper; every result callback, listener notification and flag reset in
     * this class is posted here.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Iterated by notifyBeforeChange and notifyChanged; a HashSet, so the order of notification is
     * not defined and a listener registered twice is notified once.
     */
    public Set<ChangeListener> changeListeners;
    public Set<RefreshListener> refreshListeners;
    /**
     * Account of the last memory sync; when it differs from currentAccount the memorySyncing flag
     * is ignored and reset, so switching users never blocks the new user's first sync.
     */
    public Account memoryAccount;
    /**
     * True while syncResourcesInternal has a request in flight; cleared on the main thread when
     * that request completes for the same account.
     */
    public boolean memorySyncing;
    /**
     * Plays the role memoryAccount plays for syncing, but guards loadControlsFromServer.
     */
    public Account subjectAccount;
    public boolean subjectSyncing;
    /**
     * Guard for syncResources; it has no account check, so it stays set until the posted
     * completion clears it.
     */
    public boolean refreshing;
    /**
     * Guard for loadControls, set before the request and cleared in the posted completion.
     */
    public boolean controlLoading;
    /**
     * Set true only after a successful memory sync for the current account; getInstanceFor on an
     * account change and clearCache set it back to false.
     */
    public static boolean cacheReady = false;

    /**
     * Listener sets start empty; the tree lives in static state, so a new instance shares the
     * existing root.
     */
    public ResourceManager() {
        changeListeners = new HashSet<>();
        refreshListeners = new HashSet<>();
    }

    /**
     * Builds a fresh root: its own cfid and the cfid inside its FolderInfo are both -1, so
     * buildTree attaches every row whose cfid is -1 as a top-level child.
     */
    public static Resource createRootFolder() {
        Resource root = new Resource();
        root.setCfid(-1);
        root.setCataid("100000017");
        root.setKey("");
        // content
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(ContextHelper.getString2(R.string.note_root));
        folderInfo.setCfid(-1);
        // buildTree and updateShareType cast getContents() to FolderInfo, so a folder's content
        // must be FolderInfo JSON like this.
        root.setContent(GsonHolder.gson().toJson(folderInfo));
        // 子资源
        root.setSubResource(new ArrayList<Resource>());
        return root;
    }

    /**
     * Returns the shared instance without the account check that getInstanceFor performs, so the
     * tree may still belong to a previous user.
     */
    @Deprecated
    public static ResourceManager getInstance() {
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null) {
                    instance = new ResourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * On the first call, or when the signed-in uid differs from currentAccount, the root's
     * children are dropped and cacheReady is cleared, so another user's items are never shown
     * until the next reload; AccountManager must return a non-null account, since getUid is called
     * on it.
     */
    public static ResourceManager getInstanceFor(Context context) {
        // 更换用户后需要重新加载栏目列表
        Account newAccount = AccountManager.getInstance().getAccount();
        // The first call always takes this branch because currentAccount starts null.
        if (currentAccount == null || !StringUtils3.isEqual(newAccount.getUid(), currentAccount.getUid())) {
            currentAccount = newAccount;
            // rootFolder can be null only after setRootFolder(null); recreating it keeps later
            // code free of null checks.
            if (rootFolder == null) {
                rootFolder = createRootFolder();
            }
            // Only the children are reset; the root object is kept, so holders of a reference to
            // it see the emptied tree.
            rootFolder.setSubResource(new ArrayList<Resource>());
            rootFolder.setParent(null);
            cacheReady = false;
        }
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null) {
                    instance = new ResourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 按cfid将资源挂到对应的文件夹下，递归构建文件树；已挂上的资源从resources中移除
     *
     * @param root      当前文件夹
     * @param resources 待归类的资源集
     */
    public static void buildTree(Resource root, List<Resource> resources) {
        // The root's content must decode to FolderInfo; its cfid is the value children must carry
        // to belong here.
        FolderInfo rootinfo = (FolderInfo) root.getContents();

        // Worked example: root cfid -1 and rows A(cfid -1, a folder whose info cfid is 5), B(cfid
        // 5), C(cfid -1); the root gets [A, C], then the call on A picks up B. Rows whose cfid
        // matches no folder are left in resources and never attached.
        List<Resource> list = new ArrayList<Resource>();
        for (Resource r : resources) {
            if (r.getCfid() == rootinfo.getCfid()) {
                r.setParent(root);
                list.add(r);
            }
        }
        // Matched rows leave the pool before recursing, so each row is attached at most once and
        // the recursion ends even when folder cfids point at one another.
        resources.removeAll(list);
        root.setSubResource(list);
        // Only children whose cataid is "100000017" are recursed into, so the depth of recursion
        // equals the folder nesting depth.
        for (Resource r : list) {
            if (StringUtils3.isEqual(r.getCataid(), "100000017")) {
                buildTree(r, resources);
            }
        }
    }

    /**
     * 统计folder下的非文件夹项
     */
    public static int countLeaves(Resource folder) {
        // poll takes from the head while add appends, so folders are visited breadth first; only
        // non-folder items are counted. Example: root [folder F [x, y], z] counts 3, and null
        // children count nothing.
        ArrayDeque<Resource> stack = new ArrayDeque<>();
        stack.add(folder);

        int count = 0;
        while (stack.size() != 0) {
            Resource r = stack.poll();
            List<Resource> list = r.getSubResource();
            if (list != null) {
                for (Resource rs : list) {
                    if (rs != null) {
                        if (StringUtils3.isEqual(rs.getCataid(), "100000017")) {
                            stack.add(rs);
                        } else {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Null until getInstanceFor has been called once.
     */
    public static Account getCurrentAccount() {
        return currentAccount;
    }

    public static Resource getRootFolder() {
        return rootFolder;
    }

    /**
     * Used by reloadResources to swap in a newly built tree; returns the value it stored.
     */
    public static Resource setRootFolder(Resource root) {
        rootFolder = root;
        return rootFolder;
    }

    /**
     * Post results here whenever they touch listeners, flags or rootFolder.
     */
    public static Handler getHandler() {
        return mainHandler;
    }

    /**
     * Removes, in place from the live tree, every node whose cataid and key match an entry of the
     * list; a match takes one entry off a private copy, so the caller's list is left unchanged and
     * the search stops once all entries are found.
     */
    public static void removeResources(Resource folder, List<Resource> resources) {
        // 复制待删除列表
        List<Resource> copies = new ArrayList<>();
        copies.addAll(resources);

        // 遍历本地文件树
        ArrayDeque<Resource> folders = new ArrayDeque<>();
        folders.add(folder);
        // Ends either when every requested item has been found or when the tree is exhausted;
        // items absent from the tree are simply ignored.
        while (folders.size() != 0 && !copies.isEmpty()) {
            Resource r = folders.poll();
            List<Resource> children = r.getSubResource();
            if (children == null) {
                continue;
            }
            // 删除当前文件夹下的资源
            Iterator<Resource> iterator = children.iterator();
            while (iterator.hasNext() && !copies.isEmpty()) {
                Resource child = iterator.next();
                // 从待删除列表中移除
                Iterator<Resource> copyIterator = copies.iterator();
                // A child is compared against every remaining entry, so one tree node can consume
                // several list entries that share its cataid and key.
                while (copyIterator.hasNext()) {
                    Resource copy = copyIterator.next();
                    if (StringUtils3.isEqual(child.getCataid(), copy.getCataid())
                            && StringUtils3.isEqual(child.getKey(), copy.getKey())) {
                        iterator.remove();
                        copyIterator.remove();
                    }
                }
                // 子资源为文件夹时继续查找
                if (StringUtils3.isEqual(child.getCataid(), "100000017")) {
                    // A folder is queued even when it was just removed from its parent, so its
                    // descendants named in the list are still found.
                    folders.add(child);
                }
            }
        }
    }

    /**
     * This group of static pass-throughs is used from the anonymous completion listeners; each one
     * forwards to an instance member with an explicit manager and adds no logic.
     */
    public static void saveResources(ResourceManager manager, String owner, String unitId, Result result) {
        manager.parseResources(owner, unitId, result);
    }

    public static void storeControlsOf(ResourceManager manager, Context context, Result result) {
        manager.storeControls(context, result);
    }

    public static void applyControls(ResourceManager manager, Result result) {
        manager.parseControls(result);
    }

    public static Account getMemoryAccount(ResourceManager manager) {
        return manager.memoryAccount;
    }

    /**
     * The setters return the value just assigned, so callers can use them in expressions.
     */
    public static boolean setMemorySyncing(ResourceManager manager, boolean flag) {
        return manager.memorySyncing = flag;
    }

    public static Set getRefreshListeners(ResourceManager manager) {
        return manager.refreshListeners;
    }

    public static boolean setSubjectSyncing(ResourceManager manager, boolean flag) {
        return manager.subjectSyncing = flag;
    }

    public static boolean setRefreshing(ResourceManager manager, boolean flag) {
        return manager.refreshing = flag;
    }

    public static boolean setControlLoading(ResourceManager manager, boolean flag) {
        return manager.controlLoading = flag;
    }

    public static void saveResourceList(ResourceManager manager, Context context, String owner, String timestamp, Result result) {
        manager.saveResourceData(context, owner, timestamp, result);
    }

    /**
     * Static because cacheReady is shared by all instances.
     */
    public static boolean setCacheReady(boolean cacheReady) {
        ResourceManager.cacheReady = cacheReady;
        return ResourceManager.cacheReady;
    }

    public static boolean isEmptyResult(ResourceManager manager, Result result) {
        return manager.hasNoResources(result);
    }

    /**
     * Checks root itself first, then searches breadth first, returning the first match in that
     * order, so a shallower duplicate wins over a deeper one; only folders with a non-null child
     * list are queued, and a null root gives null.
     */
    public static Resource findResource(Resource root, String cataid, String key) {
        if (root == null) {
            return null;
        }
        if (StringUtils3.isEqual(root.getCataid(), cataid)
                && StringUtils3.isEqual(root.getKey(), key)) {
            return root;
        }
        // root is queued even if it is not a folder; a non-folder with no children simply yields
        // nothing.
        ArrayDeque<Resource> queue = new ArrayDeque<>();
        queue.add(root);
        while (queue.size() != 0) {
            Resource r = queue.poll();
            List<Resource> children = r.getSubResource();
            if (children == null) {
                continue;
            }
            for (Resource child : children) {
                if (child != null) {
                    if (StringUtils3.isEqual(child.getCataid(), cataid)
                            && StringUtils3.isEqual(child.getKey(), key)) {
                        return child;
                    }
                    // 子资源为文件夹
                    if (StringUtils3.isEqual(child.getCataid(), "100000017")
                            && child.getSubResource() != null) {
                        queue.add(child);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the live node in the shown tree, so a caller that edits it changes what listeners
     * see on their next notifyChanged.
     */
    public Resource findInRoot(String cataid, String key) {
        return findResource(rootFolder, cataid, key);
    }

    /**
     * Null when the context is null or no mcode has been saved; the value ends up in the URL built
     * by loadControlsFromServer.
     */
    public String getStoredMcode(Context context) {
        if (context == null) {
            return null;
        }
        // controlPrefName is an instance field declared further down; field initialisers run
        // before any method, so it is already set here.
        SharedPreferences preferences = context.getSharedPreferences(controlPrefName, Context.MODE_PRIVATE);
        return preferences.getString(mcodeKey, null);
    }

    // 根资源
    public Resource getRootResource() {
        return rootFolder;
    }

    /**
     * Each owner's sync timestamp is kept under "timestamp_" plus the uid in this file; clearCache
     * wipes the whole file, which clears every owner's timestamp at once.
     */
    public String timestampPrefName = "resource_timestamp";
    public String timestampKeyPrefix = "timestamp_";

    /**
     * Null when the context is null or this owner has never synced; syncResources and
     * syncResourcesInternal build the sync URL from it, and saveResourceData treats an empty value
     * as a full reload.
     */
    public final String getStoredTimestamp(Context context, String owner) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(timestampPrefName, Context.MODE_PRIVATE);
        String timestampKey = timestampKeyPrefix + owner;
        return preferences.getString(timestampKey, null);
    }

    /**
     * commit writes synchronously; the sync paths call this from the loader's background
     * completion, so the main thread is not blocked.
     */
    public final void saveTimestamp(Context context, String owner, String timestamp) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(timestampPrefName, Context.MODE_PRIVATE);
            String timestampKey = timestampKeyPrefix + owner;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(timestampKey, timestamp);
            editor.commit();
        }
    }

    /**
     * Acts only when parseResources has set status 1 and a ResourceResult; the server's returned
     * timestamp, not the one sent, is saved for the next request.
     */
    public final void saveResourceData(Context context, String owner, String timestamp, Result result) {
        if (result.getStatus() == 1) {
            ResourceDao dao = ResourceDao.getInstance(context);
            ResourceResult resourceResult = (ResourceResult) result.getData();
            String updatedTime = resourceResult.getTimeStamp();
            List<Resource> resources = resourceResult.getResources();
            // With no stored timestamp (first sync or after clearCache) the reply is taken as the
            // full list and replaces the owner's rows; otherwise it is merged as an incremental
            // change set.
            if (StringUtils3.isEmpty(timestamp)) {
                // 全量替换
                dao.replaceOwnerResources(owner, resources);
            } else {
                // 增量更新
                dao.syncResources(owner, resources);
            }
            // Saved after the database write, so if that write throws the timestamp is not
            // advanced and the next sync asks for the same range again.
            saveTimestamp(context, owner, updatedTime);
        }
    }

    /**
     * The control_list preferences file holds both the mcode and the load-status flag.
     */
    public String controlPrefName = "control_list";
    public String mcodeKey = "mcode";
    public String loadStatusKey = "load_status";

    /**
     * Stores the value that getStoredMcode returns; a null context makes this a no-op.
     */
    public void saveMcode(Context context, String mcode) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(controlPrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(mcodeKey, mcode);
            editor.commit();
        }
    }

    /**
     * Needs parseControls to have run first, since the data is cast to ControlResult; the whole
     * control table is replaced and the load status is then recorded as true.
     */
    public final void storeControls(Context context, Result result) {
        if (result.getStatus() == 1) {
            ControlResult controlResult = (ControlResult) result.getData();
            List<ResControl> controls = controlResult.getControls();
            ResControlDao dao = ResControlDao.getInstance(context);
            // replaceAll receives whatever parseControls built, including an empty list when the
            // reply had no items.
            dao.replaceAll(controls);
            saveLoadStatus(context, true);
        }
    }

    /**
     * Any result that is not status 1 counts as empty, so the memory sync skips the tree reload
     * for failed requests as well as for empty change sets.
     */
    public final boolean hasNoResources(Result result) {
        if (result.getStatus() == 1) {
            ResourceResult resourceResult = (ResourceResult) result.getData();
            return resourceResult.getResources().isEmpty();
        }
        return true;
    }

    /**
     * Read back by isLoadStatus; storeControls sets it after a successful store.
     */
    public void saveLoadStatus(Context context, boolean status) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(controlPrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(loadStatusKey, status);
            editor.commit();
        }
    }

    /**
     * Clears only the timestamp file, not the resource rows, so the next sync of every owner sends
     * no timestamp and receives a full replacement.
     */
    public void clearCache(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(timestampPrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear().commit();
        }
        // Set even when context is null, so the flag always drops.
        cacheReady = false;
    }

    /**
     * False for a null context or when no controls have ever been stored.
     */
    public boolean isLoadStatus(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(controlPrefName, Context.MODE_PRIVATE);
        return preferences.getBoolean(loadStatusKey, false);
    }

    public boolean isCacheReady() {
        return cacheReady;
    }

    /**
     * 重新构建文件树
     */
    public void reloadResources(final Context context) {
        // onBefore is delivered synchronously on the calling thread, while onAfter comes later on
        // the main thread; between the two the old root stays visible.
        if (context == null) {
            return;
        }

        // 通知即将变化
        notifyBeforeChange();

        // The worker keeps only the application context, so the caller's activity is not held
        // while the query runs.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 所有者下所有有效的资源
                List<Resource> resources = ResourceDao.getInstance(appContext).queryAll(getCurrentAccount().getUid());

                // With no rows for this owner the stored timestamps are cleared, so the next sync
                // downloads the full list.
                if (resources.isEmpty()) {
                    clearCache(appContext);
                }

                // 重新构建树
                final Resource newRoot = createRootFolder();
                // The tree is built on a root created just for this run, so the visible root is
                // never touched off the main thread.
                buildTree(newRoot, resources);
                // Swapping the root before notifyChanged guarantees listeners read the new tree in
                // onAfter.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // 1.更换根资源
                        setRootFolder(newRoot);
                        // 2.通知改变
                        notifyChanged();
                    }
                });

            }
        }).start();
    }

    /**
     * 加载指定文件夹下指定所有者的子资源列表
     */
    public void loadFolderContents(final Context context, final long cfid, final FolderContentsListener listener) {
        // onPrepared runs synchronously before the worker starts; onLoaded runs later on the main
        // thread with the rows of one folder for the account captured at call time.
        if (context == null) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        // Captured now, so an account switch during the query still returns rows for the account
        // that asked.
        final Account user = AccountManager.getInstance().getAccount();

        // 准备加载...
        if (listener != null) {
            listener.onPrepared();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 读取资源列表
                final List<Resource> resources = ResourceDao.getInstance(appContext).queryByFolder(user.getUid(), cfid);

                // 根目录下把cataid为"0"的资源放在首位
                if (cfid == -1) {
                    // Only the first item with cataid "0" moves; the break stops the scan.
                    // Example: [a, b, c(cataid "0")] becomes [c, a, b].
                    for (int i = 0; i < resources.size(); i++) {
                        Resource resource = resources.get(i);
                        if (StringUtils3.isEqual(resource.getCataid(), "0")) {
                            // 移动至首位
                            if (i != 0) {
                                // remove returns the element it took out, and it is re-inserted at
                                // index 0; breaking right after avoids scanning with shifted
                                // indexes.
                                resources.add(0, resources.remove(i));
                            }
                            break;
                        }
                    }
                }

                // 置顶
                List<Resource> topResList = new ArrayList<>();
                // Items with topsign 1 are pulled out in their current order and put back in
                // front. Example: [c("0"), a, b(top)] gives [b, c, a], so the "0" item is first
                // only if no item is pinned.
                Iterator<Resource> iterator = resources.iterator();
                while (iterator.hasNext()) {
                    Resource res = iterator.next();
                    if (res.getTopsign() == 1) {
                        topResList.add(res);
                        iterator.remove();
                    }
                }
                // addAll at index 0 keeps the pinned items in their original relative order.
                resources.addAll(0, topResList);

                // 回调
                if (listener != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The original context, not the application context, is tested, so
                            // results for a destroyed screen are dropped.
                            if (!ImageLoader2.isActivityDestroyed(context)) {
                                listener.onLoaded(cfid, resources, user);
                            }
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Returns every row of the user unsorted and without building a tree; onLoaded is skipped if
     * the context is reported destroyed.
     */
    public void loadUserResources(final Context context, final UserResourcesListener listener) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final Account user = AccountManager.getInstance().getAccount();

        // 准备加载...
        if (listener != null) {
            listener.onPrepared();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on its own worker thread, so DAO access never blocks the caller.
                final List<Resource> resources = ResourceDao.getInstance(appContext).queryAll(user.getUid());
                if (listener != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ImageLoader2.isActivityDestroyed(context)) {
                                if (listener != null) {
                                    listener.onLoaded(appContext, resources, user);
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * context must be non-null: getApplicationContext is called before any check, unlike the
     * folder and user loaders.
     */
    public void loadResourcesByCata(final Context context, final String cataid, final ResourcesCallbacks callbacks) {
        final Context appContext = context.getApplicationContext();
        final Account user = AccountManager.getInstance().getAccount();
        // 准备加载...
        if (callbacks != null) {
            callbacks.onPrepared();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The query result is posted even when callbacks is null; the null check happens
                // on the main thread.
                final List<Resource> resources = ResourceDao.getInstance(appContext).queryByCata(user.getUid(), cataid);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ImageLoader2.isActivityDestroyed(context)) {
                            if (callbacks != null) {
                                callbacks.onLoaded(appContext, resources, user);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Same pattern as loadResourcesByCata, using queryInFolders, and with the same non-null
     * context precondition.
     */
    public void loadResourcesInFolders(final Context context, final ResourcesCallbacks callbacks) {

        final Context appContext = context.getApplicationContext();
        final Account user = AccountManager.getInstance().getAccount();

        // 准备加载...
        if (callbacks != null) {
            callbacks.onPrepared();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<Resource> resources = ResourceDao.getInstance(appContext).queryInFolders(user.getUid());
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ImageLoader2.isActivityDestroyed(context)) {
                            if (callbacks != null) {
                                callbacks.onLoaded(appContext, resources, user);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * onPrepared is called on the caller's thread before loading; onLoaded receives the ordered
     * list on the main thread.
     */
    public interface FolderContentsListener {
        void onPrepared();

        void onLoaded(long cfid, List<Resource> resources, Account user);
    }

    /**
     * Used by loadUserResources; onLoaded receives the application context.
     */
    public interface UserResourcesListener {

        void onPrepared();

        void onLoaded(Context context, List<Resource> resources, Account user);
    }

    /**
     * Shared by loadResourcesByCata and loadResourcesInFolders.
     */
    public interface ResourcesCallbacks {

        void onPrepared();

        void onLoaded(Context context, List<Resource> resources, Account user);
    }

    /**
     * Local-only insert into folder cfid for the signed-in user: no server request, no tree reload
     * and no listener notification. A row already stored for the same uid, cataid and key is
     * reported as success without inserting.
     */
    public void addResourceToFolder(
            final Context context,
            final Resource resource,
            final long cfid,
            final SubscribeCallback callback,
            final String successMsg,
            final String errorMsg) {
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getAccount();

        if (callback != null) {
            callback.onStart();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // 是否已经添加
                if (ResourceDao.getInstance(appContext).exists(account.getUid(), resource.getCataid(), resource.getKey())) {
                    // The existing-row path reports success = true with successMsg or the default
                    // string.
                    if (callback != null) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    String msg = successMsg == null ? appContext.getResources().getString(R.string.subscribe_to_my_collection) : successMsg;
                                    callback.onSubscribed(appContext, true, msg);
                                }
                            }
                        });
                    }
                    return;
                }

                // 备份原值
                long oldcfid = resource.getCfid();
                // The caller's object carries the new owner, unit, folder and order only for the
                // insert and gets its own values back afterwards.
                String oldOwner = resource.getOwner();
                String oldUnitId = resource.getUnitId();
                int oldOrder = resource.getOrder();

                // 设置新值
                resource.setCfid(cfid);
                resource.setOwner(account.getUid());
                resource.setUnitId(account.getFid());

                // The new row's order comes from nextOrder, read just before the insert.
                int order = ResourceDao.getInstance(appContext).nextOrder();
                resource.setOrder(order);
                // insert's boolean decides which message and success flag the callback receives.
                final boolean statue = ResourceDao.getInstance(appContext).insert(resource);

                // 还原备份值
                resource.setCfid(oldcfid);
                resource.setOwner(oldOwner);
                resource.setUnitId(oldUnitId);
                resource.setOrder(oldOrder);

                // 回调
                if (callback != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                String msg;
                                if (statue) {
                                    msg = successMsg != null ? successMsg : appContext.getResources().getString(R.string.subscribe_to_my_collection);
                                } else {
                                    // When errorMsg is null a fixed failure string is used instead
                                    // of a resource string.
                                    msg = errorMsg != null ? errorMsg : "收藏失败";
                                }
                                callback.onSubscribed(appContext, statue, msg);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Two stages: after the local insert, callback.onFailure(..., true, message) is called and the
     * tree refreshed; after the server reply, onSuccess reports true or false. When the row
     * already exists, both are called at once and no request is sent.
     */
    public void subscribeResource(final Context context, final Resource resource, final long cfid, final ResourceOperationCallback callback) {
        final Context applicationContext = context.getApplicationContext();
        // Uid and unit are read once here, so every later step uses the account that was signed in
        // at call time.
        final String currUser = AccountManager.getInstance().getAccount().getUid();
        final String currUnit = AccountManager.getInstance().getAccount().getFid();
        final String message = applicationContext.getResources().getString(R.string.subscribe_to_my_collection);

        if (callback != null) {
            callback.onStart();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Callbacks receive this one-element list, not the object stored in the database.
                final List<Resource> resources = new ArrayList<>();
                resources.add(resource);
                ResourceDao dao = ResourceDao.getInstance(applicationContext);
                // 根据cataid和key查询，已存在则直接回调
                Resource r = dao.find(resource.getOwner(), resource.getCataid(), resource.getKey());
                // The existence check looks up the resource's own owner field, while the delete
                // and insert below use the current uid.
                if (r != null) {
                    // 已经收藏
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ImageLoader2.isActivityDestroyed(context)) {
                                if (callback != null) {
                                    // The already-subscribed case fires onFailure then onSuccess
                                    // back to back, both with true.
                                    callback.onFailure(applicationContext, resources, true, message);
                                    callback.onSuccess(applicationContext, resources, true, message);
                                }
                            }
                        }
                    });
                    return;
                }

                // Clears any row of this user with the same cataid and key so the insert cannot
                // leave a duplicate.
                dao.deleteResource(currUser, resource.getCataid(), resource.getKey());

                // 备份原值
                String oldOwner = resource.getOwner();
                long oldcfid = resource.getCfid();
                // 新赋值、直接修改
                resource.setOwner(currUser);
                resource.setCfid(cfid);
                int order = dao.nextOrder();
                resource.setOrder(order);
                // _flag is 1 only on the inserted row; the caller's object is reset to 0
                // afterwards.
                resource.set_flag(1);
                // 新增
                dao.insert(resource);
                // 还原备份值
                resource.setOwner(oldOwner);
                resource.setCfid(oldcfid);
                // The order set above is not restored, so the caller's object keeps the new order
                // value.
                resource.set_flag(0);

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ImageLoader2.isActivityDestroyed(context)) {
                            if (callback != null) {
                                // Skipped for a destroyed screen, but the refresh below runs
                                // either way.
                                callback.onFailure(applicationContext, resources, true, message);
                            }
                        }
                        // Reloads the tree, notifies the friends fragment and the web viewer
                        // before the server call starts.
                        refreshAfterChange(applicationContext);

                        // The network request runs on another worker thread because the current
                        // code is on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // -1 means no usable reply; only 1 counts as success in the
                                // finally block.
                                int status = -1;
                                try {
                                    String url = ApiUrls.addSubscriptionUrl();
                                    int source = 0;
                                    try {
                                        JSONObject jsonObject = new JSONObject(resource.getContent());
                                        // optInt gives 0 when "_source_" is missing; a content
                                        // string that is not JSON also leaves source at 0.
                                        source = jsonObject.optInt("_source_");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    FormBody body = new FormBody.Builder()
                                            .add("uid", currUser)
                                            .add("cataid", resource.getCataid())
                                            .add("key", resource.getKey())
                                            .add("cfid", cfid + "")
                                            .add("content", resource.getContent())
                                            .add("source", source + "")
                                            .add("version", AppConfig.VERSION)
                                            .build();
                                    // An empty reply leaves status at -1, which ends as
                                    // onSuccess(false, ...).
                                    String result = HttpUtil2.post(url, body);
                                    if (!StringUtils3.isEmpty(result)) {
                                        JSONObject object = new JSONObject(result);
                                        status = object.optInt("result");
                                        // On success the server's copy in "msg" replaces the local
                                        // row, after being stamped with the current user and unit.
                                        if (status == 1) {
                                            object = object.optJSONObject("msg");
                                            if (object != null) {
                                                // 获取服务端的资源
                                                Resource r = ResourceHelper.parseResource(object.toString());
                                                if (r != null) {
                                                    // 本地覆盖
                                                    r.setOwner(currUser);
                                                    r.setUnitId(currUnit);

                                                    // Delete then insert, so the row ends up matching
                                                    // the server copy exactly once.
                                                    dao.deleteResource(r.getOwner(), r.getCataid(), r.getKey());
                                                    dao.insert(r);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The post sits in finally, so exactly one onSuccess is
                                    // delivered whether the request succeeded, failed or threw.
                                    final int finalStatus = status;
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finalStatus == 1) {
                                                if (!ImageLoader2.isActivityDestroyed(context)) {
                                                    if (callback != null) {
                                                        callback.onSuccess(applicationContext, resources, true, message);
                                                    }
                                                }
                                            } else {
                                                if (!ImageLoader2.isActivityDestroyed(context)) {
                                                    if (callback != null) {
                                                        callback.onSuccess(applicationContext, resources, false, "操作失败");
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
            }
        }).start();
    }

    /**
     * Nothing is subscribed and the callback gets no calls until the dialog reports a chosen
     * folder.
     */
    public void selectFolderAndSubscribe(final Context context, final Resource resource, final ResourceOperationCallback callback) {
        ResourceFolderDialog dialog = new ResourceFolderDialog(context);
        dialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(long cfid, Resource folder) {
                subscribeResource(context, resource, cfid, callback);
            }
        });
        // The dialog opens at the root level.
        dialog.showRoot();
    }

    /**
     * onBefore comes from notifyBeforeChange and onAfter from notifyChanged; refreshAfterChange,
     * moveResources and the sync paths lead to both through reloadResources.
     */
    public interface ChangeListener {
        void onBefore();

        void onAfter();
    }

    /**
     * Fired only by syncResources: start before the request, then success or failure on the main
     * thread.
     */
    public interface RefreshListener {
        void onRefreshStart();

        void onRefreshFailed();

        void onRefreshSuccess();
    }

    /**
     * Used by addResourceToFolder: onStart synchronously, onSubscribed on the main thread.
     */
    public interface SubscribeCallback {
        void onStart();

        void onSubscribed(Context context, boolean success, String result);
    }

    /**
     * In this class onFailure reports the local change (removeLocal true), and onSuccess carries
     * the server outcome in success and msg.
     */
    public interface ResourceOperationCallback {
        void onStart();

        void onFailure(Context context, List<Resource> resources, boolean removeLocal, String result);

        void onSuccess(Context context, List<Resource> resources, boolean success, String msg);
    }

    /**
     * status is true when the parsed result has status 1.
     */
    public interface ControlsCallback {
        void onResult(boolean status);
    }

    /**
     * The set is a plain HashSet iterated during notification, so a listener that adds or removes
     * itself inside onBefore or onAfter makes that loop throw ConcurrentModificationException.
     */
    @MainThread
    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    @MainThread
    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Iterated on the main thread by syncResources, so the same rule applies inside refresh
     * callbacks.
     */
    public void addRefreshListener(RefreshListener listener) {
        refreshListeners.add(listener);
    }

    public void removeRefreshListener(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    /**
     * Runs on whatever thread calls it; reloadResources calls it synchronously before its worker
     * starts.
     */
    public void notifyBeforeChange() {
        for (ChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onBefore();
            }
        }
    }

    /**
     * 刷新界面
     */
    public void notifyChanged() {
        // Called after the root swap and after in-place tree edits such as updateResource and
        // removeResourceList.
        for (ChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onAfter();
            }
        }
    }

    /**
     * 重新加载文件并通知变化，并且刷新桌面
     */
    public void refreshAfterChange(Context context) {
        // getInstanceFor runs first, so if the signed-in account changed the tree is reset before
        // the reload.
        if (context == null) {
            return;
        }

        // The reload is done through the shared instance even when this method runs on another
        // one.
        ResourceManager resourceManager = ResourceManager.getInstanceFor(context);
        // Besides the tree reload, the friends fragment broadcast and the web viewer notification
        // with mode 1 are also sent.
        resourceManager.reloadResources(context);
        // 通知我和朋友刷新
        MyAndFriendsSubDataFragment.sendFolderRefreshBroadcast(context);
        // 通知h5刷新
        WebViewerUtil.getInstance().notifyRefreshMode(1);
    }

    /**
     * Requires currentAccount to be set, since getUid is called on it. Example: a sync for user A
     * is in flight and the user switches to B; the check below sees A != B, so B's sync starts,
     * and A's completion later finds memoryAccount is B and skips its main-thread work.
     */
    public final void syncResourcesInternal(Context context, final MemorySyncCallback callbacks, final boolean shouldCache) {
        // memoryAccount null means no sync has run yet, so the flag is treated as clear.
        if (memoryAccount == null || !StringUtils3.isEqual(memoryAccount.getUid(), currentAccount.getUid())) {
            memorySyncing = false;
        }
        // A second call for the same account while one is in flight returns without calling
        // onBegin.
        if (memorySyncing) {
            return;
        }
        // The flag is set before the null-context check, which therefore has to clear it again.
        memorySyncing = true;
        memoryAccount = currentAccount;

        if (context == null) {
            memorySyncing = false;
            return;
        }
        // 加载标签
        loadControlsFromServer(context, null);

        // Account and timestamp are captured so the completion writes rows for the account that
        // asked.
        final Account account = currentAccount;
        // The control load above is started but not awaited; both requests run in parallel.
        final String timestamp = getStoredTimestamp(context, account.getUid());

        // 开始刷新
        if (callbacks != null) {
            // onBegin runs synchronously, before the request starts.
            callbacks.onBegin();
        }

        // The loader gets the application context, so no activity is held while the request runs.
        DataLoadThread loader = new DataLoadThread(context.getApplicationContext(), 0, ApiUrls.syncSubscriptionsUrl(timestamp));
        // Completion arrives in onCompleteInBackground; database writes happen there, and UI work
        // is posted to the main handler.
        loader.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(final Context applicationContext, boolean status, int loaderId, final Result result) {
                // 保存刷新结果
                if (status) {
                    // Order matters: parseResources fills status and a ResourceResult from the raw
                    // reply, and saveResourceList casts that data, so swapping the two calls
                    // leaves nothing to save.
                    ResourceManager.saveResources(ResourceManager.this, account.getUid(), account.getFid(), result);
                    ResourceManager.saveResourceList(ResourceManager.this, applicationContext, account.getUid(), timestamp, result);
                }
                // The main-thread part compares the captured uid with memoryAccount, so a result
                // that arrives after an account switch is dropped, although its rows were already
                // written under the old uid.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // 账号是否一致
                        if (StringUtils3.isEqual(account.getUid(), getMemoryAccount(ResourceManager.this).getUid())) {
                            // result.getStatus() is 1 only when parseResources accepted the reply.
                            if (result.getStatus() == 1) {
                                ResourceManager.setCacheReady(true);
                                WebViewerUtil.getInstance().notifyRefreshMode(1);
                                if (callbacks != null) {
                                    callbacks.onResult(true, result.getMessage());
                                }
                            } else {
                                if (callbacks != null) {
                                    callbacks.onResult(false, result.getMessage());
                                }
                            }
                            // Cleared only for the matching account; for a stale request the uid
                            // check at the top resets the flag instead.
                            setMemorySyncing(ResourceManager.this, false);
                            // 如果刷新数据不为空
                            if (status && !isEmptyResult(ResourceManager.this, result)) {
                                // Reloads only when the change set is non-empty, so an incremental
                                // sync with no changes keeps the current tree.
                                getInstanceFor(applicationContext).reloadResources(applicationContext);
                            }
                        }
                    }
                });
            }
        });
        // loadData starts the request; everything above only configures the loader.
        loader.loadData();
    }

    /**
     * Unlike the memory sync, this uses AccountManager's account directly, reports through
     * RefreshListeners and does not reload the tree itself.
     */
    public void syncResources(Context context) {
        // Guest accounts never sync.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        // No account check here: a call made while a request is in flight is dropped even for
        // another user.
        if (refreshing) {
            return;
        }
        // Set before the null-context check, which therefore has to clear it again.
        refreshing = true;

        if (context == null) {
            refreshing = false;
            return;
        }
        // 加载标签
        loadControls(context, null);

        // Captured once so the completion writes under the account that started the sync.
        final Account account = AccountManager.getInstance().getAccount();

        final String owner = account.getUid();
        final String unitid = account.getFid();
        // The stored timestamp decides between a full and an incremental reply, and
        // saveResourceData later uses the same value to pick replace or merge.
        final String timestamp = getStoredTimestamp(context, owner);

        // 开始刷新
        for (RefreshListener listener : refreshListeners) {
            // onRefreshStart runs synchronously on the caller's thread.
            if (listener != null) {
                listener.onRefreshStart();
            }
        }

        // This loader is given the caller's context, not the application context.
        DataLoadThread loader = new DataLoadThread(context, 0, ApiUrls.syncSubscriptionsUrl(timestamp));
        loader.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(final Context applicationContext, boolean status, int loaderId, final Result result) {
                // 保存刷新结果
                if (status) {
                    // Same required order as in the memory sync: parse, then save.
                    saveResources(ResourceManager.this, owner, unitid, result);
                    saveResourceList(ResourceManager.this, applicationContext, owner, timestamp, result);
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Success listeners also trigger the web viewer refresh with mode 1 before
                        // they are notified.
                        if (result.getStatus() == 1) {
                            WebViewerUtil.getInstance().notifyRefreshMode(1);
                            // The cast is needed because getRefreshListeners returns a raw Set.
                            for (RefreshListener listener : (Set<RefreshListener>) getRefreshListeners(ResourceManager.this)) {
                                if (listener != null) {
                                    listener.onRefreshSuccess();
                                }
                            }
                        } else {
                            for (RefreshListener listener : (Set<RefreshListener>) getRefreshListeners(ResourceManager.this)) {
                                if (listener != null) {
                                    listener.onRefreshFailed();
                                }
                            }
                        }
                        // Cleared after the listeners run, so a listener that calls syncResources
                        // from onRefreshSuccess or onRefreshFailed is ignored.
                        ResourceManager.setRefreshing(ResourceManager.this, false);
                    }
                });
            }
        });
        loader.loadData();
    }

    /**
     * Expects raw JSON with result, timeStamp and data; status and data are set only when result
     * is 1, otherwise the Result keeps what the loader put there. Any parse error is printed and
     * swallowed.
     */
    public final void parseResources(String owner, String unitid, Result result) {
        String rawData = result.getRawData();
        if (!StringUtils3.isEmpty(rawData)) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                // For any other result value nothing is changed, and the save step then does
                // nothing.
                if (jsonObject.optInt("result") == 1) {
                    String timeStamp = jsonObject.optString("timeStamp");

                    // Every kept row is stamped with the owner and unit passed in, not values from
                    // the reply.
                    List<Resource> resources = new ArrayList<Resource>();
                    // A missing data array gives an empty list, which still counts as a successful
                    // reply.
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            try {
                                // jsonObject is reused for each element; a null element makes the
                                // next call throw, which the per-item catch absorbs.
                                jsonObject = data.optJSONObject(i);
                                Resource resource = new Resource();
                                resource.setOwner(owner);
                                resource.setUnitId(unitid);
                                resource.setCataid(jsonObject.optString("cataid"));
                                resource.setKey(jsonObject.optString("key"));
                                resource.setCfid(jsonObject.optLong("cfid"));

                                // Content is set only when "content" is a JSON object; any other
                                // type leaves it empty and the check below drops the item.
                                JSONObject c = jsonObject.optJSONObject("content");
                                if (c != null) {
                                    resource.setContent(c.toString());
                                }
                                resource.setOrder(jsonObject.optInt("norder"));
                                resource.setTopsign(jsonObject.optInt("topsign"));
                                resource.setStatus(jsonObject.optInt("status"));
                                resource.setCataName(jsonObject.optString("cataName"));
                                resource.setId(jsonObject.optString("id"));
                                resource.setPraiseCnt(jsonObject.optInt("praiseCnt"));
                                resource.setSubscriberCnt(jsonObject.optInt("subscriberCnt"));
                                // 有效性校验
                                if (StringUtils3.isEmpty(resource.getCataid())
                                        || StringUtils3.isEmpty(resource.getKey())
                                        || StringUtils3.isEmpty(resource.getContent())) {
                                    // Items without cataid, key or content are skipped, since they
                                    // cannot be matched or shown.
                                    continue;
                                }
                                resources.add(resource);
                            } catch (Exception e) {
                                // One bad element is skipped without losing the rest of the list.
                                e.printStackTrace();
                            }
                        }
                    }

                    ResourceResult resourceResult = new ResourceResult();
                    resourceResult.setTimeStamp(timeStamp);
                    resourceResult.setResources(resources);

                    // Status 1 is set even when every item was dropped; hasNoResources then
                    // reports the list as empty.
                    result.setStatus(1);
                    result.setData(resourceResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the single resource in a list for deleteResources.
     */
    public void deleteResource(Context context, Resource resource, ResourceOperationCallback callback) {
        List<Resource> list = new ArrayList<>();
        list.add(resource);
        deleteResources(context, list, callback);
    }

    /**
     * Marks the chosen rows and all their descendants as deleted in the database, refreshes the
     * tree, then asks the server. Example: deleting folder F (info cfid 7), which holds x (cfid 7)
     * and folder G (cfid 7, info cfid 9) holding y (cfid 9), marks F, x, G and y.
     */
    public void deleteResources(final Context context, final List<Resource> resources, final ResourceOperationCallback callback) {
        final Context applicationContext = context.getApplicationContext();
        // Uid and unit are read at call time and forced onto every marked row.
        final String currUser = AccountManager.getInstance().getAccount().getUid();
        final String currUnit = AccountManager.getInstance().getAccount().getFid();

        // onStart runs synchronously before the worker thread starts.
        if (callback != null) {
            callback.onStart();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds the rows to mark deleted; it decides both the database update and whether
                // a server request is needed.
                final List<Resource> preserved = new ArrayList<>();
                // 获取所有有效资源列表
                ResourceDao dao = ResourceDao.getInstance(applicationContext);
                // Only stored rows count, so requested items absent from the database are not sent
                // to the server.
                List<Resource> all = dao.queryAll(currUser);

                // 准备删除
                ArrayDeque<Resource> folders = new ArrayDeque<>();
                // For each requested item only the first stored row with the same cataid and key
                // matches; the caller's object, not the stored row, is what gets marked.
                for (Resource resource : resources) {
                    Iterator<Resource> iterator = all.iterator();
                    while (iterator.hasNext()) {
                        Resource r = iterator.next();
                        if (StringUtils3.isEqual(resource.getCataid(), r.getCataid())
                                && StringUtils3.isEqual(resource.getKey(), r.getKey())) {
                            // 需要强制保持账号和单位不变
                            resource.setOwner(currUser);
                            // The requested object is stamped with the current user and unit
                            // before it is written.
                            resource.setUnitId(currUnit);
                            // 更新资源为删除项
                            preserved.add(resource);
                            // 将删除的文件夹入队
                            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                                // A matched folder is queued so the loop below can collect its
                                // contents.
                                folders.add(resource);
                            }
                            // 移除
                            iterator.remove();
                            // The matched row leaves the pool, so a duplicate request cannot mark
                            // it twice.
                            break;
                        }
                    }
                }

                // 递归删除子资源
                while (folders.size() != 0) {
                    // Breadth-first walk over deleted folders; each one's FolderInfo cfid selects
                    // its direct children from the pool.
                    Resource r = folders.poll();
                    // The queued folder's content must decode to FolderInfo.
                    FolderInfo folderInfo = (FolderInfo) r.getContents();
                    Iterator<Resource> iterator = all.iterator();
                    while (iterator.hasNext()) {
                        Resource resource = iterator.next();
                        // Matching rows leave the pool as they are collected, so each descendant
                        // is marked at most once even if folder cfids form a loop.
                        if (resource.getCfid() == folderInfo.getCfid()) {
                            // 需要强制保持账号和单位不变
                            resource.setOwner(currUser);
                            resource.setUnitId(currUnit);
                            // 更新资源为删除项
                            preserved.add(resource);
                            // 将删除的文件夹入队
                            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                                folders.add(resource);
                            }
                            // 移除
                            iterator.remove();
                        }
                    }
                }

                // 更新删除项
                dao.replaceAllFlagged(preserved);

                // The local stage is reported before any network work starts.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ImageLoader2.isActivityDestroyed(context)) {
                            if (callback != null) {
                                // onFailure carries a null message here; it signals the local
                                // removal rather than an error.
                                callback.onFailure(applicationContext, resources, true, null);
                                // 无删除项，无需发送网络请求
                                if (preserved.isEmpty()) {
                                    // When nothing matched a stored row, success is reported right
                                    // away and no request is sent.
                                    callback.onSuccess(applicationContext, resources, true, "操作成功");
                                }
                            }
                        }
                        // The tree is refreshed even when the screen is destroyed.
                        refreshAfterChange(applicationContext);
                        // Returns before starting the network thread when there is nothing to
                        // sync.
                        if (preserved.isEmpty()) {
                            return;
                        }
                        // 同步到服务端
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // -1 stays when the reply is empty or the request throws.
                                int status = -1;
                                try {
                                    String url = ApiUrls.deleteSubscriptionsUrl();
                                    // Only cataid and key are sent for each marked row,
                                    // descendants included.
                                    JSONArray jsonArray = new JSONArray();
                                    for (Resource resource : preserved) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("cataid", resource.getCataid());
                                        jsonObject.put("key", resource.getKey());
                                        jsonArray.put(jsonObject);
                                    }
                                    FormBody body = new FormBody.Builder()
                                            .add("uid", currUser)
                                            .add("version", AppConfig.VERSION)
                                            .add("data", jsonArray.toString())
                                            .build();
                                    // A blocking POST on this worker thread; an empty reply leaves
                                    // status at -1.
                                    String result = HttpUtil2.post(url, body);
                                    if (!StringUtils3.isEmpty(result)) {
                                        JSONObject object = new JSONObject(result);
                                        status = object.optInt("result");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Posted from finally, so exactly one onSuccess follows the
                                    // local-stage call.
                                    final int finalStatus = status;
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finalStatus == 1) {
                                                if (!ImageLoader2.isActivityDestroyed(context)) {
                                                    if (callback != null) {
                                                        callback.onSuccess(applicationContext, resources, true, "操作成功");
                                                    }
                                                }
                                            } else {
                                                if (!ImageLoader2.isActivityDestroyed(context)) {
                                                    if (callback != null) {
                                                        callback.onSuccess(applicationContext, resources, false, "操作失败");
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
            }
        }).start();
    }

    /**
     * Sets shareType on a folder and every subfolder below it in the live tree, updating each row
     * synchronously on the calling thread; listeners are not notified.
     */
    public void updateShareType(Context context, Resource folderResource, int shareType) {
        // Only resources whose cataid is "100000017" carry a FolderInfo to update.
        if (!StringUtils3.isEqual(folderResource.getCataid(), "100000017")) {
            return;
        }
        // An empty tree means there is nothing to find.
        if (rootFolder == null || rootFolder.getSubResource() == null) {
            return;
        }

        // The shareType of the argument, not of the tree node, decides whether anything needs to
        // change.
        FolderInfo folderInfo = (FolderInfo) folderResource.getContents();
        if (folderInfo.getShareType() == shareType) {
            return;
        }

        // This local variable shadows the static rootFolder; from here on it is the matched node
        // in the tree.
        Resource rootFolder = findInRoot(folderResource.getCataid(), folderResource.getKey());
        if (rootFolder == null) {
            return;
        }

        Gson gson = GsonHolder.gson();
        // Breadth-first walk; only folder children are queued, since only they hold a FolderInfo.
        ArrayDeque<Resource> folders = new ArrayDeque<>();
        folders.add(rootFolder);
        while (folders.size() != 0) {
            Resource folder = folders.poll();
            // Every folder visited here must have FolderInfo content.
            folderInfo = (FolderInfo) folder.getContents();
            // 更新共享状态
            folderInfo.setShareType(shareType);
            // Relies on getContents() returning the same FolderInfo object that was just changed,
            // so the serialized content carries the new shareType.
            folder.setContent(gson.toJson((FolderInfo) folder.getContents()));
            // Each folder's row is written as it is visited, on the calling thread.
            ResourceDao.getInstance(context).updateContent(folder);
            // 递归
            if (folder.getSubResource() != null) {
                // Non-folder children are left unchanged.
                for (Resource r : folder.getSubResource()) {
                    // 记录子文件夹
                    if (StringUtils3.isEqual(r.getCataid(), "100000017")) {
                        folders.add(r);
                    }
                }
            }
        }
    }

    /**
     * Locates the live node by cataid and key; the callback receives the new and live objects,
     * does any copying itself, and returning true triggers notifyChanged. If no node is found the
     * callback is not called.
     */
    public void updateResource(Resource newResource, ResourceUpdateCallback callback) {
        Resource resource = findInRoot(newResource.getCataid(), newResource.getKey());
        if (resource != null) {
            // callback must be non-null whenever a node is found.
            if (callback.shouldUpdate(newResource, resource)) {
                notifyChanged();
            }
        }
    }

    /**
     * Runs the lookup on a worker thread and reports existence on the main thread; there is no
     * check that the screen still exists.
     */
    public void checkResourceExists(Context context, final String cataid, final String key, final ExistCheckCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Account userInfo = AccountManager.getInstance().getAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Matched by the signed-in uid, cataid and key.
                final Resource resource = ResourceDao.getInstance(appContext).find(userInfo.getUid(), cataid, key);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onExistChecked(cataid, key, resource != null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reports the stored row and the folder that holds it. A row at cfid -1, or whose folder is no
     * longer stored, gets a generated root folder; if the row itself is not found, both values are
     * null.
     */
    public void loadResourceFolder(Context context, final String cataid, final String key, final FolderLoadCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Account userInfo = AccountManager.getInstance().getAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Resource resourceFolder = null;
                // A null result skips the folder search and leaves both reported values null.
                Resource resource = ResourceDao.getInstance(appContext).find(userInfo.getUid(), cataid, key);
                if (resource != null) {
                    // Rows already at the root skip the folder scan.
                    if (resource.getCfid() != -1) {
                        // 查找缓存之中对应的文件夹
                        List<Resource> folders = ResourceDao.getInstance(appContext).queryByCata(userInfo.getUid(), "100000017");
                        // Linear scan of all the user's folders, comparing each one's FolderInfo
                        // cfid with the row's cfid.
                        for (Resource folder : folders) {
                            FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(folder);
                            if (folderInfo.getCfid() == resource.getCfid()) {
                                resourceFolder = folder;
                                break;
                            }
                        }
                    }
                    // 资源根目录
                    if (resourceFolder == null) {
                        // The generated folder mirrors createRootFolder: cataid "100000017", cfid
                        // -1 and a root name, but no key or child list.
                        resourceFolder = new Resource();
                        resourceFolder.setCataid("100000017");
                        resourceFolder.setCfid(-1L);
                        try {
                            JSONObject root = new JSONObject();
                            // Built with JSONObject here, whereas createRootFolder uses Gson; both
                            // yield cfid and folderName fields.
                            root.put("cfid", -1);
                            root.put("folderName", ContextHelper.getString2(R.string.note_root));
                            resourceFolder.setContent(root.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Copied to a final variable so the posted Runnable can read it.
                final Resource finalResourceFolder = resourceFolder;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFolderLoaded(cataid, key, resource, finalResourceFolder);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Guarded per account like syncResourcesInternal and sends the stored mcode; context and
     * currentAccount must be non-null.
     */
    public void loadControlsFromServer(Context context, final ControlsCallback callback) {
        // A changed or first account clears a stale in-flight flag so the new user's load is not
        // blocked.
        if (subjectAccount == null || !StringUtils3.isEqual(subjectAccount.getUid(), currentAccount.getUid())) {
            subjectSyncing = false;
        }
        if (subjectSyncing) {
            return;
        }
        subjectSyncing = true;
        subjectAccount = currentAccount;

        Context appContext = context.getApplicationContext();

        // A null stored mcode is passed to appCataInfoUrl unchanged.
        String url = ApiUrls.appCataInfoUrl(getStoredMcode(context));
        DataLoadThread loader = new DataLoadThread(appContext, 0, url);
        loader.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context applicationContext, boolean status, int loaderId, final Result result) {
                if (status) {
                    // Parse first: storeControls casts the ControlResult that parseControls puts
                    // into the result.
                    ResourceManager.applyControls(ResourceManager.this, result);
                    ResourceManager.storeControlsOf(ResourceManager.this, applicationContext, result);
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared on the main thread, whatever the outcome.
                        ResourceManager.setSubjectSyncing(ResourceManager.this, false);
                        if (callback != null) {
                            // status is true only when parseControls accepted the reply.
                            callback.onResult(result.getStatus() == 1);
                        }
                    }
                });
            }
        });
        loader.loadData();
    }

    /**
     * A simpler variant: guarded only by controlLoading, with no account tracking, sending an
     * empty string instead of the stored mcode.
     */
    public void loadControls(Context context, final ControlsCallback callback) {
        if (controlLoading) {
            return;
        }
        controlLoading = true;
        Context appContext = context.getApplicationContext();

        // The empty string here is the difference in the request from loadControlsFromServer.
        String url = ApiUrls.appCataInfoUrl("");
        DataLoadThread loader = new DataLoadThread(appContext, 0, url);
        loader.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context applicationContext, boolean status, int loaderId, final Result result) {
                if (status) {
                    ResourceManager.applyControls(ResourceManager.this, result);
                    ResourceManager.storeControlsOf(ResourceManager.this, applicationContext, result);
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared on the main thread before the callback runs.
                        ResourceManager.setControlLoading(ResourceManager.this, false);
                        if (callback != null) {
                            callback.onResult(result.getStatus() == 1);
                        }
                    }
                });
            }
        });
        loader.loadData();
    }

    /**
     * Any exception, including missing raw data, is printed and leaves the result unchanged. With
     * result 1 and no cataChannelList, an empty list is produced, and storeControls then empties
     * the stored control table.
     */
    public final void parseControls(Result result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            if (jsonObject.optInt("result") == 1) {
                List<ResControl> controls = new ArrayList<>();
                // The mcode is put into the ControlResult; storeControls does not write it to
                // preferences.
                String mcode = jsonObject.optString("mcode");
                JSONArray jsonArray = jsonObject.optJSONArray("cataChannelList");

                // A null array skips the loop and leaves the list empty.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    try {
                        jsonObject = jsonArray.optJSONObject(i);
                        ResControl control = new ResControl();
                        control.setAccountKey(jsonObject.optString("accountKey"));
                        control.setAvailable(jsonObject.optInt("available"));
                        control.setCataName(jsonObject.optString("cataName"));
                        control.setCataid(jsonObject.optString("cataid"));
                        control.setLoginId(jsonObject.optInt("loginId"));
                        control.setLoginUrl(jsonObject.optString("loginUrl"));
                        control.setNeedLogin(jsonObject.optInt("needLogin"));
                        control.setOtherConfig(jsonObject.optString("otherConfig"));
                        control.setUsable(jsonObject.optString("usable"));
                        // Each element is parsed inside its own try, so a bad entry is skipped
                        // without losing the rest.
                        controls.add(control);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Status becomes 1 only when the reply's result is 1.
                result.setStatus(1);
                ControlResult controlResult = new ControlResult();
                controlResult.setMcode(mcode);
                controlResult.setControls(controls);
                result.setData(controlResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the whole memory resource sync (which also loads controls) with no callbacks.
     */
    public void refreshControls(Context context) {
        syncResourcesInternal(context, null, false);
    }

    /**
     * Filled by parseControls and read by storeControls.
     */
    public static class ControlResult {
        public List<ResControl> controls;
        public String mcode;

        public List<ResControl> getControls() {
            return controls;
        }

        public String getMcode() {
            return mcode;
        }

        public void setControls(List<ResControl> controls) {
            this.controls = controls;
        }

        public void setMcode(String mcode) {
            this.mcode = mcode;
        }
    }

    /**
     * Filled by parseResources; timeStamp is the value saved as the next request's timestamp.
     */
    public static class ResourceResult {
        public String timeStamp;
        public List<Resource> resources;

        public List<Resource> getResources() {
            return resources;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setResources(List<Resource> resources) {
            this.resources = resources;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }
    }

    /**
     * Shared entry point for the memory sync; callbacks may be null.
     */
    public void syncMemoryResources(Context context, MemorySyncCallback callbacks) {
        syncResourcesInternal(context, callbacks, true);
    }

    /**
     * onBegin is called synchronously; onResult comes on the main thread only if the account did
     * not change in the meantime.
     */
    public interface MemorySyncCallback {
        void onBegin();

        void onResult(boolean status, String s);
    }

    /**
     * Called with the new resource and the live tree node; returning true makes updateResource
     * call notifyChanged.
     */
    public interface ResourceUpdateCallback {
        boolean shouldUpdate(Resource updated, Resource old);
    }

    /**
     * Moves the items into folder on the server first; only on success are the local rows updated,
     * after which subfolders inherit the target's shareType and the tree reloads.
     */
    public void moveResources(Context
                                      context, List<Resource> list, final Resource folder, final ResultCallback2 callback) {

        // Copied so that later changes to the caller's list do not affect the rows updated in the
        // completion.
        final List<Resource> resources = new ArrayList<>();
        resources.addAll(list);

        // If building the request throws, the exception is printed and no callback is made, not
        // even onStart.
        try {
            JSONArray jsonArray = new JSONArray();
            for (Resource resource : resources) {
                JSONObject object = new JSONObject();
                object.put("cataid", resource.getCataid());
                object.put("key", resource.getKey());
                jsonArray.put(object);
            }
            Map<String, String> params = new HashMap<>();
            params.put("uid", AccountManager.getInstance().getAccount().getUid());
            // The target folder's content must decode to FolderInfo; its cfid is where the items
            // go.
            params.put("cfid", ((FolderInfo) folder.getContents()).getCfid() + "");
            params.put("data", jsonArray.toString());

            // onStart runs only after the request parameters are built.
            if (callback != null) {
                callback.onStart();
            }

            // This loader posts the params map instead of using a URL-only GET.
            DataLoadThread loader = new DataLoadThread(context, 0, ApiUrls.moveFolderUserSubsUrl(), params);
            loader.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(final Context applicationContext, boolean status, int loaderId, final Result result) {
                    if (status) {
                        // The reply is parsed only when the load succeeded; otherwise the status
                        // the loader left decides, and anything but 1 counts as failure.
                        DataParser.parseResultStatus(applicationContext, result);
                    }
                    // Collects moved folders whose share type must follow the target; it is filled
                    // only on success.
                    final List<Resource> movedFolders = new ArrayList<>();
                    if (result.getStatus() == 1) {
                        // The message is replaced with a fixed success or failure string before
                        // the callback sees it.
                        result.setMessage("操作成功");
                        // 移动后的资源重新排序
                        int order = ResourceDao.getInstance(applicationContext).nextOrder() - resources.size();
                        // Orders run from nextOrder() minus the count upward in list order; for
                        // example nextOrder 50 with three items gives 47, 48, 49.
                        for (int i = 0; i < resources.size(); i++, order++) {
                            Resource r = resources.get(i);
                            // The local copies are updated to the target cfid before their rows
                            // are written.
                            r.setCfid(((FolderInfo) folder.getContents()).getCfid());
                            // 移入的也是文件夹
                            if (StringUtils3.isEqual(r.getCataid(), "100000017") &&
                                    ((FolderInfo) folder.getContents()).getCfid() != -1L) {
                                // Folders moved to the root (cfid -1) are not collected, so they
                                // keep their own share type.
                                movedFolders.add(r);
                            }
                            r.setOrder(order);
                            // Each row is written on this background thread, one call per item.
                            ResourceDao.getInstance(applicationContext).updateFolderOrder(r);
                        }
                    } else {
                        result.setMessage("操作失败");
                    }
                    // Share types, the callback and the reload all run on the main thread, in that
                    // order.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            for (Resource r : movedFolders) {
                                // updateShareType returns early when a folder's own FolderInfo
                                // already has the target's shareType.
                                updateShareType(applicationContext, r, ((FolderInfo) folder.getContents()).getShareType());
                            }
                            if (callback != null) {
                                callback.onResult(result);
                            }
                            // 刷新
                            ResourceManager.getInstanceFor(applicationContext).reloadResources(applicationContext);
                        }
                    });
                }
            });
            loader.loadData();
        } catch (Exception e) {
            // Only exceptions thrown while setting up the request are caught here; the completion
            // runs later on its own thread.
            e.printStackTrace();
        }
    }

    /**
     * onStart runs synchronously from moveResources; onResult runs on the main thread with the
     * final message set.
     */
    public interface ResultCallback2 {

        void onStart();

        void onResult(Result result);
    }

    /**
     * Receives the queried cataid and key along with whether a stored row exists.
     */
    public interface ExistCheckCallback {
        void onExistChecked(String cataid, String key, boolean exists);
    }

    /**
     * resource and resourceParent are both null when no row was found.
     */
    public interface FolderLoadCallback {
        void onFolderLoaded(String cataid, String key, Resource resource, Resource resourceParent);
    }

    /**
     * Wraps the single resource in a list for removeResourceList.
     */
    public void removeResource(Context context, Resource resource, final SyncCallback callbacks) {
        List<Resource> resources = new ArrayList<>();
        resources.add(resource);
        removeResourceList(context, resources, callbacks);
    }

    /**
     * Like deleteResources, but it trims the live tree directly instead of reloading, reports
     * through SyncCallback, and after server success deletes matching downloaded files.
     */
    public void removeResourceList(Context context, final List<Resource> resources, final SyncCallback callbacks) {

        // Only the application context reaches the worker threads.
        final Context applicationContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getAccount();

        // onPrepared runs synchronously before any work starts, with the caller's list.
        if (callbacks != null) {
            callbacks.onPrepared(resources);
        }

        // The database scan and writes below run on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Collected with the same rules as in deleteResources: the first stored match per
                // requested item, plus every descendant of a matched folder.
                final List<Resource> preserved = new ArrayList<>();
                // 获取所有有效资源列表
                ResourceDao dao = ResourceDao.getInstance(applicationContext);
                // Only rows that exist for this account can be marked.
                List<Resource> all = dao.queryAll(account.getUid());

                // 准备删除
                ArrayDeque<Resource> folders = new ArrayDeque<>();
                // Requested items with no stored row are not marked and are not sent to the
                // server.
                for (Resource resource : resources) {
                    Iterator<Resource> iterator = all.iterator();
                    while (iterator.hasNext()) {
                        Resource r = iterator.next();
                        if (StringUtils3.isEqual(resource.getCataid(), r.getCataid())
                                && StringUtils3.isEqual(resource.getKey(), r.getKey())) {
                            // 需要强制保持账号和单位不变
                            resource.setOwner(account.getUid());
                            // The requested object is stamped with the current user and unit
                            // before it is written.
                            resource.setUnitId(account.getFid());
                            // 更新资源为删除项
                            preserved.add(resource);
                            // 将删除的文件夹入队
                            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                                // A matched folder is queued so its contents are collected below.
                                folders.add(resource);
                            }
                            // 移除
                            iterator.remove();
                            // One stored row per requested item; the break stops the scan for that
                            // item.
                            break;
                        }
                    }
                }

                // 递归删除子资源
                while (folders.size() != 0) {
                    // Breadth-first walk over removed folders, collecting descendants by matching
                    // cfid.
                    Resource r = folders.poll();
                    // The queued folder's content must decode to FolderInfo.
                    FolderInfo folderInfo = (FolderInfo) r.getContents();
                    Iterator<Resource> iterator = all.iterator();
                    while (iterator.hasNext()) {
                        Resource resource = iterator.next();
                        // A row leaves the pool as it is collected, so it is marked once even if
                        // folder cfids form a loop.
                        if (resource.getCfid() == folderInfo.getCfid()) {
                            // 需要强制保持账号和单位不变
                            resource.setOwner(account.getUid());
                            // Descendants are stamped with the current account like the requested
                            // items.
                            resource.setUnitId(account.getFid());
                            // 更新资源为删除项
                            preserved.add(resource);
                            // 将删除的文件夹入队
                            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                                // Subfolders are queued so their own contents are collected in
                                // turn.
                                folders.add(resource);
                            }
                            // 移除
                            iterator.remove();
                        }
                    }
                }

                // 更新删除项
                dao.replaceAllFlagged(preserved);

                // Only the requested items are cut from the tree; their descendants go with the
                // removed folder nodes.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // 删除本地内存上的文件树，避免数据不一致
                        removeResources(getRootFolder(), resources);
                        // 通知刷新本地文件树
                        notifyChanged();
                        // Reports the local stage with status true and a null message.
                        if (callbacks != null) {
                            // owner is the uid captured at call time, not the current one.
                            callbacks.onRemoveFinished(true, null, account.getUid(), resources);
                        }
                        // 无删除项，无需发送网络请求
                        if (preserved.isEmpty()) {
                            // When nothing matched a stored row, onRemoved reports success at once
                            // and no request is sent.
                            if (callbacks != null) {
                                callbacks.onRemoved(true, "操作成功", account.getUid(), resources);
                            }
                            // Returns before starting the network thread when there is nothing to
                            // sync.
                            return;
                        }

                        // 同步到服务端
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // -1 stays when the reply is empty or the request throws.
                                int status = -1;
                                try {
                                    // Same request shape as deleteResources: uid, version and a
                                    // JSON array of cataid and key.
                                    String url = ApiUrls.deleteSubscriptionsUrl();
                                    JSONArray jsonArray = new JSONArray();
                                    for (Resource resource : preserved) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("cataid", resource.getCataid());
                                        jsonObject.put("key", resource.getKey());
                                        jsonArray.put(jsonObject);
                                    }
                                    FormBody body = new FormBody.Builder()
                                            .add("uid", account.getUid())
                                            .add("version", AppConfig.VERSION)
                                            .add("data", jsonArray.toString())
                                            .build();
                                    // A blocking POST on this worker thread.
                                    String result = HttpUtil2.post(url, body);
                                    if (!StringUtils3.isEmpty(result)) {
                                        JSONObject object = new JSONObject(result);
                                        status = object.optInt("result");
                                    }
                                    // Downloaded files are deleted only after the server confirms,
                                    // and only on this worker thread.
                                    if (status == 1) {
                                        // 删除本地下载文件
                                        for (Resource resource : resources) {
                                            // Only the requested items are checked, not the
                                            // descendants collected for the server, and only those
                                            // with cataid "100000001" whose author puid equals the
                                            // account's puid.
                                            if (StringUtils3.isEqual(resource.getCataid(), "100000001")
                                                    && StringUtils3.isEqual(ResourceClassBridge.getAuthorPuid(resource.getContent()), account.getPuid())) {
                                                // Deletes the downloaded file and its zip for this
                                                // item.
                                                deleteDownloadedFile(applicationContext, resource);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Posted from finally, so onRemoved is delivered exactly once
                                    // after the request.
                                    final int finalStatus = status;
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // status true only when the server returned result 1.
                                            if (callbacks != null) {
                                                if (finalStatus == 1) {
                                                    callbacks.onRemoved(true, "操作成功", account.getUid(), resources);
                                                } else {
                                                    callbacks.onRemoved(false, "操作失败", account.getUid(), resources);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
            }
        }).start();
    }

    /**
     * onPrepared is called synchronously, onRemoveFinished after the local change, and onRemoved
     * after the server reply, or at once when nothing matched.
     */
    public interface SyncCallback {
        void onPrepared(List<Resource> resources);

        void onRemoveFinished(boolean status, String msg, String owner, List<Resource> resources);

        void onRemoved(boolean status, String msg, String owner, List<Resource> resources);
    }

    /**
     * Runs on the calling thread and only for cataid "100000001" with a non-null key.
     */
    public static void deleteDownloadedFile(Context context, Resource resource) {
        // Other cataids have no downloaded files handled here.
        if (!StringUtils3.isEqual(resource.getCataid(), "100000001")) {
            return;
        }

        // A null key would break the name derivation below.
        if (resource.getKey() == null) {
            return;
        }

        // The file name is the part after the first underscore, or the whole key if there is none;
        // for example "12_ab_c" gives "ab_c" and "abc" stays "abc".
        String key = resource.getKey();
        // indexOf finds the first underscore, so later underscores stay in the name.
        int index = resource.getKey().indexOf("_");
        if (index != -1) {
            key = resource.getKey().substring(index + 1);
        }
        // The unpacked copy lives in the subscription directory under the derived name.
        File subscribeFile = new File(DownloadDirs.getSubscriptDir(context).getDirectory(), key);
        // The archive lives in the temporary subscription directory as the derived name plus
        // ".zip".
        File subscribeFileZip = new File(DownloadDirs.getTempSubscriptDir(context).getDirectory(), key + ".zip");
        // 是否已经存在相同cataid和key的资源文件
        if (subscribeFile.exists()) {
            // The unpacked copy may be a directory, so it is removed recursively.
            VideoUploadHelper.deleteRecursively(subscribeFile);
        }

        // The archive is a single file, so a plain delete is enough.
        if (subscribeFileZip.exists()) {
            subscribeFileZip.delete();
        }
    }
}
