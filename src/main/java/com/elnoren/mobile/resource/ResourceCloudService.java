/*
 * Bound Android service that keeps the user's saved resources and subscriptions in step with a
 * cloud account. Clients bind and call ServiceBinder, which forwards to one CloudSync helper. Each
 * add or remove writes the local tables, records a pending action in both an in-memory queue and
 * the history table, and then tries to send one queued action as an HTTP request. A request's
 * callback deletes the stored record on success or re-queues it on failure, so pending actions
 * stay stored until they are uploaded. A collections load task, started through loadHistory or
 * syncWithCloud, stops uploads while it runs; when it ends it drains the queue and notifies the
 * registered listeners.
 */
package com.elnoren.mobile.resource;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssActionHistory;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import app.note.cache.AppInfoCache;
import app.favorite.RssActionHistoryDao;
import app.favorite.SubscriptionDb;
import app.favorite.UserSettingDao;
import app.resource.db.ResourceDao;
import app.rss.CollectionsSyncTask;
import app.rss.PostRequestTask;
import app.rss.RssSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class ResourceCloudService extends Service {
    /**
     * Holds this class's fully qualified name as a plain string.
     */
    public final static String className = "com.elnoren.mobile.resource.ResourceCloudService";

    /**
     * One binder per service object, returned for every bind, so all bound clients share the same
     * listener set and the same pending queue.
     */
    private ServiceBinder binder = new ServiceBinder();

    /**
     * These DAO singletons and the sync helper are only assigned in onCreate, so no binder call
     * may run before the service is created.
     */
    private SubscriptionDb collectionDb;
    private RssActionHistoryDao historyDb;
    private UserSettingDao cloudDb;
    private CloudSync syncHelper;
    private Context context;
    private final String tag = ResourceCloudService.class.getSimpleName();

    private Set<CloudSyncListener> listeners;

    /**
     * Last id handed out by nextTimestamp; it starts at 0, so the first call returns the current
     * clock time.
     */
    private long lastTimestamp = 0;

    // strictly increasing id for queued history records
    private long nextTimestamp() {
        // Example: if lastTimestamp is 1700 and the clock still reads 1700, or has gone back to
        // 1650, time becomes 1701. Records made in the same millisecond therefore never share the
        // id that deleteById relies on.
        long time = System.currentTimeMillis();
        if (lastTimestamp >= time) {
            time = lastTimestamp + 1;
        }
        lastTimestamp = time;
        return time;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // The service itself serves as the context for CloudSync and the DAO lookups from here on.
        context = this;
        collectionDb = SubscriptionDb.getInstance(this);
        historyDb = RssActionHistoryDao.getInstance(this);
        cloudDb = UserSettingDao.getInstance(context);
        syncHelper = new CloudSync();
        // A HashSet, so adding the same listener twice keeps a single entry; onDestroy empties it.
        listeners = new HashSet<CloudSyncListener>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listeners.clear();
    }

    public class ServiceBinder extends Binder {
        /**
         * 添加同步监听器
         */
        public void addListener(CloudSyncListener listener) {
            listeners.add(listener);
        }

        public void addToFolder(IResourceInfo channel, long cfid) {
            syncHelper.addToFolder(channel, cfid);
        }

        public void addResource(IResourceInfo channel) {
            // Passes -1 as the folder id, which addToFolder reads as having no parent folder, so
            // no folder count changes.
            addToFolder(channel, -1);
        }

        public void saveResource(Resource res) {
            // With offline true, the resource is also written into the app cache or the
            // subscription table before its add is queued.
            syncHelper.addResource(res, true);
        }

        public void enqueueResource(Resource res) {
            // With offline false, only the history record is made and sent; no cache or
            // subscription row is written.
            syncHelper.addResource(res, false);
        }

        public void removeChannel(IResourceInfo channel) {
            syncHelper.removeChannel(channel);
        }

        public void removeResource(Resource res, boolean fromFolder) {
            // Always passes offline true, so the matching app cache row or subscription is removed
            // locally. fromFolder chooses ACTION_REMOVE over ACTION_DEL.
            syncHelper.removeResource(res, true, fromFolder);
        }

        public Set<CloudSyncListener> getListeners() {
            // Returns the live set, not a copy, so a caller's changes affect who is notified.
            return listeners;
        }

        /**
         * remove listener
         */
        public void removeListener(CloudSyncListener l) {
            listeners.remove(l);
        }

        /**
         * start load and merge cloud history
         *
         * @param cloudRes resource type passed to the load task
         */
        public void loadHistory(int cloudRes) {
            syncHelper.loadHistory(cloudRes);
        }

        /**
         * optionally clear all history and history record,
         * then load cloud data into local database
         */
        public void syncWithCloud(boolean forceSync, int cloudRes) {
            syncHelper.syncWithCloud(forceSync, cloudRes);
        }


    }

    /**
     * onHistoryLoaded fires after stored history is read into the queue; onSyncFinished fires only
     * after a load task reports success.
     */
    public interface CloudSyncListener {
        public void onHistoryLoaded();

        public void onSyncFinished();
    }

    /**
     * this class is used to merge local history
     * and all data on cloud
     */
    private class CloudSync {
        /**
         * In-memory list of pending actions. Each record made by the record methods is also
         * inserted into historyDb. Removing a record from this queue alone leaves its stored copy.
         */
        private ConcurrentLinkedQueue<RssActionHistory> historyQueue;
        /**
         * The current collections load task. While it exists and is not FINISHED, the process
         * methods send nothing and startLoadTask starts no second load.
         */
        private CollectionsSyncTask task;
        /**
         * Holds only the latest request task; each send replaces it.
         */
        private PostRequestTask requestTask;

        public CloudSync() {
            historyQueue = new ConcurrentLinkedQueue<RssActionHistory>();
        }

        //add to dir method need compute the dir resource count
        void addToFolder(IResourceInfo channel, long cfid) {
            // When objectToResource yields null, nothing is stored, counted or queued.
            Resource res = ResourceClassBridge.objectToResource(channel, AccountManager.getInstance().getAccount());
            if (res == null) {
                return;
            }
            res.setCfid(cfid);
            // The order number is drawn before the existence check, so it is taken even when the
            // row already exists and the insert is skipped.
            int order = ResourceDao.getInstance(context).nextOrder();
            res.setOrder(order);
            // 判断本地数据库是否存在 如果不存在执行插入过程
            if (!ResourceDao.getInstance(context).exists(res.getOwner(), res.getCataid(), res.getKey())) {
                ResourceDao.getInstance(context).insert(res);
            }
            // 添加到父目录的统计数
            if (cfid != -1) {
                // Looks up the parent folder by the current uid, the fixed catalogue id shown and
                // cfid as a string. If no parent is found, counts stay unchanged.
                Resource parentRes = ResourceDao.getInstance(context).find(AccountManager.getInstance().getAccount().getUid(),
                        "100000017", cfid + "");
                if (parentRes != null) {
                    FolderInfo parent = ResourceClassBridge.resourceToFolderInfo(parentRes);
                    // Example: a folder with subsCount 4 becomes 5 and is written back through
                    // updateContent.
                    parent.setSubsCount(parent.getSubsCount() + 1);
                    ResourceDao.getInstance(context).updateContent(ResourceClassBridge.folderToResource(parent));
                }
            }
            // here we simply call addResource
            addResource(res, false);
        }

        public void addResource(Resource res, boolean offline) {
            if (offline) {
                // The parsed content decides the local store: AppInfo goes to the app cache for
                // its catalogue, and RssCollectionsInfo goes to the subscriptions. Any other type
                // writes nothing. Both inserts skip rows that already exist.
                Object msg = ResourceClassBridge.parseContentByCataid(res);
                if (msg instanceof AppInfo) {
                    AppInfo app = (AppInfo) msg;
                    AppInfoCache cache = AppInfoCache.getInstance(context, app.getCataId());
                    if (!cache.isExist(app.getAid(), app.getOwner(), app.getUnitId())) {
                        cache.insert(app);
                    }
                } else if (msg instanceof RssCollectionsInfo) {
                    RssCollectionsInfo collections = (RssCollectionsInfo) msg;
                    SubscriptionDb db = SubscriptionDb.getInstance(context);
                    if (!db.hasSubscription(collections.getSiteId(), collections.getUnitId(),
                            collections.getOwner())) {
                        db.insert(collections);
                    }
                }
            }
            // A guest keeps the local write but gets no history record and no upload.
            if (AccountManager.getInstance().isGuest()) {
                return;
            }
            RssActionHistory history = new RssActionHistory();
            history.setAction(RssActionHistory.ACTION_ADD);
            history.setId(nextTimestamp());
            history.setUuid(res.getKey());
            history.setActionType(0);
            history.setOwner(res.getOwner());
            RssActionHistory exist = null;
            // Matching uses uuid plus action. Every record built here has actionType 0. So if the
            // match also has actionType 0, the new record is dropped. If the match has another
            // actionType, it is replaced in both the queue and the table, and the table row is
            // deleted by uuid, owner and action.
            for (RssActionHistory typed : historyQueue) {
                if (typed.getUuid().equals(history.getUuid())
                        && typed.getAction() == history.getAction()) {
                    exist = typed;
                    break;
                }
            }
            if (exist != null) {
                if (exist.getActionType() != history.getActionType()) {
                    historyQueue.remove(exist);
                    historyDb.deleteAction(exist.getUuid(), exist.getOwner(),
                            exist.getAction());
                    historyQueue.add(history);
                    historyDb.insert(history);
                }
            } else {
                historyQueue.add(history);
                historyDb.insert(history);
            }
            // Pushes at most one queued record, the first one queued for this resource.
            processResourceAction(res);
        }

        void recordAdd(String folderId, String uuid, String name, int resType) {
            if (AccountManager.getInstance().isGuest()) {
                return;
            }
            RssActionHistory history = new RssActionHistory();
            history.setAction(RssActionHistory.ACTION_ADD);
            history.setId(nextTimestamp());
            // Only type 5 keeps the folder id as cataId. Types 10 and 0 keep just the uuid. Any
            // other type also copies the uuid into dxid.
            if (resType == 5) {
                history.setCataId(folderId);
                history.setUuid(uuid);
                history.setType(5);
            } else if (resType == 10 || resType == 0) {
                history.setUuid(uuid);
                history.setType(resType);
            } else {
                history.setDxid(uuid);
                history.setUuid(uuid);
                history.setType(resType);
            }
            history.setActionType(0);
            // Owner comes from the current account, because no Resource is given here.
            history.setOwner(AccountManager.getInstance().getAccount().getUid());
            RssActionHistory exist = null;
            for (RssActionHistory typed : historyQueue) {
                if (typed.getUuid().equals(history.getUuid())
                        && typed.getAction() == history.getAction()) {
                    exist = typed;
                    break;
                }
            }
            if (exist != null) {
                if (exist.getActionType() != history.getActionType()) {
                    historyQueue.remove(exist);
                    historyDb.deleteAction(exist.getUuid(), exist.getOwner(),
                            exist.getAction());
                    historyQueue.add(history);
                    historyDb.insert(history);
                }
            } else {
                historyQueue.add(history);
                historyDb.insert(history);
            }
            // Sends the head of the queue, which may be an older record rather than the one just
            // queued.
            processNextAction();
        }

        public void pullCollections(String fid, String uid) {
            // If collectionDb is null, nothing is queued, and ensureInitialSync still marks the
            // setting as updated.
            if (collectionDb == null) {
                return;
            }
            // These records are queued without dedupe and without sending. They go out when a
            // later process call runs or a load task finishes.
            List<RssCollectionsInfo> collections = collectionDb.getBySchool(fid, uid);
            if (collections != null) {
                for (RssCollectionsInfo typed : collections) {
                    // Each record gets its own id from nextTimestamp, so deleteById in
                    // HistoryAddTask removes only that record.
                    RssActionHistory history = new RssActionHistory();
                    history.setAction(RssActionHistory.ACTION_ADD);
                    history.setId(nextTimestamp());
                    history.setUuid(typed.getSiteId());
                    history.setType(typed.getResourceType());
                    // schoolId holds fid so that SyncFinishTask can pass it to removeSubscription
                    // for pending deletions.
                    history.setSchoolId(fid);
                    history.setOwner(uid);
                    history.setBookname(typed.getSiteName());
                    history.setActionType(0);
                    historyQueue.add(history);
                    historyDb.insert(history);
                }
            }
        }

        public void removeChannel(IResourceInfo channel) {
            Resource res = ResourceClassBridge.objectToResource(channel, AccountManager.getInstance().getAccount());
            if (res == null) {
                return;
            }
            // The local row is deleted before the guest check, so a guest still loses it.
            if (ResourceDao.getInstance(context).exists(res.getOwner(), res.getCataid(), res.getKey())) {
                ResourceDao.getInstance(context).deleteResource(res.getOwner(), res.getCataid(), res.getKey());
            }
            // saveResource passes its flag as offline and false as fromFolder, so this records
            // ACTION_DEL without touching the app cache or the subscriptions.
            saveResource(res, false);
        }

        private void saveResource(Resource res, boolean fromFolder) {
            // The argument arrives as removeResource's offline flag; fromFolder is always false on
            // this path.
            removeResource(res, fromFolder, false);
        }

        private void removeResource(Resource res, boolean offline, boolean fromFolder) {
            // Mirrors addResource: the parsed content type picks the store, and a row is deleted
            // only if it is present.
            if (offline) {
                Object msg = ResourceClassBridge.parseContentByCataid(res);
                if (msg instanceof AppInfo) {
                    AppInfo app = (AppInfo) msg;
                    AppInfoCache cache = AppInfoCache.getInstance(context, app.getCataId());
                    if (cache.isExist(app.getAid(), app.getOwner(), app.getUnitId())) {
                        cache.deleteByKey(app.getAid(), app.getOwner(), app.getUnitId());
                    }
                } else if (msg instanceof RssCollectionsInfo) {
                    RssCollectionsInfo collections = (RssCollectionsInfo) msg;
                    SubscriptionDb db = SubscriptionDb.getInstance(context);
                    if (db.hasSubscription(collections.getSiteId(), collections.getUnitId(),
                            collections.getOwner())) {
                        db.removeSubscription(collections.getSiteId(), collections.getUnitId(),
                                collections.getOwner());
                    }
                }
            }
            if (AccountManager.getInstance().isGuest()) {
                return;
            }
            RssActionHistory history = new RssActionHistory();
            // fromFolder true gives ACTION_REMOVE, which only processResourceAction uploads.
            if (fromFolder) {
                history.setAction(RssActionHistory.ACTION_REMOVE);
            } else {
                history.setAction(RssActionHistory.ACTION_DEL);
            }
            history.setId(nextTimestamp());
            history.setUuid(res.getKey());
            history.setOwner(res.getOwner());
            history.setActionType(0);
            RssActionHistory exist = null;
            for (RssActionHistory typed : historyQueue) {
                // Like the add paths, removal matches on uuid plus action, so a pending add for
                // the same key is not taken as the existing match.
                if (typed.getUuid().equals(history.getUuid())
                        && typed.getAction() == history.getAction()) {
                    exist = typed;
                    break;
                }
            }
            if (exist != null) {
                if (exist.getActionType() != history.getActionType()) {
                    historyQueue.remove(exist);
                    // Unlike addResource, the replaced record is deleted from the table by its id.
                    historyDb.deleteById(exist.getId());
                    historyQueue.add(history);
                    historyDb.insert(history);
                }
            } else {
                historyQueue.add(history);
                historyDb.insert(history);
            }
            // Sends the first queued record for this key, which may be an earlier add rather than
            // this removal.
            processResourceAction(res);
        }

        void recordDelete(String folderId, String uuid, int resType) {
            if (AccountManager.getInstance().isGuest()) {
                return;
            }
            LogFacade.createWriter().i(tag, "delete " + uuid);
            RssActionHistory history = new RssActionHistory();
            history.setAction(RssActionHistory.ACTION_DEL);
            // Types 5, 16 and 17 keep only the uuid, while types 10 and 0 carry the folder id as
            // cataId. For types 5, 10 and 0, this is the reverse of recordAdd.
            if (resType == 5
                    || resType == 17
                    || resType == 16) {
                history.setUuid(uuid);
                history.setType(resType);
            } else if (resType == 10 || resType == 0) {
                history.setCataId(folderId);
                history.setUuid(uuid);
                history.setType(resType);
            } else {
                history.setDxid(uuid);
                history.setUuid(uuid);
                history.setType(resType);
            }
            history.setId(nextTimestamp());
            history.setOwner(AccountManager.getInstance().getAccount().getUid());
            history.setActionType(0);
            RssActionHistory exist = null;
            // This match uses uuid plus type, not action. A pending add with the same uuid and
            // type is therefore found, and when both have actionType 0 the delete is not queued.
            for (RssActionHistory typed : historyQueue) {
                if (typed.getUuid().equals(history.getUuid())
                        && typed.getType() == history.getType()) {
                    exist = typed;
                    break;
                }
            }
            if (exist != null) {
                if (exist.getActionType() != history.getActionType()) {
                    historyQueue.remove(exist);
                    historyDb.deleteById(exist.getId());
                    historyQueue.add(history);
                    historyDb.insert(history);
                }
            } else {
                historyQueue.add(history);
                historyDb.insert(history);
            }
            processNextAction();
        }

        private void startLoadTask(boolean init, int cloudRes) {
            // Only one load task runs at a time; a call while one is running does nothing, even
            // for a forced sync.
            if (task == null || task.getStatus() == MyAsyncTask.Status.FINISHED) {
                if (AccountManager.getInstance().isGuest()) {
                    return;
                }
                // Runs even when init is false, so it queues the local collections whenever the
                // user setting says they were never uploaded.
                boolean collectionLoaded = ensureInitialSync(
                        AccountManager.getInstance().getAccount().getFid(),
                        AccountManager.getInstance().getAccount().getUid());
                task = new CollectionsSyncTask(context);
                // SyncFinishTask receives init, so pending deletions are applied locally only
                // after non-initial loads.
                task.setTaskListener(new SyncFinishTask(init));
                task.setCollectionsDao(collectionDb);
                // Task arguments are fid, uid, a flag and cloudRes. Example: init true with
                // collectionLoaded false gives "false", and init false always gives "true".
                task.execute(new String[]{AccountManager.getInstance().getAccount().getFid()
                        , AccountManager.getInstance().getAccount().getUid(), String.valueOf((collectionLoaded || !init)), cloudRes + ""});
            }
        }

        private void processNextAction() {
            // The record leaves the queue first. Every early exit below therefore drops it from
            // memory while its stored copy stays in historyDb. These exits are a guest, a busy
            // load task, a null uuid, or an action other than add or delete.
            RssActionHistory history = historyQueue.poll();
            if (history == null) {
                return;
            }
            if (task == null || task.getStatus() == MyAsyncTask.Status.FINISHED) {
                requestTask = new PostRequestTask();
                // HistoryAddTask receives the polled record, so the request's outcome can delete
                // it or re-queue it.
                requestTask.setTaskListener(new HistoryAddTask(history));
                String uuid;
                int type = history.getType();
                // ACTION_REMOVE, the folder removal, is only uploaded through processResourceAction,
                // so here it is dropped from the queue.
                if (history.getAction() == RssActionHistory.ACTION_ADD) {

                    // Types 10 and 0 use the app bind endpoint with the uuid only. Other types use
                    // the subscribe URL with type, uuid (or dxid when uuid is null) and folder id,
                    // with an empty string for a missing folder.
                    if (type == 10 || type == 0) {
                        uuid = history.getUuid();
                        if (AccountManager.getInstance().isGuest()) {
                            return;
                        }
                        if (uuid != null) {
                            requestTask.execute(new String[]{ApiUrls.bindAppUrl(context,
                                    uuid)});
                        }
                    } else {
                        String folderId = history.getCataId();
                        if (folderId == null) folderId = "";
                        uuid = history.getUuid();
                        if (uuid == null) {
                            uuid = history.getDxid();
                        }
                        if (uuid != null) {

                            requestTask.execute(new String[]{ApiUrls.getAddScribeUrl(context,
                                    type, uuid, folderId)});
                        }
                    }
                } else if (history.getAction() == RssActionHistory.ACTION_DEL) {
                    // Deletions follow the same split: types 10 and 0 unbind the app with the
                    // recorded cataId, and other types cancel the subscription by type, uuid or
                    // dxid, and folder id.
                    if (type == 10 || type == 0) {
                        uuid = history.getUuid();
                        String folderId = history.getCataId();
                        if (AccountManager.getInstance().isGuest()) {
                            return;
                        }
                        if (uuid != null) {
                            requestTask.execute(new String[]{ApiUrls.unbindAppUrl(context, folderId, uuid)});
                        }
                    } else {
                        String folderId = history.getCataId();
                        if (folderId == null)
                            folderId = "";
                        uuid = history.getUuid();
                        if (uuid == null) {
                            uuid = history.getDxid();
                        }
                        if (uuid != null) {
                            requestTask.execute(new String[]{ApiUrls.buildCancelScribeUrl(context,
                                    type, uuid, folderId)});
                        }
                    }
                }
            }
        }

        /**
         * sends the next queued action for the given resource to the cloud
         */
        private void processResourceAction(Resource remote) {
            // Takes the first queued record for remote's key; the request is built from remote's
            // fields, and the record's action picks the URL.
            RssActionHistory history = null;
            for (RssActionHistory typed : historyQueue) {
                if (typed.getUuid().equals(remote.getKey())) {
                    history = typed;
                    break;
                }
            }
            if (history == null) {
                return;
            }
            // The record is removed before the busy check, so while a load task runs it leaves the
            // queue unsent but stays in historyDb.
            historyQueue.remove(history);
            if (task == null || task.getStatus() == MyAsyncTask.Status.FINISHED) {
                requestTask = new PostRequestTask();
                requestTask.setTaskListener(new HistoryAddTask(history));
                if (history.getAction() == RssActionHistory.ACTION_ADD) {
                    Map<String, String> params = new HashMap<String, String>();
                    // The full resource content is also posted as the "content" parameter.
                    params.put("content", remote.getContent());
                    requestTask.setParams(params);
                    int source = 0;
                    String content = remote.getContent();
                    try {
                        // optInt gives 0 when "_source_" is missing or not a number. Content that
                        // does not parse as JSON is printed and leaves source at 0.
                        JSONObject json = new JSONObject(content);
                        source = json.optInt("_source_");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The URL is built from owner, catalogue id, key, parent folder id cfid and
                    // the source value.
                    requestTask.execute(new String[]{ApiUrls.buildAddSubscribeUrl(remote.getOwner(),
                            remote.getCataid(), remote.getKey(), remote.getCfid(), source)});
                } else if (history.getAction() == RssActionHistory.ACTION_DEL) {
                    requestTask.execute(new String[]{ApiUrls.buildCancelSubscribeUrl(remote.getOwner(), remote.getKey(), remote.getCataid())});
                } else if (history.getAction() == RssActionHistory.ACTION_REMOVE) {
                    // ACTION_REMOVE deletes the resource on the cloud by key and catalogue id.
                    requestTask.execute(new String[]{ApiUrls.getDeleteResourcesUrl(remote.getKey(), remote.getCataid())});
                }
            }
        }

        /**
         * on first entry queues the local collections for upload
         * and marks the user setting as updated
         * <p/>
         * creates the user setting if it does not exist
         *
         * @return true if the collections were queued
         */
        private boolean ensureInitialSync(String fid, String uid) {
            // With no settings DAO, the method returns false and queues nothing.
            if (cloudDb != null) {
                RssSettings settings = cloudDb.getUserSetting(uid);
                if (settings == null) {
                    // Default for a user with no setting: font level 1, wifi-only off and
                    // rssUpdated 0, so the first call for that user always queues the collections.
                    settings = new RssSettings();
                    settings.setRssFontLevel(1);
                    settings.setRssUpdated(0);
                    settings.setUsername(uid);
                    settings.setWifiOnly(0);
                }
                if (settings.getRssUpdated() == 0) {
                    pullCollections(fid, uid);
                    // Saved as 1, so later calls return false and do not queue the collections
                    // again.
                    settings.setRssUpdated(1);
                    cloudDb.saveSetting(settings);

                    return true;
                }
            }
            return false;
        }

        /**
         * load pending history of the current user
         */
        public void loadHistory(int cloudRes) {
            if (AccountManager.getInstance().isGuest()) {
                return;
            }
            // Clearing first leaves the queue holding only the stored records of the current uid;
            // in-memory records of another account are dropped.
            historyQueue.clear();
            List<RssActionHistory> history = historyDb.getByOwner(AccountManager.getInstance().getAccount().getUid());
            if (history != null && history.size() > 0) {
                historyQueue.addAll(history);
                // listeners is assigned in onCreate, so here it is non-null. With stored records
                // the listeners are told and no load starts. With no stored records, an initial
                // load starts.
                if (listeners != null) {
                    for (CloudSyncListener typed : listeners) {
                        typed.onHistoryLoaded();
                    }
                } else {
                    startLoadTask(false, cloudRes);
                }
            } else {
                startLoadTask(true, cloudRes);
            }
        }

        /**
         * sync with cloud
         * when forced, first clear local history,
         * then download all data from cloud
         */
        public void syncWithCloud(boolean forceSync, int cloudRes) {
            if (forceSync) {
                // A forced sync deletes every stored and queued pending action, including ones not
                // yet uploaded, before an initial load.
                historyDb.clear();
                historyQueue.clear();
                startLoadTask(true, cloudRes);
            } else {
                // A plain sync starts a non-initial load, which applies pending deletions locally
                // when it finishes.
                startLoadTask(false, cloudRes);
            }
        }

        /**
         * Callback for one request, tied to the record that request sent.
         */
        private class HistoryAddTask implements TaskCallback {
            RssActionHistory history;
            HistoryAddTask(RssActionHistory h) {
                history = h;
            }

            // result: 0 failed, 1 success, 2 not logged in, 3 already exists
            @Override
            public void onPostExecute(Object result) {
                // The result is cast to Integer. Values other than 0 to 3 match no case and leave
                // the record as it is.
                int state = (Integer) result;
                switch (state) {
                    case 0:
                        // A failed record goes back on the tail. It is still in historyDb and is
                        // sent again only by a later process call.
                        historyQueue.add(history);
                        LogFacade.createWriter().i(tag, " cloud sync add failed!");
                        break;
                    // There is no break, so success continues into case 3 and both outcomes delete
                    // the stored record by its id.
                    case 1:
                        LogFacade.createWriter().i(tag, " cloud sync add success!");
                    case 3:
                        LogFacade.createWriter().i(tag, " cloud sync add failed, already exist!");
                        historyDb.deleteById(history.getId());
                        break;
                    case 2:
                        // When not logged in, the record is neither re-queued nor deleted, so it
                        // remains only in historyDb until loadHistory reads it back.
                        LogFacade.createWriter().i(tag, " cloud sync add failed, unlogin!");
                        break;
                }

            }

        }

        private class SyncFinishTask implements TaskCallback {
            /**
             * True for an initial load, taken from startLoadTask's init argument.
             */
            boolean saveCloud;

            SyncFinishTask(boolean save) {
                saveCloud = save;
            }

            @Override
            public void onPostExecute(Object result) {
                boolean success = (Boolean) result;
                if (!saveCloud) {
                    // pending deletions are applied to the local subscriptions
                    for (RssActionHistory history : historyQueue) {
                        if (history.getAction() == RssActionHistory.ACTION_DEL) {
                            // The subscription is found by uuid, schoolId and owner, so a record
                            // without schoolId matches only under that null school value.
                            collectionDb.removeSubscription(history.getUuid(), history.getSchoolId(),
                                    history.getOwner());
                        }
                    }
                }
                // Each processNextAction call polls one record, so the loop ends once the queue is
                // empty. Request results arrive later through HistoryAddTask.
                while (!historyQueue.isEmpty()) {
                    processNextAction();
                }
                // The queue is drained whatever the result, but listeners hear onSyncFinished only
                // when the task reports success.
                if (listeners != null && success) {
                    for (CloudSyncListener typed : listeners) {
                        typed.onSyncFinished();
                    }
                }
            }
        }
    }
}
