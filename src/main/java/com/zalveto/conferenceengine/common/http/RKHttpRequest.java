package com.zalveto.conferenceengine.common.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Http request object encapsulating information such as the url request address, method,
 * uploaded parameter list, and upload file object list.
 */
public class RKHttpRequest {

    /**
     * The requester's ID.
     */
    public String requesterId;

    /**
     * The request type, default is TEXT.
     */
    public RequestType requestType = RequestType.TEXT;

    /**
     * Http request method, default is POST.
     */
    public Method method = Method.POST;

    /**
     * Http request address.
     */
    public String url;

    /**
     * The protocol type of the Http request, the default is HTTP.
     */
    public Protocol protocol = Protocol.HTTP;

    /**
     * The file path of the request.
     */
    public String filePath;

    /**
     * The request parameters.
     */
    public HashMap<String, Object> params = new HashMap<String, Object>();

    /**
     * The request files.
     */
    public HashMap<String, File> files = new HashMap<String, File>();

    /**
     * Extended data for users.
     */
    public Map<String, Object> extraData = new HashMap<String, Object>();

    /**
     * Volatile so a cancel flag set on one thread is seen by another thread that reads it.
     */
    public volatile boolean cancelled = false;

    public enum Method {
        POST, GET
    }

    public enum Protocol {
        HTTP, HTTPS
    }

    public enum RequestType {
        TEXT, FILE
    }

    /***
     * Default Http request.
     * @param url The address requested by the client.
     */
    public RKHttpRequest(String url) {
        // Gives the same method and protocol as the field defaults, POST over HTTP.
        this(url, Method.POST, Protocol.HTTP);
    }

    /***
     * Construction a Http request.
     * @param url The address requested by the client.
     * @param method The Http request method.
     * @param protocol The Http request protocol type.
     */
    public RKHttpRequest(String url, Method method, Protocol protocol) {
        // A null method or protocol passed here replaces the field default rather than falling
        // back to it.
        this.url = url;
        this.method = method;
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        StringBuffer ps = new StringBuffer();
        // A null or empty map adds nothing, so no empty brackets appear in the output.
        if (this.params != null && this.params.size() > 0) {
            ps.append(", params[");
            // HashMap iteration order is unspecified, so the order of entries can differ between
            // runs.
            for (String key : this.params.keySet()) {
                ps.append(key).append("=");
                // A null parameter value is printed as an empty string after the equals sign.
                ps.append(this.params.get(key) != null ? this.params.get(key).toString() : "");
                ps.append(",");
            }
            // Drops the trailing comma before closing, so "a=1,b=2," becomes "a=1,b=2]".
            ps.deleteCharAt(ps.length() - 1).append("]");
        }
        StringBuffer files = new StringBuffer();
        StringBuffer extra = new StringBuffer();
        if (this.extraData != null && this.extraData.size() > 0) {
            extra.append(", extraData[");
            for (String key : this.extraData.keySet()) {
                extra.append(key).append("=");
                // Unlike params, a null extra value is appended as the text "null".
                extra.append(this.extraData.get(key));
                extra.append(",");
            }
            extra.deleteCharAt(extra.length() - 1).append("]");
        }
        if (this.files != null && this.files.size() > 0) {
            files.append(", files[");
            for (String key : this.files.keySet()) {
                files.append(key).append("=");
                files.append(this.files.get(key).getAbsolutePath());
                files.append(",");
            }
            files.deleteCharAt(files.length() - 1).append("]");
        }
        sb.append("RKHttpRequest").append("{")
                .append(", requesterId=").append(requesterId)
                .append(", requestType=").append(requestType)
                .append(", url=").append(url)
                .append(", method=").append(method)
                .append(", filePath=").append(filePath)
                .append(ps)
                .append(files)
                .append(extra)
                .append("}");
        return sb.toString();
    }
}
