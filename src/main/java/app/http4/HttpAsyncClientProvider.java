/*
 * Acts as the service connection for the service named after the application id, and exposes the
 * processor that service returns as an HttpRequestExecutor. onServiceConnected casts the binder to
 * AbstractHttpAsyncService.ProcessorBinder and stores its processor. After that, each request
 * method writes a trace log line and passes its arguments unchanged to that processor. isReady
 * needs the base provider, the stored processor and that processor's own readiness to all hold, so
 * callers should check it before sending requests.
 */
package app.http4;

import android.content.ComponentName;
import android.os.IBinder;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.HttpRequestExecutor;
import com.elnoren.http.module.AbstractHttpAsyncService;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

import appinfo.AppInfo2;

public class HttpAsyncClientProvider extends AbstractServiceProvider implements HttpRequestExecutor {
    public static final String TAG = "httpAsyncClientProvider";
    /**
     * Null until the first connection; onServiceDisconnected does not reset it, so it keeps the
     * last processor reference.
     */
    public HttpRequestExecutor asyncClient;

    @Override
    public String getServiceName() {
        // An application id of A yields the service name A.HttpAsyncService.
        return AppInfo2.getApplicationId() + ".HttpAsyncService";
    }

    @Override
    public boolean isReady() {
        return super.isReady() && asyncClient != null && asyncClient.isReady();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        LogFacade.createWriter().v(TAG, "onServiceConnected  (HttpAsyncClientBinder) service");
        // Throws ClassCastException if the service returns a binder of any other type.
        asyncClient = ((AbstractHttpAsyncService.ProcessorBinder) service).getProcessor();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogFacade.createWriter().v(TAG, "onServiceDisconnected");
        super.onServiceDisconnected(name);
    }

    @Override
    public void executeAsync(HttpUriRequest request, HttpContext context, Object autoCancel, ResponseCallback callback) {
        LogFacade.createWriter().v(TAG, "execute httpAsyncClient.execute(request, attachment, callback)");
        // Like every forwarding method here, this throws NullPointerException if called before the
        // service has connected.
        asyncClient.executeAsync(request, context, autoCancel, callback);
    }

    @Override
    public void enqueue(HttpUriRequest request, ResponseCallback callback) {
        LogFacade.createWriter().v(TAG, "execute httpAsyncClient.execute(request, callback)");
        asyncClient.enqueue(request, callback);
    }

    @Override
    public void enqueueWithTag(HttpUriRequest target, Object tag, ResponseCallback callback) {
        LogFacade.createWriter().v(TAG, "execute httpAsyncClient.execute(request, attachment, callback);");
        asyncClient.enqueueWithTag(target, tag, callback);
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest target) {
        LogFacade.createWriter().v(TAG, "execute httpAsyncClient.execute(request)");
        return asyncClient.execute(target);
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest target, HttpContext context) {
        LogFacade.createWriter().v(TAG, "execute httpAsyncClient.execute(request,context)");
        return asyncClient.execute(target, context);
    }
}
