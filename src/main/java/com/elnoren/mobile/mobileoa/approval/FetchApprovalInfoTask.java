/*
 * Fetches the newest approval record for one approval in the background. doInBackground builds the
 * signed status URL, performs a GET, and parses the response. It leaves either info or errorMsg
 * set and returns a flag. onPostExecute reads the flag and the matching field, then calls the
 * callback. The setters only take effect if called before execute, because the fields are read in
 * doInBackground.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.AsyncTask;

import com.elnoren.android.log.LogFacade;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import app.json.JsonUtils;

import org.json.JSONObject;

public class FetchApprovalInfoTask extends AsyncTask<String, Integer, Boolean> {

    private ApprovalCallback callback;
    /**
     * Written only on the success path. It is read in onPostExecute after the background work
     * ends.
     */
    ApprovalInfo info;
    /**
     * Set to a different message for each failure point: empty body, no content, a request that
     * did not succeed, or a parse error.
     */
    String errorMsg;
    private String deptId;
    private String aprvUserId;
    private int aprvId;


    public FetchApprovalInfoTask(ApprovalCallback callback, String mDeptId, String mAprvUserId, int mAprvId) {
        this.callback = callback;
        deptId = mDeptId;
        aprvUserId = mAprvUserId;
        aprvId = mAprvId;
    }

    public void setAprvId(int aprvId) {
        this.aprvId = aprvId;
    }

    public void setAprvUserId(String aprvUserId) {
        this.aprvUserId = aprvUserId;
    }

    public void setCallback(ApprovalCallback callback) {
        this.callback = callback;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Boolean doInBackground(String... strings) {
        String url = ApprovalApi.buildStatusUrl(deptId, aprvUserId, aprvId);
        String result = HttpUtil2.get(url);
        LogFacade.createWriter().i("aaa",result);
        if (StringUtils3.isEmpty(result)) {
            errorMsg = "服务器数据有误";
            return Boolean.FALSE;
        }
        try {
            JSONObject response = new JSONObject(result);
            if (response.has("success") && response.getBoolean("success")) {
                // data holds a nested JSON object as text, which is parsed again into its own
                // object.
                String data = response.getString("data");
                JSONObject objData = new JSONObject(data);
                // A missing approveNewest field and an empty one are both reported as empty
                // content, not as a parse error.
                if (objData.has("approveNewest") && !StringUtils3.isEmpty(objData.getString("approveNewest"))) {
                    String approvalData = objData.getString("approveNewest");
                    info = JsonUtils.fromJson(approvalData, ApprovalInfo.class);
                    return Boolean.TRUE;
                } else {
                    errorMsg = "内容数据为空";
                    return Boolean.FALSE;
                }
            }
            errorMsg = "获取失败";
            return Boolean.FALSE;
        } catch (Exception e) {
            errorMsg = "解析错误";
            return Boolean.FALSE;
        }
    }


    @Override
    public void onPostExecute(Boolean flag) {
        // flag is never null here because doInBackground only returns the boxed TRUE or FALSE.
        // With a null callback the result is dropped.
        if (flag && callback != null) {
            callback.onSuccess(info);
        } else if (callback != null && !flag) {
            callback.onError(errorMsg);
        }
    }
}
