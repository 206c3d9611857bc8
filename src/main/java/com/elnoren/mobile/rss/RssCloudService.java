/*
 * Queues subscription changes made on the device, pushes them to the cloud, and pulls the cloud
 * copy into the local subscription store. Clients bind to the service and call LocalBinder, which
 * forwards each call to the single SyncQueue. Each change becomes an RssActionHistory held both in
 * the in-memory pending queue and in the history database. A download runs as a
 * CollectionsSyncTask, and no change is sent while it runs. When it ends, FetchTask drains the
 * queue with one PostRequestTask per record, and AddHistoryTask deletes the stored row or
 * re-queues the record, depending on the result code.
 */
package com.elnoren.mobile.rss;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.favorite.RssActionHistoryDao;
import app.favorite.SubscriptionDb;
import app.favorite.UserSettingDao;
import app.rss.CollectionsSyncTask;
import app.rss.PostRequestTask;
import app.rss.RssSettings;

/**
 * 订阅数据云同步服务
 */
public class RssCloudService extends Service {
    public static final String SERVICE_CLASS_NAME = "com.elnoren.mobile.rss.RssCloudService";

    public final String tag = RssCloudService.class.getSimpleName();
    /**
     * Created with the instance, so onBind hands the same binder to every client.
     */
    public LocalBinder binder = new LocalBinder();

