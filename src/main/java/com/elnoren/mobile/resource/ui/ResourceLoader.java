/*
 * Loads the signed-in account's resources from the local ResourceDao on a background thread as an
 * AsyncTaskLoader. Without cleanMode it returns a flat list for one folder, or for all folders
 * when folderId is -2, with entries whose topsign is 1 moved to the front. With cleanMode it loads
 * every resource and builds a tree under the root from ResourceHelper.createRootResource using
 * filterSubResources. pruneUnsupported then cuts the branches that hold no supported file, and the
 * root's direct children are returned.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.resource.db.ResourceDao;

public class ResourceLoader extends AsyncTaskLoader<List<Resource>> {

    public Bundle args;
    public Context appContext;

    public ResourceLoader(Context context, Bundle args) {
        super(context);
        appContext = context.getApplicationContext();
        this.args = args;
    }

    @Override
    public void onStartLoading() {
        // Every start, including a restart, forces a new background load.
        forceLoad();
    }

    /**
     * Moves each entry whose cfid equals the parent folder's cfid out of the shared list and keeps
     * only supported ones as the parent's children; entries with cataid 100000019 must also pass
     * the suffix check. Each matched entry is removed whether kept or not, so no entry is attached
     * twice and deeper calls scan a shorter list. Children with cataid 100000017 are then filled
     * recursively, depth first.
     */
    public final void filterSubResources(Resource parent, List<Resource> resources, List<String> supportedTypes, List<String> supportedSuffixes) {
        long folderId = ResourceHelper.getFolderInfo(parent).getCfid();

        List<Resource> result = new ArrayList<Resource>();
        Iterator<Resource> iter = resources.iterator();
        while (iter.hasNext()) {
            Resource resource = iter.next();
            if (resource.getCfid() == folderId) {
                boolean isSupport = ResourceHelper.isTypeSupported(resource.getCataid(), supportedTypes);
                if (StringUtils3.isEqual(resource.getCataid(), "100000019") && isSupport) {
                    isSupport = ResourceHelper.isSuffixSupported(resource, supportedSuffixes);
                }
                if (isSupport) {
                    resource.setParent(parent);
                    result.add(resource);
                }
                iter.remove();
            }
        }
        parent.setSubResource(result);
        for (Resource res : result) {
            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                filterSubResources(res, resources, supportedTypes, supportedSuffixes);
            }
        }
    }

    /**
     * 判断一个目录下（含子目录）是否有支持的文件
     */
    public final boolean hasSupportedLeaf(Resource folder, List<String> supportedSuffixes) {
        // Breadth-first search over nested levels. It returns true at the first entry that is not
        // cataid 100000017 and has a supported suffix. It returns false if no such entry exists or
        // the folder has no children, for example a folder whose only child holds just unsupported
        // files.
        ArrayDeque<Resource> deque = new ArrayDeque<Resource>();
        deque.add(folder);
        boolean result = false;
        while (deque.size() != 0) {
            Resource currentFolder = deque.poll();
            if (currentFolder.getSubResource() == null || currentFolder.getSubResource().isEmpty()) {
                continue;
            }
            for (Resource resource : currentFolder.getSubResource()) {
                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                    deque.add(resource);
                } else {
                    result = ResourceHelper.isSuffixSupported(resource, supportedSuffixes);
                    if (result) {
                        break;
                    }
                }
            }
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * 剪枝，删除不含支持的文件的目录
     */
    public final void pruneUnsupported(Resource root, List<String> supportedSuffixes) {
        // Works breadth-first from root. A folder with no supported file anywhere below it is
        // removed from its parent's children, matched by cataid and key, and its subtree is not
        // visited; a root without a parent is emptied instead. Folders that do hold a supported
        // file have their 100000017 children queued for the same check.
        ArrayDeque<Resource> deque = new ArrayDeque<Resource>();
        deque.add(root);
        while (deque.size() != 0) {
            Resource currentFolder = deque.poll();
            // 如果当前节点下没有支持的文件，直接将该节点删除
            if (!hasSupportedLeaf(currentFolder, supportedSuffixes)) {
                Resource parent = currentFolder.getParent();
                if (parent == null) {
                    currentFolder.setSubResource(new ArrayList<Resource>());
                } else {
                    Iterator<Resource> iter = parent.getSubResource().iterator();
                    while (iter.hasNext()) {
                        Resource r = iter.next();
                        if (StringUtils3.isEqual(r.getCataid(), currentFolder.getCataid())
                                && StringUtils3.isEqual(r.getKey(), currentFolder.getKey())) {
                            iter.remove();
                            break;
                        }
                    }
                }
                continue;
            }
            List<Resource> resources = currentFolder.getSubResource();
            if (resources == null) {
                continue;
            }
            for (Resource resource : resources) {
                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                    deque.add(resource);
                }
            }
        }
    }

    @Override
    public List<Resource> loadInBackground() {
        // Expected args are folderId, cleanMode, supportsExpName (suffixes) and supports (types);
        // a missing cleanMode reads as false.
        long folderId = args.getLong("folderId");
        boolean clean = args.getBoolean("cleanMode");
        List<String> suffixes = args.getStringArrayList("supportsExpName");
        List<String> types = args.getStringArrayList("supports");

        if (!clean) {
            List<Resource> folders;
            if (folderId == -2) {
                folders = ResourceDao.getInstance(appContext)
                        .queryAll(AccountManager.getInstance().getAccount().getUid());
            } else {
                folders = ResourceDao.getInstance(appContext)
                        .queryByFolder(AccountManager.getInstance().getAccount().getUid(), folderId);
            }
            // 置顶的文件在文件夹中置顶
            List<Resource> topResources = new ArrayList<Resource>();
            Iterator<Resource> iter = folders.iterator();
            while (iter.hasNext()) {
                Resource resource = iter.next();
                if (resource.getTopsign() == 1) {
                    topResources.add(resource);
                    iter.remove();
                }
            }
            folders.addAll(0, topResources);
            topResources.clear();
            return folders;
        } else {
            List<Resource> resources = ResourceDao.getInstance(appContext)
                    .queryAll(AccountManager.getInstance().getAccount().getUid());
            // 置顶的文件在文件夹中置顶
            List<Resource> topResources = new ArrayList<Resource>();
            Iterator<Resource> iter = resources.iterator();
            while (iter.hasNext()) {
                Resource resource = iter.next();
                if (resource.getTopsign() == 1) {
                    topResources.add(resource);
                    iter.remove();
                }
            }
            resources.addAll(0, topResources);
            topResources.clear();

            // Sorting is done before the tree is built, and filterSubResources keeps list order,
            // so entries with topsign 1 come first among each folder's children.
            Resource root = ResourceHelper.createRootResource();
            filterSubResources(root, resources, types, suffixes);
            pruneUnsupported(root, suffixes);
            return root.getSubResource();
        }
    }

}
