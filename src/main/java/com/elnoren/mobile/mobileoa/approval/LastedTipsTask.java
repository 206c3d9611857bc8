/*
 * Loads the latest approval tips for a department and user in the background. It builds the signed
 * tip URL, performs a GET, and parses the body with ApprovalApi.parseLastedTips. Every null result
 * is reported with the single message 请求失败, whatever caused it.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.AsyncTask;

import com.gartetor.util.HttpUtil2;

public class LastedTipsTask extends AsyncTask<String, Integer, LastedApprovalTips> {

    private String deptId;
    private String puid;
    private LastedTipsCallback callback;

    public LastedTipsTask(String deptId, String puid, LastedTipsCallback callback) {
        this.callback = callback;
        this.deptId = deptId;
        this.puid = puid;
    }

    public void setCallback(LastedTipsCallback callback) {
        this.callback = callback;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public LastedApprovalTips doInBackground(String... strings) {
        // puid is sent as the aprvUserId parameter.
        String url = ApprovalApi.buildTipUrl(deptId, puid);
        String result = HttpUtil2.get(url);
        LastedApprovalTips tips = ApprovalApi.parseLastedTips(result);
        return tips;
    }

    @Override
    public void onPostExecute(LastedApprovalTips tips) {
        // Without a callback the result is dropped.
        if (tips != null && callback != null) {
            callback.onSuccess(tips);
        } else if (callback != null && tips == null) {
            callback.onError("请求失败");
        }
    }
}