    /**
     * Last id handed out by nextTimestamp; values only grow while this instance lives.
     */
    public long lastTimestamp = 0;
    /**
     * Changed through LocalBinder and emptied in onDestroy; being a HashSet, adding the same
     * listener twice keeps one entry.
     */
    public Set<SyncListener> listeners;
    public SyncQueue syncQueue;
    public Context context;
    /**
     * store holds subscribed sites, db holds unsent action records, and collectionDb holds
     * per-user settings including the first-sync flag; all three are obtained in onCreate, so
     * binder calls rely on onCreate having run.
     */
    public SubscriptionDb store;
    public RssActionHistoryDao db;
    public UserSettingDao collectionDb;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself is the context passed to the sync tasks and URL builders.
        this.context = this;
        this.store = SubscriptionDb.getInstance(this);
        this.db = RssActionHistoryDao.getInstance(this);
        this.collectionDb = UserSettingDao.getInstance(context);
        this.syncQueue = new SyncQueue();
        this.listeners = new HashSet<SyncListener>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks from tasks that finish after destruction iterate an empty set, so no client is
        // notified.
        listeners.clear();
    }

    /**
     * 避免时间重复冲突，对时间戳进行调整
     */
    public final long nextTimestamp() {
        long cts = System.currentTimeMillis();
        if (lastTimestamp >= cts) {
            lastTimestamp = lastTimestamp + 1;
        } else {
            lastTimestamp = cts;
        }
        return lastTimestamp;
    }

    /**
     * onLocalRefresh fires after unsent records are reloaded from the database; onSyncSuccess
     * fires after a successful download once the queue has been drained.
     */
    public static interface SyncListener {
        public void onSyncSuccess();

        public void onLocalRefresh();
    }

    /**
     * 云服务管理器
     */
    public class LocalBinder extends Binder {
        public void addListener(SyncListener listener) {
            listeners.add(listener);
        }

        public void removeListener(SyncListener listener) {
            listeners.remove(listener);
        }

        public void recordAction(String cataId, String uuid, String name, int type) {
            syncQueue.recordAction(cataId, uuid, name, type);
        }

        /**
         * Passes an empty cataId; for types 0 and 10, recordDelete stores it as cataId, and
         * sendNext later uses it as the user argument of the unbind URL.
         */
        public void recordDelete(String uuid, int type) {
            syncQueue.recordDelete("", uuid,
                    type);
        }

        /**
         * Same as recordDelete, but with the caller's cataId.
         */
        public void deleteHistory(String cataId, String uuid, int type) {
            syncQueue.recordDelete(cataId, uuid, type);
        }

        public void pullFromCloud(int resType) {
            syncQueue.pullFromCloud(resType);

        }

        public void syncNow(boolean saveCloud, int resType) {
            syncQueue.syncNow(saveCloud, resType);
        }

        /**
         * Returns the live set rather than a copy, so changes made through it change who is
         * notified.
         */
        public Set<SyncListener> getListeners() {
            return listeners;
        }
    }

    /**
     * 云同步队列，动作 1 为订阅，2 为取消订阅
     */
    public class SyncQueue {
        public CollectionsSyncTask currentTask;
        public PostRequestTask pushTask;

        /**
         * Unsent records in arrival order; every record added by the record and enqueue methods is
         * also inserted into db.
         */
        public ConcurrentLinkedQueue<RssActionHistory> pending
                = new ConcurrentLinkedQueue<RssActionHistory>();

        // 立即同步状态
        public void syncNow(boolean saveCloud, int resType) {
            if (saveCloud) { // 直接取云端数据
                db.clear();
                pending.clear();
                startSync(true, resType);
            } else {
                startSync(false, resType);
            }
        }

        // 记录一个同步动作到队列
        public void recordAction(String cataId, String uuid, String name, int type) {
            if (AccountManager.getInstance().isGuest()) { // 未登录账号，不记录
                return;
            }
            // 构建一条历史
            RssActionHistory newRec = new RssActionHistory();
            newRec.setAction(RssActionHistory.ACTION_ADD);
            // Ids come from nextTimestamp, so two records created in the same millisecond still
            // differ.
            newRec.setId(nextTimestamp());

            // Type 5 keeps cataId, types other than 0 and 10 also store the uuid as dxid, and
            // types 0 and 10 store only the uuid.
            if (type == 5) {
                newRec.setCataId(cataId);
                newRec.setUuid(uuid);
                newRec.setType(5);
            } else {
                if (type != 10 && type != 0) {
                    newRec.setDxid(uuid);
                    newRec.setUuid(uuid);
                    newRec.setType(type);
                } else {
                    newRec.setUuid(uuid);
                    newRec.setType(type);
                }
            }
            newRec.setActionType(0);
            newRec.setOwner(AccountManager.getInstance().getAccount().getUid());

            // 检查重复
            RssActionHistory oldRec = null;
            // Matches on uuid and action only; because action is always ACTION_ADD here, any
            // pending add for the same uuid matches whatever its type.
            for (RssActionHistory his : pending) {
                // 顺序遍历查找第一条同样的记录
                if (his.getUuid().equals(newRec.getUuid()) && his.getAction() == newRec.getAction()) {
                    oldRec = his;
                    break;
                }
            }

            // A matching add with the same actionType leaves queue and db unchanged, so repeating
            // a subscribe sends one request; a different actionType replaces the old record in
            // both places.
            if (oldRec != null) {
                if (oldRec.getActionType() != newRec.getActionType()) { // 类型相反
                    pending.remove(oldRec);
                    // 数据库中删除这条历史
                    db.deleteAction(oldRec.getUuid(), oldRec.getOwner(), oldRec.getAction());

                    pending.add(newRec);
                    db.insert(newRec);
                }
            } else {
                pending.add(newRec);
                db.insert(newRec);
            }

            // Only one record is polled per call. If a sync task is running, records stay in the
            // queue until it finishes.
            sendNext();
        }

        /**
         * 处理本地RSS数据缓存
         */
        public void enqueueCollections(String schoolId, String username) {
            if (store == null) {
                return;
            }
            // Turns every locally stored subscription of this school and user into a queued,
            // persisted ADD record, so the first sync uploads what was subscribed before; nothing
            // is checked against records already pending.
            List<RssCollectionsInfo> csInfoArrayList = store.getBySchool(schoolId,
                    username);
            if (csInfoArrayList != null) {
                for (RssCollectionsInfo s : csInfoArrayList) {
                    RssActionHistory history = new RssActionHistory();
                    history.setAction(RssActionHistory.ACTION_ADD);
                    history.setUuid(s.getSiteId());
                    history.setType(s.getResourceType());
                    history.setSchoolId(schoolId);
                    history.setOwner(username);
                    history.setBookname(s.getSiteName());
                    history.setActionType(0);
                    // Each record gets its own id even inside this loop, as nextTimestamp bumps
                    // past equal clock readings.
                    history.setId(nextTimestamp());
                    pending.add(history);
                    db.insert(history);
                }
            }
        }

        /**
         * Builds an ACTION_DEL record and compares it with the first pending record of the same
         * uuid and type: a pending add is replaced by this delete in queue and db, and a pending
         * delete leaves both unchanged. Example: subscribing then unsubscribing uuid u of type 3
         * before either is sent leaves one DEL record for u.
         */
        public void recordDelete(String cataId, String uuid, int type) {
            if (AccountManager.getInstance().isGuest()) { // 未登录账号，不记录删除
                return;
            }

            LogFacade.createWriter().info(tag, "delete " + uuid);

            // 构建一条反向历史
            RssActionHistory newRec = new RssActionHistory();
            newRec.setAction(RssActionHistory.ACTION_DEL);
            // Types 5, 16 and 17 store only the uuid; types 0 and 10 keep cataId, which the unbind
            // URL takes as its user argument.
            if (type == 5 || type == 17 ||
                    type == 16) {
                newRec.setUuid(uuid);
                newRec.setType(type);
            } else {
                if (type != 10 && type != 0) {
                    newRec.setDxid(uuid);
                    newRec.setUuid(uuid);
                    newRec.setType(type);
                } else {
                    newRec.setCataId(cataId);
                    newRec.setUuid(uuid);
                    newRec.setType(type);
                }
            }
            newRec.setId(nextTimestamp());
            newRec.setOwner(AccountManager.getInstance().getAccount().getUid());
            newRec.setActionType(0);

            RssActionHistory oldRec = null;
            for (RssActionHistory h : pending) {
                // 顺序遍历查找第一条同样的记录
                if (h.getUuid().equals(newRec.getUuid()) && h.getType() == newRec.getType()) {
                    oldRec = h;
                    break;
                }
            }

            if (oldRec != null) {
                if (oldRec.getAction() != newRec.getAction()) { // 类型相反
                    pending.remove(oldRec);
                    // 数据库中删除这条历史
                    db.deleteById(oldRec.getId());

                    pending.add(newRec);
                    db.insert(newRec);
                }
            } else {
                pending.add(newRec);
                db.insert(newRec);
            }

            sendNext();
        }

        /**
         * Rebuilds the queue from the current uid's database rows and drops whatever was queued in
         * memory. With saved rows, listeners are told to refresh and the download merges
         * (saveCloud false); with none, the download overwrites (saveCloud true).
         */
        public void pullFromCloud(int resType) {
            if (AccountManager.getInstance().isGuest()) { // 未登录账号，不下载
                return;
            }
            pending.clear();
            List<RssActionHistory> records = db.getByOwner(AccountManager.getInstance().getAccount().getUid());

            if (records != null && records.size() > 0) {
                // 将未发送的本地修改加入队列中
                pending.addAll(records);

                // Listeners are notified of the local records first, then a sync is started.
                if (listeners != null) { // 有监听者时通知本地刷新
                    for (SyncListener l : listeners) {
                        l.onLocalRefresh();
                    }
                }
                startSync(false, resType);
            } else { // 下载并覆盖
                startSync(true, resType);
            }
        }

        /**
         * Does nothing while a download runs or for a guest. markSynced runs before the task
         * starts, so on a user's first sync the local subscriptions are queued first. The third
         * argument is "true" when this is the first sync or saveCloud is false; for example,
         * saveCloud true for a user who has already synced sends "false".
         */
        public final void startSync(final boolean saveCloud, final int resType) {
            if (currentTask == null || currentTask.getStatus() == MyAsyncTask.Status.FINISHED) {
                // 开启一个设置同步任务
                if (AccountManager.getInstance().isGuest()) { // 未登录账号，不能开启同步
                    return;
                }

                // 该用户是否首次同步数据
                boolean needUpdate = markSynced(AccountManager.getInstance().getAccount().getFid(), AccountManager
                        .getInstance().getAccount().getUid());

                // The FetchTask listener carries saveCloud through to the completion step.
                currentTask = new CollectionsSyncTask(context);
                currentTask.setAsyncTaskListener(new FetchTask(saveCloud));
                currentTask.setCollectionsDao(store);
                currentTask.execute(AccountManager.getInstance().getAccount().getFid(), AccountManager
                                .getInstance().getAccount().getUid(),
                        String.valueOf(needUpdate || !saveCloud),
                        resType + "");
            }
        }

        // 从队列发送一条缓存
        public final void sendNext() {
            // Uploads are held back while a download runs; FetchTask drains the queue after it
            // clears currentTask.
            if (currentTask != null && currentTask.getStatus() != MyAsyncTask.Status.FINISHED) {
                return;
            }
            // The record leaves the queue here, and only AddHistoryTask with result 0 puts it
            // back. A record skipped below for a null id or a guest account remains in db, where
            // pullFromCloud reloads it.
            RssActionHistory his = pending.poll(); // pop
            if (his == null) {
                return;
            }
            if (currentTask == null || currentTask.getStatus() == MyAsyncTask.Status.FINISHED) {
                pushTask = new PostRequestTask();
                pushTask.setAsyncTaskListener(new AddHistoryTask(his));

                int resourceType = his.getType();
                int action = his.getAction();
                String cata = "";
                // Types 0 and 10 bind or unbind by uuid. Other types subscribe or cancel by uuid,
                // falling back to dxid, plus cataId, which is empty when none is stored.
                if (action == RssActionHistory.ACTION_ADD) { // 添加订阅
                    if (resourceType != 10 && resourceType != 0) {
                        String cataId = his.getCataId();
                        if (cataId != null) {
                            cata = cataId;
                        }
                        String rsid = his.getUuid() != null ? his.getUuid() : his.getDxid();
                        if (rsid != null) {
                            pushTask.execute(ApiUrls.getAddScribeUrl(context, resourceType, rsid, cata));
                        }
                    } else {
                        String uuid = his.getUuid();
                        if (AccountManager.getInstance().isGuest()) { // 未登录账号，不能开启同步
                            return;
                        }
                        if (uuid != null) {
                            pushTask.execute(ApiUrls.bindAppUrl(context, uuid));
                        }
                    }
                } else if (his.getAction() == RssActionHistory.ACTION_DEL) { // 取消订阅
                    if (resourceType != 10 && resourceType != 0) {
                        String cataId = his.getCataId();
                        if (cataId != null) {
                            cata = cataId;
                        }
                        String rsid = his.getUuid() != null ? his.getUuid() : his.getDxid();
                        if (rsid != null) {
                            pushTask.execute(ApiUrls
                                    .buildCancelScribeUrl(context, resourceType, rsid,
                                            cata));
                        }
                    } else {
                        String uuid = his.getUuid();
                        // A delete of type 0 or 10 passes its cataId as the user argument;
                        // recordDelete through the binder leaves it empty.
                        String usr = his.getCataId();
                        if (AccountManager.getInstance().isGuest()) { // 未登录账号，不能删除
                            return;
                        }
                        if (uuid != null) {
                            pushTask.execute(ApiUrls.unbindAppUrl(context, usr, uuid));
                        }
                    }
                }
            }
        }

        /**
         * Completion callback for the download; onPostExecute expects a non-null Boolean success
         * flag, as unboxing null throws.
         */
        public class FetchTask implements TaskCallback {

            public boolean saveCloud;

            public FetchTask(boolean saveCloud) {
                this.saveCloud = saveCloud;
            }

            @Override
            public void onPostExecute(Object result) {
                boolean success = (boolean) result;

                // After a merge download, pending deletions are applied to the store so
                // subscriptions removed offline do not reappear; pending adds are left for upload.
                if (!saveCloud) {
                    // 将未发送的修改同步到下载下来的内容中
                    for (RssActionHistory his : pending) {
                        if (his.getAction() == RssActionHistory.ACTION_DEL) { // 删除
                            store.removeSubscription(his.getUuid(), his.getSchoolId(), his.getOwner());
                        } else if (his.getAction() == RssActionHistory.ACTION_ADD) { // 添加无需处理
                        }
                    }
                }

                // 数据再上传
                currentTask = null; // 同步任务已结束
                // currentTask was just cleared, so sendNext no longer returns early and each call
                // polls one record; the loop ends once the queue is empty, and records that
                // AddHistoryTask re-queues are added when their upload reports back.
                while (!pending.isEmpty()) {
                    sendNext(); // 一条一条发送
                }

                // Listeners hear of success only after the uploads have been started.
                if (listeners != null && success) {
                    for (SyncListener l : listeners) {
                        l.onSyncSuccess();
                    }
                }
            }
        }

        /**
         * 订阅缓存发送后写库操作
         */
        public class AddHistoryTask implements TaskCallback {

            public RssActionHistory history;

            public AddHistoryTask(RssActionHistory history) {
                this.history = history;
            }

            @Override
            public void onPostExecute(Object result) {
                // Codes 1 and 3 (1 falls through) delete the record's db row by id. Code 2 keeps
                // the row in db but not in the queue. Code 0 returns the record to the queue for a
                // later sendNext. Other codes do nothing. result must be a non-null Integer.
                int code = (int) result;

                switch (code) {
                    case 1:
                        LogFacade.createWriter().info(tag, " cloud sync add success!");
                        // 继续执行下一分支
                    case 3: // 一般因关注已提交过
                        LogFacade.createWriter().info(tag, " cloud sync add failed, already exist!");
                        db.deleteById(history.getId());
                        break;
                    case 2: // 未登录帐号
                        LogFacade.createWriter().info(tag, " cloud sync add failed, unlogin!");
                        break;
                    case 0: // 重新放回队列
                        pending.add(history);
                        LogFacade.createWriter().info(tag, " cloud sync add failed!");
                        break;
                }
            }
        }

        /**
         * Returns true only when the user's settings still say not updated; it then queues the
         * user's local subscriptions through enqueueCollections and saves rssUpdated 1, so later
         * calls return false. A user with no saved settings gets defaults (font level 1, wifiOnly
         * 0) and counts as not updated; with no settings dao it returns false.
         */
        public final boolean markSynced(String schoolId, String username) {
            if (collectionDb != null) {
                RssSettings settings = collectionDb.getUserSetting(username);
                if (settings == null) {
                    settings = new RssSettings();
                    settings.setRssFontLevel(1);
                    settings.setRssUpdated(0);
                    settings.setUsername(username);
                    settings.setWifiOnly(0);
                }
                if (settings.getRssUpdated() == 0) {
                    enqueueCollections(schoolId, username);
                    // 标示已经同步过
                    settings.setRssUpdated(1);
                    collectionDb.saveSetting(settings);
                    return true;
                }
            }
            return false;
        }
    }

}
