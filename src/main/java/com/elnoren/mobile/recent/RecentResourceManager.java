/*
 * Keeps the user's recent-resource list in step between the server and the local database.
 * syncRecent takes one of two paths. If the DAO reports a legacy table, old local logs are loaded,
 * converted to upload items on a background job and posted to the server; when the reply has
 * result 1, the logs are cleared and a fresh fetch follows. Otherwise the fetch runs directly. The
 * fetch parses the reply into a Result, and on status 1 a background job replaces the user's
 * stored rows with the list and then signals pages to refresh.
 */
package com.elnoren.mobile.recent;

import android.content.Context;

import app.cloudlog.HomeTrackEvents;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.persistence.RecordApi;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;
import app.resource.db.ResourceLogDao;
import event2.RefreshState2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import network.ResponseConverter;
import app.util4.CommonUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 统一管理最近使用资源的同步和本地持久化。
 */
public class RecentResourceManager {


    /**
     * Eagerly created shared instance, returned by getInstance.
     */
    public static final RecentResourceManager INSTANCE = new RecentResourceManager();



    public static RecentResourceManager getInstance() {
        return INSTANCE;
    }



    /**
     * 如果本地还存在历史记录，优先执行兼容迁移；否则直接从服务端同步最新资源。
     */
    public void syncRecent(Context context) {
        try {
            // Tracking runs before either path, so it fires on every sync attempt, even when the
            // table check that follows throws.
            HomeTrackEvents.trackMicroApp();
            // Any exception from tracking, the table check or starting either path is caught below
            // and only printed, so callers never see a failure.
            if (ResourceLogDao.getInstance(context).hasLegacyTable()) {
                loadRecentRecords(context);
            } else {
                fetchRecentResources(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 兼容旧版本遗留的本地资源记录上传流程。
     */
    public void loadRecentRecords(Context context) {
        // RecentManager loads the legacy logs and hands the loaded list to
        // RecentUploadTask.onPostExecute, which drives the rest of the upload chain.
        RecentManager.getInstance().loadRecentLogs(context, new RecentUploadTask(this, context));
    }




    /**
     * 通过单独接口补录最近资源。
     */
    @Deprecated
    public void addRecentRecord(String cataId, String key) {
        // Fire-and-forget request: EmptyCallback ignores both the reply and any failure.
        RetrofitProvider.createTokenRetrofit("https://apps.learning-portal.example/")
                .create(RecordApi.class)
                .addCommonUseCall(cataId, key, null)
                .enqueue(new RecentResourceRepository.EmptyCallback<>());
    }


    /**
     * Receives the JSON array built by UploadWorker. The local logs are cleared only when the body
     * parses as JSON with result 1. An unsuccessful response, an empty body, a network failure or
     * a parse error leaves them untouched.
     */
    public final void postRecord(final Context context, String recordsJson) {
        RetrofitProvider.createRetrofitMaybeToken("https://apps.learning-portal.example/", true)
                .create(RecentApi.class)
                .syncRecord(recordsJson).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }
                    try {
                        // body.string() reads the whole stream and can be read only once; an
                        // IOException or JSONException from here on lands in the Throwable catch.
                        String string = body.string();
                        if (StringUtils3.isEmpty(string)) {
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(string);
                        if (jsonObject.optInt("result") == 1) {
                            // Clearing runs before the fetch, so the fresh server list is saved
                            // after the uploaded legacy records are removed.
                            RecentManager.getInstance().clearLogs(context);
                            fetchRecentResources(context);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failures are ignored and no retry is scheduled.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Listener for the legacy log load. The result object is cast to ArrayList without a check, so
     * the loader must deliver a non-null ArrayList of ResourceLog.
     */
    public class RecentUploadTask implements TaskListener {
        private final RecentResourceManager manager;
        private final Context context;

        public RecentUploadTask(RecentResourceManager manager, Context context) {
            this.manager = manager;
            this.context = context;
        }

        @Override
        public void onPostExecute(Object o) {
            ArrayList uploads = (ArrayList) o;
            // With nothing to upload, the legacy logs are cleared at once and no network call is
            // made.
            if (uploads.isEmpty()) {
                RecentManager.getInstance().clearLogs(context);
                return;
            }
            // UploadWorker fills and serializes this list on the background thread; nothing else
            // reads it.
            List uploadItems = new ArrayList<>();
            // Conversion runs as a background job, and SyncCallback receives the resulting JSON
            // string.
            JobFactory.createBatchJob()
                    .submit(new UploadWorker(this, uploads, uploadItems))
                    .enqueue(new SyncCallback(this));
        }

        /**
         * Turns each ResourceLog into a RecentResourceUploadItem by parsing its stored resource
         * JSON. Null logs, null resources and unusable group content are skipped, so the output
         * can be shorter than the input.
         */
        public class UploadWorker implements BackgroundWork<String> {
            private final RecentUploadTask task;
            private final ArrayList logs;
            private final List uploadItems;

            public UploadWorker(RecentUploadTask task, ArrayList logs, List uploadItems) {
                this.task = task;
                this.logs = logs;
                this.uploadItems = uploadItems;
            }

            @Override
            public String doInBackground() {
                for (int i = 0; i < logs.size(); i++) {
                    ResourceLog resourceLog = (ResourceLog) logs.get(i);
                    if (resourceLog != null) {
                        // A malformed resource JSON makes Gson throw here; nothing in the loop
                        // catches it, so it propagates out of doInBackground.
                        Resource resource = GsonHolder.gson().fromJson(resourceLog.getResourceJson(), Resource.class);
                        if (resource != null) {
                            RecentResourceUploadItem uploadItem = new RecentResourceUploadItem();
                            uploadItem.setCataid(resource.getCataid());
                            // For this one cataid the key is not the resource key but the bbsid of
                            // a Group parsed from the content. Empty content, unparsable content
                            // or a null group drops the record entirely.
                            if (StringUtils3.isEqual(resource.getCataid(), "100000013")) {
                                String content = resource.getContent();
                                if (StringUtils3.isEmpty(content)) {
                                    continue;
                                }
                                Group group;
                                try {
                                    group = GsonHolder.gson().fromJson(content, Group.class);
                                } catch (com.google.gson.JsonParseException e) {
                                    continue;
                                }
                                if (group == null) {
                                    continue;
                                }
                                uploadItem.setKey(group.getBbsid());
                            } else {
                                uploadItem.setKey(resource.getKey());
                            }
                            uploadItem.setCataName(resource.getCataName());
                            uploadItem.setContent(resource.getContent());
                            // The top sign and user id come from the log row, not from the parsed
                            // resource.
                            uploadItem.setTopsign(resourceLog.getTopSign());
                            uploadItem.setUid(resourceLog.getUserId());
                            uploadItems.add(uploadItem);
                        }
                    }
                }
                // Serializes the collected items as a JSON array. When every record is skipped,
                // this is an empty array, and it is still posted.
                return GsonHolder.gson().toJson(uploadItems);
            }
        }

        public class SyncCallback implements TaskCallback<String> {
            private final RecentUploadTask task;

            public SyncCallback(RecentUploadTask task) {
                this.task = task;
            }

            @Override
            public void onComplete(String s) {
                // manager and context are the enclosing task's fields; the string goes to
                // postRecord unchanged.
                manager.postRecord(context, s);
            }

            /**
             * Conversion errors are dropped, so postRecord is not called and the legacy logs stay
             * in place.
             */
            @Override
            public void onError(Throwable t) {
            }
        }
    }

    /**
     * 从服务端拉取最近常用数据并保存到本地。
     */
    public void fetchRecentResources(final Context context) {
        // A custom converter hands the raw body to parseRecentResult; a null body becomes an empty
        // Result.
        new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result<List<Resource>>>() {
                    @Override
                    public Result<List<Resource>> convert(ResponseBody body) throws IOException {
                        return body != null
                                ? parseRecentResult(body.string())
                                : new Result<>();
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://apps.learning-portal.example/")
                .create(RecentApi.class)
                .getRecord(0)
                .enqueue(new Callback<Result<List<Resource>>>() {
                    @Override
                    public void onFailure(Call<Result<List<Resource>>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<Result<List<Resource>>> call, Response<Result<List<Resource>>> response) {
                        try {
                            if (!response.isSuccessful()) {
                                return;
                            }
                            Result<List<Resource>> result = response.body();
                            // Only status 1 saves data; a null body or any other status leaves the
                            // local table untouched.
                            if (result != null && result.getStatus() == 1) {
                                saveResourcesInBackground(result.getData());
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 在后台写数据库，完成后通知页面刷新。
     */
    public final void saveResourcesInBackground(List<Resource> source) {
        // A null or empty list returns early, so an empty server list never wipes the stored
        // entries.
        if (source == null || source.isEmpty()) {
            return;
        }
        // Context and uid are read on the calling thread before the job starts; getAccount() must
        // return an account here.
        Context context = AppLifecycleManager.getInstance().getApplication();
        String uid = AccountManager.getInstance().getAccount().getUid();
        JobFactory.createBatchJob()
                .submit(() -> saveLogsToDatabase(source, context, uid))
                .enqueue(new TaskCallback<Void>() {

                    @Override
                    public void onComplete(Void value) {
                        // After the write, web pages are sent refresh mode 2 and a recent-use
                        // resync, and a RefreshState2(true) event goes out on the default
                        // EventBus.
                        WebViewerUtil.getInstance().notifyRefreshMode(2);
                        WebViewerUtil.getInstance().notifySyncRecentUse();
                        EventBus.getDefault().post(new RefreshState2(true));
                    }

                    // Write failures are ignored, so no refresh is triggered.
                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }



    /**
     * Builds a Result from the raw body. The status comes from the result field (0 when missing),
     * and data is set only when the status is 1. Example: {"result":0} gives status 0 and no data,
     * while blank input returns a Result with nothing set. A JSONException is printed and any
     * status already set is kept. A Gson error is not a JSONException, so it propagates to the
     * caller.
     */
    public final Result<List<Resource>> parseRecentResult(String json) {
        Result<List<Resource>> result = new Result<>();
        if (CommonUtils2.isNotBlank(json)) {
            try {
                JSONObject object = new JSONObject(json);
                int index = object.optInt("result");
                result.setStatus(index);
                if (index == 1) {
                    json = object.optString("list");
                    // optString returns the JSON text of the list value even when it is an array,
                    // so Gson can parse it; a missing list yields an empty string, which Gson
                    // turns into null data.
                    result.setData(GsonHolder.gson().fromJson(json, new com.google.gson.reflect.TypeToken<List<Resource>>() {
                    }.getType()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 以完整列表作为最新最近使用结果写入数据库。
     */
    public static Void saveLogsToDatabase(List<Resource> source, Context context, String uid) {
        List<ResourceLog> logs = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            Resource resource = source.get(i);
            if (resource != null) {
                ResourceLog resourceLog = RecentManager.buildResourceLog(context, resource);
                if (resourceLog != null) {
                    // The order number is the index in the server list, so server order is kept.
                    // Skipped entries leave gaps: a null at index 1 gives orders 0, 2, 3.
                    resourceLog.setOrderNumber(i);
                    logs.add(resourceLog);
                }
            }
        }
        // Old rows for this uid are removed before the new ones are inserted, so the stored list
        // follows the server list. Which rows each delete targets is decided by the DAO.
        ResourceLogDao.getInstance(context).deletePositiveTopByUser(uid);
        ResourceLogDao.getInstance(context).deleteAll(uid, logs);
        ResourceLogDao.getInstance(context).insertAll(logs);
        // Returns null only to satisfy the Void result type of the background job.
        return null;
    }

}
