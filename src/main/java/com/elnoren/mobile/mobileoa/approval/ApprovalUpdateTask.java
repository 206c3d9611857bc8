/*
 * Asks the server to mark one approval item as read, off the main thread, and reports the result
 * through a MarkReadCallback. The constructor or setters fill the department, user, type and item
 * ids; doInBackground builds the request URL from them and turns the reply into a Boolean;
 * onPostExecute then calls onSuccess or onError on the main thread. The fields are read only when
 * doInBackground runs, so set them before calling execute.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.AsyncTask;

import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class ApprovalUpdateTask extends AsyncTask<String, Integer, Boolean> {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    private MarkReadCallback callback;
    private String deptId;
    private String aprvUserId;
    private int aprvTypeId;
    private int aprvId;

    public ApprovalUpdateTask(MarkReadCallback callback, String deptId, String aprvUserId, int aprvTypeId, int aprvId) {
        this.callback = callback;
        this.deptId = deptId;
        this.aprvUserId = aprvUserId;
        this.aprvTypeId = aprvTypeId;
        this.aprvId = aprvId;
    }

    public void setAprvId(int aprvId) {
        this.aprvId = aprvId;
    }

    public void setAprvTypeId(int aprvTypeId) {
        this.aprvTypeId = aprvTypeId;
    }

    public void setAprvUserId(String aprvUserId) {
        this.aprvUserId = aprvUserId;
    }

    public void setCallback(MarkReadCallback callback) {
        this.callback = callback;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public Boolean doInBackground(String... words) {
        // The pre and suf calls bracket the background work for the NBS instrumentation and must
        // stay paired around the request.
        NBSRunnableInstrumentation.preRunMethod(this);
        // The string arguments given to execute are ignored; the URL comes only from the four
        // fields.
        String json = HttpUtil2.get(ApprovalApi.buildReadUpdateUrl(deptId, aprvUserId, aprvTypeId, aprvId));
        // An empty response counts as success
        boolean isSuccess = true;
        // A non-empty reply is decided by its "success" key: true gives success, false gives
        // failure, and a missing key leaves success as true. A reply that is not JSON, or a value
        // that getBoolean cannot read, throws and is counted as failure.
        if (!StringUtils3.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                    isSuccess = true;
                } else if (jsonObject.has("success") && !jsonObject.getBoolean("success")) {
                    isSuccess = false;
                }
            } catch (Exception e) {
                isSuccess = false;
            }
        }
        Boolean result = isSuccess;
        NBSRunnableInstrumentation.sufRunMethod(this);
        return result;
    }

    @Override
    public void onPostExecute(Boolean success) {
        // With a null callback the result is dropped; otherwise exactly one of onSuccess or
        // onError is called, the latter with a fixed message.
        if (success && callback != null) {
            callback.onSuccess();
        } else if (callback != null && !success) {
            callback.onError("更新失败");
        }
    }
}
