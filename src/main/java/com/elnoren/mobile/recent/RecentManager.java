/*
 * Records which resources the signed-in user opened recently and keeps them in a local per-user
 * table through ResourceLogDao. Downloads and groups are first turned into a Resource,
 * buildResourceLog serializes it into a ResourceLog, and saveLog runs saveRecord on a parallel
 * task whose result goes to onSaveRecordResult, which notifies listeners and updates the
 * repository. toggleTop pins a resource, and loadRecentLogs reads the stored logs back on a retry
 * job. Recording is skipped for guest accounts.
 */
package com.elnoren.mobile.recent;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.MineCallbackManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import app.resource.db.ResourceLogDao;

import app.util4.SafeRunner;

import asynctask.AsyncTasks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class RecentManager {

    /**
     * Limit handed to trimTopLogs each time a resource without a stored log is inserted.
     */
    public final static int DEFAULT_ORDER_LIMIT = 200;

    public static final RecentManager INSTANCE = new RecentManager();

    public static RecentManager getInstance() {
        return INSTANCE;
    }

    public void clearLogs(Context context) {
        ResourceLogDao.getInstance(context).clearAll();
    }

    /**
     * The listener gets a non-null list: it is empty when the DAO returns null or throws, and the
     * listener is not called if the job reports an error.
     */
    public void loadRecentLogs(Context context, TaskListener listener) {
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<ArrayList<ResourceLog>>() {
                    @Override
                    public ArrayList<ResourceLog> doInBackground() {
                        ArrayList<ResourceLog> data = new ArrayList<>();
                        try {
                            List<ResourceLog> cache = ResourceLogDao.getInstance(context).queryLegacyAll();
                            if (cache == null) {
                                return data;
                            }

                            data.addAll(cache);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return data;
                    }
                })
                .enqueue(new TaskCallback<ArrayList<ResourceLog>>() {
                    @Override
                    public void onComplete(ArrayList<ResourceLog> logs) {
                        if (listener != null) {
                            listener.onPostExecute(logs);
                        }
                    }

                    @Override
                    public void onError(Throwable exception) {
                    }
                });
    }

    public void recordDownloadTask(Context context, DownloadTask downloadTask) {
        // Guests, null arguments and blank task content record nothing.
        if (context == null || downloadTask == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        String content = downloadTask.getContent();
        if (StringUtils3.isBlank(content)) {
            return;
        }
        try {
            // The task content is parsed as resource JSON; malformed JSON is printed and dropped.
            JSONObject jsonObject = new JSONObject(content);
            Resource res = ResourceJsonParser.toResource(jsonObject);
            recordResourceAsync(context, res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void recordGroup(Context context, Group group) {
        if (context == null || group == null || AccountManager.getInstance().isGuest()) {
            return;
        }

        Resource body = new Resource();
        // An isFolder value of 0 selects catalog id 100000013 and any other value 100000024; the
        // group's bbsid becomes the key of the record.
        if (group.getIsFolder() == 0) {
            body.setCataid("100000013");
        } else {
            body.setCataid("100000024");
        }
        body.setKey(group.getBbsid());
        // Parent and child list are detached only while serializing, so the stored JSON holds this
        // group alone, and they are restored afterwards so the caller's object keeps its tree.
        Group parent = group.getParent();
        List<Group> list = group.getList();
        group.setParent(null);
        group.setList(null);
        body.setContent(GsonHolder.gson().toJson(group));
        group.setParent(parent);
        group.setList(list);
        recordResourceAsync(context, body);
    }

    public void recordNote(Context context, NoteBook noteBook) {

    }

    public void recordResourceAsync(final Context context, final Resource res) {
        if (context == null || res == null) {
            return;
        }

        // recordResource declares Throwable, so it runs through SafeRunner.runQuietly instead of
        // throwing to the caller.
        SafeRunner.runQuietly(() -> recordResource(context, res));
    }

    /**
     * 推送资源日志
     *
     * @param context  上下文对象
     * @param resource 需要被记录的资源
     */
    private void recordResource(Context context, Resource resource) throws Throwable {
        ResourceLog resourceLog = buildResourceLog(context, resource);
        if (resourceLog != null) {
            saveLog(context, resourceLog);
        }
    }

    /**
     * Returns null, so nothing is saved, for a null context or resource, a guest, or a resource
     * without a catalog id or content.
     */
    public static ResourceLog buildResourceLog(Context context, Resource resource) {
        if (context == null
                || AccountManager.getInstance().isGuest()
                || resource == null
                || StringUtils3.isEmpty(resource.getCataid())
                || StringUtils3.isEmpty(resource.getContent())) {
            return null;
        }

        ResourceLog resourceLog = new ResourceLog();
        resourceLog.setUserId(AccountManager.getInstance().getAccount().getUid());
        resourceLog.setCataid(resource.getCataid());
        resourceLog.setKey(resource.getKey());
        resourceLog.setTopSign(resource.getTopsign());
        resourceLog.setShowInHp(resource.getShowInHp());
        resourceLog.setSpeTop(resource.getSpeTop());
        Resource parent = resource.getParent();
        List<Resource> sub = resource.getSubResource();

        // As in recordGroup, the resource is serialized without its parent and sub resources; both
        // have to be put back on every later return path, which is why the early return below
        // restores them as well.
        resource.setParent(null);
        resource.setSubResource(null);
        // 处理Content
        if (StringUtils3.isEqual(resource.getCataid(), "100000002") &&
                resource.getContents() instanceof Clazz) {
            Clazz clazz = (Clazz) resource.getContents();
            if (clazz.comeFrom == 2) {
                resource.setParent(parent);
                resource.setSubResource(sub);
                return null;
            }
        }
        resourceLog.setResourceJson(GsonHolder.gson().toJson(resource));

        resource.setParent(parent);
        resource.setSubResource(sub);

        resourceLog.setUpdateTime(System.currentTimeMillis());
        return resourceLog;
    }

    /**
     * 在后台保存资源记录，完成后通知刷新
     */
    public final void saveLog(Context context, ResourceLog resourceLog) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (context == null || resourceLog == null) {
            return;
        }
        // isValidLog is a further filter from RecentResourceRepository; logs that fail it are
        // dropped without notice.
        if (!RecentResourceRepository.isValidLog(resourceLog)) {
            return;
        }
        String uid = AccountManager.getInstance().getAccount().getUid();
        // The application context is captured so the background task does not hold the caller's
        // context; uid is read on the caller's thread and passed on to trimTopLogs.
        Context appContext = context.getApplicationContext();
        LiveData<CallData<RecentChangeState>> data = AsyncTasks.executeParallel(() -> saveRecord(appContext, resourceLog, uid))
                .execute();
        data.observeForever(RecentManager::onSaveRecordResult);
    }

    /**
     * 资源置顶
     *
     * @param res
     */
    public LiveData<Integer> getTopSignLiveData(Context context, Resource res) {
        LiveData<CallData<Integer>> data = AsyncTasks.executeParallel(() -> toggleTop(res, context))
                .execute();
        return Transformations.map(data, RecentManager::parseToppedResult);
    }

    public static void onSaveRecordResult(CallData data) {
        if (data != null && data.isSuccess() && data.getData() != null) {
            RecentChangeState state = (RecentChangeState) data.getData();
            ResourceLog resourceLog = state.getCommonUseChange();
            // Listeners are notified when either the recent order changed or a pinned entry moved;
            // only a moved pinned entry is also saved to the repository.
            if (state.getRecentChange() || resourceLog != null) {
                MineCallbackManager.getInstance().notifyCallback();
            }

            if (resourceLog != null) {
                RecentResourceRepository.getInstance()
                        .saveRecentResource(resourceLog.getResource());
            }
        }
    }

    public static Integer parseToppedResult(CallData data) {
        return data != null && data.isSuccess() ? (Integer) data.getData() : Integer.valueOf(0);
    }

    public static RecentChangeState saveRecord(Context context, ResourceLog resourceLog, String uid) throws Throwable {
        RecentChangeState recentChangeState = new RecentChangeState();
        ResourceLog localResourceLog = ResourceLogDao.getInstance(context)
                .findByKey(resourceLog.getUserId(),
                        resourceLog.getCataid(),
                        resourceLog.getKey());
        // An existing log keeps its stored top sign and home-page flag instead of the values built
        // from the resource, and its record count grows by one, so 4 becomes 5.
        if (localResourceLog != null) {
            resourceLog.setTopSign(localResourceLog.getTopSign());
            resourceLog.setShowInHp(localResourceLog.getShowInHp());
            resourceLog.setRecordCount(localResourceLog.getRecordCount() + 1);
            // An unpinned log is re-inserted with the order returned by getPreviousOrder; deleting
            // before inserting keeps a single row per user, catalog id and key.
            if (localResourceLog.getTopSign() == 0) {
                Integer lastOrder = ResourceLogDao.getInstance(context).getPreviousOrder(resourceLog.getUserId(), 0);
                resourceLog.setOrderNumber(lastOrder);
                ResourceLogDao.getInstance(context)
                        .deleteByKey(resourceLog.getUserId(),
                                resourceLog.getCataid(),
                                resourceLog.getKey());
                ResourceLogDao.getInstance(context)
                        .insertLog(resourceLog);
                recentChangeState.setRecentChange(true);
            }

            // A pinned log moves only when another row has a smaller order: with a smallest order
            // of 5 and its own order 8 it is re-inserted at 4, and if it already holds the
            // smallest order nothing is written and no change is reported.
            if (localResourceLog.getTopSign() == 1) {
                resourceLog.setShowInHp(1);
                Integer min = ResourceLogDao.getInstance(context).findFirstOrder(resourceLog.getUserId());
                if (min != null && localResourceLog.getOrderNumber() > min) {
                    resourceLog.setOrderNumber(min - 1);

                    recentChangeState.setCommonUseChange(resourceLog);
                    ResourceLogDao.getInstance(context)
                            .deleteByKey(resourceLog.getUserId(),
                                    resourceLog.getCataid(),
                                    resourceLog.getKey());

                    ResourceLogDao.getInstance(context)
                            .insertLog(resourceLog);
                    recentChangeState.setCommonUseChange(resourceLog);
                }
            }
        } else {
            //获取上一个上个顺序号
            Integer lastOrder = ResourceLogDao.getInstance(context).getPreviousOrder(resourceLog.getUserId(), 0);
            // A resource without a stored log is inserted off the home page with a count of 1.
            resourceLog.setOrderNumber(lastOrder);
            resourceLog.setShowInHp(0);
            resourceLog.setRecordCount(1);
            // 数据库中不存在已有的资源
            ResourceLogDao.getInstance(context).insertLog(resourceLog);
            // Trimming follows only this insert, since it is the only branch that adds a row; the
            // other branches replace an existing one.
            ResourceLogDao.getInstance(context).trimTopLogs(uid, DEFAULT_ORDER_LIMIT);
            recentChangeState.setRecentChange(true);
        }

        return recentChangeState;
    }

    /**
     * Returns 2 when the stored log is already pinned, 1 when the pin was saved, and 0 for a null
     * resource or a failed save.
     */
    public static Integer toggleTop(Resource resource, Context context) throws Throwable {
        if (resource == null) {
            return 0;
        }
        Context appContext = context.getApplicationContext();
        String uid = AccountManager.getInstance().getAccount().getUid();
        ResourceLog resourceLog = ResourceLogDao.getInstance(appContext).findByKey(uid,
                resource.getCataid(),
                resource.getKey());
        if (resourceLog != null && resourceLog.getTopSign() > 0) {
            return 2;
        }
        // Pinning sets top sign 1 and shows the resource on the home page; resourceLog may still
        // be null here when the resource has no stored log, and is passed on as it is.
        resource.setTopsign(1);
        if (resource.getTopsign() > 0) {
            resource.setShowInHp(1);
        }
        // 1、同步到Bookshelf或Group
        RecentResourceRepository.getInstance().syncTopSign(resource, resourceLog);
        // 2、保存到数据库并尝试通知
        boolean saved = RecentResourceRepository.getInstance()
                .saveLogTopSign(appContext, resource, resourceLog, resource.getTopsign());
        return saved ? 1 : 0;
    }
}
