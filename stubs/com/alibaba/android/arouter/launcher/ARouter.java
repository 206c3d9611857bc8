/* Stand-in for ARouter (com.alibaba:arouter-api), whose served build links the old support library and finds its routes by scanning dex files. Only what the code calls. */
package com.alibaba.android.arouter.launcher;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Finds the one implementation of a service interface. The route table that ARouter's annotation
 * processor would generate from @Route classes is here the standard provider registry:
 * META-INF/services/&lt;interface name&gt; lists the @Route class. Each provider is made once,
 * initialised with the application context, and kept.
 */
public final class ARouter {
    private static final ARouter INSTANCE = new ARouter();
    private final Map<Class<?>, Object> providers = new HashMap<>();

    private ARouter() {
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    /** The provider registered for the service, or null when none is (as ARouter does for a missing route). */
    public synchronized <T> T navigation(Class<? extends T> service) {
        Object provider = providers.get(service);
        if (provider == null) {
            try {
                Iterator<? extends T> it = ServiceLoader.load(service, service.getClassLoader()).iterator();
                if (!it.hasNext()) {
                    return null;
                }
                provider = it.next();
            } catch (ServiceConfigurationError e) {
                return null;
            }
            if (provider instanceof IProvider) {
                ((IProvider) provider).init(application());
            }
            providers.put(service, provider);
        }
        @SuppressWarnings("unchecked") T t = (T) provider;
        return t;
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
