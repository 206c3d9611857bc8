/*
 * Builds and caches a tree of the current account's folders, along with the total resource count
 * under each folder. loadFolders asks ResourceManager for the user's resources, and loadCallback
 * copies them into resources. rebuildFolderTree then runs on a background thread. It makes a fresh
 * root and wraps every folder-typed resource in a Folder. It hangs each folder under the folder
 * whose cfid matches its resource's cfid, querying the database for that folder's own count, and
 * then fills the static resourceCounts map. Listeners are told on the main thread, where the
 * loading flag is also cleared, so a load requested mid-build starts once the current one ends.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;

import app.resource.db.ResourceDao;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用于管理所有文件夹
 */
public class FolderManager {

    public static FolderManager instance;
    /**
     * Bound to the main looper, so the listener calls and flag resets at the end of a rebuild run
     * on the main thread, whichever thread did the build.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps a folder cfid to the number of resources in that folder plus all of its descendants. It
     * is static and guarded by its own lock because the background rebuild writes it while
     * getResourceCount reads it.
     */
    public static final Map<Long, Integer> resourceCounts = new HashMap<>();
    /**
     * Latest full resource list from ResourceManager, replaced on each load; buildFolderList picks
     * the folders out of it.
     */
    public List<Resource> resources = new ArrayList<>();
    public Folder rootFolder;
    public Set<FolderUpdateListener> listeners = new HashSet<>();
    /**
     * Every folder found in resources, in a flat list. buildFolderList replaces it on each
     * rebuild, and refreshResourceCounts iterates it.
     */
    public List<Folder> folders = new ArrayList<>();
    /**
     * True while resourceCounts is being refilled; getResourceCount then reports 0 instead of a
     * partial value.
     */
    public boolean updatingCounts;
    /**
     * True from loadFolders until the rebuild's main-thread step finishes, or until onLoaded
     * restarts a pending load.
     */
    public boolean loading;
    /**
     * Set when loadFolders is called during a load; the finished load then starts another, instead
     * of rebuilding if the rebuild has not begun yet.
     */
    public boolean pendingReload;

    public interface FolderUpdateListener {
        public void onUpdate();
    }

    public static FolderManager getInstance() {
        if (instance == null) {
            synchronized (FolderManager.class) {
                if (instance == null) {
                    instance = new FolderManager();
                }
            }
        }
        return instance;
    }

