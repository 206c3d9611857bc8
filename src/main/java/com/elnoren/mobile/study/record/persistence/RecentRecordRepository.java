/*
 * Keeps a user's recent-study records in the database through ResourceLogDao, where each row is
 * identified by user, cataid and key and carries an order number, a top sign, a speTop flag, a
 * home-page flag and the resource as JSON. Read paths take a user's records, group the pinned ones
 * in front, append the newest rows, then parse and deduplicate them in resolveResources. Write
 * paths delete the affected rows and insert them again with order numbers from getPreviousOrder.
 * The async wrappers run this work on AsyncTasks or a plain Thread and return LiveData, turning
 * the CallData result into a plain value through the static result helpers.
 */
package com.elnoren.mobile.study.record.persistence;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;
import com.umeng.analytics.MobclickAgent;

import app.resource.db.ResourceLogDao;
import app.resource2.ResourceRecordHolder;
import app.util4.CommonUtils2;
import app.json.JsonUtils;
import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * 最近学习记录的数据仓库（单例）：读写数据库中的 {@link ResourceLog}，并通过 LiveData 提供异步结果。
 */
public class RecentRecordRepository {
    /**
     * Shared instance, created lazily by getInstance. The field is public and non-volatile, so any
     * code can also assign it directly.
     */
    public static RecentRecordRepository instance;

