/*
 * Measures how long each phase of an OkHttp call takes and stores the results in the HttpTime that
 * the interceptor put in HttpThreadLocals.timeHolder. Each Start callback records
 * SystemClock.elapsedRealtime in a field of this object, and the matching End callback subtracts
 * it, writing the difference only if an HttpTime is present for the current thread. callEnd and
 * callFailed set the total call time, then logCall writes a log entry and clears all three
 * thread-local holders. The start fields belong to the listener instance, so each End relies on
 * its own Start having run on this instance earlier.
 */
package com.elnoren.android.http1.log;

import android.os.SystemClock;

import com.elnoren.android.log.LogFacade;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import app.debug.HttpDebugConfig;
import app.httplog.HttpThreadLocals;

public class HttpTimingListener extends EventListener {
    public long connectStartTime;

    /**
     * Null when intercept has not run on this thread or the holders were already cleared; every
     * End callback checks for that.
     */
    public final HttpTime getCurrentTime() {
        return HttpThreadLocals.timeHolder.get();
    }

    @Override
    public void callEnd(Call call) {
        HttpTime time = getCurrentTime();
        if (time != null) {
            // Measured from the startTimeL set in intercept, not from callStart, which records
            // nothing.
            time.setCallTime(SystemClock.elapsedRealtime() - time.getStartTimeL());
        }
        logCall(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        HttpTime time = getCurrentTime();
        if (time != null) {
            time.setCallTime(SystemClock.elapsedRealtime() - time.getStartTimeL());
        }
        // A failed call still goes through logCall, which skips the entry when no response
        // snapshot was stored but still clears the holders.
        logCall(call);
    }

    @Override
    public void callStart(Call call) {
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        HttpTime time = getCurrentTime();
        if (time != null) {
            time.setConnectTime(SystemClock.elapsedRealtime() - connectStartTime);
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        HttpTime time = getCurrentTime();
        if (time != null) {
            // A failed attempt still records its duration; if OkHttp tries another route, a later
            // connectEnd or connectFailed overwrites it.
            time.setConnectTime(SystemClock.elapsedRealtime() - connectStartTime);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        // Connect, DNS and TLS starts are recorded only when an HttpTime is present, while the
        // header and body starts are recorded unconditionally.
        if (getCurrentTime() != null) {
            connectStartTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
    }


    /**
     * Logs only when logging is enabled and both request and response snapshots exist; the finally
     * block clears every holder regardless, so intercept afterwards finds no request snapshot on
     * this thread and writes nothing more.
     */
    public final void logCall(Call call) {
        try {
            if (HttpDebugConfig.getInstance().logEnabled) {
                HttpRequest httpRequest = HttpThreadLocals.requestHolder.get();
                HttpResponse httpResponse = HttpThreadLocals.responseHolder.get();
                HttpTime httpTime = getCurrentTime();
                // A null httpTime is allowed here; HttpLog then prints an empty timing field.
                if (httpRequest != null && httpResponse != null) {
                    HttpLog log = new HttpLog.Builder()
                            .setUrl(call.request().url().toString())
                            .setHttpRequest(httpRequest)
                            .setHttpResponse(httpResponse)
                            .setHttpTime(httpTime)
                            .build();
                    LogFacade.createWriter().logger().log(log.string());
                }
            }
        } finally {
            HttpThreadLocals.requestHolder.remove();
            HttpThreadLocals.responseHolder.remove();
            HttpThreadLocals.timeHolder.remove();
        }
    }

    public long dnsStartTime;

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        HttpTime time = getCurrentTime();
        if (time != null) {
            time.setDnsTime(SystemClock.elapsedRealtime() - dnsStartTime);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        if (getCurrentTime() != null) {
            dnsStartTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        HttpTime time = getCurrentTime();
        if (time != null) {
            time.setRequestBodyTime(SystemClock.elapsedRealtime() - requestBodyStartTime);
        }
    }

    public long requestBodyStartTime;

    @Override
    public void requestBodyStart(Call call) {
        requestBodyStartTime = SystemClock.elapsedRealtime();
    }

    public long requestHeadersStartTime;

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        HttpTime time = getCurrentTime();
        if (time != null) {
            time.setRequestHeadersTime(SystemClock.elapsedRealtime() - requestHeadersStartTime);
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        requestHeadersStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        HttpTime time = getCurrentTime();
        if (time != null) {
            time.setResponseBodyTime(SystemClock.elapsedRealtime() - responseBodyStartTime);
        }
    }

    public long responseBodyStartTime;

    @Override
    public void responseBodyStart(Call call) {
        responseBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        HttpTime time = getCurrentTime();
        if (time != null) {
            time.setResponseHeadersTime(SystemClock.elapsedRealtime() - responseHeadersStartTime);
        }
    }

    public long responseHeadersStartTime;

    @Override
    public void responseHeadersStart(Call call) {
        responseHeadersStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        HttpTime time = getCurrentTime();
        if (time != null) {
            time.setSecureConnectTime(SystemClock.elapsedRealtime() - secureConnectStartTime);
        }
    }

    public long secureConnectStartTime;

    @Override
    public void secureConnectStart(Call call) {
        if (getCurrentTime() != null) {
            secureConnectStartTime = SystemClock.elapsedRealtime();
        }
    }
}
