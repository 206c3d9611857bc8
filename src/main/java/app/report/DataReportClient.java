/*
 * Reports data and logs through two remote services obtained in the constructor from an h_2
 * factory, using an aa_2 built from productId. reportData runs each upload on its own
 * ReportUploadTask thread and polls for the result. The static lastResult and uploadThread fields,
 * guarded by the class lock, carry that result back. getInstance keeps one process-wide client, so
 * a later productId is ignored once that client exists.
 */
package app.report;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa_2;
import com.alipay.android.phone.mrpc.core.h_2;
import com.alipay.android.phone.mrpc.core.w_2;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import app.util2.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class DataReportClient implements DataReporter
{
    
    public w_2 rpcFactory = null;
    public BugTrackMessageService bugTrackService = null;
    public DataReportService dataReportService = null;
    /**
     * Written by the upload thread through setLastResult and polled by reportData; it is volatile
     * so the polling loop sees the write.
     */
    public static volatile DataReportResult lastResult = null;
    private static final Object reportLock = new Object();
    private static Thread uploadThread = null;
    public static DataReportResult getLastResult() {
        return lastResult;
    }

    public static DataReportClient instance = null;
    
    /**
     * Stores the result only when called from the thread of the upload in progress; once
     * reportData clears uploadThread, late results are dropped. Either way the argument is
     * returned.
     */
    public static synchronized DataReportResult setLastResult(DataReportResult lastResult) {
        if (Thread.currentThread() != uploadThread) {
            // An upload that outlived its call does not overwrite a later call's result.
            return lastResult;
        }
        DataReportClient.lastResult = lastResult;
        return lastResult;
    }
    
    public static DataReportService getDataReportService(DataReportClient service) {
        return service.dataReportService;
    }
    
    public static synchronized DataReportClient getInstance(Context applicationContext, String productId)
    {
        if (instance == null)
        {
            instance = new DataReportClient(applicationContext, productId);
        }
        return instance;
    }
    
    public DataReportClient(Context applicationContext, String productId)
    {
        aa_2 rpcProductInfo = new aa_2();
        rpcProductInfo.a(productId);
        rpcFactory = new h_2(applicationContext);
        bugTrackService = rpcFactory.a(BugTrackMessageService.class, rpcProductInfo);
        dataReportService = rpcFactory.a(DataReportService.class, rpcProductInfo);
    }
    
    @Override
    public DataReportResult reportData(DataReportRequest request) throws InterruptedException {
        if (request == null) {
            return null;
        }
        // reportLock lets only one report run at a time across all instances.
        synchronized (reportLock) {
        if (dataReportService != null) {
            ReportUploadTask runnable = new ReportUploadTask(this, request);
            Thread thread = new Thread(runnable);
            // The old result is cleared and the thread registered under the class lock, before
            // start, so the loop below waits for this upload only.
            synchronized (DataReportClient.class) {
                lastResult = null;
                uploadThread = thread;
            }
            thread.start();
            // wait up to 300 seconds for the upload thread to set the result
            int iTimeout = 300*1000;
            while (lastResult == null && iTimeout >= 0) {
                Thread.sleep(50);
                iTimeout -= 50;
            }
            synchronized (DataReportClient.class) {
                uploadThread = null;
                return lastResult;
            }
        }
        return lastResult;
        }
    }
    
    @Override
    public boolean logCollect(String log) throws JSONException
    {
        boolean ret = false;
        if (CommonUtils2.isBlank(log))
        {
            return false;
        }
        if (bugTrackService != null)
        {
            
            String result = null;
            // Any failure of the remote call leaves result null, so the method returns false.
            try
            {
                result = bugTrackService.logCollect(CommonUtils2.compressToBase64WithLength(log));
            }
            catch (Throwable e)
            {
                //ignore it
            }
            if (CommonUtils2.isBlank(result) == false)
            {
                // A non-blank reply must be JSON carrying a boolean under success; parse errors
                // surface as JSONException.
                JSONObject resultJson = new JSONObject(result);
                ret = (Boolean) resultJson.get("success");
            }
        }
        return ret;
    }
}
