/*
 * Keeps an in-memory tree of the signed-in user's folders and resources, built either from a local
 * DAO or from a server channel list, and sends batch and single-item form requests to server URLs.
 * The two load methods build a fresh tree on a new thread with createRootFolder and
 * attachChildren, then post a Runnable through handler that swaps rootResource and calls the
 * matching listener set. Each operation method builds its form, calls OperationListener.onStart3
 * on the calling thread, loads the URL on a new thread and posts onResult back through handler;
 * some then notify ResourceChangeListeners on success. Every load and operation method returns at
 * once, with no callback, for a guest account. Static helpers search and walk the tree through
 * parent links and subResource lists.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Handler;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import app.resource.db.SubjectResourceDao;
import app.content.GsonHolder;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared through getInstance, so every screen sees the same rootResource and the same listener
 * sets.
 */
public class ResourceTreeManager {

    /**
     * onStart3 runs on the thread that called the operation, before its request thread starts;
     * onResult runs later through handler. The item passed is the move target for moveSubjects,
     * null for deleteSubjects and publishSubjects, and the single resource for the other
     * operations.
     */
    public interface OperationListener {
        void onStart3(Resource item);

        void onResult(Resource item, Result result);
    }

    /**
     * Told by loadSubjects when a tree read from the local DAO replaces rootResource; byCloud is
     * passed through unchanged from the caller.
     */
    public interface SubjectLoadListener {
        void onStart();

        void onRefreshed(boolean byCloud);
    }

    /**
     * Told by loadChannels; onSuccess or onError gets the message left in the Result by parsing or
     * error handling.
     */
    public interface LoadListener {
        void onStart();

        void onSuccess(String msg);

        void onError(String msg);
    }

    /**
     * None of these are called by the operation methods themselves except onResourcesDeleted and
     * onResourceChanged; the rest fire only when a caller invokes the matching notify method.
     */
    public interface ResourceChangeListener {
        void onRefresh();

        void onItemAdded(Resource resource);

        void onItemsMoved(List<Resource> resourceList);

        void onItemsMovedTo(Resource folder, List<Resource> movedList);

        void onItemDeleted(Resource resource);

        void onItemMoved(Resource targetFolder, Resource resource);

        /** The tree manager deleted these resources on the server. */
        default void onResourcesDeleted(List<Resource> removeds) {
        }

        /** The tree manager changed this resource on the server (pinned it or took the pin off). */
        default void onResourceChanged(Resource refreshed) {
        }
    }

    /**
     * Only stored, returned and cleared here; the manager never calls its methods.
     */
    public interface MoveCallback {
        Resource getTargetFolder();

        List<Resource> getMovedResources();
    }

    /**
     * Public and static, so code elsewhere can read or replace the singleton directly; getInstance
     * fills it only while it is null.
     */
    public static ResourceTreeManager instance = null;
    /**
     * Null until a load succeeds or findResource(String, String) creates an empty root in its
     * place.
     */
    public Resource rootResource;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * created the manager; all listener callbacks after a request land on that thread.
     */
    public Handler handler = new Handler();
    /**
     * HashSets, so adding the same listener twice keeps one entry; a null entry may be added, and
     * every notify loop skips nulls.
     */
    public Set<SubjectLoadListener> subjectLoadListeners = new HashSet<>();
    public Set<LoadListener> loadListeners = new HashSet<>();
    public Set<ResourceChangeListener> changeListeners = new HashSet<>();
    public MoveCallback moveCallback;

    /**
     * Creates the manager on the first call and returns that same object afterwards.
     */
    public static ResourceTreeManager getInstance() {
        if (instance == null) {
            instance = new ResourceTreeManager();
        }
        return instance;
    }

    public void removeSubjectLoadListener(SubjectLoadListener onLoadSubjectListener) {
        subjectLoadListeners.remove(onLoadSubjectListener);
    }

