package com.elnoren.http;

/**
 * The Class HttpModule.
 *
 */
public class HttpModule {
    // 用于发起连接的超时，毫秒
    public static final int OPDS_CONNECTION_TIMEOUT = 60000;

    // 用于socket超时 毫秒
    public static final int OPDS_SO_TIMEOUT = 90000;
}
