// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk); WeChat is never installed here, nothing is sent.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
