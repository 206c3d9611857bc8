/*
 * Starts each request's APM record: it stamps a new NetData with the visit time, stores it in the
 * thread-local that ApmEventListener reads, then proceeds with the request unchanged.
 */
package app.netmonitor;

import com.elnoren.xingyun.apm.bean.NetData;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApmInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        NetData netData = new NetData();
        netData.setVisit_time(System.currentTimeMillis());
        OkHttpInstrumenter.currentNetData.set(netData);
        return chain.proceed(request);
    }
}
