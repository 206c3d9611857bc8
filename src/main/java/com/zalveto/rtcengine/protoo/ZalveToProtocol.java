/*
 * Wraps one WebSocket connection that carries protoo-style JSON messages, and turns the
 * media-session operations (join, transports, producers, consumers, layers) into request messages.
 * Each outgoing request gets a numeric id, and its data object is kept in requestQueue until a
 * response with the same id arrives; the response is then matched back to its method and sent to
 * the ProtocolListener as a response or an error. Incoming messages arrive from the WebSocket
 * client's callbacks and go through onMessage, which sends them to onRequest, onResponse or
 * onNotification. Outgoing text passes through sendMessage onto a single-thread executor.
 * connectState gates every send: connectWebSocket sets CONNECTING, onOpen sets CONNECTED, and a
 * close sets IDLE.
 */
package com.zalveto.rtcengine.protoo;

import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import ids.RequestIdGenerator;

import app.rtc.AppLog;

import result.ResultCodes;

import signal.Notification2;
import signal.Request2;
import signal.RequestError;
import signal.Response2;

import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class ZalveToProtocol {
    private final String TAG = "ZalveToProtocol";
    /**
     * Filled lazily by getInstance; the field is public, so code elsewhere can also replace it.
     */
    public static ZalveToProtocol instance;
    /**
     * Replaced on each successful call to connectWebSocket, and read at send time by the queued
     * tasks in sendMessage.
     */
    public WebSocketClient webSocketClient;
    /**
     * Sends run on this pool and not on the caller's thread. With a single thread, messages
     * reach the socket in the order they were queued.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public ProtocolListener listener;
    /**
     * Written by connectWebSocket, disconnectWebSocket and the client's onOpen and onClose
     * callbacks. isConnected and every send method read it.
     */
    public ConnectState connectState = ConnectState.IDLE;
    /**
     * Maps the decimal string of a request id to the data object sent with that request, which
     * also holds the "method" key. An entry is added in sendRequest and removed in onResponse.
     * Access there is synchronized on the map itself.
     */
    public HashMap<String, JSONObject> requestQueue = new HashMap<String, JSONObject>();
    /**
     是否是用户主动调用close函数
     在onClose回调时，不需要判断是否断开了连接
     只在用户主动调用的情况下, 需要进行该处理
     */
    public boolean userClosed = false;
    /**
     连接重试次数
     */
    public long retryCount = 0;

    /**
     * Creates the shared instance on the first call, and returns that same object on every later
     * call.
     */
    public static ZalveToProtocol getInstance() {
        if (instance == null) {
            instance = new ZalveToProtocol();
        }
        return instance;
    }

    public void setListener(ProtocolListener listener) {
        this.listener = listener;
    }

    /**
     * Only logs, then hands off to connectWebSocket, so it returns the same result codes.
     */
    public int init(String wsUrl) {
        AppLog.debug(TAG, String.format("init--enter, connectUrl: %s", wsUrl));
        return connectWebSocket(wsUrl);
    }

    /**
     * True only after onOpen has run and before a close resets the state. A SUCCESS from init does
     * not yet mean the socket is connected.
     */
    public boolean isConnected() {
        return connectState == ConnectState.CONNECTED;
    }

    /**
     * 断开websocket连接
     * @return
     */
    public int disconnectWebSocket() {
        AppLog.debug(TAG, "disconnectWebsocket--enter");
        // Set before close() so that the onClose callback sees it, and then skips the
        // onDisconnected notification.
        userClosed = true;
        if (webSocketClient != null) {
            webSocketClient.close();
            // The state is set to IDLE right away, without waiting for the asynchronous onClose.
            // Sends made after this line return NOT_CONNECTED. If no client exists yet, the state
            // is left as it was.
            connectState = ConnectState.IDLE;
        }
        return ResultCodes.SUCCESS;
    }

    /**
     * 连接websocket
     * @param connectUrl
     * @return
     */
    public int connectWebSocket(String connectUrl) {
        AppLog.debug(TAG, String.format("connectWebSocket--enter, connectUrl: %s", connectUrl));
        // A null or empty URL returns PARAM_ERROR before any state changes.
        if (connectUrl == null || connectUrl.isEmpty()) {
            AppLog.warn(TAG, "ConnectWebSocket--parameter is empty, so return.");
            return ResultCodes.PARAM_ERROR;
        }
        // A second call during a pending connect returns without building a new client, so the
        // old reference is not replaced.
        if (connectState == ConnectState.CONNECTED || connectState == ConnectState.CONNECTING) {
            AppLog.warn(TAG, "ConnectWebSocket--Current webSocket's status has been connect, so return.");
            return ResultCodes.SUCCESS;
        }
        // Set before the client is built, so an overlapping call hits the CONNECTING guard above.
        connectState = ConnectState.CONNECTING;
        // URI.create throws IllegalArgumentException for a malformed string. At that point
        // connectState has already become CONNECTING.
        URI uri = URI.create(connectUrl);
        // Cleared so that a close on this new connection is reported as unexpected, unless
        // disconnectWebSocket runs again.
        userClosed = false;

        // Inside the anonymous client, a plain onMessage call would resolve to the client's own
        // onMessage and call itself. The outer instance is kept here so the message reaches the
        // dispatcher below.
        ZalveToProtocol self = this;
        webSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                // The flag is true only if connectState is RECONNECTING when the handshake
                // finishes. After a first connect from connectWebSocket, the state is CONNECTING,
                // so the listener gets false.
                boolean reconectFlag = false;
                if (connectState == ConnectState.RECONNECTING) reconectFlag = true;
                AppLog.debug(TAG, "ConnectWebSocket--onOpen--enter, reconectFlag: " + reconectFlag);
                // A successful open resets the retry counter to zero.
                retryCount = 0;
                connectState = ConnectState.CONNECTED;
                userClosed = false;
                if (listener != null) {
                    listener.onConnected(reconectFlag);
                }
            }

            @Override
            public void onMessage(String message) {
                self.onMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Both branches set IDLE. They differ only in whether the listener is told. The
                // close code is passed on, and the reason and remote flag are only logged.
                AppLog.warn(TAG, String.format("ConnectWebSocket--onClose--enter, " +
                        "isActivedLeave:%s, parameters--code:%d, reason: %s, b: %s",
                        userClosed, code, reason, remote));
                // 如果不是用户主动断开连接的场景下，给出断开连接的通知
                if(!userClosed) {
                    /**
                     触发断开连接消息
                     */
                    connectState = ConnectState.IDLE;
                    // The listener is optional: with none set, the close still moves the state to
                    // IDLE, but nobody is told.
                    if (listener != null) {
                        listener.onDisconnected(code);
                    }
                } else {
                    /**
                     这种情况下是用户主动调用了该函数
                     不需要进行断开连接的通知
                     */
                    AppLog.warn(TAG, "ConnectWebSocket--onClose--enter, close by user, " +
                            "so needn't to send onDisconnected callback.");
                    // This also runs after disconnectWebSocket has already set IDLE, so setting it
                    // again does no harm.
                    connectState = ConnectState.IDLE;
                }
            }

            @Override
            public void onError(Exception ex) {
                // Errors are only logged here. The state and listener change only when the client
                // later calls onClose.
                AppLog.error(TAG, "ConnectWebSocket--onError--enter, exception info: " + ex.getMessage());
            }
        };
        // The header has to be added before connect(), so that the opening handshake asks for the
        // "protoo" subprotocol.
        webSocketClient.addHeader("Sec-WebSocket-Protocol", "protoo");
        AppLog.debug(TAG, "ConnectWebSocket--execute webSocketClient.connect().");
        // connect() returns without waiting for the handshake, so SUCCESS below means only that
        // the attempt has started. The outcome comes later through onOpen or onClose.
        webSocketClient.connect();
        return ResultCodes.SUCCESS;
    }

    /**
     * 发送join消息
     * @param displayName
     * @param device
     * @param rtpCapabilities
     * @return
     */
    public int sendJoin(String displayName, String device, JSONObject rtpCapabilities) {
        AppLog.debug(TAG, String.format("sendJoin--enter, displayName: %s, " +
                        "deviceName: %s, rtpCapabilities: %s",
                displayName, device, rtpCapabilities));
        // This is the only method here that validates its input into a PARAM_ERROR result
        // variable. It returns that same value for both a bad argument and a JSON build failure.
        int result = ResultCodes.PARAM_ERROR;
        JSONObject jsonObject = new JSONObject();
        if (displayName == null || displayName.isEmpty()
                || device == null || device.isEmpty()
                || rtpCapabilities == null) {
            AppLog.warn(TAG, "SendJoin--parameters are error, so return.");
            return result;
        }
        try {
            jsonObject.put("displayName", displayName);
            jsonObject.put("device", device);
            jsonObject.put("rtpCapabilities", rtpCapabilities);
        } catch (JSONException e) {
            AppLog.error(TAG, "SendJoin--build json object exception, " +
                    "so return, exception info: " + e.getMessage());
            return result;
        }
        // The code from sendRequest is passed back, so NOT_CONNECTED reaches the caller.
        return sendRequest("join", jsonObject);
    }

    /**
     * 发送创建send/receive流程
     * @param force_tcp
     * @param producing
     * @return
     */
    public int sendCreateWebRtcTransport(boolean force_tcp,
                                         boolean producing) {
        AppLog.debug(TAG, String.format("sendCreateWebRtcTransport--enter, " +
                        "parameters--forceTcp: %s, isProducing: %s",
                force_tcp, producing));
        // The result stays SUCCESS unless building the JSON fails.
        int result = ResultCodes.SUCCESS;
        JSONObject data = new JSONObject();
        try {
            // Exactly one direction is described. For example, producing=true sends
            // producing:true, consuming:false, produce:true, and the "consume" key is left out
            // entirely.
            if (producing) {
                data.put("producing", true);
                data.put("consuming", false);
                data.put("produce", true);
            } else {
                data.put("producing", false);
                data.put("consuming", true);
                data.put("consume", true);
            }
            data.put("forceTcp", force_tcp);
        } catch (JSONException e) {
            AppLog.error(TAG, "sendCreateWebRtcTransport--build json object exception, " +
                    "so return, exception info: " + e.getMessage());
            return ResultCodes.JSON_ERROR;
        }
        // Any failure inside sendRequest is not passed back to the caller.
        sendRequest("createWebRtcTransport", data);
        return result;
    }

    /**
     * 发送connectWebRtcTransport消息(连接webrtc通道)
     * @param transportId
     * @param dtlsParameters
     * @param transportType
     * @return
     */
    public int sendConnectWebRtcTransport(String transportId,
                                          JSONObject dtlsParameters,
                                          String transportType) {
        AppLog.debug(TAG, String.format("sendConnectWebRtcTransport--enter, " +
                        "parameters--transportId: %s, type: %s, dtlsParameters: %s",
                transportId,  transportType, dtlsParameters));
        // A null transportType passes the check above. org.json's put with a null value removes
        // the key, so the "type" key is then left out of the message.
        int result = ResultCodes.SUCCESS;
        JSONObject data = new JSONObject();
        if (transportId == null || transportId.isEmpty()
                || dtlsParameters == null) {
            AppLog.warn(TAG, "sendConnectWebRtcTransport--paramenters are error, so return.");
            return ResultCodes.PARAM_ERROR;
        }
        try {
            data.put("dtlsParameters", dtlsParameters);
            data.put("transportId", transportId);
            data.put("type", transportType);
        } catch (JSONException e) {
            AppLog.error(TAG, "sendConnectWebRtcTransport--build json object exception, " +
                    "so return, exception info: " + e.getMessage());
            return ResultCodes.JSON_ERROR;
        }

        sendRequest("connectWebRtcTransport", data);
        return result;
    }

    /**
     * 发送产生音视频流消息
     * @param transportId
     * @param kind
     * @param rtpParameters
     * @param appData
     * @return
     */
    public int sendProduce(String transportId, String kind,
                           JSONObject rtpParameters, JSONObject appData) {
        AppLog.debug(TAG, String.format("sendProduce--enter, parameters--transportId: %s, " +
                        "produceKind: %s, rtpParameters: %s, appData: %s",
                transportId, kind, rtpParameters, appData));
        // All four inputs are required. An empty appData object is accepted, but a null one is
        // not.
        int result = ResultCodes.SUCCESS;
        JSONObject data = new JSONObject();
        if (transportId == null || transportId.isEmpty()
                || kind == null || kind.isEmpty()
                || rtpParameters == null || appData == null) {
            AppLog.warn(TAG, "sendProduce--parameter is error, so return.");
            return ResultCodes.PARAM_ERROR;
        }

        try {
            data.put("transportId", transportId);
            data.put("kind", kind);
            data.put("rtpParameters", rtpParameters);
            data.put("appData", appData);
        } catch (JSONException e) {
            AppLog.error(TAG, "sendProduce--build json object exception, so return, " +
                    "exception info: " + e.getMessage());
            return ResultCodes.JSON_ERROR;
        }

        sendRequest("produce", data);
        return result;
    }

    /**
     * 发送关闭流
     * @param producerId
     * @return
     */
    public int sendCloseProducer(String producerId) {
        AppLog.debug(TAG, String.format("sendCloseProducer--enter, parameters--producerId: %s",
                producerId));
        int result = ResultCodes.SUCCESS;
        JSONObject data = new JSONObject();
        if (producerId == null || producerId.isEmpty()) {
            AppLog.warn(TAG, "sendCloseProducer--parameter is error, so return.");
            return ResultCodes.PARAM_ERROR;
        }

        try {
            data.put("producerId", producerId);
        } catch (JSONException e) {
            AppLog.error(TAG, "sendCloseProducer--build json object exception, so return, " +
                    "exception info: " + e.getMessage());
            return ResultCodes.JSON_ERROR;
        }

        sendRequest("closeProducer", data);
        return result;
    }

    /**
     * 发送consumer特殊消息
     * @param producerPeers
     * @return
     */
    public int sendConsumer(JSONArray producerPeers) {
        AppLog.debug(TAG, String.format("sendConsumer--enter, parameters--producerPeers: %s",
                producerPeers));
        int result = ResultCodes.SUCCESS;
        JSONObject data = new JSONObject();
        // An empty array is refused with the same code as a null one.
        if (producerPeers == null || producerPeers.length() == 0) {
            AppLog.warn(TAG, "sendConsumer--parameter is error, so return.");
            return ResultCodes.PARAM_ERROR;
        }

        try {
            data.put("producerPeers", producerPeers);
        } catch (JSONException e) {
            AppLog.error(TAG, "sendConsumer--build json object exception, so return, " +
                    "exception info: " + e.getMessage());
            return ResultCodes.JSON_ERROR;
        }

        sendRequest("consumer", data);
        return result;
    }

    /**
     * 发送关闭consume
     * @param consumerId
     * @return
     */
    public int sendCloseConsumer(String consumerId) {
        AppLog.debug(TAG, String.format("sendCloseConsumer--enter, parameters--consumerId: %s",
                consumerId));
        int result = ResultCodes.SUCCESS;
        JSONObject data = new JSONObject();
        if (consumerId == null || consumerId.isEmpty()) {
            AppLog.warn(TAG, "sendCloseConsumer--parameter is error, so return.");
            return ResultCodes.PARAM_ERROR;
        }

        try {
            data.put("consumerId", consumerId);
        } catch (JSONException e) {
            AppLog.error(TAG, "sendCloseConsumer--build json object exception, so return, " +
                    "exception info: " + e.getMessage());
            return ResultCodes.JSON_ERROR;
        }

        sendRequest("closeConsumer", data);
        return result;
    }

    /**
     * 发送恢复流传输
     * @param consumerId
     * @return
     */
    public int sendResumeConsumer(String consumerId) {
        AppLog.debug(TAG, String.format("sendResumeConsumer--enter, parameters--consumerId: %s",
                consumerId));
        int result = ResultCodes.SUCCESS;
        JSONObject data = new JSONObject();
        if (consumerId == null || consumerId.isEmpty()) {
            AppLog.warn(TAG, "sendResumeConsumer--parameter is error, so return.");
            return ResultCodes.PARAM_ERROR;
        }

        try {
            data.put("consumerId", consumerId);
        } catch (JSONException e) {
            AppLog.error(TAG, "sendResumeConsumer--build json object exception, so return, " +
                    "exception info: " + e.getMessage());
            return ResultCodes.JSON_ERROR;
        }

        sendRequest("resumeConsumer", data);
        return result;
    }

    /**
     * 发送停止流传输
     * @param consumerId
     * @return
     */
    public int sendPauseConsumer(String consumerId) {
        AppLog.debug(TAG, String.format("sendPauseConsumer--enter, parameters--consumerId: %s",
                consumerId));
        int result = ResultCodes.SUCCESS;
        JSONObject data = new JSONObject();
        if (consumerId == null || consumerId.isEmpty()) {
            AppLog.warn(TAG, "sendPauseConsumer--parameter is error, so return.");
            return ResultCodes.PARAM_ERROR;
        }

        try {
            data.put("consumerId", consumerId);
        } catch (JSONException e) {
            AppLog.error(TAG, "sendPauseConsumer--build json object exception, so return, " +
                    "exception info: " + e.getMessage());
            return ResultCodes.JSON_ERROR;
        }

        sendRequest("pauseConsumer", data);
        return result;
    }

    /**
     * 发送设置流的大小
     * @param consumerId
     * @param spatialLayer
     * @param temporalLayer
     * @return
     */
    public int setConsumerLayer(String consumerId, int spatialLayer, int temporalLayer) {
        AppLog.debug(TAG, "setConsumerLayer--enter, " +
                        "parameters--consumerId: " + consumerId +
                        ", spatialLayer : " + spatialLayer +
                        " , temporalLayer : " + temporalLayer);
        int result = ResultCodes.SUCCESS;
        JSONObject data = new JSONObject();
        if (consumerId == null || consumerId.isEmpty()) {
            AppLog.warn(TAG, "setConsumerLayer--parameter is error, so return.");
            return ResultCodes.PARAM_ERROR;
        }

        try {
            data.put("consumerId", consumerId);
            // The layer numbers are sent exactly as given, with no range check.
            data.put("spatialLayer", spatialLayer);
            data.put("temporalLayer", temporalLayer);
        } catch (JSONException e) {
            AppLog.error(TAG, "setConsumerLayer--build json object exception, so return, " +
                    "exception info: " + e.getMessage());
            return ResultCodes.JSON_ERROR;
        }

        sendRequest("setConsumerPreferredLayers", data);
        return result;
    }

    /**
     * 发送获取路由的rt能力
     * @return
     */
    public int sendGetRouterRtpCapabilities() {
        // The null data is replaced with an empty object in sendRequest, so the message still
        // carries a "data" field that holds only the method.
        return sendRequest("getRouterRtpCapabilities", null);
    }

    /**
     * 发送消息
     * @param method
     * @param data
     * @return
     */
    public int sendRequest(String method, JSONObject data) {
        AppLog.debug(TAG, String.format("sendRequest--enter, " +
                        "parameters--method: %s, data: %s",
                method, data));
        int result = ResultCodes.SUCCESS;
        // Done before the checks below, so even a request that is refused never sees a null data.
        if (data == null) {
            data = new JSONObject();
        }
        // The connection is checked before the method name. An empty method on a closed socket
        // therefore returns NOT_CONNECTED, not PARAM_ERROR.
        if (connectState != ConnectState.CONNECTED) {
            AppLog.warn(TAG, String.format("SendRequest--websocket hasn't connected, so return."));
            return ResultCodes.NOT_CONNECTED;
        }
        if (method == null || method.isEmpty()) {
            AppLog.warn(TAG, "sendRequest--method is empty, so return.");
            return ResultCodes.PARAM_ERROR;
        }
        try {
            // This changes the caller's object: the same instance gets "method" added, is stored
            // in requestQueue, and is sent as "data". onResponse depends on this key to find which
            // method a reply belongs to.
            data.put("method", method);
        } catch (JSONException e) {
            AppLog.error(TAG, "sendRequest--build json object exception 1, " +
                    "so return, exception info: " + e.getMessage());
            return ResultCodes.PARAM_ERROR;
        }
        // The id is stored below as a string ("" + 7 gives "7"). A reply with "id":7 is read back
        // by optString as "7" and matches that key.
        int requestId = RequestIdGenerator.nextId();
        AppLog.debug(TAG, String.format("sendRequest--method: %s, create requestId: %s", method,
                requestId));
        // Stored before the message is queued, so a fast reply always finds its entry. If the
        // envelope build below fails, the entry stays in the map and is never sent.
        synchronized (requestQueue) {
            requestQueue.put("" + requestId, data);
        }

        // The envelope has the form {request:true, method, data, id}. The method appears both here
        // and inside the data.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("request", true);
            jsonObject.put("method", method);
            jsonObject.put("data", data);
            jsonObject.put("id", requestId);
        } catch (JSONException e) {
            AppLog.error(TAG, "sendRequest--build json object exception 2, " +
                    "so return, exception info: " +  e.getMessage());
            return ResultCodes.PARAM_ERROR;
        }
        // This only queues the text on the executor. SUCCESS means the message was accepted for
        // sending, not that it was sent or answered.
        sendMessage(jsonObject.toString());
        return ResultCodes.SUCCESS;
    }

    public int sendNewConsumerResponse(String id, int code, String reason) {
        AppLog.debug(TAG, String.format("sendNewConsumerResponse--enter, " +
                        "parameters--responseId: %s, code: %s, pReason: %s", id, code, reason));
        int result = ResultCodes.SUCCESS;
        JSONObject data = new JSONObject();
        if (id == null || id.isEmpty()) {
            AppLog.warn(TAG, "sendNewConsumerResponse--parameter is error, so return.");
            return ResultCodes.PARAM_ERROR;
        }

        // Only the exact SUCCESS code produces an ok reply, and that reply carries an empty data
        // object. Any other code is sent as a failed reply, with the code and reason taken from
        // the caller.
        if (code == ResultCodes.SUCCESS) {
            result = sendSuccessResponse(id , data);
        } else {
            result = sendFailedResponse(id, code, reason);
        }

        return result;
    }

    /**
     * 发送请求成功的回复
     * @param responseId
     * @param data
     * @return
     */
    public int sendSuccessResponse(String responseId , JSONObject data) {
        AppLog.debug(TAG, String.format("sendSuccessResponse--enter, " +
                        "parameters--responseId: %s, data: %s",
                responseId, data));
        // Here data has to be given. sendRequest, by contrast, replaces a null with an empty
        // object.
        if (responseId == null || responseId.isEmpty() || data == null) {
            AppLog.warn(TAG, "sendSuccessResponse--method is empty, so return.");
            return ResultCodes.PARAM_ERROR;
        }
        // Unlike sendRequest, the arguments are checked before the connection state, so a bad id
        // returns PARAM_ERROR even while disconnected.
        if (connectState != ConnectState.CONNECTED) {
            AppLog.warn(TAG, String.format("sendSuccessResponse--websocket hasn't connect, so return."));
            return ResultCodes.NOT_CONNECTED;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response", true);
            jsonObject.put("ok", true);
            jsonObject.put("data", data);
            // The id has to be a decimal integer string, and it is sent as a number. For example,
            // "12" goes on the wire as 12, matching the numeric id of the server's request.
            jsonObject.put("id", Integer.parseInt(responseId));
        } catch (JSONException e) {
            AppLog.error(TAG, "sendSuccessResponse--build json object exception, " +
                    "so return, exception info: " + e.getMessage());
            return ResultCodes.PARAM_ERROR;
        }
        if (requestQueue.containsKey("responseId")) {
            requestQueue.remove(responseId);
        }

        // Replies use the same queue as requests, so they are sent in the order they were queued.
        sendMessage(jsonObject.toString());
        return ResultCodes.SUCCESS;
    }

    /**
     * 发送请求失败的回复
     * @param responseId
     * @param errorCode
     * @param errorReason
     * @return
     */
    public int sendFailedResponse(String responseId, int errorCode, String errorReason) {
        AppLog.debug(TAG, String.format("sendFailedResponse--enter, " +
                        "parameters--responseId: %s, code: %d, pReason: %s",
                responseId, errorCode, errorReason));
        if (responseId == null || responseId.isEmpty()) {
            AppLog.warn(TAG, "sendFailedResponse--method is empty, so return.");
            return ResultCodes.PARAM_ERROR;
        }
        if (connectState != ConnectState.CONNECTED) {
            AppLog.warn(TAG, String.format("sendFailedResponse--websocket hasn't connect, so return."));
            return ResultCodes.NOT_CONNECTED;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("response", true);
            jsonObject.put("errorCode", errorCode);
            // If errorReason is null, org.json's put removes the key, so the reply then carries
            // only errorCode and id.
            jsonObject.put("errorReason", errorReason);
            // The same rule as in a success reply: the id string has to parse as an int.
            jsonObject.put("id", Integer.parseInt(responseId));
        } catch (JSONException e) {
            AppLog.error(TAG, "sendFailedResponse--build json object exception, " +
                    "so return, exception info: " + e.getMessage());
            return ResultCodes.PARAM_ERROR;
        }
        if (requestQueue.containsKey("responseId")) {
            requestQueue.remove(responseId);
        }
        sendMessage(jsonObject.toString());
        return ResultCodes.SUCCESS;
    }

    /**
     * Each constant carries a string equal to its own name.
     */
    public enum ConnectState {
        IDLE("IDLE"),
        CONNECTING("CONNECTING"),
        RECONNECTING("RECONNECTING"),
        CONNECTED("CONNECTED");

        ConnectState(String connectState) {
            this.state = connectState;
        }

        @Override
        public String toString() {
            // Gives a wrapped form such as "ConnectState{state=CONNECTED}". getName returns just
            // the bare name.
            return String.format("ConnectState{state=%s}", state);
        }

        public String getName(){
            return state;
        }

        final String state;
    }

    /**
     * 处理消息
     * @param msg
     */
    public void onMessage(String msg) {
        // Text that does not parse as a JSON object is logged and dropped. The listener is never
        // told.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(msg);
        } catch (JSONException e) {
            AppLog.error(TAG, String.format("onMessage--parse received msg to json object " +
                    "exception, so return, exception info: %s", e.getMessage()));
            return;
        }

        // The keys are tested in this order, so a message with both "request" and "response" is
        // handled as a request. Only the presence of a key is checked, not its value.
        if (jsonObject.has("request")) {
            onRequest(jsonObject);
        } else if (jsonObject.has("response")) {
            onResponse(jsonObject);
        } else if (jsonObject.has("notification")) {
            onNotification(jsonObject);
        } else {
            AppLog.warn(TAG, "onMessage--received unvalid message, so return.");
        }
    }

    public void onRequest(JSONObject jsonObject) {
        AppLog.debug(TAG, "onRequest--enter, request: " + jsonObject.toString());
        // optJSONObject gives null when "data" is missing or is not an object. The Request2 may
        // therefore carry a null data.
        JSONObject data = jsonObject.optJSONObject("data");
        // A missing id becomes an empty string, not null. This string is the one to pass back to
        // sendSuccessResponse or sendFailedResponse.
        String id = jsonObject.optString("id");
        String method = jsonObject.optString("method");
        Request2 request = new Request2(method, id, data);
        if (listener != null) {
            listener.onRequest(request);
        }
    }

    public void onResponse(JSONObject jsonObject) {
        AppLog.debug(TAG, "onResponse--enter, response: " + jsonObject.toString());
        // The numeric id from the server is read as its string form, so it matches the keys
        // written by sendRequest.
        String id = jsonObject.optString("id");
        JSONObject requestJson;
        synchronized (requestQueue) {
            // The entry is removed as it is read, so a second reply with the same id finds nothing
            // and is dropped.
            requestJson = requestQueue.remove(id);
        }
        // Replies to ids this instance never sent, or has already answered, stop here without
        // reaching the listener.
        if (requestJson == null) {
            AppLog.warn(TAG, String.format("onResponse--can't find data by id[%s] " +
                    "in requestQueue, so return.", id));
            return;
        }
        // This is the method that sendRequest placed into the stored data. It is not read from the
        // reply.
        String method = requestJson.optString("method");
        // The stored request data is passed along, so listeners can see what was asked as well as
        // the answer.
        JSONObject data = requestJson;
        // Any reply that has an errorCode key goes to onError, whatever else it holds. A missing
        // or non-numeric code reads as 0.
        if (jsonObject.has("errorCode")) {
            int errorCode = jsonObject.optInt("errorCode");
            String errorReason = jsonObject.optString("errorReason");
            if (listener != null) {
                AppLog.debug(TAG, "onResponse--response contains errorCode, so callback onError().");
                listener.onError(new RequestError(method, id, errorCode, errorReason, data));
            }
        } else {
            // The reply's own "data" (which may be null) and the stored request data are kept
            // separate.
            signal.Response2 response = new Response2(method, id,
                    jsonObject.optJSONObject("data"), data);
            if (listener != null) {
                listener.onResponse(response);
            }
        }
    }

    public void onNotification(JSONObject jsonObject) {
        String method = jsonObject.optString("method");
        // The whole message is passed on, not just its data field, so listeners read the payload
        // from inside it.
        Notification2 notification = new Notification2(method, jsonObject);
        if (listener != null) {
            listener.onNotification(notification);
        }
    }

    /**
     * 发送消息线程
     * @param msg
     */
    public void sendMessage(String msg) {
        // Each call queues one task. Since the executor has a single thread, tasks run one at a
        // time in the order they were queued.
        executor.execute(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                AppLog.debug(TAG, String.format("send--enter, " +
                                "execute webSocketClient.send(message), message: %s",
                        msg));
                try {
                    // The client field is read when the task runs, not when it was queued. A
                    // message queued before a reconnect goes to whichever client is current at
                    // that moment.
                    webSocketClient.send(msg);
                } catch (Exception e) {
                    // Any exception from send is logged with the message and swallowed. The
                    // caller, who has already returned, is never told.
                    Log.e(TAG, "send : message = " + msg, e);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }
}
