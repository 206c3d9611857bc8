/*
 * Wraps an OkHttp WebSocket with bounded, delayed retries and delivers socket events on the main
 * thread. connect builds a fresh OkHttpClient and request, sets the state to CONNECTING and opens
 * the socket. The socket listener posts each callback to a main-looper Handler, where it updates
 * the state through updateState and forwards messages to messageListener. A failure sets
 * DISCONNECTED and calls reconnect, which schedules reconnectRunnable after retryIntervalMs until
 * maxRetries attempts are used up and then reports FAILED; a successful open resets the count. A
 * server close goes straight to FAILED without a retry, and close sets a flag that blocks
 * reconnect until connect runs again.
 */
package com.elnoren.study.screencast.websocket.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.networkbench.agent.impl.okhttp3.websocket.NBSWebSocketListener;

import app.net2.CookieHandlerImpl;
import app.net2.NetworkManager;

import app.net3.CookieJarAdapter;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

public class OkWebSocketClient implements WebSocketClient2 {
    public static final String TAG = "b";
    public static final long DEFAULT_TIMEOUT_MS = 10 * 1000; //WS连接超时。
    public static final long DEFAULT_RETRY_INTERVAL_MS = 10 * 1000; //WS重连时间间隔
    public static final int DEFAULT_MAX_RETRIES = 3; //WS内部重连3次。

    public String url;
    public Map<String, String> headers;
    public OkHttpClient httpClient;
    public WebSocket socket;
    public long timeoutMs;//连接超时。
    public MessageListener messageListener;//消息回调
    public ConnectionStateListener stateListener;//连接状态
    public int maxRetries;//最大重连次数
    public long retryIntervalMs;//重连时间间隔

    public int retryCount;//已经重试次数
    public Handler handler;
    public ConnectionState state;//网络连接状态。
    public boolean closed;//是否手动关闭

    /**
     * A non-positive timeout or interval, or negative retries, falls back to the defaults; retries
     * 0 is kept, so the first reconnect call reports FAILED at once.
     */
    public OkWebSocketClient(String url, long timeoutMs, int retries, long retryIntervalMs, Map<String, String> defaultHeads) {
        this.url = url;
        this.timeoutMs = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS;
        this.maxRetries = retries >= 0 ? retries : DEFAULT_MAX_RETRIES;
        this.retryIntervalMs = retryIntervalMs > 0 ? retryIntervalMs : DEFAULT_RETRY_INTERVAL_MS;
        this.headers = defaultHeads;
        this.handler = new Handler(Looper.getMainLooper());
        // The state starts as DISCONNECTED so that reconnect's connecting/open guard does not
        // block the first retry.
        this.state = ConnectionState.disconnected();
    }

    @Override
    public boolean sendText(String text) {
        if (socket != null) {
            // send returns false when OkHttp cannot queue the message, for example once the socket
            // is closing or closed; that schedules a retry, and the caller still gets false.
            boolean sent = socket.send(text);
            if (!sent)
                reconnect();
            return sent;
        }
        // Before the first connect there is no socket, so nothing is sent or retried.
        return false;
    }

    @Override
    public boolean sendBytes(byte[] bytes) {
        if (socket != null) {
            boolean sent = socket.send(ByteString.of(bytes));
            if (!sent)
                reconnect();
            return sent;
        }
        return false;
    }

    @Override
    public void setStateListener(ConnectionStateListener listener) {
        this.stateListener = listener;
    }


    @Override
    public synchronized void close() {
        // closed is set before cancelling so that reconnect, which checks it, cannot reschedule;
        // cancelAll stops calls on this client's dispatcher, and code 1000 is a normal closure.
        this.closed = true;
        cancelReconnect();
        if (httpClient != null)
            httpClient.dispatcher().cancelAll();
        if (socket != null) {
            socket.close(1000, "");
        }
    }

