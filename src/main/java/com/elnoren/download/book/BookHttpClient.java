/*
 * Builds Apache DefaultHttpClient instances for book downloads with fixed timeouts, connection
 * limits, cookie handling, HTTP/1.1, a user agent and an optional login. create is the entry point
 * the download provider uses; the constructors only forward to DefaultHttpClient.
 */
package com.elnoren.download.book;

import com.gartetor.util.HttpUtil2;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class BookHttpClient extends DefaultHttpClient {
    /**
     * These 30-second values are written last in create, so they are the timeouts in effect.
     */
    public final static int SO_TIMEOUT = 30 * 1000;
    public final static int CONNECT_TIMEOUT = 30 * 1000;
    /**
     * Written first under the same parameter keys and then overwritten by CONNECT_TIMEOUT and
     * SO_TIMEOUT.
     */
    public final static int CONNECT_TIMEOUT_PARAM = 60 * 1000;
    public final static int SOCKET_TIMEOUT_PARAM = 90 * 1000;

    public static BookHttpClient create(String userAgent, String loginName, String loginPw) {
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT_PARAM);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT_PARAM);
        // Stores limits of 64 connections overall and 32 per route in the params.
        ConnManagerParams.setMaxTotalConnections(params, 64);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(32));
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // A null userAgent falls back to HttpUtil2.USER_AGENT.
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        } else {
            HttpProtocolParams.setUserAgent(params, HttpUtil2.USER_AGENT);
        }

        // Socket buffer size of 8192 bytes.
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        // Lingers on close for 8 seconds, since SO_LINGER is given in seconds.
        HttpConnectionParams.setLinger(params, 8);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        BookHttpClient client = new BookHttpClient(params);
        // Credentials are set only when both name and password are given, scoped to any host, port
        // and realm.
        if (loginName != null && loginPw != null) {
            client.getCredentialsProvider().setCredentials(
                    new AuthScope(null, AuthScope.ANY_PORT, AuthScope.ANY_REALM),
                    new UsernamePasswordCredentials(loginName, loginPw));
        }
        return client;
    }


    /**
     * Creates a new HTTP client with default settings.
     */
    public BookHttpClient() {
        super();
    }

    /**
     * Creates a new HTTP client from parameters and a connection manager.
     *
     * @param params  the parameters
     * @param conman  the connection manager
     */
    public BookHttpClient(ClientConnectionManager conman, HttpParams params) {
        super(conman, params);
    }

    /**
     * Constructor used by create, leaving the choice of connection manager to DefaultHttpClient.
     */
    public BookHttpClient(HttpParams params) {
        super(params);
    }
}
