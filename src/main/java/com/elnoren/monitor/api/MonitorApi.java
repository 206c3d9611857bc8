/*
 * Wraps the monitoring endpoints declared in MonitorService2, building each client against its
 * BASE_URL through NetworkClient. Server replies are flat string maps keyed by "type", and
 * toDataModel turns such a map into a TData result. uploadUserEvents posts the locally saved
 * events as one signed batch and hands the same batch back to UserEventUtils for saving on every
 * failed outcome, so events are kept until an upload succeeds.
 */
package com.elnoren.monitor.api;

import android.text.TextUtils;
import android.util.Log;

import com.gartetor.to.TData;
import com.elnoren.monitor.bean.MonitorUserEventData;
import com.elnoren.monitor.utils.UserEventUtils;
import com.elnoren.xingyun.apm.bean.ApmCheckResponse;

import app.http.NetworkClient;
import app.net.livedata.ResponseBodyConverter;

import app.util4.CommonUtils2;

import app.json.JsonUtils;

import app.monitor.MonitorManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MonitorApi {

    /**
     * The body is parsed by a custom converter into a string map and mapped through toDataModel,
     * so callers get a TData rather than the raw reply.
     */
    public static Call<TData<String>> requestMobileInfo(Map<String, String> params, String version) {
        // The returned Call is not executed here; the caller chooses execute or enqueue.
        return NetworkClient.newRequestBuilder(MonitorService2.BASE_URL)
                .setResponseConverter(new ResponseBodyConverter<TData<String>>() {
                    @Override
                    public TData<String> convert(ResponseBody responseBody) throws IOException {
                        Map<String, String> data =
                                (Map<String, String>) JsonUtils.fromJsonType(responseBody.string(), new com.google.gson.reflect.TypeToken<Map<String, String>>() {}.getType());
                        return toDataModel(data);
                    }
                })
                .create(MonitorService2.class)
                .fetchMobileInfo(params, version);
    }

    /** Maps a "type"-keyed server reply to a TData; every other key is reported as an error message. */
    public static TData<String> toDataModel(Map<String, String> data) {
        TData<String> dataModel = new TData<>();
        // A null map yields a TData on which setResult was never called.
        if (data == null) return dataModel;

        // Any "type" other than exactly "success", including a missing key, gives 0.
        int result = TextUtils.equals(data.get("type"), "success") ? 1 : 0;
        dataModel.setResult(result);
        if (result == 0) {
            Set<String> keys = data.keySet();
            // Every key except "type" triggers a setErrorMsg call; for {"type":"fail","msg":"bad"}
            // the message is "[msg]bad".
            for (String key : keys) {
                if (!TextUtils.equals("type", key)){
                    dataModel.setErrorMsg(String.format("[%s]%s", key, data.get(key)));
                }
            }
        }
        return dataModel;
    }

    /**
     * Synchronized so the take-and-enqueue sequence runs for one caller at a time; with no network
     * it returns before taking anything.
     */
    public static synchronized void uploadUserEvents() {
        if (!CommonUtils2.isNetworkAvailable(MonitorManager.appContext)) {
            return;
        }

        // The batch is copied into a map owned by this call because the callbacks below resave
        // exactly this map when the upload fails.
        Map userEventsMap = new HashMap<>();
        userEventsMap.putAll(UserEventUtils.takeSavedUserEvents());
        final List<MonitorUserEventData> allMonitorUserEventData = UserEventUtils.toMonitorUserEventData(userEventsMap);
        // Nothing is sent when conversion yields null or an empty list.
        if (allMonitorUserEventData != null && allMonitorUserEventData.size() > 0) {
            // Sends the signed parameters with a fixed version of 1.1.2; enqueue runs
            // asynchronously, so the callbacks fire after this method returns.
            NetworkClient.newRequestBuilder(MonitorService2.BASE_URL)
                    .create(MonitorService2.class)
                    .collectUserEvents(UserEventUtils.buildSignedParams(allMonitorUserEventData), "1.1.2")
                    .enqueue(new Callback<Map<String, String>>() {
                        @Override
                        public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                            if (response.isSuccessful()) {
                                Map<String, String> data = response.body();
                                // Success needs a non-empty body whose "type" equals "success";
                                // any other body is logged and the batch resaved.
                                if (!data.isEmpty()
                                        && data.containsKey("type") && TextUtils.equals(data.get("type"), "success")) {
                                    Log.i("AppMonitor", "上传用户行为返回成功：" + data);
                                } else {
                                    Log.i("AppMonitor", "上传用户行为返回失败：" + data);
                                    /** 上传失败，保存本地上传使用，避免丢失 */
                                    UserEventUtils.saveFailedUserEvents(userEventsMap);
                                }
                            } else {
                                // A non-2xx status also resaves the batch, logging only the code.
                                Log.i("AppMonitor", "上传用户行为接口请求失败：" + response.code());
                                /** 上传失败，保存本地上传使用，避免丢失 */
                                UserEventUtils.saveFailedUserEvents(userEventsMap);
                            }
                        }

                        @Override
                        public void onFailure(Call<Map<String, String>> call, Throwable t) {
                            // Transport failures such as a timeout likewise resave the batch.
                            Log.i("AppMonitor", "上传用户行为接口请求失败");
                            /** 上传失败，保存本地上传使用，避免丢失 */
                            UserEventUtils.saveFailedUserEvents(userEventsMap);
                        }
                    });
        }
    }

    /**
     * Returns an unexecuted Call, without the custom converter that requestMobileInfo sets.
     */
    public static Call<ApmCheckResponse> fetchTransferConfig(Map<String, String> params, String version) {
        return NetworkClient.newRequestBuilder(MonitorService2.BASE_URL)
                .create(MonitorService2.class)
                .fetchTransferConfig(params, version);
    }
}