    @Override
    public synchronized void connect() {
        // Clears closed so retries work again after a manual close; a new OkHttpClient is built
        // for every attempt.
        this.closed = false;
        updateState(ConnectionState.connecting());
        Request request = buildRequest();
        OkHttpClient client = null;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .cookieJar(new CookieJarAdapter(new CookieHandlerImpl()));
        // builder is always an OkHttpClient.Builder, so the client always comes from
        // NBSOkHttp3Instrumentation.builderInit; the socket below is created the same way.
        client = !(builder instanceof OkHttpClient.Builder) ? builder.build() : NBSOkHttp3Instrumentation.builderInit(builder);
        this.httpClient = client;
        NBSWebSocketListener NBSWebSocketListener = new NBSWebSocketListener() {
            @Override
            public void onOpen(final WebSocket webSocket, final Response response) {
                super.onOpen(webSocket, response);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //在主线程通知监听者，WS已经连接上。
                        TreeMap<String, String> headerMap = new TreeMap<String, String>();
                        // Headers are copied into a TreeMap sorted by name; response.header
                        // returns the last value of a repeated name, so only that value is kept.
                        if (response != null && response.headers() != null) {
                            for (String name : response.headers().names()) {
                                headerMap.put(name, response.header(name));
                            }
                        }
                        updateState(ConnectionState.openWithHeaders(headerMap));
                        // Only a successful open resets the retry budget.
                        retryCount = 0;
                    }
                });

            }

            @Override
            public void onMessage(WebSocket webSocket, final ByteString bytes) {
                super.onMessage(webSocket, bytes);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageListener != null) {
                            // Binary frames are decoded as UTF-8 and passed to the same text
                            // callback.
                            messageListener.onMessage(bytes.utf8());
                        }
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                super.onMessage(webSocket, text);
                LogFacade.createWriter().d(TAG, "receive: " + text);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageListener != null) {
                            messageListener.onMessage(text);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final WebSocket webSocket, final Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                //在主线程通知监听者，连接失败
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ignores events from a socket that a later connect has replaced, so a
                        // stale failure cannot change the state or start another retry.
                        if (webSocket != socket)
                            return;
                        // DISCONNECTED must be set before reconnect runs, because its guard
                        // returns early while the state is still CONNECTING or OPEN.
                        updateState(ConnectionState.disconnectedWithReason(t.getMessage()));
                        reconnect();//失败重连
                    }
                });
            }

            @Override
            public void onClosing(final WebSocket webSocket, final int code, final String reason) {
                super.onClosing(webSocket, code, reason);
                LogFacade.createWriter().d(TAG, "onclosing:" + code + " " + reason);
                // Answers the server's close with a normal-closure code; the state then goes to
                // DISCONNECTED with the server's reason and straight on to FAILED, with no retry.
                webSocket.close(1000, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webSocket != socket)
                            return;
                        updateState(ConnectionState.disconnectedWithReason(reason));
                        updateState(ConnectionState.failed());
                    }
                });
            }

            @Override
            public void onClosed(final WebSocket webSocket, final int code, final String reason) {
                super.onClosed(webSocket, code, reason);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webSocket != socket)
                            return;
                        updateState(ConnectionState.disconnectedWithReason(reason));
                        updateState(ConnectionState.failed());
                    }
                });
            }
        };
        socket = !(client instanceof OkHttpClient) ? client.newWebSocket(request, NBSWebSocketListener) : NBSOkHttp3Instrumentation.newWebSocket(client, request, NBSWebSocketListener);//开始连接WS.
    }

    @Override
    public synchronized void reconnect() {
        // A manual close, an attempt in progress or an open socket each make this call a no-op.
        if (closed || state.isConnecting() || state.isOpen())
            return;
        // With maxRetries 3, the calls at counts 0, 1 and 2 schedule attempts, and the fourth
        // call, at count 3, reports FAILED instead.
        if (retryCount >= maxRetries) {
            updateState(ConnectionState.failed());
            return;
        }
        // Cancelling first keeps at most one attempt pending. The state is not changed here, so
        // repeated calls before that attempt runs reschedule it, and each call still uses up a
        // retry.
        cancelReconnect();
        //延迟发送重试消息
        handler.postDelayed(reconnectRunnable, retryIntervalMs);
        retryCount++;
    }

    /**
     * Posted on the main handler, so connect runs on the main thread.
     */
    public Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    @Override
    public void setMessageListener(final MessageListener listener) {
        this.messageListener = listener;
    }

    public final void cancelReconnect() {
        this.handler.removeCallbacks(reconnectRunnable);
    }

    public final Request buildRequest() {
        // Websocket 应该支持 ws 协议 和 wss 协议
        if (!TextUtils.isEmpty(url)) {
            // Only an https scheme is rewritten, by swapping its first five characters for wss.
            if (url.startsWith("https")) {
                url = "wss" + url.substring(5);
            }
            Uri cache = Uri.parse(url);
            String path = cache.getPath();
            // 判断 path 是否以 websocket 结尾，如果不是需要拼接
            if (path != null && !path.endsWith("websocket")) {
                // 拼接
                cache = cache.buildUpon().appendPath("websocket").build();
            }
            // url is overwritten with the result, so a later connect sees a path that already ends
            // in websocket and does not append it again; for example, the path /stomp becomes
            // /stomp/websocket, and a null path is left as is.
            url = cache.toString();

        }
        Request.Builder builder = new Request.Builder()

                .url(url);
        if (headers != null && !headers.isEmpty()) {
            Iterator<String> names = headers.keySet().iterator();
            while (names.hasNext()) {
                String k = names.next();
                String v = headers.get(k);
                // A null header value is sent as an empty string.
                if (v == null)
                    v = "";
                builder.addHeader(k, v);
            }
        }
        // User-Agent is always added last, after the caller's headers.
        builder.addHeader("User-Agent", NetworkManager.getUserAgent());
        return builder.build();
    }

    /**
     * Stores the state and calls the listener synchronously on the calling thread; that is the
     * main thread, except for connect's CONNECTING update, which runs on whichever thread called
     * connect.
     */
    public final synchronized void updateState(ConnectionState state) {
        this.state = state;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }


}
