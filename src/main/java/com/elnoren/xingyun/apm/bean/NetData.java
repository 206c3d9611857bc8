/*
 * Parcelable record of one network request: url, an int request method, a status code, several
 * long values named for phases such as dns, tcp and ssl, rb and a head string. Callers fill it
 * through setters, toString lists every field, and writeToParcel with NetData(Parcel) carry the
 * twelve fields in one matching order. CREATOR is the entry Android uses to rebuild it from a
 * Parcel.
 */
package com.elnoren.xingyun.apm.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NetData implements Parcelable {

    /**
     * Every numeric field defaults to 0 and url to null until set, so a stored 0 looks the same as
     * a value that was never recorded.
     */
    private int code;
    private long fp_time;
    private long client_time;
    private long response_time;
    private String url;
    private long tcp_time;
    /**
     * Kept as an int code; nothing in this class maps it to a method name.
     */
    private int request_method;
    private long dns_time;
    private long visit_time;
    private long rb;
    private long ssl_time;
    /**
     * Only head starts as the empty string, so toString prints head='' when unset; setHead(null)
     * or a parcel holding null still leaves it null.
     */
    private String head = "";

    @Override
    public int describeContents() {
        return 0;
    }

    public long getClient_time() {
        return client_time;
    }

    public int getCode() {
        return code;
    }

    public long getDns_time() {
        return dns_time;
    }

    public long getFp_time() {
        return fp_time;
    }

    public String getHead() {
        return head;
    }

    public long getRb() {
        return rb;
    }

    public int getRequest_method() {
        return request_method;
    }

    public long getResponse_time() {
        return response_time;
    }

    public long getSsl_time() {
        return ssl_time;
    }

    public long getTcp_time() {
        return tcp_time;
    }

    public String getUrl() {
        return url;
    }

    public long getVisit_time() {
        return visit_time;
    }

    public void setClient_time(long client_time) {
        this.client_time = client_time;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDns_time(long dns_time) {
        this.dns_time = dns_time;
    }

    public void setFp_time(long fp_time) {
        this.fp_time = fp_time;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setRb(long rb) {
        this.rb = rb;
    }

    public void setRequest_method(int request_method) {
        this.request_method = request_method;
    }

    public void setResponse_time(long response_time) {
        this.response_time = response_time;
    }

    public void setSsl_time(long ssl_time) {
        this.ssl_time = ssl_time;
    }

    public void setTcp_time(long tcp_time) {
        this.tcp_time = tcp_time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisit_time(long visit_time) {
        this.visit_time = visit_time;
    }


    /**
     * Lists fields in the same order writeToParcel uses, quoting url and head; null values appear
     * as the text null.
     */
    @Override
    public String toString() {
        return "NetData{" +
                "url='" + url + '\'' +
                ", visit_time=" + visit_time +
                ", request_method=" + request_method +
                ", code=" + code +
                ", response_time=" + response_time +
                ", client_time=" + client_time +
                ", dns_time=" + dns_time +
                ", tcp_time=" + tcp_time +
                ", ssl_time=" + ssl_time +
                ", fp_time=" + fp_time +
                ", rb=" + rb +
                ", head='" + head + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence is url, visit_time, request_method, code, seven longs ending with rb,
        // then head; NetData(Parcel) must read the same types in the same order or every following
        // field shifts. Because ints and longs are mixed, a mismatch also misaligns the raw
        // values, not only which field gets them.
        dest.writeString(this.url);
        dest.writeLong(this.visit_time);
        dest.writeInt(this.request_method);
        dest.writeInt(this.code);
        dest.writeLong(this.response_time);
        dest.writeLong(this.client_time);
        dest.writeLong(this.dns_time);
        dest.writeLong(this.tcp_time);
        dest.writeLong(this.ssl_time);
        dest.writeLong(this.fp_time);
        dest.writeLong(this.rb);
        dest.writeString(this.head);
    }

    public NetData() {
    }

    public NetData(Parcel in) {
        this.url = in.readString();
        this.visit_time = in.readLong();
        this.request_method = in.readInt();
        this.code = in.readInt();
        this.response_time = in.readLong();
        this.client_time = in.readLong();
        this.dns_time = in.readLong();
        this.tcp_time = in.readLong();
        this.ssl_time = in.readLong();
        this.fp_time = in.readLong();
        this.rb = in.readLong();
        this.head = in.readString();
    }

    public static final Creator<NetData> CREATOR = new Creator<NetData>() {
        @Override
        public NetData createFromParcel(Parcel source) {
            return new NetData(source);
        }

        @Override
        public NetData[] newArray(int size) {
            return new NetData[size];
        }
    };
}
