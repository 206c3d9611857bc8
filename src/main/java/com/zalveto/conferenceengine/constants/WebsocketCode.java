/*
 * Holds websocket close code 4000, inside the 4000-4999 private-use range, used when the server
 * closes the connection.
 */
package com.zalveto.conferenceengine.constants;

public class WebsocketCode {
    public static final int CLOSED_BY_PROTOO_SERVER = 4000;//websocket被服务器关闭
}
