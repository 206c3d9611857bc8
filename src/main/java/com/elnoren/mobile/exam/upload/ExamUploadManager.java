/*
 * Collects captured items per unique id and turns them into upload tasks on its
 * ExamUploadDispatcher. addData gathers items under an id and marks it current. submit merges the
 * pending items with the given list and creates a task, while submitPending does the same for the
 * current id alone. The result callback stored here is read by the dispatcher each time an upload
 * succeeds; reset clears it along with all pending data.
 */
package com.elnoren.mobile.exam.upload;

import com.elnoren.mobile.webapp.bean.CollectData;
import com.gartetor.loader.Result;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamUploadManager {
    public static volatile ExamUploadManager instance;
    public String currentUniqueId;
    /**
     * Items gathered by addData, keyed by unique id, waiting to be merged into a task by submit.
     */
    public Map<String, List<CollectData>> pendingData = new HashMap<>();
    public ExamUploadDispatcher dispatcher;
    public ResultCallback2 resultCallback;

    public static ExamUploadManager getInstance() {
        if (instance == null) {
            synchronized (ExamUploadManager.class) {
                if (instance == null) {
                    instance = new ExamUploadManager();
                }
            }
        }
        return instance;
    }

    public ExamUploadManager() {
        dispatcher = new ExamUploadDispatcher();
    }

    /**
     * 1.记录当前uniqueId
     * 2.加入新数据
     */
    public void addData(String uniqueId, CollectData collectData) {
        this.currentUniqueId = uniqueId;
        // Removing and then putting back keeps one list per id. A null collectData still leaves an
        // empty list under the id, so submitPending will treat it as pending.
        List<CollectData> dataList = pendingData.remove(uniqueId);
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        if (collectData != null) {
            dataList.add(collectData);
        }
        pendingData.put(uniqueId, dataList);
    }

    /**
     * 提交任务 进行上传
     *
     * @param collectDatas 强制需要加到pendingData中,因为面对空对象时，之前获取到的图片数据需要加入到任务中
     */
    public void submit(String uniqueId, String uploadConfig, String uploadParams, List<CollectData> collectDatas) {
        this.currentUniqueId = uniqueId;
        List<CollectData> dataList = pendingData.remove(uniqueId);
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.addAll(collectDatas);
        dispatcher.createTask(uploadConfig, uploadParams, dataList);
    }

    public void submitPending(String uploadParams, String uploadConfig) {
        // Only submits when the current id is non-blank and has a pending entry. Note the order:
        // this method takes params then config, and forwards them to submit as config then params.
        if (pendingData != null && pendingData.containsKey(currentUniqueId) && CommonUtils2.hasNonBlankText(currentUniqueId)) {
            submit(currentUniqueId, uploadConfig,uploadParams, new ArrayList<>());
        }
    }

    public void reset() {
        pendingData.clear();
        // The callback is cleared too, so results of uploads still running after reset reach no
        // listener.
        currentUniqueId = "";
        resultCallback = null;
    }

    public ResultCallback2 getResultCallback() {
        return resultCallback;
    }

    public void setResultCallback(ResultCallback2 resultCallBack) {
        this.resultCallback = resultCallBack;
    }

    public interface ResultCallback2 {
        void onResult(Result<List<CollectData>> result);
    }
}
