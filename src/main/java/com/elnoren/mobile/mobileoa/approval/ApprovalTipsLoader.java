/*
 * Starts a LastedTipsTask for a department and user on the shared AsyncTask thread pool.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.content.Context;
import android.os.AsyncTask;

public class ApprovalTipsLoader {
    public static void fetchLastedTips(final Context context, String deptId, String aprvUserId, LastedTipsCallback callBack) {
        LastedTipsTask lp = new LastedTipsTask(deptId, aprvUserId, callBack);
        lp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{});
    }
}