    public ResourceManager.UserResourcesListener loadCallback = new ResourceManager.UserResourcesListener() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onLoaded(Context context, List<Resource> newResourceList, Account account) {
            // Copies the data into this object's own list and then empties the passed list, so the
            // caller's list is left empty after this callback.
            resources.clear();
            resources.addAll(newResourceList);
            newResourceList.clear();
            // A reload requested during the fetch makes this data stale, so the tree is not
            // rebuilt. loading is cleared first so that loadFolders does not turn the new request
            // away.
            if (pendingReload) {
                loading = false;
                pendingReload = false;
                loadFolders(context);
            } else {
                rebuildInBackground(context);
            }
        }
    };

    /**
     * Must run after attachSubFoldersRecursively, because the totals are summed from the
     * per-folder counts set there. Example: folder A holds 3 resources and its child B holds 2,
     * giving A→5 and B→2.
     */
    public final void refreshResourceCounts() {
        updatingCounts = true;
        synchronized (resourceCounts) {
            resourceCounts.clear();
            for (Folder folder : folders) {
                FolderInfo info = folder.getFolderInfo();
                long cfid = info.getCfid();
                int count = countResources(cfid);
                resourceCounts.put(cfid, count);
            }
        }
        updatingCounts = false;
    }

    /**
     * Walks breadth-first from the matching folder under rootFolder, summing each folder's own
     * count. Returns 0 if no folder has that cfid.
     */
    public final int countResources(long cfid) {
        Folder target = findFolderIn(rootFolder, cfid);
        int count = 0;
        if (target != null) {
            ArrayDeque<Folder> deque = new ArrayDeque<>();
            deque.add(target);
            while (deque.size() != 0) {
                Folder folder = deque.poll();
                count += folder.getResourceCount();
                if (folder.getSubList() != null && !folder.getSubList().isEmpty()) {
                    for (Folder subFolder :
                            folder.getSubList()) {
                        if (subFolder != null) {
                            deque.add(subFolder);
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Attaches each folder's children before recursing into them, so the whole tree below
     * targetFolder gets filled.
     */
    public final void attachSubFoldersRecursively(Context context, Folder targetFolder) {
        attachSubFolders(context, targetFolder);
        List<Folder> subList = targetFolder.getSubList();
        if (subList != null && !subList.isEmpty()) {
            for (Folder sub :
                    targetFolder.getSubList()) {
                attachSubFoldersRecursively(context, sub);
            }
        }
    }

    /**
     * Each rebuild starts from a new root, so the tree is never appended to an old one.
     */
    public final void buildRootFolder() {
        rootFolder = new Folder();
        FolderInfo rootFolderInfo = new FolderInfo();
        Resource rootResource = new Resource();
        rootResource.setCfid(-2);
        rootFolder.setResource(rootResource);
        // 根目录的 cfid 为 -1，顶层文件夹挂在它下面
        rootFolderInfo.setCfid(-1);
        rootFolder.setFolderInfo(rootFolderInfo);
    }

    /**
     * Breadth-first search of the current tree. Returns the first folder in that order with the
     * cfid, or null if the tree is not built or nothing matches; a cfid of -1 returns the root.
     */
    public Folder findFolder(long cfid) {
        if (rootFolder == null) {
            return null;
        }
        ArrayDeque<Folder> deque = new ArrayDeque<>();
        deque.add(rootFolder);
        while (deque.size() != 0) {
            Folder folder = deque.poll();
            if (folder.getFolderInfo().getCfid() == cfid) {
                return folder;
            }
            if (folder.getSubList() != null && !folder.getSubList().isEmpty()) {
                for (Folder subFolder :
                        folder.getSubList()) {
                    deque.add(subFolder);
                }
            }
        }
        return null;
    }

    /**
     * Same search as findFolder, but starting from the given folder, whose parameter shadows the
     * field of the same name.
     */
    public final Folder findFolderIn(Folder rootFolder, long cfid) {
        if (rootFolder == null) {
            return null;
        }
        ArrayDeque<Folder> deque = new ArrayDeque<>();
        deque.add(rootFolder);
        while (deque.size() != 0) {
            Folder folder = deque.poll();
            if (folder.getFolderInfo().getCfid() == cfid) {
                return folder;
            }
            if (folder.getSubList() != null && !folder.getSubList().isEmpty()) {
                for (Folder subFolder :
                        folder.getSubList()) {
                    deque.add(subFolder);
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 both while counts are being refreshed and when the cfid has no entry, so callers
     * cannot tell an empty folder from an unknown one.
     */
    public int getResourceCount(long cfid) {
        if (updatingCounts) {
            return 0;
        }
        Integer count;
        synchronized (resourceCounts) {
            count = resourceCounts.get(cfid);
        }
        if (count == null) {
            return 0;
        } else {
            return count;
        }
    }

    /**
     * 把属于 targetFolder 的文件夹加入它的子列表，并记录各自的资源数
     */
    public final void attachSubFolders(Context context, Folder targetFolder) {
        // Scans the whole flat folder list for every target. Building the tree therefore makes one
        // pass over folders per folder, plus one database query per attached folder.
        for (Folder folder :
                folders) {
            // 查询这个文件夹所属的文件夹
            if (folder.getResource().getCfid() == targetFolder.getFolderInfo().getCfid()) {
                List<Resource> targetResources = loadFolderResources(context, folder);
                folder.setResourceCount(targetResources.size());
                // The sub list is created lazily, so a leaf keeps a null sub list and readers must
                // check for null.
                if (targetFolder.getSubList() == null) {
                    targetFolder.setSubList(new ArrayList<>());
                }
                targetFolder.getSubList().add(folder);
            }
        }
    }

    /**
     * Queries the current account's resources stored under this folder's cfid. It drops entries
     * with the same cataid that buildFolderList uses to pick folders, so only non-folder items are
     * counted. Returns an empty list when the query gives null or nothing.
     */
    public final List<Resource> loadFolderResources(final Context context, Folder folder) {
        List<Resource> targetResources = new ArrayList<>();
        List<Resource> resources = ResourceDao.getInstance(context).queryByFolder(AccountManager.getInstance().getAccount().getUid(),
                folder.getFolderInfo().getCfid());
        if (resources != null && !resources.isEmpty()) {
            for (Resource resource :
                    resources) {
                // 文件夹本身不计入资源数
                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                    continue;
                }
                targetResources.add(resource);
            }
        }
        return targetResources;
    }

    /**
     * Builds a new list each time: every resource with the folder cataid becomes a Folder whose
     * FolderInfo comes from ResourceClassBridge. These folders are not yet linked to any parent.
     */
    public final void buildFolderList() {
        folders = new ArrayList<>();
        for (Resource resource :
                resources) {
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                Folder folder = new Folder();
                folder.setResource(resource);
                folder.setFolderInfo(ResourceClassBridge.resourceToFolderInfo(resource));
                folders.add(folder);
            }
        }
    }

    public void loadFolders(final Context context) {
        // A call made while a load or rebuild is running only marks pendingReload, so repeated
        // calls collapse into a single follow-up load.
        if (loading) {
            pendingReload = true;
            return;
        }
        loading = true;
        ResourceManager.getInstance().loadUserResources(context, loadCallback);
    }

    public final void rebuildInBackground(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                rebuildFolderTree(context);
            }
        }).start();
    }

    /**
     * synchronized so that two rebuild threads cannot interleave their writes to rootFolder,
     * folders and resourceCounts. The steps must run in this order because each one reads what the
     * step before it built.
     */
    public final synchronized void rebuildFolderTree(Context context) {
        buildRootFolder();
        buildFolderList();
        attachSubFoldersRecursively(context, rootFolder);
        refreshResourceCounts();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Null entries are dropped from the set during notification.
                Iterator<FolderUpdateListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    FolderUpdateListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        listener.onUpdate();
                    }
                }
                // Cleared only after the listeners have run, so a loadFolders call made inside
                // onUpdate sets pendingReload and is started just below.
                loading = false;
                if (pendingReload) {
                    pendingReload = false;
                    loadFolders(context);
                }
            }
        });
    }

    public void removeListener(FolderUpdateListener folderUpdateListener) {
        listeners.remove(folderUpdateListener);
    }

    /**
     * listeners is a HashSet, so adding the same listener twice keeps one entry and it is notified
     * once.
     */
    public void addListener(FolderUpdateListener folderUpdateListener) {
        listeners.add(folderUpdateListener);
    }

}
