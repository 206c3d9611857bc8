/*
 * Turns a batch of stored network records into one upload payload and tracks which rows it used.
 * collect fills recordIds and builds an ApmNetData from device values, metric values and one
 * positional list per record. commit, rollback and discard then set those rows to state 1, set
 * them back to 0, or delete them. Each of the three does nothing when recordIds is empty. collect
 * clears recordIds first, so an instance tracks only its latest batch.
 */
package apm.report;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.xingyun.apm.bean.ApmNetData;
import com.elnoren.xingyun.apm.bean.DevData;
import com.elnoren.xingyun.apm.bean.MetricsData;
import com.elnoren.xingyun.apm.bean.NetData;
import com.elnoren.xingyun.apm.monitor.performance.PerformanceMonitor;
import com.elnoren.xingyun.apm.recorder.NetRecorder;
import com.elnoren.xingyun.apm.storage.model.NetModel;

import app.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class NetDataCollector
        implements Collector<ApmNetData> {
    /**
     * Ids of the records packed into the last collect result; only these rows are committed,
     * rolled back or deleted.
     */
    public final List<String> recordIds = new ArrayList<>();
    /**
     * Most records read by one collect call.
     */
    public static final int BATCH_SIZE = 1024;

    @Override
    public void rollback(Context context) {
        if (!recordIds.isEmpty()) {
            NetRecorder.updateRecordStateAsync(context, recordIds, 0);
        }
    }

    @Override
    public void discard(Context context) {
        if (!recordIds.isEmpty()) {
            NetRecorder.deleteRecordsAsync(context, recordIds);
        }
    }

    @Override
    public void commit(Context context) {
        if (!recordIds.isEmpty()) {
            // Runs synchronously, unlike the async rollback and delete, so the state is written
            // before the reporter queues the upload.
            NetRecorder.updateRecordState(context, recordIds, 1);
        }
    }

    public final List<Object> buildDevInfo(DevData dev) {
        List<Object> data = new ArrayList<>();
        data.add(dev.getDid());
        data.add(dev.getAid());
        data.add(dev.getDm());
        data.add(dev.getOs());
        data.add(dev.getIsRoot());
        return data;
    }

    /**
     * Returns null when the stored JSON is empty or fails to parse, and collect deletes such rows
     * instead of sending them. Values are known only by their position, so reordering them changes
     * the payload.
     */
    public final List<Object> buildNetAction(NetModel model) {
        if (TextUtils.isEmpty(model.getData())) {
            return null;
        }
        try {
            NetData data = JsonUtils.fromJson(model.getData(), NetData.class);
            List<Object> action = new ArrayList<>();
            action.add(data.getUrl());
            action.add(data.getVisit_time());
            action.add(data.getRequest_method());
            action.add(data.getCode());
            action.add(data.getResponse_time());
            action.add(data.getClient_time());
            action.add(data.getDns_time());
            action.add(data.getTcp_time());
            action.add(data.getSsl_time());
            action.add(data.getFp_time());
            action.add(data.getRb());
            action.add(data.getHead());
            return action;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final List<Object> buildMetrics(MetricsData metrics) {
        List<Object> data = new ArrayList<>();
        data.add(metrics.getM());
        data.add(metrics.getFs());
        data.add(metrics.getCpu());
        return data;
    }

    @Override
    public ApmNetData collect(Context context) {
        recordIds.clear();
        try {
            List<NetModel> records = NetRecorder.queryNetRecords(context, BATCH_SIZE);
            List<List<Object>> actions = new ArrayList<>();
            // Rows that gave no action are deleted at once and never tracked. For example, of 3
            // records, one with empty data gives 2 actions, 2 tracked ids and 1 deletion.
            List<String> sendedIds = new ArrayList<>();
            for (NetModel model : records) {
                List<Object> action = buildNetAction(model);
                if (action == null) {
                    sendedIds.add(model.getRecordId());
                    continue;
                }
                actions.add(action);
                recordIds.add(model.getRecordId());
            }
            if (!sendedIds.isEmpty()) {
                NetRecorder.deleteRecords(context, sendedIds);
            }

            // With no usable action the method ends with null, which the reporter treats as
            // nothing to send.
            if (!actions.isEmpty()) {
                List<Object> dev = buildDevInfo(PerformanceMonitor.getInstance()
                        .buildDevData(context));

                List<Object> metrics = buildMetrics(PerformanceMonitor.getInstance()
                        .buildMetricsData());

                ApmNetData data = new ApmNetData();
                data.setType("networkPerfMetrics");
                data.setDev(dev);
                data.setMetrics(metrics);
                data.setActions(actions);

                return data;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
}
