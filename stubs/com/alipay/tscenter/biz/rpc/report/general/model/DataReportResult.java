// Stand-in for Alipay's device risk reporting services (com.alipay.tscenter.biz.rpc): a report's answer.
package com.alipay.tscenter.biz.rpc.report.general.model;

import java.util.Map;

public class DataReportResult {
    public boolean success;
    public String resultCode;
    public Map<String, String> resultData;
}
