/*
 * Times the phases of an OkHttp call and fills the NetData that ApmInterceptor placed in
 * OkHttpInstrumenter.currentNetData for the current thread, forwarding each overridden event to an
 * optional wrapped listener first. Start events store wall-clock timestamps in instance fields;
 * the matching end events subtract them and write DNS, TCP, TLS, first-packet and response-body
 * durations, plus status code and byte count, into the NetData. callEnd or callFailed then hands
 * the record to reportCall, which adds URL, method code and total time, saves it unless it is the
 * upload endpoint, and clears the thread-local. NetData updates are skipped when the current
 * thread holds none.
 */
package app.netmonitor;

import androidx.annotation.Nullable;

import com.elnoren.xingyun.apm.bean.NetData;
import com.elnoren.xingyun.apm.recorder.NetRecorder;

import app.json.JsonUtils;
import logging.ApmLogger;
import monitor.MediaFormatMonitor;
import neterror.NetErrorCodes;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * ApmEventListenerFactory creates a new instance for each call, so the timestamp fields below
 * describe that single call.
 */
public class ApmEventListener extends EventListener {
    /**
     * Listener from a previously configured factory; may be null, in which case events are only
     * measured and not forwarded.
     */
    public EventListener delegate;

    /**
     * Wall-clock milliseconds captured by start events; each stays 0 until its event fires, and
     * the end handlers subtract them.
     */
    public long callStartTime;
    public long dnsStartTime;
    public long secureConnectStartTime;
    public long connectStartTime;
    public long requestHeadersStartTime;
    public long responseHeadersStartTime;

    public ApmEventListener(EventListener delegate) {
        this.delegate = delegate;
    }

    public ApmEventListener() {
    }

    /**
     * Maps an HTTP method to the numeric code NetData stores: 1 for POST in any letter case, 0 for
     * everything else, including GET, PUT and null.
     */
    public static int toMethodCode(String method) {
        int requestMethod = 0;
        if ("post".equalsIgnoreCase(method)) {
            requestMethod = 1;
        }
        return requestMethod;
    }

