/*
 * Builds network calls for the user's saved records. Each method creates a Retrofit service for
 * RecordApi and returns either a LiveData<Resource2<...>> to observe or a raw Call that the caller
 * must execute or enqueue. List arguments are first turned into a JSON array string by the private
 * build*Json helpers. Several calls swap in a ResponseConverter that reduces the body to a Boolean
 * or a TData status. The micro-record load chains two LiveData stages through a MediatorLiveData:
 * a signed fetch, then conversion to ResourceLog rows on a background job. The class holds no
 * state beyond its lazily created singleton.
 */
package com.elnoren.mobile.study.record.persistence;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.library.app.AppLifecycleManager;
import com.gartetor.to.TData;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.bean.MicroRecordData;
import com.elnoren.study.account.AccountManager;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import network.HttpClientBuilder;
import network.ResponseConverter;

import app.util4.CommonUtils2;
import app.util4.HashUtil;

import app.error.ErrorMessages;

import task.JobFactory;
import task.TaskCallback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RecordRepository {

    /**
     * Filled by fetchRecommendations with the reasons and then the puid, so reasons "a" and puid
     * "7" give "type=a&uid=7".
     */
    private static final String paramsFormat = "type=%s&uid=%s";

    /**
     * volatile so that a thread reading a non-null value through the unsynchronized first check in
     * getInstance sees a fully constructed object.
     */
    private static volatile RecordRepository instance;

    /**
     * Double-checked locking takes the lock only while instance is still null. The second check
     * inside the lock stops two racing threads from each creating an instance.
     */
    public static RecordRepository getInstance() {
        if (instance == null) {
            synchronized (RecordRepository.class) {
                if (instance == null) {
                    instance = new RecordRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the record's cataid and key to RecordApi.deleteRecord through the token client, and
     * the LiveData carries the raw String body.
     */
    public LiveData<Resource2<String>> queryRecord(ResourceLog record) {
        String url = "https://apps.app.example/";
        return RetrofitProvider.createTokenRetrofit(url)
                .create(RecordApi.class)
                .deleteRecord(record.getCataid(), record.getKey());
    }


    /**
     * Reads the puid from the current account. The sign is the hash of the formatted params plus a
     * fixed salt, and key is sent alongside without being part of the signed string.
     */
    public LiveData<Resource2<TData<String>>> fetchRecommendations(String key, String reasons) {
        AccountManager accountManager = AccountManager.getInstance();
        String puid = accountManager.getAccount().getPuid();
        String params = String.format(paramsFormat, reasons, puid);

        String url = "https://rec.app.example/";
        String sign = HashUtil.hash(params + "[REC_SIGN_SALT]");
        // A custom converter reduces the body through parseStatusModel to a TData whose result is
        // 1 or 0, and this client is DEFAULT_CLIENT rather than the TOKEN_CLIENT used by the
        // removal calls.
        return new HttpClientBuilder().setJsonConverter(new ResponseConverter<TData<String>>() {
            @Override
            public TData<String> convert(ResponseBody responseBody) throws IOException {
                return parseStatusModel(responseBody.string());
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, url)
                .create(RecordApi.class)
                .disinterest(key, puid, reasons, sign);
    }

    /**
     * Sends cataid, key and content taken from the log's nested Resource, not from the log itself,
     * so the log must carry a Resource.
     */
    public LiveData<Resource2<String>> updateResource(ResourceLog record) {
        Resource resource = record.getResource();
        String url = "https://apps.app.example/";
        return RetrofitProvider.createTokenRetrofit(url)
                .create(RecordApi.class)
                .openCommonUse(resource.getCataid(), resource.getKey(), resource.getContent());
    }

    /**
     * Unlike the other record calls, the service is built with createRetrofitMaybeToken(url,
     * true), and isTop is forwarded unchanged to addCommonUseWithTop.
     */
    public LiveData<Resource2<String>> updateTopSign(ResourceLog record, int isTop) {
        Resource resource = record.getResource();
        String url = "https://apps.app.example/";
        return RetrofitProvider.createRetrofitMaybeToken(url, true)
                .create(RecordApi.class)
                .addCommonUseWithTop(resource.getCataid(), resource.getKey(), resource.getContent(), isTop);
    }

    /**
     * LiveData form of saveResourceSync: both send the same three values, this one to addCommonUse
     * and the other to addCommonUseCall.
     */
    public LiveData<Resource2<String>> saveResource(String cataid, String key, String content) {
        String url = "https://apps.app.example/";
        return RetrofitProvider.createTokenRetrofit(url)
                .create(RecordApi.class)
                .addCommonUse(cataid, key, content);
    }

    /**
     * Returns an unstarted Retrofit Call, so nothing is sent until the caller runs execute or
     * enqueue on it.
     */
    public Call<String> saveResourceSync(String cataid, String key, String content) {
        String url = "https://apps.app.example/";
        return RetrofitProvider.createTokenRetrofit(url)
                .create(RecordApi.class)
                .addCommonUseCall(cataid, key, content);
    }

    /**
     * Uploads the cataid, key and content of every log as one JSON array. A null or empty list
     * sends "" as the payload, because buildContentJson returns that for it.
     */
    public Call<TData<String>> syncRecordContents(List<ResourceLog> contentLogs) {
        String json = buildContentJson(contentLogs);
        String url = "https://apps.app.example/";
        return RetrofitProvider.createTokenRetrofit(url)
                .create(RecordApi.class)
                .batchAddCommonUse(json);
    }

    /**
     * Sends only the key and cataid of each removed record to batchDeleteRecords, while
     * syncRecordKeys sends the same payload as a Call.
     */
    public LiveData<Resource2<TData<String>>> syncRecordsLive(List<ResourceLog> removedRecords) {
        String json = buildKeyJson(removedRecords);
        String url = "https://apps.app.example/";
        return RetrofitProvider.createTokenRetrofit(url)
                .create(RecordApi.class)
                .batchDeleteRecords(json);
    }

    public Call<TData<String>> syncRecordKeys(List<ResourceLog> removedRecords) {
        String json = buildKeyJson(removedRecords);
        String url = "https://apps.app.example/";
        return RetrofitProvider.createTokenRetrofit(url)
                .create(RecordApi.class)
                .batchDeleteRecordsCall(json);
    }

    /**
     * Posts the key list to orderRecord and maps the reply through parseBoolean, so the LiveData
     * carries true only when the body's result is 1.
     */
    public LiveData<Resource2<Boolean>> removeRecords(List<ResourceLog> removedRecords) {
        String json = buildKeyJson(removedRecords);
        String url = "https://apps.app.example/";
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Boolean>() {
                    @Override
                    public Boolean convert(ResponseBody responseBody) throws IOException {
                        return parseBoolean(responseBody.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, url)
                .create(RecordApi.class)
                .orderRecord(json);
    }

    /**
     * Same request as removeRecords, but returned as an unstarted Call to orderRecordCall for
     * callers that run it themselves.
     */
    public Call<Boolean> removeRecordsSync(List<ResourceLog> removedRecords) {
        String json = buildKeyJson(removedRecords);
        String url = "https://apps.app.example/";
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Boolean>() {
                    @Override
                    public Boolean convert(ResponseBody responseBody) throws IOException {
                        return parseBoolean(responseBody.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, url)
                .create(RecordApi.class)
                .orderRecordCall(json);
    }

    /**
     * buildResourceKeyJson writes the same key and cataid fields as buildKeyJson, so the server
     * receives identical JSON whether the input is Resource or ResourceLog objects.
     */
    public LiveData<Resource2<Boolean>> removeResources(List<Resource> resources) {
        String json = buildResourceKeyJson(resources);
        String url = "https://apps.app.example/";
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Boolean>() {
                    @Override
                    public Boolean convert(ResponseBody responseBody) throws IOException {
                        return parseBoolean(responseBody.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, url)
                .create(RecordApi.class)
                .orderRecord(json);
    }

    public Call<Boolean> removeResourcesSync(List<Resource> resources) {
        String json = buildResourceKeyJson(resources);
        String url = "https://apps.app.example/";
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Boolean>() {
                    @Override
                    public Boolean convert(ResponseBody responseBody) throws IOException {
                        return parseBoolean(responseBody.string());
                    }
                })
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, url)
                .create(RecordApi.class)
                .orderRecordCall(json);
    }

    /**
     * A blank body or invalid JSON leaves the result at the TData default. A missing "status"
     * counts as false, giving result 0.
     */
    private TData<String> parseStatusModel(String jsonString) {
        TData<String> comments = new TData<>();
        if (CommonUtils2.isNotBlank(jsonString)) {
            try {
                JSONObject object = new JSONObject(jsonString);
                boolean result = object.optBoolean("status");
                comments.setResult(result ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return comments;
    }

    /**
     * Returns true only when the body parses as JSON with a result of 1. A blank body, invalid
     * JSON or a missing result all give false, so {"result":0} and {} both return false.
     */
    private boolean parseBoolean(String json) {
        if (CommonUtils2.isNotBlank(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return jsonObject.optInt("result") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Writes each log as an object with key and cataid into one array, so two logs give a
     * two-element array string. A null or empty list, or a JSONException from any put, yields ""
     * rather than "[]".
     */
    private String buildKeyJson(List<ResourceLog> records) {
        if (records == null || records.isEmpty()) {
            return "";
        }
        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject;
            for (ResourceLog log : records) {
                jsonObject = new JSONObject();
                jsonObject.put("key", log.getKey());
                jsonObject.put("cataid", log.getCataid());
                array.put(jsonObject);
            }
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Like buildKeyJson, but also adds content read from each log's nested Resource, so every log
     * passed here needs a Resource set.
     */
    private String buildContentJson(List<ResourceLog> records) {
        if (records == null || records.isEmpty()) {
            return "";
        }
        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject;
            for (ResourceLog log : records) {
                jsonObject = new JSONObject();
                jsonObject.put("cataid", log.getCataid());
                jsonObject.put("key", log.getKey());
                jsonObject.put("content", log.getResource().getContent());
                array.put(jsonObject);
            }
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Resource counterpart of buildKeyJson, producing the same key and cataid fields for each
     * entry.
     */
    private String buildResourceKeyJson(List<Resource> records) {
        if (records == null || records.isEmpty()) {
            return "";
        }
        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject;
            for (Resource record : records) {
                jsonObject = new JSONObject();
                jsonObject.put("key", record.getKey());
                jsonObject.put("cataid", record.getCataid());
                array.put(jsonObject);
            }
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Completes the second stage of loadMicroRecords. Detaching the source first stops a later
     * emission from posting again; the rows then go into the TData already marked result 1, and
     * postValue lets this run off the main thread.
     */
    private static void mergeResult(MediatorLiveData<TData<List<ResourceLog>>> mergeLiveData,
                                    LiveData liveData,
                                    TData<List<ResourceLog>> dataModel,
                                    List<ResourceLog> microRecords) {
        mergeLiveData.removeSource(liveData);
        dataModel.setData(microRecords);
        mergeLiveData.postValue(dataModel);
    }

    /**
     * Flattens grouped records into one list. Each classify adds a header log whose log and
     * Resource both use the fixed cataid "ID_MICRO_RECORD_CLASSIFY" with the classify id as key,
     * followed by one log per app. Two classifies with three and zero apps give five entries when
     * every app builds, and apps for which RecentManager returns null are dropped.
     */
    private static List<ResourceLog> buildResourceLogs(List<MicroRecordData.MicroRecord> records,
                                                       Context context) {
        List<ResourceLog> logs = new ArrayList<>();
        for (MicroRecordData.MicroRecord microRecord : records) {
            ResourceLog log = new ResourceLog();
            log.setCataid("ID_MICRO_RECORD_CLASSIFY");
            log.setKey(microRecord.getClassifyId());

            Resource resource = new Resource();
            resource.setCataid("ID_MICRO_RECORD_CLASSIFY");
            resource.setKey(microRecord.getClassifyId());
            resource.setCataName(microRecord.getClassifyName());
            log.setResource(resource);
            logs.add(log);
            // A classify with a null app list still keeps its header entry.
            if (microRecord.getAppList() != null) {
                for (Resource resource1 : microRecord.getAppList()) {
                    ResourceLog resourceLog = RecentManager.buildResourceLog(context, resource1);
                    if (resourceLog != null) {
                        logs.add(resourceLog);
                    }
                }
            }
        }
        return logs;
    }


    /**
     * The sign hashes fid, puid, the current day formatted as yyyy-MM-dd in the device's default
     * time zone and a fixed salt, joined without separators, then upper-cased.
     */
    public LiveData<Resource2<TData<MicroRecordData>>> fetchMicroRecords(String fid, String puid, String dwcode) {
        long createTime = System.currentTimeMillis();
        String createTimeStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(createTime));

        String url = "https://v1.app.example/";
        String secretKey = "MICRO_RECORD_SIGN_SALT";
        String sign = HashUtil.hash(fid + puid + createTimeStr + secretKey).toUpperCase();
        return RetrofitProvider
                .createRetrofit(url)
                .create(RecordApi.class)
                .getFidApps(fid, puid, sign, dwcode);
    }

    /**
     * Two-stage load: fetch the records, then convert them off the main thread. On failure it
     * emits a TData with result unset and, only for an error, a message.
     */
    public LiveData<TData<List<ResourceLog>>> loadMicroRecords(String puid, String fid, String dwcode) {
        // Only this mediator is handed back, and the sources attached to it are observed only
        // while it has an active observer.
        MediatorLiveData<TData<List<ResourceLog>>> mergeLiveData = new MediatorLiveData<>();

        LiveData<Resource2<TData<MicroRecordData>>> recordFetchLiveData = fetchMicroRecords(fid, puid, dwcode);
        mergeLiveData.addSource(recordFetchLiveData, dataModelResource -> {

            // Loading emissions are skipped, so only the first finished result, whether success or
            // failure, decides the outcome.
            if (dataModelResource.isLoading()) return;
            // Detached before branching so that a later re-emission from the fetch cannot start a
            // second conversion.
            mergeLiveData.removeSource(recordFetchLiveData);
            TData<List<ResourceLog>> data = new TData<>();
            // All three checks must pass, so a successful reply whose TData result is 0 takes the
            // failure branch.
            if (dataModelResource.isSuccess() && dataModelResource.data != null && dataModelResource.data.getResult() == 1) {
                data.setResult(1);
                MicroRecordData recordData = dataModelResource.data.getData();
                LiveData<List<ResourceLog>> liveData = toResourceLogs(recordData);
                // The conversion's LiveData becomes a second source, and its single value goes
                // through mergeResult into the same data object already marked result 1.
                mergeLiveData.addSource(liveData, resourceLogs -> mergeResult(mergeLiveData, liveData, data, resourceLogs));
            } else {
                if (dataModelResource.isError()) {
                    data.setErrorMsg(ErrorMessages.getMessage(dataModelResource.throwable));
                }
                mergeLiveData.postValue(data);
            }

        });
        return mergeLiveData;
    }

    /**
     * Emits exactly one list: an empty list at once when there is nothing to convert, otherwise
     * the built rows from a batch job. If the job fails it emits an empty list, so
     * loadMicroRecords still reports result 1 with no rows after a conversion error.
     */
    private LiveData<List<ResourceLog>> toResourceLogs(MicroRecordData recordData) {
        MutableLiveData<List<ResourceLog>> liveData = new MutableLiveData<>();
        if (recordData == null || recordData.getList() == null || recordData.getList().isEmpty()) {
            liveData.postValue(new ArrayList<>());
            return liveData;
        }
        List<MicroRecordData.MicroRecord> records = recordData.getList();

        // buildResourceLogs gets the application Context, read on the calling thread before the
        // job is submitted.
        Context context = AppLifecycleManager.getInstance().getApplication();
        JobFactory.createBatchJob().submit(() -> buildResourceLogs(records, context))
                .enqueue(new TaskCallback<List<ResourceLog>>() {
                    @Override
                    public void onComplete(List<ResourceLog> resourceLogs) {
                        liveData.postValue(resourceLogs);
                    }

                    @Override
                    public void onError(Throwable e) {
                        liveData.postValue(new ArrayList<>());
                    }
                });
        return liveData;
    }
}