    public static RecentRecordRepository getInstance() {
        // Double-checked creation: the unlocked check skips the lock once the instance exists, and
        // the check inside the lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (RecentRecordRepository.class) {
                if (instance == null) {
                    instance = new RecentRecordRepository();
                }
            }
        }
        return instance;

    }

    /**
     * 最近列表加载：在后台任务中读取数据库并补齐资源信息，再通知上层。
     */
    public LiveData<List<ResourceLog>> getRecentListAsync(Context context, int limit) {
        // The application context and uid are taken on the calling thread before the task is
        // queued, so the task does not hold an Activity and reads the account that was active at
        // call time.
        Context appContext = context.getApplicationContext();
        String uid = AccountManager.getInstance().getAccount().getUid();
        // getListResult turns a failed or null task result into an empty list, so observers always
        // receive a non-null list.
        return Transformations.map(
                AsyncTasks.executeParallel(() -> buildRecentList(appContext, uid, limit)).execute(),
                data -> getListResult(data)
        );
    }

    /**
     * 最近记录摘要：在后台任务中构建，失败时返回空的摘要对象。
     */
    public LiveData<ResourceRecordHolder> getRecentSummaryAsync(Context context, int limit) {
        Context appContext = context.getApplicationContext();
        String uid = AccountManager.getInstance().getAccount().getUid();
        // getRecentSummaryResult checks only for a null payload, not isSuccess, so a failed task
        // with no payload yields an empty ResourceRecordHolder.
        return Transformations.map(
                AsyncTasks.executeParallel(() -> buildRecentSummary(appContext, uid, limit)).execute(),
                data -> getRecentSummaryResult(data)
        );
    }

    /**
     * 调整最近学习资源顺序：先写入数据库，再发射成功信号。
     */
    public LiveData<Boolean> reorderAndSaveAsync(Context context, List<ResourceLog> logs) {
        Context appContext = context.getApplicationContext();
        Account account = AccountManager.getInstance().getAccount();
        // isReorderResult is true only when the task produced Boolean.TRUE; a false from
        // reorderAndSave, a failure or a null payload all map to false.
        return Transformations.map(
                AsyncTasks.executeParallel(() -> reorderAndSave(logs, appContext, account)).execute(),
                data -> isReorderResult(data)
        );
    }

    /**
     * 设定置顶标记：在后台任务中处理多步骤数据库操作。
     */
    public LiveData<Boolean> setTopSignAsync(Context context, ResourceLog log, int topSign) {
        // The raw context is passed on because setTopSignAndSave checks it for null and takes the
        // application context itself.
        return Transformations.map(
                AsyncTasks.executeParallel(() -> setTopSignAndSave(context, log, topSign)).execute(),
                data -> isSuccessfulTrueForSave(data)
        );
    }

    /**
     * 记录存在性检测：在后台线程读取数据库，返回布尔标志。
     */
    public LiveData<Boolean> hasRecordsAsync(Context context) {
        MutableLiveData<Boolean> live = new MutableLiveData<>();
        Context appContext = context.getApplicationContext();
        // The thread ends after one postValue; postValue is used because setValue may only be
        // called on the main thread.
        new Thread(() -> postHasRecords(appContext, live)).start();
        return live;
    }

    /**
     * 读取最近学习列表并补齐资源信息，发射至 LiveData。
     */
    private void postRecentList(Context context, int limit, MutableLiveData<List<ResourceLog>> live) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        // The DAO result is copied into a new ArrayList because resolveResources clears and
        // refills the list it is given.
        final List<ResourceLog> results = new ArrayList<>(ResourceLogDao.getInstance(context).queryTop(uid, limit));
        resolveResources(results);
        live.postValue(results);
    }

    /**
     * 判定当前用户的记录是否存在，并转换为 Boolean 后写入 LiveData。
     */
    public static void postHasRecords(Context context, MutableLiveData<Boolean> live) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        // The value is the count of the user's recent rows, so the posted flag is true exactly
        // when that query returns at least one record.
        long maxTime = ResourceLogDao.getInstance(context).queryRecent(uid).size();
        live.postValue(maxTime > 0);
    }

    /**
     * 设置最近学习资源的置顶状态，并按照业务规则持久化结果。
     */
    public static Boolean setTopSignAndSave(Context context, ResourceLog log, int topSign) throws Throwable {
        // Guests and a null context return false before any database access.
        if (context == null || AccountManager.getInstance().isGuest()) {
            return false;
        }
        // A record without cataid, key or resource JSON is rejected, because rows are looked up by
        // cataid and key and the JSON is needed later to build the Resource.
        if (CommonUtils2.isEmpty(log.getCataid()) || CommonUtils2.isEmpty(log.getKey()) || CommonUtils2.isEmpty(log.getResourceJson())) {
            return false;
        }
        Context appContext = context.getApplicationContext();
        ResourceLog oldLog = ResourceLogDao.getInstance(appContext).findByKey(log.getUserId(), log.getCataid(), log.getKey());
        // The stored row is rewritten only if it exists and its top sign differs from the
        // requested one. When no row exists or the sign is unchanged, nothing is written and the
        // method still returns true.
        if (oldLog != null && topSign != oldLog.getTopSign()) {
            // Example: stored sign 0, requested 1, so the row is deleted, gets the order from
            // getPreviousOrder(user, 1), and is inserted again with topSign 1 and showInHp 1. Any
            // other requested value, including 0, takes the else branch and queries with 2.
            if (topSign == 1) {
                // The old row is deleted before the order query, so getPreviousOrder runs on a
                // table that no longer holds it.
                ResourceLogDao.getInstance(appContext).deleteByKey(log.getUserId(), log.getCataid(), log.getKey());
                int orderNumber = ResourceLogDao.getInstance(appContext).getPreviousOrder(log.getUserId(), 1);
                log.setOrderNumber(orderNumber);
                log.setTopSign(topSign);
                log.setShowInHp(1);
                ResourceLogDao.getInstance(appContext).insertLog(log);
            } else {
                ResourceLogDao.getInstance(appContext).deleteByKey(log.getUserId(), log.getCataid(), log.getKey());
                int orderNumber = ResourceLogDao.getInstance(appContext).getPreviousOrder(log.getUserId(), 2);
                log.setOrderNumber(orderNumber);
                log.setTopSign(topSign);
                log.setShowInHp(1);
                ResourceLogDao.getInstance(appContext).insertLog(log);
            }
        }
        return true;
    }




    /**
     * 重新排序最近学习资源，并持久化到数据库。
     */
    public static Boolean reorderAndSave(List<ResourceLog> logs, Context context, Account account) throws Throwable {
        // Pinned and unpinned records are numbered separately, each from 0 in list order. Example:
        // [pinned, plain, pinned, plain] gets order numbers 0, 0, 1, 1. Pinned records are also
        // marked showInHp = 1.
        int topIndex = 0;
        int indexQuery = 0;
        for (ResourceLog item : logs) {
            if (item.getTopSign() > 0) {
                item.setShowInHp(1);
                topIndex++;
                item.setOrderNumber(topIndex - 1);
            } else {
                item.setOrderNumber(indexQuery);
                indexQuery++;
            }
        }
        boolean deleted = ResourceLogDao.getInstance(context).deleteAll(account.getUid(), logs);
        // The new rows are inserted only when deleteAll reports success; otherwise nothing is
        // inserted and false is returned.
        if (deleted) {
            ResourceLogDao.getInstance(context).insertAll(logs);
            return true;
        }
        return false;
    }

    /**
     * 根据持久层数据生成摘要对象：最多 10 条置顶/首页记录，加上最近记录，以及全部记录的唯一标识列表。
     */
    private ResourceRecordHolder buildRecentSummary(Context context, String uid, int limit) throws Throwable {
        ResourceRecordHolder holder = new ResourceRecordHolder();
        // Seed logs are removed before reading, so they never reach the summary or the id list.
        ResourceLogDao.getInstance(context).deleteSeedLogs();
        List<ResourceLog> resultList = new ArrayList<>();
        List<ResourceLog> recordList = ResourceLogDao.getInstance(context).queryPositiveTop(uid, -1);
        List<String> commonUseUniqueIdList = new ArrayList<>();
        // The id list has the form cataid_key and is built from every positive-top record before
        // partitioning, so it includes records that are later left out of the list or cut off by
        // the limit of 10.
        for (ResourceLog r : recordList) {
            String uniqueId = r.getCataid() + "_" + r.getKey();
            commonUseUniqueIdList.add(uniqueId);
        }
        List<ResourceLog> spePins = new ArrayList<>();
        List<ResourceLog> pins = new ArrayList<>();
        List<ResourceLog> lowPins = new ArrayList<>();
        Iterator<ResourceLog> it = recordList.listIterator();
        while (it.hasNext()) {
            ResourceLog item = it.next();
            // The branches are tested in order: a record with topSign > 0 and speTop 1 always goes
            // to spePins, even if its topSign is 2. Records that match no branch remain in
            // recordList, and this method never adds them to the result.
            if (item.getTopSign() > 0 && item.getSpeTop() == 1) {
                spePins.add(item);
                it.remove();
            } else if (item.getTopSign() == 2) {
                lowPins.add(item);
                it.remove();
            } else if (item.getShowInHp() == 1) {
                pins.add(item);
                it.remove();
            }
        }
        resultList.addAll(spePins);
        resultList.addAll(lowPins);
        resultList.addAll(pins);
        if (resultList.size() > 10) {
            // subList returns a view of the first 10 entries, and the later addAll and
            // resolveResources calls act on that view.
            resultList = resultList.subList(0, 10);
        }
        if (limit != 0) {
            // The newest rows may repeat pinned records. resolveResources keeps the first copy of
            // each cataid and key, so the pinned entry wins and its position is kept.
            resultList.addAll(ResourceLogDao.getInstance(context).queryTop(uid, limit));
        }
        resolveResources(resultList);
        holder.setRecordList(resultList);
        holder.setCommonUseUniqueIdList(commonUseUniqueIdList);
        return holder;
    }

    /**
     * 将记录加入最近置顶区：返回 1 表示已置顶，2 表示原本已置顶，0 表示未执行。
     */
    public int addToRecentTop(Context context, ResourceLog log) {
        // Returns 0 for a null context or a guest, so a 0 seen through addToTopAsync can mean
        // either this case or a task failure.
        if (context == null || AccountManager.getInstance().isGuest()) {
            return 0;
        }

        // The analytics event is sent before the lookup, so it is also reported when the record is
        // already pinned and the method returns 2.
        MobclickAgent.onEvent(context, "addRecentToTop");
        String uid = AccountManager.getInstance().getAccount().getUid();
        ResourceLog oldLog = ResourceLogDao.getInstance(context).findByKey(uid,
                log.getCataid(),
                log.getKey());
        int result;
        if (oldLog != null) {
            // A stored record with any positive top sign counts as already pinned and is left
            // unchanged.
            if (oldLog.getTopSign() > 0) {
                result = 2;
            } else {
                result = 1;
                log.setTopSign(1);
                log.setShowInHp(1);
                // The order is queried before the old row is deleted, the reverse of
                // setTopSignAndSave, so here getPreviousOrder still sees the existing row.
                int orderNumber = ResourceLogDao.getInstance(context).getPreviousOrder(uid, 1);
                log.setOrderNumber(orderNumber);
                log.setUpdateTime(System.currentTimeMillis());
                ResourceLogDao.getInstance(context).deleteByKey(uid, oldLog.getCataid(), oldLog.getKey());
                ResourceLogDao.getInstance(context).insertLog(log);
            }
        } else {
            result = 1;
            int orderNumber = ResourceLogDao.getInstance(context).getPreviousOrder(uid, 1);
            log.setOrderNumber(orderNumber);
            log.setShowInHp(1);
            log.setTopSign(1);
            log.setUpdateTime(System.currentTimeMillis());
            ResourceLogDao.getInstance(context).insertLog(log);
        }
        return result;
    }

    /**
     * 判定任务是否成功且返回值为 {@code true}。
     */
    public static Boolean isSuccessfulTrueForSave(CallData data) {
        // The comparison is by reference with Boolean.TRUE. An autoboxed true from the task is
        // that cached constant, so it matches.
        if (data == null || !data.isSuccess()) {
            return false;
        }
        return data.getData() == Boolean.TRUE;
    }

    /**
     * 判定任务是否成功且返回值为 {@code true}。
     */
    public static Boolean isSuccessfulTrueForLogs(CallData data) {
        if (data == null || !data.isSuccess()) {
            return false;
        }
        return data.getData() == Boolean.TRUE;
    }

    public static Boolean isSuccessfulTrueForSync(CallData data) {
        if (data == null || !data.isSuccess()) {
            return false;
        }
        return data.getData() == Boolean.TRUE;
    }

    /**
     * 将 CallData 中的列表结果抽取出来，失败时返回空列表。
     */
    public static List<ResourceLog> getListResult(com.elnoren.library.async2.CallData data) {
        if (data == null || !data.isSuccess()) {
            return new ArrayList<>();
        }
        // Unchecked cast: the payload is assumed to be the List returned by buildRecentList.
        return (List<ResourceLog>) data.getData();
    }

    /**
     * 将最近记录摘要结果拆解出来，无结果时返回空的摘要对象。
     */
    public static ResourceRecordHolder getRecentSummaryResult(com.elnoren.library.async2.CallData data) {
        if (data == null || data.getData() == null) {
            return new ResourceRecordHolder();
        }
        return (ResourceRecordHolder) data.getData();
    }

    /**
     * 提取整型结果，失败返回 0。
     */
    public static Integer getIntResult(com.elnoren.library.async2.CallData data) {
        // Failure, a null payload and an explicit 0 all come back as 0.
        if (data == null || !data.isSuccess() || data.getData() == null) {
            return 0;
        }
        return (Integer) data.getData();
    }

    /**
     * 从置顶结果对象中解析布尔标志。
     */
    public static Boolean isTruthyResult(com.elnoren.library.async2.CallData data) {
        // Unlike isSuccessfulTrue, isSuccess is not checked; only a payload equal to Boolean.TRUE
        // yields true.
        return data != null && Boolean.TRUE.equals(data.getData());
    }

    /**
     * 将重排序操作的返回值转换为布尔类型。
     */
    public static Boolean isReorderResult(com.elnoren.library.async2.CallData data) {
        return data != null && Boolean.TRUE.equals(data.getData());
    }

    /**
     * 判定任务是否成功且返回值为 {@code true}。
     */
    public static Boolean isSuccessfulTrue(com.elnoren.library.async2.CallData data) {
        if (data == null || !data.isSuccess()) {
            return false;
        }
        return data.getData() == Boolean.TRUE;
    }

    /**
     * 解析每条记录的资源 JSON，过滤无效记录并移除重复记录（按 cataid 与 key 判定）。
     */
    public final void resolveResources(List<ResourceLog> recordList) {
        // Works in place: valid, unique records are collected, then the caller's list is cleared
        // and refilled, so the caller's reference holds the result and keeps the input order.
        List<ResourceLog> resultList = new ArrayList<>();
        for (ResourceLog r : recordList) {
            // Null entries and entries missing cataid, key or JSON are dropped before parsing.
            if (r == null || StringUtils3.isEmpty(r.getCataid()) || StringUtils3.isEmpty(r.getKey()) || StringUtils3.isEmpty(r.getResourceJson())) {
                continue;
            }
            Resource resource = JsonUtils.fromJson(r.getResourceJson(), Resource.class);
            // 排除分类为 100000017 的资源
            if (resource != null && !StringUtils3.isEmpty(resource.getCataid()) && !StringUtils3.isEmpty(resource.getContent()) && !"100000017".equals(resource.getCataid())) {
                boolean contain = false;
                // Duplicates are found by a linear scan of the records already kept, using the
                // record's cataid and key, not the parsed Resource's. Only the first occurrence is
                // kept, so the cost is quadratic in the list size.
                for (ResourceLog temp : resultList) {
                    if (StringUtils3.isEqual(temp.getCataid(), r.getCataid())
                            && StringUtils3.isEqual(temp.getKey(), r.getKey())) {
                        contain = true;
                        break;
                    }
                }
                if (!contain) {
                    // The parsed Resource is attached only to records that are kept.
                    r.setResource(resource);
                    resultList.add(r);
                }
            }
        }
        recordList.clear();
        recordList.addAll(resultList);

    }

    /**
     * 读取当前用户的全部记录并补齐资源后提供给调用方。
     * <p>
     * 合并顺序：特殊置顶记录、置顶标记为 2 的记录、首页显示的记录、其余记录。
     */
    public List<ResourceLog> getRecentRecords(Context context) {
        // This runs the database work on the calling thread, unlike the async loaders.
        Context appContext = context.getApplicationContext();
        String uid = AccountManager.getInstance().getAccount().getUid();
        ResourceLogDao.getInstance(appContext).deleteSeedLogs();
        List<ResourceLog> resultList = new ArrayList<>();
        List<ResourceLog> recordList = ResourceLogDao.getInstance(appContext).queryPositiveTop(uid, -1);
        List<ResourceLog> spePins = new ArrayList<>();
        List<ResourceLog> pins = new ArrayList<>();
        List<ResourceLog> lowPins = new ArrayList<>();
        Iterator<ResourceLog> iterator = recordList.listIterator();
        while (iterator.hasNext()) {
            ResourceLog item = iterator.next();
            if (item.getTopSign() > 0 && item.getSpeTop() == 1) {
                spePins.add(item);
                iterator.remove();
            } else if (item.getTopSign() == 2) {
                lowPins.add(item);
                iterator.remove();
            } else if (item.getShowInHp() == 1) {
                pins.add(item);
                iterator.remove();
            }
        }
        resultList.addAll(spePins);
        resultList.addAll(lowPins);
        resultList.addAll(pins);
        // Records that match no pinned or home-page group are appended here after the grouped
        // ones, so nothing read from the database is dropped before resolveResources.
        resultList.addAll(recordList);
        resolveResources(resultList);
        return resultList;
    }

    /**
     * 按与 {@link #getRecentRecords(Context)} 相同的顺序合并记录，limit 不为 0 时再追加最近记录，并补齐资源。
     */
    private List buildRecentList(Context context, String uid, int limit) throws Throwable {
        ResourceLogDao.getInstance(context).deleteSeedLogs();
        List<ResourceLog> resultList = new ArrayList<>();
        List<ResourceLog> recordList = ResourceLogDao.getInstance(context).queryPositiveTop(uid, -1);
        List<ResourceLog> spePins = new ArrayList<>();
        List<ResourceLog> pins = new ArrayList<>();
        List<ResourceLog> lowPins = new ArrayList<>();
        Iterator<ResourceLog> iterator = recordList.listIterator();
        while (iterator.hasNext()) {
            ResourceLog item = iterator.next();
            if (item.getTopSign() > 0 && item.getSpeTop() == 1) {
                spePins.add(item);
                iterator.remove();
            } else if (item.getTopSign() == 2) {
                lowPins.add(item);
                iterator.remove();
            } else if (item.getShowInHp() == 1) {
                pins.add(item);
                iterator.remove();
            }
        }
        resultList.addAll(spePins);
        resultList.addAll(lowPins);
        resultList.addAll(pins);
        resultList.addAll(recordList);
        // A limit of 0 skips the extra query. Otherwise the newest rows are appended after all
        // positive-top records, and resolveResources removes any that repeat an earlier record.
        if (limit != 0) {
            resultList.addAll(ResourceLogDao.getInstance(context).queryTop(uid, limit));
        }
        resolveResources(resultList);
        return resultList;
    }

    /**
     * 按给定的资源顺序重写数据库中的记录顺序。
     * @param context 上下文，用于数据库操作
     * @param list 新的用户排序列表
     * @return true 表示重排成功，false 表示未登录、列表与数据库不一致或写入失败
     */
    public boolean reorderRecords(Context context, List<Resource> list) {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        Context appContext = context.getApplicationContext();
        String uid = AccountManager.getInstance().getAccount().getUid();
        List<ResourceLog> logsInDb = ResourceLogDao.getInstance(appContext).queryPositiveTop(uid, -1);
        // The new order must cover exactly as many records as the database holds. Example: three
        // stored records and a list of two returns false with no write.
        if (logsInDb.size() != list.size()) {
            return false;
        }
        List<ResourceLog> logsToBeSave = new ArrayList<>();
        // Each resource is matched to its stored row by cataid and key. If any has no match, the
        // method returns before anything is deleted.
        for (Resource d : list) {
            ResourceLog target = null;
            for (ResourceLog log : logsInDb) {
                if (Objects.equals(d.getCataid(), log.getCataid()) && Objects.equals(d.getKey(), log.getKey())) {
                    target = log;
                    break;
                }
            }
            if (target == null) {
                return false;
            }
            logsToBeSave.add(target);
        }
        // Rewriting depends on the delete removing at least one row; an empty database with an
        // empty list therefore returns false.
        int count = ResourceLogDao.getInstance(appContext).deletePositiveTopByUser(uid);
        if (count > 0) {
            // Order numbers follow the list position. Example: list [B, A] gives B 0 and A 1, and
            // every rewritten row is marked showInHp 1.
            for (int i = 0; i < logsToBeSave.size(); i++) {
                ResourceLog log = logsToBeSave.get(i);
                log.setOrderNumber(i);
                log.setShowInHp(1);
            }
            ResourceLogDao.getInstance(appContext).insertAll(logsToBeSave);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 记录一次访问：去重、累计访问次数、更新排序号、取消置顶标志并清理超额数据。
     */
    public boolean recordVisit(Context context, ResourceLog log) {
        if (context == null || AccountManager.getInstance().isGuest()) {
            return false;
        }
        if (CommonUtils2.isEmpty(log.getCataid()) || CommonUtils2.isEmpty(log.getKey()) || CommonUtils2.isEmpty(log.getResourceJson())) {
            return false;
        }
        // A visited record is stored as an ordinary entry, with top sign and home-page flag
        // cleared, even if it was pinned before.
        log.setTopSign(0);
        log.setShowInHp(0);
        Context appContext = context.getApplicationContext();
        ResourceLog oldLog = ResourceLogDao.getInstance(appContext).findByKey(log.getUserId(), log.getCataid(), log.getKey());
        if (oldLog != null) {
            // The visit count continues from the stored row. With no stored row, the count the
            // caller set is kept.
            log.setRecordCount(oldLog.getRecordCount() + 1);
            ResourceLogDao.getInstance(appContext).deleteByKey(log.getUserId(), log.getCataid(), log.getKey());
        }
        // The order is queried after the old row is deleted and before the new one is inserted.
        int orderNumber = ResourceLogDao.getInstance(appContext).getPreviousOrder(log.getUserId(), 0);
        log.setOrderNumber(orderNumber);
        ResourceLogDao.getInstance(appContext).insertLog(log);
        // After each insert the user's rows are trimmed with a limit of 200.
        ResourceLogDao.getInstance(context).trimTopLogs(log.getUserId(), 200);
        return true;
    }

    /**
     * 将一组最近记录中的有效记录批量写入数据库。
     * @param context 上下文，用以获取 DAO
     * @param resources 最近记录列表
     * @return true 表示已处理，false 表示 context 为空或未登录
     */
    public boolean saveValidLogs(Context context, List<ResourceLog> resources) {
        if (context == null || AccountManager.getInstance().isGuest()) {
            return false;
        }



        List<ResourceLog> toBeSave = new ArrayList<>();
        for (ResourceLog r : resources) {
            // Only records with cataid, key and resource JSON are passed on; the rest are skipped
            // without error.
            if (CommonUtils2.isEmpty(r.getCataid()) || CommonUtils2.isEmpty(r.getKey()) || CommonUtils2.isEmpty(r.getResourceJson())) {
                continue;
            }
            toBeSave.add(r);
        }
        if (!toBeSave.isEmpty()) {
            Context appContext = context.getApplicationContext();
            String uid = AccountManager.getInstance().getAccount().getUid();
            // The filtered records are passed to deleteAll under the current uid. The result of
            // that call is ignored and true is returned either way.
            ResourceLogDao.getInstance(appContext).deleteAll(uid, toBeSave);
        }
        return true;
    }

    /**
     * 批量记录访问并按顺序重建排序号后入库，对接 {@link asynctask.BackgroundCallable} 任务。
     */
    public boolean resetAndSaveLogs(Context context, List<ResourceLog> logs) {
        if (context == null || AccountManager.getInstance().isGuest()) {
            return false;
        }


        Context appContext = context.getApplicationContext();
        String uid = AccountManager.getInstance().getAccount().getUid();
        // The start order is queried once and then decremented per stored record. Example: start 5
        // and three valid logs gives 5, 4, 3. Skipped invalid logs use no number.
        int orderIndex = ResourceLogDao.getInstance(appContext).getPreviousOrder(uid, 0);
        for (ResourceLog log : logs) {
            if (CommonUtils2.isEmpty(log.getCataid()) || CommonUtils2.isEmpty(log.getKey()) || CommonUtils2.isEmpty(log.getResourceJson())) {
                continue;
            }
            log.setTopSign(0);
            log.setShowInHp(0);
            ResourceLog oldLog = ResourceLogDao.getInstance(appContext)
                    .findByKey(log.getUserId(), log.getCataid(), log.getKey());
            if (oldLog != null) {
                log.setRecordCount(oldLog.getRecordCount() + 1);
                ResourceLogDao.getInstance(appContext).deleteByKey(log.getUserId(), log.getCataid(), log.getKey());
            }
            log.setOrderNumber(orderIndex);
            ResourceLogDao.getInstance(appContext).insertLog(log);
            orderIndex--;
        }
        // Trimming runs once after the whole batch, not after each insert.
        ResourceLogDao.getInstance(context).trimTopLogs(uid, 200);
        return true;
    }

    /**
     * 异步保存记录列表，避免阻塞调用线程。
     */
    public LiveData<Boolean> saveLogsAsync(Context context, List<ResourceLog> logs) {
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        Context appContext = context.getApplicationContext();
        Account account = AccountManager.getInstance().getAccount();
        new Thread() {
            @Override
            public void run() {
                // A new DAO is built instead of using getInstance. true is posted whenever
                // deleteAll returns, whatever it reports.
                new ResourceLogDao(appContext).deleteAll(account.getUid(), logs);
                result.postValue(true);
            }
        }.start();

        return result;
    }

    /**
     * 异步删除单个最近记录。
     */
    public LiveData<Boolean> deleteRecordAsync(Context context, ResourceLog log) {
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        Context appContext = context.getApplicationContext();
        Account account = AccountManager.getInstance().getAccount();
        new Thread() {
            @Override
            public void run() {
                int ret = new ResourceLogDao(appContext)
                        .deleteByKey(account.getUid(), log.getCataid(), log.getKey());
                // true is posted only if at least one row was deleted.
                result.postValue(ret > 0);
            }
        }.start();
        return result;
    }

    /**
     * 使用 {@link AsyncTasks#executeSerial(BackgroundCallable)} 更新记录的排序号并标记为首页显示。
     */
    public LiveData<Boolean> pinRecordAsync(Context context, ResourceLog legacyLog) {
        Context appContext = context.getApplicationContext();
        String uid = AccountManager.getInstance().getAccount().getUid();
        return Transformations.map(
                AsyncTasks.executeSerial(new BackgroundCallable<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws Throwable {
                        // The order query uses the record's own top sign, so the record keeps its
                        // pinned or unpinned group and only gets a new position in it.
                        int order = ResourceLogDao.getInstance(appContext)
                                .getPreviousOrder(uid, legacyLog.getTopSign());
                        legacyLog.setOrderNumber(order);
                        legacyLog.setShowInHp(1);
                        legacyLog.setUpdateTime(System.currentTimeMillis());
                        int rows = ResourceLogDao.getInstance(appContext).updateLog(legacyLog);
                        // Success means updateLog changed at least one row. An update that matches
                        // no stored row gives false.
                        return rows > 0;
                    }
                }).execute(),
                data -> isTruthyResult(data)
        );
    }

    /**
     * 将访问动作转交给后台并返回布尔结果。
     */
    public LiveData<Boolean> recordVisitAsync(Context context, ResourceLog log) {
        return Transformations.map(
                AsyncTasks.executeParallel(new BackgroundCallable<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws Throwable {
                        // recordVisit takes the application context itself, so the raw context is
                        // passed on.
                        return recordVisit(context, log);
                    }
                }).execute(),
                data -> isSuccessfulTrue(data)
        );
    }

    /**
     * 异步批量保存有效记录。
     */
    public LiveData<Boolean> saveValidLogsAsync(Context context, List<ResourceLog> logs) {
        return Transformations.map(
                AsyncTasks.executeParallel(new BackgroundCallable<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws Throwable {
                        return saveValidLogs(context, logs);
                    }
                }).execute(),
                data -> isSuccessfulTrueForLogs(data)
        );
    }

    /**
     * 异步批量记录访问：在 {@link asynctask.AsyncTasks#executeParallel(BackgroundCallable)} 中执行。
     */
    public LiveData<Boolean> resetAndSaveLogsAsync(Context context, List<ResourceLog> logs) {
        return Transformations.map(
                AsyncTasks.executeParallel(new BackgroundCallable<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws Throwable {
                        // isSuccessfulTrueForSync yields false both for a guest or null context
                        // and for a failed task.
                        return resetAndSaveLogs(context, logs);
                    }
                }).execute(),
                data -> isSuccessfulTrueForSync(data)
        );
    }

    /**
     * 在后台线程读取最近记录并补齐资源，结果写入 LiveData。
     */
    public LiveData<List<ResourceLog>> loadRecentListAsync(Context context, int limit) {
        MutableLiveData<List<ResourceLog>> result = new MutableLiveData<>();
        Context appContext = context.getApplicationContext();
        // Unlike getRecentListAsync, the uid is read on the background thread inside
        // postRecentList. No seed-log cleanup or pinned grouping is applied.
        new Thread(() -> postRecentList(appContext, limit, result)).start();
        return result;
    }

    /**
     * 异步添加至最近置顶区域，返回成功/重复信息。
     */
    public LiveData<Integer> addToTopAsync(Context context, ResourceLog log) {
        Context appContext = context.getApplicationContext();
        return Transformations.map(
                AsyncTasks.executeParallel(new BackgroundCallable<Integer>() {
                    @Override
                    public Integer doInBackground() throws Throwable {
                        // getIntResult maps a failed task to 0, the same value addToRecentTop
                        // returns for a guest or null context.
                        return addToRecentTop(appContext, log);
                    }
                }).execute(),
                data -> getIntResult(data)
        );
    }



}