    /**
     * Finishes and stores this thread's NetData; callEnd and callFailed call it as the last step
     * of a call.
     */
    public final void reportCall(Call call) {
        try {
            final String method = call.request()
                    .method();
            // url().url() turns the HttpUrl into a java.net.URL, whose string form is both the
            // recorded URL and the value checked against the upload endpoint.
            String path = call.request()
                    .url()
                    .url()
                    .toString();
            NetData netData = OkHttpInstrumenter.currentNetData.get();
            if (netData != null) {
                netData.setUrl(path);
                netData.setRequest_method(toMethodCode(method));
                // Total call time measured from callStart; for example, callStart at 1000 and
                // reporting at 1350 records 350 ms.
                netData.setClient_time(System.currentTimeMillis() - callStartTime);
                //如果是MediaFormatMonitor中的上传日志的接口，就不再记录了
                if (!MediaFormatMonitor.getInstance()
                        .isUploadUrl(path)) {
                    NetRecorder.saveNetData(netData);
                }
                ApmLogger.log("okhttp3::data::" + netData.toString());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Cleared even after an exception, so a reused thread cannot attach this record to its
            // next call.
            OkHttpInstrumenter.currentNetData.remove();
        }
    }


    @Override
    public void callEnd(Call call) {
        if (delegate != null) {
            delegate.callEnd(call);
        }

        ApmLogger.log("okhttp3::callEnd");
        reportCall(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        if (delegate != null) {
            delegate.callFailed(call, ioe);
        }
        ApmLogger.log("okhttp3::callFailed::" + ioe.getMessage());
        // On failure the status code is replaced by one that NetErrorCodes derives from the
        // exception, before reportCall saves the record.
        final NetData netData = OkHttpInstrumenter.currentNetData.get();
        if (netData != null) {
            int code = NetErrorCodes.getCode(ioe);
            netData.setCode(code);
        }
        reportCall(call);
    }


    @Override
    public void callStart(Call call) {
        if (delegate != null) {
            delegate.callStart(call);
        }
        // Start of the whole call; reportCall and responseHeadersStart both measure from this
        // value.
        callStartTime = System.currentTimeMillis();
        ApmLogger.log("okhttp3::callStart");
    }

    @Override
    public void connectEnd(Call call,
                           InetSocketAddress inetSocketAddress,
                           Proxy proxy,
                           @Nullable Protocol protocol) {
        if (delegate != null) {
            delegate.connectEnd(call, inetSocketAddress, proxy, protocol);
        }
        // TCP time ends where TLS began if a secure handshake ran, otherwise now. For example,
        // connectStart at 100 and secureConnectStart at 180 give 80 ms, whenever connectEnd fires.
        long tcpEndTime = secureConnectStartTime > 0 ? secureConnectStartTime : System.currentTimeMillis();
        long tcpTime = tcpEndTime - connectStartTime;
        NetData netData = OkHttpInstrumenter.currentNetData.get();
        if (netData != null) {
            netData.setTcp_time(tcpTime);
        }
    }

    @Override
    public void connectFailed(Call call,
                              InetSocketAddress inetSocketAddress,
                              Proxy proxy,
                              @Nullable Protocol protocol,
                              IOException ioe) {
        if (delegate != null) {
            delegate.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (delegate != null) {
            delegate.connectStart(call, inetSocketAddress, proxy);
        }
        connectStartTime = System.currentTimeMillis();
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        if (delegate != null) {
            delegate.connectionAcquired(call, connection);
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        if (delegate != null) {
            delegate.connectionReleased(call, connection);
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        if (delegate != null) {
            delegate.dnsEnd(call, domainName, inetAddressList);
        }
        final NetData netData = OkHttpInstrumenter.currentNetData.get();
        if (netData != null) {
            // DNS duration from dnsStart; for example, dnsStart at 200 and dnsEnd at 230 record 30
            // ms.
            long dns_time = System.currentTimeMillis() - dnsStartTime;
            netData.setDns_time(dns_time);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        if (delegate != null) {
            delegate.dnsStart(call, domainName);
        }
        dnsStartTime = System.currentTimeMillis();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        if (delegate != null) {
            delegate.requestBodyEnd(call, byteCount);
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        if (delegate != null) {
            delegate.requestBodyStart(call);
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        if (delegate != null) {
            delegate.requestHeadersEnd(call, request);
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        if (delegate != null) {
            delegate.requestHeadersStart(call);
        }
        requestHeadersStartTime = System.currentTimeMillis();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if (delegate != null) {
            delegate.responseBodyEnd(call, byteCount);
        }
        final NetData netData = OkHttpInstrumenter.currentNetData.get();
        if (netData != null) {
            // Measured from responseHeadersStart, so it covers reading the headers and the whole
            // body; byteCount is the body size in bytes, stored as rb.
            long response_time = System.currentTimeMillis() - responseHeadersStartTime;
            netData.setResponse_time(response_time);
            netData.setRb(byteCount);
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        if (delegate != null) {
            delegate.responseBodyStart(call);
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (delegate != null) {
            delegate.responseHeadersEnd(call, response);
        }
        int code = response.code();
        String responseHeaders = null;
        // Headers are serialized to JSON only for non-2xx responses, so a successful call stores
        // the code alone and head is not written.
        if (!response.isSuccessful()) {
            if (response.headers() != null) {
                Map<String, List<String>> headers = response.headers()
                        .toMultimap();
                response.headers()
                        .byteCount();
                responseHeaders = JsonUtils.toJson(headers);
            }
        }
        final NetData netData = OkHttpInstrumenter.currentNetData.get();
        if (netData != null) {
            // This code can still be overwritten by callFailed if reading the body fails
            // afterwards.
            netData.setCode(code);
            if (responseHeaders != null) {
                netData.setHead(responseHeaders);
            }
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        if (delegate != null) {
            delegate.responseHeadersStart(call);
        }
        responseHeadersStartTime = System.currentTimeMillis();
        final NetData netData = OkHttpInstrumenter.currentNetData.get();
        if (netData != null) {
            // Time to the first response byte; for example, callStart at 1000 and headers starting
            // at 1120 record fp_time 120.
            long fp_time = responseHeadersStartTime - callStartTime;
            netData.setFp_time(fp_time);
        }
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        if (delegate != null) {
            delegate.secureConnectEnd(call, handshake);
        }
        final NetData netData = OkHttpInstrumenter.currentNetData.get();
        if (netData != null) {
            // TLS handshake duration from secureConnectStart; on a plain HTTP connection neither
            // event fires, so ssl_time is not written.
            long ssl_time = System.currentTimeMillis() - secureConnectStartTime;
            netData.setSsl_time(ssl_time);
        }

    }

    @Override
    public void secureConnectStart(Call call) {
        if (delegate != null) {
            delegate.secureConnectStart(call);
        }
        // connectEnd also reads this as the end of the TCP phase.
        secureConnectStartTime = System.currentTimeMillis();
    }
}
