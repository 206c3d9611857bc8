/*
 * Performs one upload on the worker thread started by DataReportClient.reportData and passes the
 * outcome to setLastResult, which reportData polls.
 */
package app.report;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.util2.CommonUtils2;

@NBSInstrumented
public class ReportUploadTask implements Runnable
{
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public final DataReportRequest request;
    public final DataReportClient service;
    
    public ReportUploadTask(DataReportClient service, DataReportRequest request)
    {
        this.service = service;
        this.request = request;
    }
    
    @Override
    public void run()
    {
        // Instrumentation hook paired with sufRunMethod on the success path.
        NBSRunnableInstrumentation.preRunMethod(this);
        try
        {
            DataReportClient.setLastResult(DataReportClient.getDataReportService(service).reportData(request));
        }
        catch (Throwable e)
        {
            // Any throwable becomes a result with success false and a resultCode carrying the
            // stack trace. reportData then gets a non-null result instead of waiting out its
            // timeout.
            DataReportResult failure = new DataReportResult();
            failure.success = false;
            failure.resultCode = "static data rpc upload error, " +
            CommonUtils2.getStackTrace(e);
            DataReportClient.setLastResult(failure);
            CommonUtils2.getStackTrace(e);
            return;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
