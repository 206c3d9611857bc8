// Stand-in for Alipay's device risk reporting services (com.alipay.tscenter.biz.rpc): a report.
package com.alipay.tscenter.biz.rpc.report.general.model;

import java.util.Map;

public class DataReportRequest {
    public String os;
    public String rpcVersion;
    public Map<String, String> bizData;
    public Map<String, String> deviceData;
}
