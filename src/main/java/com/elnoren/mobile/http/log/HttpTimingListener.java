/*
 * Measures how long each phase of an OkHttp call takes, and at the end of the call may write the
 * combined log entry and clears the shared holders. Each start callback stamps the boot-relative
 * clock into a field on this instance. The matching end callback subtracts that stamp and stores
 * the duration in the HttpTime the interceptor published. callEnd and callFailed compute the total
 * from the interceptor's start stamp and then call finishAndLog, which logs only in debug mode
 * when both request and response were captured.
 */
package com.elnoren.mobile.http.log;

import android.os.SystemClock;

import com.elnoren.android.log.LogFacade;

import httplog.HttpEventListenerFactory;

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

/**
 * Http事件监听类
 */
public class HttpTimingListener extends EventListener {
    public final boolean debug;

    /**
     * Start stamps held between each start callback and its matching end callback; they have no
     * meaning outside that pair.
     */
    public long connectStartTime, dnsStartTime, requestBodyStartTime
            , requestHeadersStartTime
            , responseBodyStartTime
            , responseHeadersStartTime
            , secureConnectStartTime;

    public HttpTimingListener(boolean debug) {
        this.debug = debug;
    }

    /**
     * Returns null when no interceptor has published a timing object, and the end callbacks then
     * skip recording.
     */
    public final HttpTime getHttpTime() {
        return HttpEventListenerFactory.TIME_HOLDER.get();
    }

    /**
     * Total duration is measured from the interceptor's start stamp; a start of 1000 and an end at
     * 1250 give 250 ms. Logging and holder cleanup follow in finishAndLog.
     */
    @Override
    public void callEnd(Call call) {
        HttpTime time = getHttpTime();
        if (time != null) {
            time.setCallTime(SystemClock.elapsedRealtime() - time.getStartTime());
        }
        finishAndLog(call);
    }

    /**
     * Records the total the same way as callEnd, so a failed call also gets a callTime the
     * interceptor can check.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        HttpTime time = getHttpTime();
        if (time != null) {
            time.setCallTime(SystemClock.elapsedRealtime() - time.getStartTime());
        }
        finishAndLog(call);
    }

    @Override
    public void callStart(Call call) {

    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        HttpTime time = getHttpTime();
        if (time != null) {
            time.setConnectTime(SystemClock.elapsedRealtime() - connectStartTime);
        }
    }

    /**
     * A failed attempt still records its elapsed time; a later connect attempt in the same call
     * overwrites it.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        HttpTime time = getHttpTime();
        if (time != null) {
            time.setConnectTime(SystemClock.elapsedRealtime() - connectStartTime);
        }
    }

    /**
     * Stamps only when a timing object exists. The request and response start callbacks stamp
     * unconditionally, which changes nothing because their end callbacks check the holder again.
     */
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        HttpTime time = getHttpTime();
        if (time != null) {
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
     * Clears all three holders in finally, whether or not it logs and even if logging throws, so
     * the next call starts with empty holders.
     */
    public final void finishAndLog(Call call) {
        try {
            // Outside debug mode this method only clears the holders.
            if (debug) {
                HttpRequest httpRequest = HttpEventListenerFactory.REQUEST_HOLDER.get();
                if (httpRequest != null) {
                    HttpResponse httpResponse = HttpEventListenerFactory.RESPONSE_HOLDER.get();
                    if (httpResponse != null) {
                        HttpTime httpTime = getHttpTime();
                        HttpLog httpLog = new HttpLog.HttpLogBuilder()
                            .url(call.request().url().toString())
                            .httpRequest(httpRequest)
                            .httpResponse(httpResponse)
                            .httpTime(httpTime)
                            .build();
                        LogFacade.createWriter().config().logger().log(httpLog.string());
                    }
                }
            }
        } finally {
            HttpEventListenerFactory.REQUEST_HOLDER.remove();
            HttpEventListenerFactory.RESPONSE_HOLDER.remove();
            HttpEventListenerFactory.TIME_HOLDER.remove();
        }
    }

    /**
     * Each lookup overwrites dnsTime, so with several lookups in one call only the last one is
     * kept.
     */
    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        HttpTime time = getHttpTime();
        if (time != null) {
            time.setDnsTime(SystemClock.elapsedRealtime() - dnsStartTime);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        HttpTime time = getHttpTime();
        if (time != null) {
            dnsStartTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        HttpTime time = getHttpTime();
        if (time != null) {
            time.setRequestBodyTime(SystemClock.elapsedRealtime() - requestBodyStartTime);
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        requestBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        HttpTime time = getHttpTime();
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
        HttpTime time = getHttpTime();
        if (time != null) {
            time.setResponseBodyTime(SystemClock.elapsedRealtime() - responseBodyStartTime);
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        responseBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        HttpTime time = getHttpTime();
        if (time != null) {
            time.setResponseHeadersTime(SystemClock.elapsedRealtime() - responseHeadersStartTime);
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        responseHeadersStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Secure connect time is the gap between this handshake's start and end stamps, overwritten on
     * each handshake in the call.
     */
    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        HttpTime time = getHttpTime();
        if (time != null) {
            time.setSecureConnectTime(SystemClock.elapsedRealtime() - secureConnectStartTime);
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        HttpTime time = getHttpTime();
        if (time != null) {
            secureConnectStartTime = SystemClock.elapsedRealtime();
        }
    }
}
