/*
 * Builds signed request URLs for the approval reminder endpoints, parses the latest-tips response,
 * and starts background tasks that fetch an approval's status or mark a tip read. Each URL builder
 * writes its parameters as "[name=value]" pairs sorted by name, then appends the fixed sign value
 * and a fixed key. It hashes that string with md5 and sends the hash as enc next to the same
 * parameter values in the query string. The task classes call these static builders from their
 * background threads, so the builders touch no instance state.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.android.log.LogFacade;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.StringUtils3;

import app.json.JsonUtils;

import org.json.JSONObject;

public class ApprovalApi {
    /**
     * Static, so each call to init replaces the context seen by every caller and every instance.
     */
    public static Context appContext;

    /**
     * The hashed string is "[aprvId=5][aprvUserId=u1][datetime=…][deptId=d1][sign=officeApp][key]"
     * for aprvId 5, user u1 and dept d1. The query lists the same values in another order, which
     * is harmless because only the bracketed string is hashed.
     */
    public static String buildStatusUrl(String deptId, String aprvUserId, int aprvId) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("aprvId=").append(aprvId);
        sb.append("][");
        sb.append("aprvUserId=").append(aprvUserId);
        sb.append("][");
        // The hour-granular timestamp, for example "2024010115", is computed once and used for
        // both the signed string and the query string.
        String datetime = ApprovalDateUtils.formatCurrentTime("yyyyMMddHH");
        sb.append("datetime=").append(datetime);
        sb.append("][");
        sb.append("deptId=").append(deptId);
        sb.append("][");
        sb.append("sign=officeApp");
        sb.append("][");
        // The key goes into the hashed string but never into the query, so enc can only be
        // reproduced by a party holding the same key.
        sb.append("YOUR_SIGN_KEY");
        sb.append("]");
        // Any change to a value, to the bracket layout or to the name order changes this hash, so
        // the builders and the server side must agree exactly.
        String enc = DocumentNameUtils.md5(sb.toString());
        return "https://oa-api.example/api/approve/remind/status?" +
                "deptId=" + deptId +
                "&aprvUserId=" + aprvUserId +
                "&aprvId=" + aprvId +
                "&sign=officeApp" +
                "&datetime=" + datetime +
                "&enc=" + enc;
    }

    /**
     * Uses the same scheme with three named parameters. The finished URL is logged before it is
     * returned.
     */
    public static String buildTipUrl(String deptId, String aprvUserId) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("aprvUserId=").append(aprvUserId);
        sb.append("][");
        String datetime = ApprovalDateUtils.formatCurrentTime("yyyyMMddHH");
        sb.append("datetime=").append(datetime);
        sb.append("][");
        sb.append("deptId=").append(deptId);
        sb.append("][");
        sb.append("sign=officeApp");
        sb.append("][");
        sb.append("YOUR_SIGN_KEY");
        sb.append("]");
        String enc = DocumentNameUtils.md5(sb.toString());
        String tipUrl = "https://oa-api.example/api/approve/remind/tip?" +
                "aprvUserId=" + aprvUserId +
                "&deptId=" + deptId +
                "&datetime=" + datetime +
                "&enc=" + enc +
                "&sign=officeApp";
        LogFacade.createWriter().i("aaa", tipUrl);
        return tipUrl;
    }

    /**
     * 考勤信息已读更新
     */
    public static String buildReadUpdateUrl(String deptId, String aprvUserId, int aprvTypeId, int aprvId) {
        // aprvTypeId sorts before aprvUserId ('T' before 'U'), so it is placed second. A new
        // parameter must go at its sorted position in the signed string, while its place in the
        // query is free.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("aprvId=").append(aprvId);
        sb.append("][");
        sb.append("aprvTypeId=").append(aprvTypeId);
        sb.append("][");
        sb.append("aprvUserId=").append(aprvUserId);
        sb.append("][");
        String datetime = ApprovalDateUtils.formatCurrentTime("yyyyMMddHH");
        sb.append("datetime=").append(datetime);
        sb.append("][");
        sb.append("deptId=").append(deptId);
        sb.append("][");
        sb.append("sign=officeApp");
        sb.append("][");
        sb.append("YOUR_SIGN_KEY");
        sb.append("]");
        String enc = DocumentNameUtils.md5(sb.toString());
        return "https://oa-api.example/api/approve/remind/tip/read/update?" +
                "deptId=" + deptId +
                "&aprvUserId=" + aprvUserId +
                "&aprvId=" + aprvId +
                "&aprvTypeId=" + aprvTypeId +
                "&datetime=" + datetime +
                "&sign=officeApp" +
                "&enc=" + enc;
    }

    /**
     * 审批列表信息获取
     */
    public static String buildListUrl(String deptId, String aprvUserId, int cpage) {
        // cpage is the page number sent as is. Its bracketed pair sits between aprvUserId and
        // datetime because of name order.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("aprvUserId=").append(aprvUserId);
        sb.append("][");
        sb.append("cpage=").append(cpage);
        sb.append("][");
        String datetime = ApprovalDateUtils.formatCurrentTime("yyyyMMddHH");
        sb.append("datetime=").append(datetime);
        sb.append("][");
        sb.append("deptId=").append(deptId);
        sb.append("][");
        // The page size of 10 appears both here and in the query. Changing only one of them makes
        // the server's hash differ from enc.
        sb.append("pageSize=").append(10);
        sb.append("][");
        sb.append("sign=officeApp");
        sb.append("][");
        sb.append("YOUR_SIGN_KEY");
        sb.append("]");
        String enc = DocumentNameUtils.md5(sb.toString());
        String url = "https://oa-api.example/api/approve/remind/list?" +
                "aprvUserId=" + aprvUserId +
                "&cpage=" + cpage +
                "&deptId=" + deptId +
                "&datetime=" + datetime +
                "&enc=" + enc +
                "&pageSize=" + 10 +
                "&sign=officeApp";
        LogFacade.createWriter().i("aaa", url);
        return url;
    }

    /**
     * Returns a new instance on each call. The context is kept only in the shared static field.
     */
    public static ApprovalApi init(Context context) {
        ApprovalApi api = new ApprovalApi();
        appContext = context;
        return api;
    }

    /**
     * Returns null when success is absent or false, when data is empty, or when parsing throws, so
     * callers treat null as a failed request.
     */
    public static LastedApprovalTips parseLastedTips(String result) {
        LastedApprovalTips tips = null;
        try {
            JSONObject response = new JSONObject(result);
            if (response.has("success") && response.getBoolean("success")) {
                String data = response.getString("data");

                tips = StringUtils3.isEmpty(data) ? null : JsonUtils.fromJson(data, LastedApprovalTips.class);
            }
        } catch (Exception e) {
        }
        return tips;
    }

    /**
     * The task is started on the shared thread pool, so several fetches can run at once. The
     * callback is invoked from the task's onPostExecute.
     */
    public void fetchApprovalInfo(String deptId, String aprvUserId, int aprvId, final ApprovalCallback callBack) {
        FetchApprovalInfoTask fetchApprovalInfoTask = new FetchApprovalInfoTask(callBack, deptId, aprvUserId, aprvId);
        fetchApprovalInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{});
    }

    /**
     * Starts the update task on the same shared thread pool executor, passing the ids and the
     * callback.
     */
    public void markTipRead(String deptId, String aprvUserId, int aprvTypeId, int aprvId, final MarkReadCallback callBack) {
        ApprovalUpdateTask task = new ApprovalUpdateTask(callBack, deptId, aprvUserId, aprvTypeId, aprvId);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{});
    }
}
