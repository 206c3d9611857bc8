/*
 * Mutable holder for one call's start time and per-phase durations, filled in by
 * HttpTimingListener and printed inside each HttpLog.
 */
package com.elnoren.android.http1.log;

import java.io.Serializable;

public class HttpTime implements Serializable {

    /**
     * Millisecond-precision wall-clock pattern the interceptor uses to format startTime.
     */
    public final static String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Milliseconds from startTimeL to call end or failure; it stays 0 until the listener sets it,
     * and the interceptor treats a value above 0 as the sign that the call finished.
     */
    private long callTime;

    /**
     * Phase durations in milliseconds; a phase whose events never fired stays 0, which cannot be
     * told apart from one that took under a millisecond.
     */
    private long dnsTime;
    private long connectTime;
    private long secureConnectTime;
    private long requestHeadersTime;
    private long requestBodyTime;
    private long responseHeadersTime;
    private long responseBodyTime;
    /**
     * elapsedRealtime reading at start, in milliseconds; 1000 at start and 1250 at call end give
     * callTime 250.
     */
    private long startTimeL;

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

    public String getStartTime() {
        return startTime;
    }

    public long getStartTimeL() {
        return startTimeL;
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

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeL(long startTimeL) {
        this.startTimeL = startTimeL;
    }

    private String startTime;

    /**
     * startTimeL is left out; only the formatted startTime and the durations are printed.
     */
    @Override
    public String toString() {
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
