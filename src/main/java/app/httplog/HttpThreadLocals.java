/*
 * Gives OkHttp a new HttpTimingListener for each call. It also holds per-thread slots for a
 * request, a response and a timing record, and each thread sees only the values it stored itself.
 */
package app.httplog;

import com.elnoren.android.http1.log.HttpRequest;
import com.elnoren.android.http1.log.HttpResponse;
import com.elnoren.android.http1.log.HttpTime;
import com.elnoren.android.http1.log.HttpTimingListener;

import okhttp3.Call;
import okhttp3.EventListener;

public class HttpThreadLocals implements EventListener.Factory {

    public final static ThreadLocal<HttpRequest> requestHolder = new ThreadLocal<>();
    public final static ThreadLocal<HttpResponse> responseHolder = new ThreadLocal<>();
    public final static ThreadLocal<HttpTime> timeHolder = new ThreadLocal<>();

    @Override
    public EventListener create(Call call) {
        return new HttpTimingListener();
    }
}
