/*
 * Mutable record of one call's timing, all in milliseconds. It holds a boot-relative start stamp
 * with its formatted wall-clock start, the total call duration, and per-phase durations for DNS,
 * connect, secure connect, and request and response headers and bodies. The interceptor sets the
 * start fields, and the listener fills the durations as OkHttp events arrive.
 */
package com.elnoren.mobile.http.log;

import java.io.Serializable;

public class HttpTime implements Serializable {
    /**
     * Pattern for startTimeF; the interceptor formats with Locale.US, so the text does not vary
     * with the device locale.
     */
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * SystemClock.elapsedRealtime value taken when intercept starts; callTime is measured from it.
     */
    private long startTime;
    private String startTimeF;

    /**
     * Stays 0 until callEnd or callFailed sets it. The interceptor treats a value above zero as
     * the sign that the call has ended before it logs.
     */
    private long callTime;

    /**
     * Each phase duration stays 0 if its end callback never fires, for example DNS and connect
     * when a pooled connection is reused.
     */
    private long dnsTime;
    private long connectTime;
    private long secureConnectTime;

    private long requestHeadersTime;
    private long requestBodyTime;

    private long responseHeadersTime;
    private long responseBodyTime;

    public HttpTime() {
    }

    public long getCallTime() {
        return callTime;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public long getDnsTime() {
        return dnsTime;
    }

    public long getRequestBodyTime() {
        return requestBodyTime;
    }

    public long getRequestHeadersTime() {
        return requestHeadersTime;
    }

    public long getResponseBodyTime() {
        return responseBodyTime;
    }

    public long getResponseHeadersTime() {
        return responseHeadersTime;
    }

    public long getSecureConnectTime() {
        return secureConnectTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStartTimeF() {
        return startTimeF;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public void setDnsTime(long dnsTime) {
        this.dnsTime = dnsTime;
    }

    public void setRequestBodyTime(long requestBodyTime) {
        this.requestBodyTime = requestBodyTime;
    }

    public void setRequestHeadersTime(long requestHeadersTime) {
        this.requestHeadersTime = requestHeadersTime;
    }

    public void setResponseBodyTime(long responseBodyTime) {
        this.responseBodyTime = responseBodyTime;
    }

    public void setResponseHeadersTime(long responseHeadersTime) {
        this.responseHeadersTime = responseHeadersTime;
    }

    public void setSecureConnectTime(long secureConnectTime) {
        this.secureConnectTime = secureConnectTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeF(String startTimeF) {
        this.startTimeF = startTimeF;
    }

    @Override
    public String toString() {
        // startTimeF is not included.
        return "[" +
                "startTime='" + startTime + '\'' +
                ", callTime=" + callTime +
                ", dnsTime=" + dnsTime +
                ", connectTime=" + connectTime +
                ", secureConnectTime=" + secureConnectTime +
                ", requestHeadersTime=" + requestHeadersTime +
                ", requestBodyTime=" + requestBodyTime +
                ", responseHeadersTime=" + responseHeadersTime +
                ", responseBodyTime=" + responseBodyTime +
                ']';
    }
}
