/*
 * Gives OkHttp a new HttpTimingListener for each call, built with the debug flag fixed when the
 * factory is constructed.
 */
package httplog;

import com.elnoren.mobile.http.log.HttpRequest;
import com.elnoren.mobile.http.log.HttpResponse;
import com.elnoren.mobile.http.log.HttpTime;
import com.elnoren.mobile.http.log.HttpTimingListener;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * 为每个http请求创建事件监听
 */
public class HttpEventListenerFactory implements EventListener.Factory {
    /**
     * Static ThreadLocal slots for request, response and timing data; each thread reads only the
     * value it set itself.
     */
    public static final ThreadLocal<HttpRequest> REQUEST_HOLDER = new ThreadLocal<>();
    public static final ThreadLocal<HttpResponse> RESPONSE_HOLDER = new ThreadLocal<>();
    public static final ThreadLocal<HttpTime> TIME_HOLDER = new ThreadLocal<>();

    public final boolean debug;

    public HttpEventListenerFactory(boolean debug) {
        this.debug = debug;
    }

    @Override
    public EventListener create(Call call) {
        // Builds a new instance per Call, so no listener is shared between calls.
        return new HttpTimingListener(debug);
    }
}
