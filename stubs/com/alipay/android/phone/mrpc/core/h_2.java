// Stand-in for Alipay's mobile RPC client (com.alipay.android.phone.mrpc.core; the SDK ships these classes under short names).
// No gateway is reached: every call of a service made here fails: the default proxy factory.
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

import java.lang.reflect.Proxy;

public class h_2 implements w_2 {
    public h_2(Context context) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T a(Class<T> service, aa_2 config) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            throw new IllegalStateException("no RPC gateway: " + service.getSimpleName() + "." + method.getName());
        });
    }
}
