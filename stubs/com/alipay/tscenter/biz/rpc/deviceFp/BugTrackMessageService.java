// Stand-in for Alipay's device risk reporting services (com.alipay.tscenter.biz.rpc).
package com.alipay.tscenter.biz.rpc.deviceFp;

public interface BugTrackMessageService {
    String logCollect(String log);
}
