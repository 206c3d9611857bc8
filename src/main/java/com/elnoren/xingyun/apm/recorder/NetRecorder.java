/*
 * Stores network records as JSON rows in the database and moves them through their lifecycle.
 * saveNetData inserts a new row in state 0, queryNetRecords reads a batch, updateRecordState and
 * deleteRecords act on rows by record ID, and deleteExpiredRecords removes rows older than a day.
 * Each async variant runs the matching synchronous method on TaskExecutor.
 */
package com.elnoren.xingyun.apm.recorder;

import android.annotation.SuppressLint;
import android.content.Context;

import app.apm.ApmConfig;
import vm.TaskExecutor;
import app.json.JsonUtils;

import com.elnoren.xingyun.apm.bean.NetData;
import com.elnoren.xingyun.apm.storage.NetDataBase;
import com.elnoren.xingyun.apm.storage.model.NetModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class NetRecorder {

    /**
     * Shared by all threads, so generateRecordId locks on it, because SimpleDateFormat is not
     * thread-safe.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");


    /**
     * Record IDs are the primary key, so each inserted row needs a fresh one.
     */
    public static String newRecordId() {
        return generateRecordId();
    }

    /**
        异步保存网络数据
     */
    public static void saveNetData(NetData netData) {
        // The context is read on the calling thread, but netData is turned into JSON later on the
        // executor thread, so changes made to netData after this call can end up in the stored
        // JSON.
        final Context appContext = ApmConfig.getAppContext();
        TaskExecutor.getInstance().execute(new TaskExecutor.SafeRunnable() {
            @Override
            public void safeRun() {
                String data = JsonUtils.toJson(netData);
                NetModel model = new NetModel(newRecordId());
                model.setData(data);
                // Every new row starts in state 0; updateRecordState later changes it by ID.
                model.setState(0);
                model.setCreateTime(System.currentTimeMillis());
                NetDataBase.getInstance(appContext).getNetDao().insert(model);
            }
        });
    }

    /**
     * 异步删除网络请求记录
     */
    public static void deleteRecordsAsync(Context context, List<String> netRecordIds) {
        TaskExecutor.getInstance().execute(new TaskExecutor.SafeRunnable() {
            @Override
            public void safeRun() {
                deleteRecords(context, netRecordIds);
            }
        });
    }

    /**
     * 批量更新 网络请求对应状态为 {@param state}
     */
    public static void updateRecordStateAsync(Context context, List<String> netRecordIds, int state) {
        TaskExecutor.getInstance().execute(new TaskExecutor.SafeRunnable() {
            @Override
            public void safeRun() {
                updateRecordState(context, netRecordIds, state);
            }
        });
    }

    /**
     * 删除24小时前的网络数据
     * 同时重置任务状态
     */
    public static void deleteExpiredRecords(Context context) {
        try {
            // Cutoff is now minus 86,400,000 ms; the product fits in int before it is widened to
            // long.
            long time = System.currentTimeMillis() - 24 * 3600 * 1000;
            NetDataBase.getInstance(context).getNetDao().deleteOlderThan(time);
            NetDataBase.getInstance(context).getNetDao().resetStates();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void deleteRecords(Context context, List<String> netRecordIds) {
        // Runs on the caller's thread. The list is passed as an array, and a null list throws.
        NetDataBase.getInstance(context).getNetDao().deleteByIds(netRecordIds.toArray(new String[0]));
    }


    public static String generateRecordId() {
        // Gives yyyyMMdd, an underscore and 32 hex characters with the hyphens removed, 41
        // characters in all, so IDs sort by day of creation.
        final String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        synchronized (dateFormat) {
            return dateFormat.format(new Date()) + "_" + uuid;
        }
    }

    public static List<NetModel> queryNetRecords(Context context, int count) {
        return NetDataBase.getInstance(context).getNetDao().getPending(count);
    }

    public static void updateRecordState(Context context, List<String> netRecordIds, int state) {
        NetDataBase.getInstance(context).getNetDao().updateStateByIds(state, netRecordIds.toArray(new String[0]));
    }
}
