/*
 * Keeps one process-wide cache of the user's collected resources and derives a folder tree from it
 * for per-folder queries. loadResources fetches the list, replaces the cache and starts a
 * background rebuild. rebuildFolderTree turns each resource with cataid "100000017" into a Folder,
 * links folders under a root by cfid and stores each folder's direct resource count, which
 * countResourcesInFolder sums over a subtree. The async helpers run work on new threads and
 * deliver results through handler. SubFlowerData loaded by loadFlowers is cached in flowers for
 * filterFlowersAsync to match by key.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Folder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceListLoader;
import com.elnoren.mobile.resource.flower.FlowerViewBinder;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TMsgList;
import com.gartetor.util.StringUtils3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import task.TaskCallback;

public class FolderResourceManager {

    public interface ResourceCallback {
        void onResult(TMsgList<Resource> resources);
    }

    public interface FlowerCallback {
        void onFiltered(List<SubFlowerData> flowerDataList);
    }

    /**
     * Created lazily by getInstance and cleared by release.
     */
    public static FolderResourceManager instance;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the manager, so
     * every posted callback runs on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Replaced with a new list on each successful load. getResources hands out this same object.
     */
    public ArrayList<Resource> resources = new ArrayList<Resource>();
    /**
     * Folder nodes from the latest buildSubFolders call, each holding the resource it came from.
     */
    public List<Folder> folders = new ArrayList<Folder>();
    public Folder rootFolder; // 根目录
    /**
     * Replaced wholesale by loadFlowers and read by filterFlowersAsync.
     */
    public ArrayList<SubFlowerData> flowers = new ArrayList<SubFlowerData>();

    public static FolderResourceManager getInstance() {
        if (instance == null) {
            instance = new FolderResourceManager();
        }
        return instance;
    }

    /**
     * Clears the cached list in place, so holders of a list from getResources see it empty. The
     * next getInstance builds a fresh manager.
     */
    public void release() {
        if(resources != null && !resources.isEmpty())  {
            resources.clear();
        }
        instance = null;
    }

    /**
     * Depth-first: the folder's children are attached first, then each child is expanded in turn.
     * Folders with no children end the recursion.
     */
    public final void attachFolderTree(Context context, Folder folder) {
        // 关联子目录
        attachChildFolders(context, folder);
        if (folder.getSubList() == null || folder.getSubList().isEmpty()) {
            return;
        }
        for (Folder subFolder : folder.getSubList()) {
            attachFolderTree(context, subFolder);
        }
    }

    public final void initRootFolder() {
        rootFolder = newRootFolder();
    }

    /**
     * The root's folder info has cfid -1, so top-level folders are those whose resource cfid is
     * -1. The root's own resource cfid is -2.
     */
    private Folder newRootFolder() {
        Folder root = new Folder();
        FolderInfo rootInfo = new FolderInfo();
        Resource folderResource = new Resource();
        folderResource.setCfid(-2);
        root.setResource(folderResource);
        rootInfo.setCfid(-1);
        root.setFolderInfo(rootInfo);
        return root;
    }

    /**
     * Shallow copy: the list is new but the Resource objects are shared with the input.
     */
    public final List<Resource> copyOf(List<Resource> input) {
        List<Resource> ret = new ArrayList<Resource>();
        ret.addAll(input);
        return ret;
    }

    // 广度优先查找文件夹节点
    public Folder findFolderByCfid(Folder folder, long cfid) {
        // Breadth-first, so the match closest to the start folder is returned. Returns null when
        // nothing matches, and also when any exception ends the walk.
        ArrayDeque<Folder> queue = new ArrayDeque<Folder>();
        queue.add(folder);
        try {
            while (queue.size() != 0) {
                Folder parent = queue.poll();
                if (parent.getFolderInfo().getCfid() == cfid) {
                    return parent;
                } else {
                    if (parent.getSubList() == null || parent.getSubList().isEmpty()) {
                        continue;
                    }
                    for (Folder child : parent.getSubList()) {
                        queue.add(child);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches each resource against the cached flowers by key on a new thread, then posts the
     * matches through handler. A null flowers or resource list gives an empty result.
     */
    public void filterFlowersAsync(final List<Resource> resourcesList, final FlowerCallback callback) {
        final List<SubFlowerData> flowerList = new ArrayList<SubFlowerData>();
        new Thread() {
            @Override
            public void run() {
                if (flowers != null && resourcesList != null) {
                    int i;
                    for (i = 0; i < resourcesList.size(); i++) {
                        for (int j = 0; j < flowers.size(); j++) {
                            // Output follows resource order, and a flower is added once per
                            // resource sharing its key. For example, two resources with key K both
                            // add K's flower.
                            if (resourcesList.get(i).getKey().equals(flowers.get(j).getKey())) {
                                flowerList.add(flowers.get(j));
                            }
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFiltered(flowerList);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Returns null only when the cache itself is null. Passing no cfids accepts nothing and gives
     * an empty list.
     */
    public ArrayList<Resource> getResourcesInFolders(long... cfids) {
        List<Resource> list = getResources();
        if (list == null) {
            return null;
        }
        ArrayList<Resource> ret = new ArrayList<Resource>();
        for (Resource r : list) {
            boolean accept = false;
            // With cfids (5, 7), a resource is kept when its cfid is 5 or 7.
            for (int i = 0; i < cfids.length; i++) {
                if (r.getCfid() == cfids[i]) {
                    accept = true;
                }
            }
            if (accept) {
                // 排除 cataid == "100000001" 且无 AppInfo 内容的无效数据
                if (StringUtils3.isEqual(r.getCataid(), "100000001")) {
                    AppInfo appInfo = (AppInfo) r.getContents();
                    if (appInfo != null) {
                        ret.add(r);
                    }
                } else {
                    ret.add(r);
                }
            }
        }
        return ret;
    }

    /**
     * Always reports result 1. The list inside may be null if the cache is null.
     */
    public void loadResourcesAsync(final ResourceCallback callBack, final long... cfids) {
        new Thread() {
            @Override
            public void run() {
                final List<Resource> resourceList = getResourcesInFolders(cfids);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callBack != null){
                            TMsgList<Resource> msg = new TMsgList<Resource>();
                            msg.setResult(1);
                            msg.setMsg(resourceList);
                            callBack.onResult(msg);
                        }
                    }
                });
            }
        }.start();
    }

    // 统计文件夹下收藏内容的数量
    public int countResourcesInFolder(long cfid) {
        // Before any rebuild the root has no children, so any cfid other than -1 counts 0.
        if (rootFolder == null) {
            initRootFolder();
        }
        int count = 0;
        Folder selectFolder = findFolderByCfid(rootFolder, cfid);
        if (selectFolder == null) {
            return 0;
        }
        ArrayDeque<Folder> queue = new ArrayDeque<Folder>();
        queue.add(selectFolder);
        // Sums direct counts over the whole subtree. For example, a folder holding 3 with one
        // child holding 2 gives 5.
        while (queue.size() != 0) {
            Folder parent = queue.poll();
            // 累加文件夹中的收藏数量
            count += parent.getResourceCount();
            if (parent.getSubList() == null || parent.getSubList().isEmpty()) {
                continue;
            }
            for (Folder child : parent.getSubList()) {
                queue.add(child);
            }
        }
        return count;
    }

    /**
     * A folder becomes a child when its resource's cfid equals the parent's folder-info cfid. The
     * child list is created on the first match.
     */
    public final void attachChildFolders(Context context, Folder parentFolder) {
        for (Folder folder : folders) {
            if (folder.getResource().getCfid() == parentFolder.getFolderInfo().getCfid()) {
                List<Resource> reses = getFolderResources(context, folder);
                folder.setResourceCount(reses.size());
                if (parentFolder.getSubList() == null) {
                    parentFolder.setSubList(new ArrayList<Folder>());
                }
                parentFolder.getSubList().add(folder);
            }
        }
    }

    /**
     * Skips folder entries, so counts cover only the non-folder resources directly in the given
     * folder.
     */
    public final List<Resource> getFolderResources(Context context, Folder folder) {
        List<Resource> result = new ArrayList<Resource>();
        if (resources == null || resources.isEmpty()) {
            return result;
        }
        for (Resource resource : resources) {
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                continue;
            }
            if (resource.getCfid() == folder.getFolderInfo().getCfid()) {
                result.add(resource);
            }
        }
        return result;
    }

    public ArrayList<Resource> getResources() {
        return resources;
    }

    // 加载收藏
    public void loadResources(String uid, String puid, final Context context, final ResourceCallback callback) {
        // The context must also be a LifecycleOwner, otherwise the cast throws.
        ResourceListLoader resourceLoader = new ResourceListLoader(AccountManager.getInstance().getAccount());
        String url = ApiUrls.subscribeByUidUrl(uid, puid);
        resourceLoader.loadResources((LifecycleOwner) context, url, new TaskCallback<TMsgList<Resource>>() {

            @Override
            public void onComplete(final TMsgList<Resource> resources) {
                // A null response returns without calling back.
                if (resources == null) {
                    return;
                }
                // For results other than 1 the cache is left unchanged, but the callback is still
                // posted with the response.
                if (resources.getResult() == 1) {
                    if (resources != null && resources.getMsg() != null) {
                        // 转存到 List 中
                        List<Resource> list = copyOf(resources.getMsg());
                        // 更新列表
                        FolderResourceManager.this.resources = new ArrayList<Resource>(list);
                        // Refills the response list with the same elements, so the caller sees the
                        // copied order. The tree rebuild starts on another thread and may finish
                        // after the callback runs.
                        resources.getMsg().clear();
                        resources.getMsg().addAll(list);
                        // 更新文件夹结构
                        refreshInBackground(context);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(resources);
                        }
                    }
                });

            }

            // Errors are dropped, so the caller gets no callback when the load fails.
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    // 加载收藏对应的 SubFlowerData
    public void loadFlowers(Context context, LifecycleOwner owner, FlowerViewBinder.LoadCallback callback) {
        // Returns without any callback when there are no cached resources.
        List<Resource> reserouces = getResources();
        if (reserouces == null || reserouces.isEmpty()) {
            return;
        }
        if (flowers == null) {
            flowers = new ArrayList<SubFlowerData>();
        }
        FlowerViewBinder flowerViewBinder = new FlowerViewBinder(context);
        flowerViewBinder.loadSubFlowers(owner, reserouces, new FlowerViewBinder.LoadCallback() {

            @Override
            public void onError(final String msg) {
                // The binder's error is forwarded on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                });
            }

            @Override
            public void onLoaded(final List<SubFlowerData> subjectFlowers) {
                // Replaces the list, so repeated loads do not build up duplicate flower entries.
                flowers = new ArrayList<SubFlowerData>(subjectFlowers);
                // The result is delivered on the handler's thread. The cache was already replaced
                // before posting.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(subjectFlowers);
                        }
                    }
                });
            }
        });
    }

    // 生成子目录
    public final void buildSubFolders() {
        // Starts from a new list each time, so folders from a previous build are not reused.
        this.folders = new ArrayList<Folder>();
        for (Resource resource : resources) {
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                Folder folder = new Folder();
                folder.setResource(resource);
                folder.setFolderInfo(ResourceClassBridge.resourceToFolderInfo(resource));
                folders.add(folder);
            }
        }
    }

    // 更新本地目录
    public final void refreshInBackground(final Context context) {
        // Rebuilds on a new thread, so callers return at once and rootFolder changes later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                rebuildFolderTree(context);
            }
        }).start();
    }

    // 从目录根递归深度优先建立文件夹树
    public final synchronized void rebuildFolderTree(final Context context) {
        // 根节点
        Folder root = newRootFolder();
        // 所有文件夹节点
        buildSubFolders();
        // 递归构建子树
        attachFolderTree(context, root);
        // Assigned only after the whole tree is built, so readers see either the previous tree or
        // the finished one. The synchronized method runs overlapping rebuilds one at a time.
        rootFolder = root;
    }

}