    public void removeLoadListener(LoadListener onLoadSubjectListener) {
        loadListeners.remove(onLoadSubjectListener);
    }

    public void removeChangeListener(ResourceChangeListener onResourceChangListener) {
        changeListeners.remove(onResourceChangListener);
    }

    public void setMoveCallback(MoveCallback moveCallback) {
        this.moveCallback = moveCallback;
    }

    // 从缓存到内存
    public void loadSubjects(Context context, final boolean byCloud) {
        // A null context or a guest account ends the call before onStart, so listeners get neither
        // onStart nor onRefreshed.
        if (context == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        for (SubjectLoadListener subjectLoadListener : subjectLoadListeners) {
            if (subjectLoadListener != null) {
                subjectLoadListener.onStart();
            }
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread: the DAO read and tree building stay off the handler's
                // thread, and the tree is only published once it is complete.
                String userId = AccountManager.getInstance().getAccount().getUid();
                SubjectResourceDao resourceDao = SubjectResourceDao.getInstance(appContext);
                List<Resource> resources = resourceDao.listByUser(userId);

                final Resource rootFolder = createRootFolder();
                // attachChildren removes every placed resource from this list, so what is left
                // afterwards are rows whose cfid matched no folder in the tree; they are dropped.
                attachChildren(rootFolder, resources);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned inside the posted Runnable so rootResource is only replaced on
                        // the handler's thread, right before listeners are told.
                        ResourceTreeManager.this.rootResource = rootFolder;
                        for (SubjectLoadListener subjectLoadListener : subjectLoadListeners) {
                            if (subjectLoadListener != null) {
                                subjectLoadListener.onRefreshed(byCloud);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    // 从网络到缓存
    public void loadChannels(Context context) {
        // Same guard as loadSubjects: no context or a guest means no onStart and no later
        // callback.
        if (context == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        for (LoadListener loadSubjectListener : loadListeners) {
            if (loadSubjectListener != null) {
                loadSubjectListener.onStart();
            }
        }
        final String url = ApiUrls.getProjectListUrl(AccountManager.getInstance().getAccount().getPuid());

        // One Result is shared by the request thread and the posted Runnable; the Runnable reads
        // status and message after the thread has finished writing them.
        final Result result = new Result();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonStr = HttpUtil2.get(url);
                    // An empty body is treated as a failure through DataParser.processError, so
                    // the status check below does not take the success branch for it.
                    if (StringUtils3.isEmpty(jsonStr)) {
                        DataParser.processError(appContext, result, null, appContext.getString(com.gartetor.R.string.exception_data_get_error));
                    } else {
                        result.setRawData(jsonStr);
                        // On success this also rewrites the user's rows in the DAO and sets the
                        // result data to the rows read back.
                        parseChannelList(appContext, AccountManager.getInstance().getAccount(), result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DataParser.processError(appContext, result, e, null);
                }

                Resource rootFolder = null;
                // Only status 1 builds a tree; with any other status rootFolder stays null and the
                // tree already loaded is kept.
                if (result.getStatus() == 1) {
                    // attachChildren removes the attached resources from this same list, so
                    // result.getData() ends up holding only the resources that were not placed in
                    // the tree.
                    List<Resource> root = (List<Resource>) result.getData();
                    rootFolder = createRootFolder();
                    attachChildren(rootFolder, root);
                }

                final Resource firstFolder = rootFolder;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (firstFolder != null) {
                            ResourceTreeManager.this.rootResource = firstFolder;
                        }
                        // Only LoadListeners are called here; SubjectLoadListeners are not told,
                        // even though rootResource may have changed.
                        for (LoadListener loadSubjectListener : loadListeners) {
                            if (loadSubjectListener != null) {
                                if (result.getStatus() == 1) {
                                    loadSubjectListener.onSuccess(result.getMessage());
                                } else {
                                    loadSubjectListener.onError(result.getMessage());
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void moveSubjects(final Context context, final Resource target, List<Resource> selectedResources, final OperationListener listener) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        // context is dereferenced before the try and with no null check, so it must not be null.
        final Context appContext = context.getApplicationContext();
        String url = ApiUrls.batchMoveProjectUrl();

        try {
            // Joins the resource keys with commas and no trailing comma, for example keys a, b and
            // c give "a,b,c"; an empty list gives an empty ids field.
            int len = selectedResources.size();
            String ids = "";
            for (int i = 0; i < len; i++) {
                Resource resource = selectedResources.get(i);
                if (i == len - 1) {
                    ids += resource.getKey();
                } else {
                    ids = ids + resource.getKey() + ",";
                }
            }

            final String apiUrl = url;
            // cfid comes from the target folder's FolderInfo, and creatorId is the account's puid;
            // an exception here, as from getFolderInfo, is caught below before onStart3, so the
            // listener hears nothing.
            final FormBody formBody = new FormBody.Builder()
                    .add("cfid", ResourceHelper.getFolderInfo(target).getCfid() + "")
                    .add("ids", ids)
                    .add("creatorId", AccountManager.getInstance().getAccount().getPuid())
                    .build();

            // onStart3 gets the target folder rather than a moved item.
            if (listener != null) {
                listener.onStart3(target);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoaderHelper loader = new LoaderHelper();
                    final Result result = loader.load(appContext, apiUrl, formBody);
                    // An empty raw body skips parseResultStatus, so the Result keeps whatever
                    // status the loader set.
                    if (!StringUtils3.isEmpty(result.getRawData())) {
                        DataParser.parseResultStatus(appContext, result);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // No ResourceChangeListener is notified here; the tree is not
                                // updated by this method, so callers use notifyItemsMovedTo or a
                                // reload after a successful result.
                                listener.onResult(target, result);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the comma-joined keys as ids to ApiUrls.backSortUrl() and reports through the listener
     * only; the tree and change listeners are left as they were.
     */
    public void deleteSubjects(final Context context, List<Resource> selectedResources,
            final OperationListener listener) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        // As in moveSubjects, context is used before the try and must not be null.
        final Context appContext = context.getApplicationContext();
        String url = ApiUrls.backSortUrl();

        try {
            // Same comma join as moveSubjects: keys a and b give "a,b".
            int len = selectedResources.size();
            String ids = "";
            for (int i = 0; i < len; i++) {
                Resource resource = selectedResources.get(i);
                if (i == len - 1) {
                    ids += resource.getKey();
                } else {
                    ids = ids + resource.getKey() + ",";
                }
            }

            final String apiUrl = url;
            final FormBody formBody = new FormBody.Builder()
                    .add("ids", ids)
                    .build();

            if (listener != null) {
                // null is passed because a batch has no single item to report.
                listener.onStart3(null);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoaderHelper loader = new LoaderHelper();
                    final Result result = loader.load(appContext, apiUrl, formBody);
                    if (!StringUtils3.isEmpty(result.getRawData())) {
                        DataParser.parseResultStatus(appContext, result);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult(null, result);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the comma-joined keys as ids to ApiUrls.batchDeleteUrl(); like deleteSubjects it
     * reports only through the listener, with null as the item.
     */
    public void publishSubjects(final Context context, List<Resource> selectedResources,
            final OperationListener listener) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        String url = ApiUrls.batchDeleteUrl();

        try {
            // Same comma join as the other batch methods; an empty selection sends an empty ids
            // field.
            int len = selectedResources.size();
            String ids = "";
            for (int i = 0; i < len; i++) {
                Resource resource = selectedResources.get(i);
                if (i == len - 1) {
                    ids += resource.getKey();
                } else {
                    ids = ids + resource.getKey() + ",";
                }
            }

            final String apiUrl = url;
            final FormBody formBody = new FormBody.Builder()
                    .add("ids", ids)
                    .build();

            if (listener != null) {
                // Both callbacks here pass null, so a listener shared with moveSubjects cannot
                // tell which batch call it is from by the item.
                listener.onStart3(null);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoaderHelper loader = new LoaderHelper();
                    final Result result = loader.load(appContext, apiUrl, formBody);
                    if (!StringUtils3.isEmpty(result.getRawData())) {
                        DataParser.parseResultStatus(appContext, result);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult(null, result);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts creatorId, the target folder's cfid and the resource key to ApiUrls.topSignUrl(), then
     * on status 1 fires onResourceChanged for the resource.
     */
    public void deleteResource(final Context context, final Resource target, final Resource resource,
            final OperationListener listener) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        String url = ApiUrls.topSignUrl();

        try {
            final String apiUrl = url;
            // resource.getKey() + "" turns a null key into the text "null" rather than throwing.
            final FormBody formBody = new FormBody.Builder()
                    .add("creatorId", AccountManager.getInstance().getAccount().getPuid())
                    .add("cfid", ResourceHelper.getFolderInfo(target).getCfid() + "")
                    .add("id", resource.getKey() + "")
                    .build();

            if (listener != null) {
                listener.onStart3(resource);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoaderHelper loader = new LoaderHelper();
                    final Result result = loader.load(appContext, apiUrl, formBody);
                    if (!StringUtils3.isEmpty(result.getRawData())) {
                        DataParser.parseResultStatus(appContext, result);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // The operation listener is called before the change listeners, so
                                // it sees the result first.
                                listener.onResult(resource, result);
                            }
                            // Only status 1 reaches change listeners; a failed request is reported
                            // to the operation listener alone.
                            if (result.getStatus() == 1) {
                                notifyResourceChanged(resource);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads ApiUrls.deleteFolderOrSubjectUrl with the resource key, with no form body, and on
     * status 1 reports the resource through notifyResourcesDeleted.
     */
    public void fetchResource(final Context context, final Resource resource, final OperationListener listener) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // Unlike the form methods there is no try here, so an exception from building the URL
        // reaches the caller and onStart3 is never called.
        String url = ApiUrls.deleteFolderOrSubjectUrl(resource.getKey());

        final String apiUrl = url;
        if (listener != null) {
            listener.onStart3(resource);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoaderHelper loader = new LoaderHelper();
                // The two-argument load sends no form; only the key in the URL identifies the
                // item.
                final Result result = loader.load(appContext, apiUrl);
                if (!StringUtils3.isEmpty(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(resource, result);
                        }
                        if (result.getStatus() == 1) {
                            // Collections.singletonList is fixed-size and immutable, so listeners
                            // must not add to or remove from the list they receive.
                            notifyResourcesDeleted(Collections.singletonList(resource));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Same form and callback order as deleteResource, but sent to ApiUrls.getCancelTopSignUrl();
     * on status 1 change listeners get onResourceChanged for the resource.
     */
    public void createResource(final Context context, final Resource target, final Resource resource,
            final OperationListener listener) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        String url = ApiUrls.getCancelTopSignUrl();

        try {
            final String apiUrl = url;
            // creatorId is the account's puid while the tree owner set in parseChannelList is the
            // uid; the two are different account fields.
            final FormBody formBody = new FormBody.Builder()
                    .add("creatorId", AccountManager.getInstance().getAccount().getPuid())
                    .add("cfid", ResourceHelper.getFolderInfo(target).getCfid() + "")
                    .add("id", resource.getKey() + "")
                    .build();

            if (listener != null) {
                listener.onStart3(resource);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoaderHelper loader = new LoaderHelper();
                    final Result result = loader.load(appContext, apiUrl, formBody);
                    if (!StringUtils3.isEmpty(result.getRawData())) {
                        DataParser.parseResultStatus(appContext, result);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult(resource, result);
                            }
                            if (result.getStatus() == 1) {
                                // The resource object itself is passed; nothing in this method
                                // changes its fields, so listeners see it as it was before the
                                // request.
                                notifyResourceChanged(resource);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSubjectLoadListener(SubjectLoadListener onLoadSubjectListener) {
        this.subjectLoadListeners.add(onLoadSubjectListener);
    }

    public void addLoadListener(LoadListener onLoadSubjectListener) {
        this.loadListeners.add(onLoadSubjectListener);
    }

    public void addChangeListener(ResourceChangeListener onResourceChangeListen) {
        this.changeListeners.add(onResourceChangeListen);
    }

    /**
     * Each notify method calls one ResourceChangeListener method on every non-null listener, in
     * HashSet order, on the caller's thread.
     */
    public void notifyItemsMoved(List<Resource> selectedResources) {
        for (ResourceChangeListener changeListener: changeListeners) {
            if (changeListener != null) {
                changeListener.onItemsMoved(selectedResources);
            }
        }
    }

    public void notifyItemsMovedTo(Resource target, List<Resource> movedList) {
        for (ResourceChangeListener changeListener: changeListeners) {
            if (changeListener != null) {
                changeListener.onItemsMovedTo(target, movedList);
            }
        }
    }

    /**
     * Forwards to each listener's onItemDeleted.
     */
    public void notifyItemUpdated(Resource resource) {
        for (ResourceChangeListener changeListener: changeListeners) {
            if (changeListener != null) {
                changeListener.onItemDeleted(resource);
            }
        }
    }

    public void notifyItemMoved(Resource targetFolder, Resource resource) {
        for (ResourceChangeListener changeListener: changeListeners) {
            if (changeListener != null) {
                changeListener.onItemMoved(targetFolder, resource);
            }
        }
    }

    public void notifyItemAdded(Resource resource) {
        for (ResourceChangeListener changeListener: changeListeners) {
            if (changeListener != null) {
                changeListener.onItemAdded(resource);
            }
        }
    }

    public void notifyResourcesDeleted(List<Resource> removeds) {
        for (ResourceChangeListener changeListener: changeListeners) {
            if (changeListener != null) {
                changeListener.onResourcesDeleted(removeds);
            }
        }
    }

    public void notifyResourceChanged(Resource refreshed) {
        for (ResourceChangeListener changeListener: changeListeners) {
            if (changeListener != null) {
                changeListener.onResourceChanged(refreshed);
            }
        }
    }

    public void notifyRefresh() {
        for (ResourceChangeListener changeListener: changeListeners) {
            if (changeListener != null) {
                changeListener.onRefresh();
            }
        }
    }

    /**
     * On JSON result 1, turns each channelList entry into a Resource owned by the account's uid,
     * then with a context replaces the user's DAO rows and reads them back, so the result data
     * matches what was stored. Any other result value sets status 0 with errorMsg, and any
     * exception sets status 0 with a message from ImageLoader2.getErrorMessage.
     */
    public final void parseChannelList(Context context, Account account, Result result) {
        String jsonStr = result.getRawData();
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("result") == 1) {
                List<Resource> resourceList = new ArrayList<>();
                JSONArray channelList = json.optJSONArray("channelList");
                // A missing channelList still counts as success, with an empty list, and with a
                // context that empty list replaces all the user's stored rows.
                if (channelList != null) {
                    for (int i = 0; i < channelList.length(); ++i) {
                        JSONObject channelData = channelList.optJSONObject(i);
                        Resource resource = ResourceJsonParser.toResource(channelData);
                        resource.setOwner(account.getUid());

                        resourceList.add(resource);
                    }
                }

                if (context != null) {
                    SubjectResourceDao resourceDao = new SubjectResourceDao(context);
                    resourceDao.replaceAll(account.getUid(), resourceList);

                    // The list is cleared and refilled in place, so its content comes from the DAO
                    // rather than from the parsed JSON.
                    List<Resource> userResources = resourceDao.listByUser(account.getUid());
                    resourceList.clear();
                    resourceList.addAll(userResources);
                }

                result.setStatus(1);
                result.setMessage(json.optString("msg"));
                result.setData(resourceList);
            } else {
                result.setStatus(0);
                result.setMessage(json.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(context, e));
        }
    }

    /**
     * Builds a new root folder each call; its FolderInfo cfid of -1 is what attachChildren matches
     * against, so top-level resources are the ones whose own cfid is -1.
     */
    public static Resource createRootFolder() {
        Resource root = new Resource();
        // "100000017" is the cataid of a folder
        root.setCataid("100000017");
        // The root's own cfid of -2 differs from its FolderInfo cfid of -1, so the root is never
        // matched as a child of itself.
        root.setCfid(-2L);
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setCfid(-1L);
        folderInfo.setFolderName(ContextHelper.getString2(R.string.note_root));
        root.setContent(GsonHolder.gson().toJson(folderInfo));
        return root;
    }

    /**
     * Attaches every resource whose cfid equals the parent's FolderInfo cfid, removes those from
     * the list with removeAll, then recurses into attached children whose cataid marks a folder.
     * Example: the root holds -1; A has cfid -1 and its FolderInfo holds 5, B has cfid 5, C has
     * cfid 9. A goes under the root, B under A, and C stays in the list.
     */
    public static void attachChildren(Resource parent, List<Resource> resources) {
        List<Resource> currentChildren = new ArrayList<>();
        for (Resource resource : resources) {
            if (resource.getCfid() == ResourceHelper.getFolderInfo(parent).getCfid()) {
                resource.setParent(parent);
                currentChildren.add(resource);
            }
        }
        // The parent's previous subResource list is replaced, not merged, so reattaching drops its
        // old children.
        parent.setSubResource(currentChildren);
        // Shrinking the list means each deeper call scans only resources not yet placed, and a
        // resource is attached to at most one folder.
        resources.removeAll(currentChildren);
        for (Resource resource : currentChildren) {
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                attachChildren(resource, resources);
            }
        }
    }

    /**
     * Follows parent links upward until one is null; a resource with no parent is its own root.
     */
    public static Resource findRoot(Resource start) {
        if (start.getParent() == null) {
            return start;
        }
        return findRoot(start.getParent());
    }

    /**
     * Breadth-first search from root for the first node whose cataid and key both match, or null
     * if none does. root itself is checked, each child is checked when its parent is taken from
     * the queue, and only folder children are queued for further search.
     */
    public static Resource findResource(Resource root, String cataid, String key) {
        Queue<Resource> queue = new ArrayDeque<>();
        queue.add(root);
        while (queue.size() != 0) {
            Resource curNode = queue.poll();
            if (StringUtils3.isEqual(curNode.getCataid(), cataid) && StringUtils3.isEqual(curNode.getKey(), key)) {
                return curNode;
            }
            // A node without a subResource list has no children to check, so the search moves on
            // to the next queued folder.
            if (curNode.getSubResource() == null) {
                continue;
            }
            for (Resource resource : curNode.getSubResource()) {
                if (StringUtils3.isEqual(resource.getCataid(), cataid) && StringUtils3.isEqual(resource.getKey(), key)) {
                    return resource;
                }
                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                    queue.add(resource);
                }
            }
        }
        return null;
    }

    /**
     * With no tree loaded, this stores a fresh empty root in rootResource, so later
     * getRootResource calls return it instead of null until a load replaces it.
     */
    public Resource findResource(String cataid, String key) {
        if (rootResource == null) {
            rootResource = createRootFolder();
        }

        return findResource(rootResource, cataid, key);
    }

    public MoveCallback getMoveCallback() {
        return moveCallback;
    }

    public Resource getRootResource() {
        return rootResource;
    }

    public void clearMoveCallback() {
        moveCallback = null;
    }
}
