// Stand-in for Alipay's mobile RPC client (com.alipay.android.phone.mrpc.core; the SDK ships these classes under short names).
// No gateway is reached: every call of a service made here fails: makes service proxies.
package com.alipay.android.phone.mrpc.core;

public interface w_2 {
    <T> T a(Class<T> service, aa_2 config);
}
