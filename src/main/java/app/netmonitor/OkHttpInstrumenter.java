/*
 * Adds APM instrumentation to OkHttp clients, but only when the detected OkHttp version is 3.10 or
 * newer. Both entry points make sure an ApmInterceptor is present and install an
 * ApmEventListenerFactory. They then pass the builder to builderInit of the imported
 * instrumentation class. currentNetData is the per-thread record shared by ApmInterceptor, which
 * creates it, and ApmEventListener, which fills, saves and removes it.
 */
package app.netmonitor;

import com.elnoren.xingyun.apm.ApmKeep;
import com.elnoren.xingyun.apm.bean.NetData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

@NBSInstrumented
@ApmKeep
public class OkHttpInstrumenter {

    /**
     * Per-thread slot for the NetData of the call running on that thread; ApmInterceptor sets it
     * and ApmEventListener.reportCall clears it.
     */
    public static final ThreadLocal<NetData> currentNetData = new ThreadLocal<>();

    //实例化方式
    public static OkHttpClient instrumentBuilder(OkHttpClient.Builder builder) {
        // Below 3.10, or when the version cannot be read, no APM interceptor or listener factory
        // is added.
        if (isApmEnabled()) {
            try {
                if (!hasApmInterceptor(builder.interceptors())) {
                    builder.addInterceptor(new ApmInterceptor());
                }
                // Reads the builder's private factory field by reflection; null when reflection
                // fails.
                EventListener.Factory oldFactory = getEventListenerFactory(builder);
                // When no factory was found, this bare factory is set first; null is not an
                // ApmEventListenerFactory, so the next branch also runs and replaces it with one
                // whose setDelegate(null) leaves delegate null.
                if (oldFactory == null) {
                    builder.eventListenerFactory(new ApmEventListenerFactory());
                }
                // Any factory that is not already an APM one is wrapped, so its listener still
                // receives events; an existing ApmEventListenerFactory is kept as is.
                if (!(oldFactory instanceof ApmEventListenerFactory)) {
                    ApmEventListenerFactory apmEventListenerFactory = new ApmEventListenerFactory();
                    apmEventListenerFactory.setDelegate(oldFactory);
                    builder.eventListenerFactory(apmEventListenerFactory);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (!(builder instanceof OkHttpClient.Builder)) {
            return builder.build();
        }
        return NBSOkHttp3Instrumentation.builderInit(builder);
    }

    public static EventListener.Factory getEventListenerFactory(OkHttpClient.Builder builder) {
        try {
            Field field = builder.getClass()
                    .getDeclaredField("eventListenerFactory");
            field.setAccessible(true);
            return (EventListener.Factory) field.get(builder);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when any interceptor in the list is an ApmInterceptor; null or empty lists give false.
     */
    public static boolean hasApmInterceptor(List<Interceptor> interceptors) {
        if (interceptors != null && !interceptors.isEmpty()) {
            Iterator<Interceptor> iterator = interceptors.listIterator();

            while (iterator.hasNext()) {
                Interceptor interceptor = iterator.next();
                if (interceptor instanceof ApmInterceptor) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Versions 3.10 and above qualify: for example, 3.9 gives false, while 3.12 and 4.0 give true.
     * Null version info gives false.
     */
    public static boolean isApmEnabled() {
        OkHttpVersionDetector.VersionInfo versionInfo = OkHttpVersionDetector.detectVersion();
        if (versionInfo != null) {
            if (versionInfo.major == 3 && versionInfo.minor >= 10) {
                return true;
            } else if (versionInfo.major > 3) {
                return true;
            }
        }
        return false;
    }


    //赋值拷贝的方式
    public static OkHttpClient wrapClient(OkHttpClient client) {
        if (isApmEnabled()) {
            try {
                // Starts from the passed client's builder, so its settings are carried into
                // the returned client.
                OkHttpClient.Builder builder = client.newBuilder();
                // Skips a second ApmInterceptor when the passed client already has one.
                if (!hasApmInterceptor(builder.interceptors())) {
                    builder.addInterceptor(new ApmInterceptor());
                }
                // Unlike instrumentBuilder, any factory already on the client is replaced here
                // without becoming the delegate.
                builder.eventListenerFactory(new ApmEventListenerFactory());
                return NBSOkHttp3Instrumentation.builderInit(builder);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // When APM is off or setup throws, the passed client is returned unchanged.
        return client;
    }

}
