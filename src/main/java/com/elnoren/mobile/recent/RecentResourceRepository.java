/*
 * Reads and writes the user's recent and pinned resources, mostly in the local ResourceLogDao
 * table, with some requests to the server. Reads run off the main thread and deliver a merged,
 * de-duplicated list through LiveData. setTopSign and saveLogTopSign save pin changes locally and
 * assign an order number for the target top sign. syncTopSign sends the pin state to the server.
 * Guests are refused for local pin writes, and most DAO calls are scoped by the current account's
 * uid.
 */
package com.elnoren.mobile.recent;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.content.GsonHolder;
import app.resource.db.ResourceLogDao;
import app.util4.CommonUtils2;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.mobile.study.record.persistence.RecordApi;
import com.elnoren.mobile.study.record.persistence.RecordRepository;
import com.elnoren.study.account.AccountManager;

import app.net2.RetrofitProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 负责最近使用资源的查询、同步和本地持久化。
 */
public class RecentResourceRepository {

    /**
     * Lazily created with double-checked locking; volatile keeps other threads from seeing a
     * half-built instance.
     */
    public static volatile RecentResourceRepository instance;

    public static RecentResourceRepository getInstance() {
        if (instance == null) {
            synchronized (RecentResourceRepository.class) {
                if (instance == null) {
                    instance = new RecentResourceRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 保存最近使用资源。
     */
    public void saveRecentResource(Resource resource) {
        // A null resource, or one with an empty cataid or key, is dropped without any request.
        if (resource == null) {
            return;
        }

        String cataid = resource.getCataid();
        String key = resource.getKey();
        if (CommonUtils2.isEmpty(cataid) || CommonUtils2.isEmpty(key)) {
            return;
        }

        // The returned LiveData is observed forever by an observer that does nothing, so the save
        // result is ignored.
        RecordRepository.getInstance()
                .saveResource(cataid, key, resource.getContent())
                .observeForever(new EmptyObserver<>());
    }

    /**
     * 查询本地最近使用资源列表。
     *
     * @param context 上下文
     * @param topCount 查询条数
     * @return 最近使用资源列表
     */
    public LiveData<ArrayList<Resource>> getRecentResources(Context context, int topCount) {
        MutableLiveData<ArrayList<Resource>> mutableLiveData = new MutableLiveData<>();
        // Only the application context reaches the worker thread, so the caller's context is not
        // held by it.
        Context appContext = context.getApplicationContext();

        // A plain thread runs the query, and the LiveData receives its value later through
        // postValue, so observers see nothing until then.
        new Thread(() -> queryRecentResources(appContext, topCount, mutableLiveData)).start();

        return mutableLiveData;
    }

    /**
     * 上传最近使用资源。
     */
    public void uploadRecentResource(Resource resource) {
        // Same guard as saveRecentResource: a null resource or an empty cataid or key sends
        // nothing.
        if (resource == null) {
            return;
        }

        String cataid = resource.getCataid();
        String key = resource.getKey();
        if (CommonUtils2.isEmpty(cataid) || CommonUtils2.isEmpty(key)) {
            return;
        }

        Call<String> call = RecordRepository.getInstance()
                .saveResourceSync(cataid, key, resource.getContent());
        try {
            // execute() blocks the calling thread until the request finishes, so this must not run
            // on the Android main thread. The response is discarded and errors are only printed.
            call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步置顶状态到服务端。
     */
    public void syncTopSign(Resource resource, ResourceLog currentLog) {
        try {
            if (resource == null
                    || CommonUtils2.isEmpty(resource.getCataid())
                    || CommonUtils2.isEmpty(resource.getKey())) {
                return;
            }
            // Top sign 0 re-adds the plain common-use record without content, while 1 and 2 send
            // content with top flag 1 or 2. Any other value sends nothing.
            int topSign = resource.getTopsign();
            if (topSign == 0) {
                RetrofitProvider.createTokenRetrofit("https://apps.learning-portal.example/")
                        .create(RecordApi.class)
                        .addCommonUseCall(resource.getCataid(), resource.getKey(), null)
                        .enqueue(new EmptyCallback<>());
            } else if (topSign == 1) {
                // Content comes from the stored log's resource first and falls back to the given
                // resource; when both are blank, nothing is sent. Example: a stored log with empty
                // content and a resource whose content is "x" sends "x".
                String os = "";
                if (currentLog != null) {
                    Resource currentResource = currentLog.getResource();
                    if (currentResource != null) {
                        os = currentResource.getContent();
                    }
                }
                if (CommonUtils2.isBlank(os) && CommonUtils2.isNotBlank(resource.getContent())) {
                    os = resource.getContent();
                }
                if (CommonUtils2.isNotBlank(os)) {
                    // 原记录处于取消置顶状态
                    if (currentLog != null && currentLog.getTopSign() == 2) {
                        RetrofitProvider.createTokenRetrofit("https://apps.learning-portal.example/")
                                .create(RecordApi.class)
                                .addCommonUseCallWithTop(resource.getCataid(), resource.getKey(), os, 1)
                                .enqueue(new EmptyCallback<>());
                    } else {
                        RetrofitProvider.createTokenRetrofit("https://apps.learning-portal.example/")
                                .create(RecordApi.class)
                                .addCommonUseCallWithTop(resource.getCataid(), resource.getKey(), os, 1)
                                .enqueue(new EmptyCallback<>());
                    }
                }
            } else if (topSign == 2) {
                // Same content lookup as for sign 1, sent with top flag 2.
                String os = "";
                if (currentLog != null) {
                    Resource currentResource = currentLog.getResource();
                    if (currentResource != null) {
                        os = currentResource.getContent();
                    }
                }
                if (CommonUtils2.isBlank(os) && CommonUtils2.isNotBlank(resource.getContent())) {
                    os = resource.getContent();
                }
                if (CommonUtils2.isNotBlank(os)) {
                    RetrofitProvider.createTokenRetrofit("https://apps.learning-portal.example/")
                            .create(RecordApi.class)
                            .addCommonUseCallWithTop(resource.getCataid(), resource.getKey(), os, 2)
                            .enqueue(new EmptyCallback<>());
                }
            }
        } catch (Exception e) {
            // Any exception while building or enqueueing a request is printed and swallowed.
            e.printStackTrace();
        }
    }


    /**
     * 置顶信息保存到本地记录
     *
     * @param context 上下文
     * @param resource 资源
     * @param oldLog 已存在的log记录
     * @param topSign 置顶标识
     * @return 是否保存成功
     */
    public boolean saveLogTopSign(Context context, Resource resource, ResourceLog oldLog, int topSign) {
        // Guests and a null resource get false before any database access.
        boolean isGuest = AccountManager.getInstance().isGuest();
        if (isGuest) {
            return false;
        }

        if (resource == null) {
            return false;
        }

        int orderNumber = 0;
        String userId = AccountManager.getInstance().getAccount().getUid();
        // 本地数据库已存在log
        if (oldLog != null) {
            // The stored order number is kept when the top sign is unchanged. A change fetches a
            // new order from getPreviousOrder for the target sign, and signs other than 0, 1 or 2
            // keep the old order.
            orderNumber = oldLog.getOrderNumber();
            if (topSign != oldLog.getTopSign()) {
                if (topSign == 0) {
                    orderNumber = ResourceLogDao.getInstance(context)
                            .getPreviousOrder(userId, 0);
                } else if (topSign == 1) {
                    orderNumber = ResourceLogDao.getInstance(context)
                            .getPreviousOrder(userId, 1);
                } else if (topSign == 2) {
                    orderNumber = ResourceLogDao.getInstance(context)
                            .getPreviousOrder(userId, 2);
                }
            }
            oldLog.setOrderNumber(orderNumber);
            oldLog.setTopSign(topSign);
            oldLog.setUpdateTime(System.currentTimeMillis());
            oldLog.setShowInHp(resource.getShowInHp());
            // The stored resource JSON is replaced only when the new resource has content, so an
            // update without content keeps the old snapshot.
            if (CommonUtils2.isNotBlank(resource.getContent())) {
                oldLog.setResourceJson(GsonHolder.gson().toJson(resource));
            }
            // updateLog returns the number of changed rows; the method reports success only if at
            // least one row changed.
            int rows = ResourceLogDao.getInstance(context).updateLog(oldLog);
            if (topSign == 0) {
                // After a change to top sign 0, trimTopLogs is called with a limit of 200 for this
                // user; which rows it removes is up to the DAO.
                ResourceLogDao.getInstance(context).trimTopLogs(userId, 200);
            }
            return rows > 0;
        } else {
            // 本地数据库不存在log
            if (CommonUtils2.isNotBlank(resource.getContent())) {
                ResourceLog newLog = RecentManager.buildResourceLog(context, resource);
                if (newLog == null) {
                    return false;
                }
                if (topSign == 1) {
                    orderNumber = ResourceLogDao.getInstance(context)
                            .getPreviousOrder(userId, 1);
                } else if (topSign == 2) {
                    orderNumber = ResourceLogDao.getInstance(context)
                            .getPreviousOrder(userId, 2);
                } else {
                    // Any sign other than 1 or 2 uses the order for sign 0, while the row still
                    // stores the given sign.
                    orderNumber = ResourceLogDao.getInstance(context)
                            .getPreviousOrder(userId, 0);
                }
                newLog.setTopSign(topSign);
                newLog.setOrderNumber(orderNumber);
                newLog.setUserId(userId);
                // A new row starts with a record count of 1 and the current time.
                newLog.setRecordCount(1);
                newLog.setUpdateTime(System.currentTimeMillis());
                long rowId = ResourceLogDao.getInstance(context)
                        .insertLog(newLog);
                if (topSign == 0) {
                    ResourceLogDao.getInstance(context).trimTopLogs(userId, 200);
                }
                // insertLog returns a row id, and only a positive id counts as success.
                return rowId > 0;
            } else {
                return false;
            }
        }
    }


    /**
     * Callback that ignores both responses and failures, used for fire-and-forget requests.
     */
    public static class EmptyCallback<T> implements Callback<T> {

        @Override
        public void onFailure(Call<T> call, Throwable t) {
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
        }
    }


    /**
     * Looks up the stored log by uid, cataid and key of the given log's resource, then lets
     * saveLogTopSign update that row or insert a new one. The passed log is used only for its
     * resource.
     */
    public boolean setTopSign(Context context, ResourceLog resourceLog, int topSign) {
        boolean isGuest = AccountManager.getInstance().isGuest();
        if (isGuest) {
            return false;
        }
        if (resourceLog == null) {
            return false;
        }
        Resource resource = resourceLog.getResource();
        if (resource == null) {
            return false;
        }
        // The lookup uses the application context, while saveLogTopSign still receives the
        // original context.
        Context appContext = context.getApplicationContext();


        // 查找本地已有记录
        String userId = AccountManager.getInstance().getAccount().getUid();
        ResourceLog res = ResourceLogDao.getInstance(appContext)
                .findByKey(userId, resource.getCataid(), resource.getKey());

        // 保存置顶信息
        return saveLogTopSign(context, resource, res, topSign);
    }

    /**
     * 查询保存的log
     */
    public static void queryRecentResources(Context context, int topCount, MutableLiveData<ArrayList<Resource>> resultLiveData) {
        // The list is posted even after an exception and holds whatever was collected, so
        // observers always get a value.
        ArrayList<Resource> result = new ArrayList<>();
        try {

            List<ResourceLog> source = new ArrayList<>();


            String userId = AccountManager.getInstance().getAccount().getUid();
            List<ResourceLog> queryLogs = ResourceLogDao.getInstance(context)
                    .queryPositiveTop(userId, -1);
            List<ResourceLog> specialTopLogs = new ArrayList<>();    // 特殊置顶
            List<ResourceLog> homePageLogs = new ArrayList<>();      // 首页显示
            List<ResourceLog> cancelTopLogs = new ArrayList<>();     // 取消置顶列表
            Iterator<ResourceLog> iterator;
            // Pinned logs are split into three groups and removed from queryLogs, which then keeps
            // only the rest. The checks run in order: a positive top sign with speTop 1 comes
            // before top sign 2, which comes before showInHp 1. Example: a log with top sign 2 and
            // speTop 1 goes to the special group.
            for (iterator = queryLogs.listIterator(); iterator.hasNext(); ) {
                ResourceLog resourceLog = iterator.next();
                if (resourceLog.getTopSign() > 0
                        && resourceLog.getSpeTop() == 1) {
                    specialTopLogs.add(resourceLog);
                    iterator.remove();
                } else if (resourceLog.getTopSign() == 2) {
                    cancelTopLogs.add(resourceLog);
                    iterator.remove();
                } else if (resourceLog.getShowInHp() == 1) {
                    homePageLogs.add(resourceLog);
                    iterator.remove();
                }
            }
            // 特殊置顶排在最前
            source.addAll(specialTopLogs);
            // 其次是取消置顶和首页显示的记录
            source.addAll(cancelTopLogs);
            source.addAll(homePageLogs);
            // 其余置顶记录
            source.addAll(queryLogs);
            // 最后是最近使用记录
            source.addAll(ResourceLogDao.getInstance(context)
                    .queryTop(userId, topCount));
            // Pinned and recent logs can describe the same resource. The first occurrence in this
            // order wins, so a pinned entry hides its recent copy. The duplicate check scans the
            // result list linearly for each log.
            for (ResourceLog resourceLog : source) {
                if (!isValidLog(resourceLog)) {
                    continue;
                }

                // A Gson error on broken resource JSON is caught by the outer catch, which ends
                // the whole loop, not just this entry.
                Resource resource = GsonHolder.gson()
                        .fromJson(resourceLog.getResourceJson(), Resource.class);
                if (!isValidResource(resource)) {
                    continue;
                }

                boolean exists = false;
                for (Resource item : result) {
                    if (Objects.equals(item.getCataid(), resource.getCataid())
                            && Objects.equals(item.getKey(), resource.getKey())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    // The top sign shown to callers comes from the log, clamped so that negative
                    // values become 0.
                    resource.setTopsign(Math.max(resourceLog.getTopSign(), 0));
                    result.add(resource);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // postValue hands the list to the main thread for observers.
        resultLiveData.postValue(result);
    }



    /**
     * A log needs a non-blank cataid, key and resource JSON. The parsed resource is checked
     * separately by isValidResource, which also requires content.
     */
    public static boolean isValidLog(ResourceLog resourceLog) {
        return resourceLog != null
                && !CommonUtils2.isBlank(resourceLog.getCataid())
                && !CommonUtils2.isBlank(resourceLog.getKey())
                && !CommonUtils2.isBlank(resourceLog.getResourceJson());
    }

    public static boolean isValidResource(Resource resource) {
        return resource != null
                && !CommonUtils2.isBlank(resource.getCataid())
                && !CommonUtils2.isBlank(resource.getKey())
                && !CommonUtils2.isBlank(resource.getContent());
    }


}
