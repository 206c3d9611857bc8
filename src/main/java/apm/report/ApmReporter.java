/*
 * Periodically uploads recorded network performance data, but only after a remote switch allows
 * it. start calls checkAndStart, which asks the server for a transfer flag. Only a successful
 * reply with type "success" and data 1 replaces any running executor with a fresh one that calls
 * collectAndReport. Each run packs one batch through a new NetDataCollector, marks it committed
 * and uploads it signed by buildSignedParams; the async callback then deletes the batch or rolls
 * it back.
 */
package apm.report;

import android.content.Context;

import app.apm.ApmConfig;
import app.json.JsonUtils;
import logging.ApmLogger;

import com.gartetor.to.TData;
import com.elnoren.monitor.api.MonitorApi;
import com.elnoren.monitor.utils.SignatureUtils;
import com.elnoren.xingyun.apm.bean.ApmCheckResponse;
import com.elnoren.xingyun.apm.bean.ApmNetData;
import com.elnoren.xingyun.apm.recorder.NetRecorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApmReporter {
    /**
     * Period between runs: 60 × 1000 = 60000 ms.
     */
    public static final long INTERVAL_MS = 60 * 1000L; // 1分钟

    public final Runnable task = this::runCollect;
    public ScheduledThreadPoolExecutor executor;

    public static volatile ApmReporter instance;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to the
     * unlocked first check, and the second check inside the lock stops two racing threads from
     * each creating one.
     */
    public static ApmReporter getInstance() {
        if (instance == null) {
            synchronized (ApmReporter.class) {
                if (instance == null) {
                    instance = new ApmReporter();
                }
            }
        }
        return instance;
    }

    private void runCollect() {
        try {
            collectAndReport();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void checkAndStart() {
        Call<ApmCheckResponse> call = MonitorApi.fetchTransferConfig(buildSignedParams(null), "1.1.2");
        call.enqueue(new Callback<ApmCheckResponse>() {
            // A failed check starts nothing and leaves any running schedule as it is.
            @Override
            public void onFailure(Call<ApmCheckResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<ApmCheckResponse> call, Response<ApmCheckResponse> response) {
                if (response != null && response.isSuccessful()) {
                    if (response.body() != null && "success".equals(response.body().getType())
                            && response.body().getData() == 1) {
                        // 关闭上次的定时汇报
                        stopScheduler();
                        // 删除过期数据
                        NetRecorder.deleteExpiredRecords(ApmConfig.getAppContext());

                        // Stopping the old executor just above keeps repeated successful checks
                        // from leaving two schedules running.
                        executor = new ScheduledThreadPoolExecutor(1);
                        // First run 10000 ms after scheduling, then every INTERVAL_MS.
                        executor.scheduleAtFixedRate(task, 10 * 1000, INTERVAL_MS, TimeUnit.MILLISECONDS);
                    }
                }
            }
        });
    }

    public final void collectAndReport() {
        final Context context = ApmConfig.getAppContext();
        final List<Object> data = new ArrayList<>();
        // A new collector per run, so the callbacks below act only on the record ids of this
        // batch.
        final NetDataCollector netCollector = new NetDataCollector();

        ApmNetData netData = netCollector.collect(context);
        if (netData != null) {
            data.add(netData);
        }
        if (data.isEmpty()) {
            return;
        }

        // 预提交
        netCollector.commit(context);

        // The commit above runs before the request is queued, so the batch's records are already
        // in state 1 when it goes out.
        Call<TData<String>> call = MonitorApi.requestMobileInfo(buildSignedParams(data),
                "1.1.2");
        call.enqueue(new Callback<TData<String>>() {
            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {
                // 上传失败，回滚
                netCollector.rollback(context);

                ApmLogger.log("report failed:" + t.getMessage());
            }

            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                // Only an HTTP success whose body result is 1 deletes the batch; any other reply
                // sets it back to state 0, as a network failure does.
                if (response.isSuccessful() && response.body() != null && response.body().getResult() == 1) {
                    // 上传成功，丢弃数据
                    netCollector.discard(context);
                } else {
                    // 上传失败，回滚
                    netCollector.rollback(context);
                }
            }
        });
    }

    public void start() {
        checkAndStart();
    }

    public void stopScheduler() {
        // Clearing the field lets the next successful check build a new executor.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
        executor = null;
    }

    /**
     * Signs secretId, timestamp, version and, when data is non-null, its JSON under params.
     * Version is removed after signing, so the caller passes the same version string to MonitorApi
     * separately.
     */
    public static Map<String, String> buildSignedParams(List<Object> data) {
        Map<String, String> params = new HashMap<>();
        params.put("secretId", SignatureUtils.secretId);
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("version", "1.1.2");
        if (data != null) {
            params.put("params", JsonUtils.toJson(data));
        }

        String sign = SignatureUtils.sign(SignatureUtils.secretKey, params);
        params.remove("version");
        params.put("signature", sign);
        return params;
    }
}
