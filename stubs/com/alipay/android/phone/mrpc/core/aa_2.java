// Stand-in for Alipay's mobile RPC client (com.alipay.android.phone.mrpc.core; the SDK ships these classes under short names).
// No gateway is reached: every call of a service made here fails: the RPC settings (gateway).
package com.alipay.android.phone.mrpc.core;

public class aa_2 {
    private String gwUrl;

    /** Sets the gateway address. */
    public void a(String gwUrl) {
        this.gwUrl = gwUrl;
    }

    public String a() {
        return gwUrl;
    }
}
