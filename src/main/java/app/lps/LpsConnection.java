/*
 * Keeps one Eclipse Paho MQTT client connected to a server. It subscribes to a shared topic and to
 * a topic named by the client id, and turns incoming JSON into notifications, custom messages or
 * plain messages for an LpsListener. connect sets the working flag and calls connectLps, which
 * replaces any old client, connects, subscribes and starts a periodic ping timer. Failures start a
 * reconnect timer instead, and security errors end the session through authFailed. Timer tasks
 * post their work to a HandlerThread. Most steps lock on the working flag, which disconnect clears
 * after quitting that thread's looper and stopping both timers.
 */
package app.lps;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zalveto.conferenceengine.common.lps.constants.ConnectState;
import com.zalveto.conferenceengine.common.lps.entity.RKLPSNotification;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;

import org.json.JSONObject;

import app.util8.NetworkUtils;
import listener.LpsListener;
import message.CustomMessage;
import message.MsgMessage;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import util.log.Logger2;

public class LpsConnection implements MqttCallback {

    /**
     * Used only to log the network state during pings and reconnects.
     */
    public final Context context;

    public final int idleTimeoutMs = 3 * 60 * 1000;
    public final int pingPeriodMs = 60 * 1000;

    public final int reconnectPeriodMs = 5 * 1000;
    public final int qosAtLeastOnce = 1;
    /**
     * Both subscriptions in connectLps and reconnect use this level.
     */
    public final int qosExactlyOnce = 2;

    public MqttClient mqttClient = null;
    public MqttConnectOptions connectOptions = null;

    public String ip = null;
    public String port = null;
    public String serverUri = null;
    public String clientId = null;
    public String topic;
    public String password;

    /**
     * Updated at each connect, reconnect, disconnect and error step; getConnectState reads it.
     */
    public ConnectState connectState = ConnectState.DISCONNECT;
    public LpsListener listener = null;

    // Lps ping capital
    public Handler handler;
    /**
     * Serves both as the flag saying the session should stay up and as the monitor for connect,
     * disconnect, reconnect scheduling and the timer tasks' work.
     */
    public AtomicBoolean working;
    /**
     * Reset by startPing and incremented on each ping pass; it is only logged.
     */
    public AtomicInteger pingCount = new AtomicInteger(0);
    public Timer pingTimer = null;
    public TimerTask pingTask = null;

    // lps reConnect capital
    public AtomicInteger reconnectCount = new AtomicInteger(0);
    /**
     * Counts connect attempts since the last stopReconnect; above three, reconnect stops
     * rescheduling itself.
     */
    public Timer reconnectTimer = null;
    public TimerTask reconnectTask = null;

    /**
     * initWorker runs here so connectOptions and the worker handler exist before the first
     * connectLps.
     */
    public LpsConnection(Context context) {
        this.working = new AtomicBoolean(false);
        this.context = context;
        initWorker();
    }


    /**
     * Marks the link down, tells the listener, and then tries one immediate reconnect if the
     * session is still working.
     */
    @Override
    public void connectionLost(Throwable throwable) {
        log(6, String.format("connectionLost--enter, cause info=%s", describeError(throwable)));

        connectState = ConnectState.DISCONNECT;

        notifyConnectionChange(connectState);

        directReconnect();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken mqttDeliveryToken) {
        log(4, "deliveryComplete--enter");
    }

    /**
     * Runs reconnect synchronously on the calling thread while holding the working lock. It does
     * nothing once disconnect has cleared the flag.
     */
    public final void directReconnect() {
        synchronized (working) {

            String info = null;
            if (working.get()) {
                log(3, "directReconnect--begin");
                reconnect();
                info = "directReconnect--end";
            } else {
                info = "directReconnect--do nothing, because working = " + working.get();
            }
            log(3, info);
        }
    }

    public final void log(int iLevel, String info) {
        Logger2.log(iLevel, "LPSConnect", info);
    }

    public final void notifyConnectionChange(ConnectState state) {
        log(3, "notifyConnectionChange--enter, state=" + state);
        if (null != listener) {
            listener.onConnectionChanged(state);
        }
    }

    /**
     * Connect and subscribe block the calling thread. On success the state becomes CONNECTED, auth
     * success is reported and reconnect scheduling stops. A security error ends in authFailed and
     * returns early. Any other error starts the reconnect timer.
     */
    public final void connectLps(String ip, String port, String clientId, String topic) {
        log(3, "connectLPS--begin");

        log(3, "connectLPS--do disconnect first before connect.");
        log(3, String.format("connectLPS--ip=%s, port=%s, clientId=%s, topic=%s", ip, port, clientId, topic));

        this.ip = ip;
        this.port = port;
        this.clientId = clientId;
        this.topic = topic;
        serverUri = String.format("tcp://%s:%s", ip, port);
        // disconnectLps clears the old client's callback before disconnecting, so that client no
        // longer calls back into this object. Errors from close are logged and ignored.
        if (null != mqttClient) {
            disconnectLps();
            try {
                mqttClient.close();
            } catch (Exception e) {
                log(6, "connectLPS--close previous client exception info=" + describeError(e));
            }
        }
        try {
            mqttClient = new MqttClient(serverUri, this.clientId, null);
            // Routes connectionLost, messageArrived and deliveryComplete from the new client to
            // this object.
            mqttClient.setCallback(this);

            log(4, String.format("connectLPS--set connect options. host = %s, username = %s, password = %s, topic = %s", serverUri, this.clientId, "******", clientId));

            // The client id doubles as the user name. An empty password leaves any password set
            // earlier on the shared options in place.
            connectOptions.setUserName(this.clientId);

            if (!TextUtils.isEmpty(password)) {
                connectOptions.setPassword(password.toCharArray());
            }

            connectState = ConnectState.CONNECTING;
            notifyConnectionChange(connectState);

            log(5, "connectLPS--1. execute connect");
            mqttClient.connect(connectOptions);
            log(5, "connectLPS--2. execute subscribe");
            // Subscribes to the shared topic and to a topic named by the client id, both at QoS 2.
            mqttClient.subscribe(new String[]{topic, clientId}, new int[]{qosExactlyOnce, qosExactlyOnce});


            log(5, "connectLPS--3. success, so stop lps reconnect, and start lps ping.");
            connectState = ConnectState.CONNECTED;
            notifyConnectionChange(connectState);
            notifyAuthResult(true);

            stopReconnect();

        } catch (MqttSecurityException e) {
            connectState = ConnectState.DISCONNECT;
            notifyConnectionChange(connectState);
            log(6, "connectLPS--MqttSecurityException info=" + describeError(e));
            authFailed();
            return;
        } catch (Exception e) {
            connectState = ConnectState.DISCONNECT;
            notifyConnectionChange(connectState);
            log(6, "connectLPS--MqttException info=" + describeError(e));
            log(6, "connectLPS--LPS connect failed, then start lps reconnect.");
            startReconnect();
        }

        // Reached after success and after a non-security failure, so the ping timer runs in both
        // cases.
        log(3, "connectLPS--start lps ping");
        startPing();
        log(3, "connectLPS--end");
    }

    /**
     * The worker is rebuilt if an earlier disconnect quit its looper. working is set before
     * connectLps so that the failure path is allowed to schedule reconnects.
     */
    public void connect(String ip, String port, String clientId, String password, String topic) {
        log(3, String.format("connect--ip=%s, port=%s, clientId=%s, topic=%s", ip, port, clientId, topic));

        synchronized (working) {
            if (null == handler) {
                initWorker();
            }
            working.set(true);
            connectState = ConnectState.CONNECTING;
            this.password = password;
            this.topic = topic;
            this.clientId = clientId;
            connectLps(ip, port, clientId, topic);
        }
    }

    public void setListener(LpsListener listener) {
        this.listener = listener;
    }

    public final void notifyAuthResult(boolean authSuccess) {
        log(3, String.format("notifyAuthResult--enter, result=%s", authSuccess ? "1" : "0"));
        if (null != listener) {
            listener.onAuthResult(authSuccess);
        }
    }

    /**
     * Expects JSON with a "type" and optional "dst"; for example
     * {"type":"EVENT","data":{...},"roomID":"r1"} yields a notification with room id r1. A missing
     * field or bad JSON returns false. An unknown type returns true without dispatching anything.
     */
    public final boolean parseReceivedMsg(String content) {
        log(3, String.format("parseReceivedMsg--enter, message=%s", content));

        try {
            JSONObject msg = new JSONObject(content);
            String title = msg.getString("type");

            String dst = null;

            if (msg.has("dst")) {
                dst = msg.getString("dst");
            }

            if ("EVENT".equals(title)) {
                // 通知消息
                JSONObject objData = msg.getJSONObject("data");
                RKLPSNotification notification = RKLPSNotification.parseMsg(dst, objData);

                if (null == notification) {
                    log(3, "parseReceivedMsg--construct RKLPSNotification object is null, so return.");
                    return false;
                }
                if (msg.has("roomID")) {
                    String roomID = msg.getString("roomID");
                    notification.setRoomId(roomID);
                }

                if (null != listener) {
                    listener.onNotification(notification);
                }

            } else if ("CUSTOM".equals(title)) {
                // 自定义消息

                CustomMessage customMessage = CustomMessage.parse(dst, msg);
                if (null == customMessage) {
                    log(3, "parseReceivedMsg--construct RKLPSMessage object is null, so return.");
                    return false;
                }
                if (null != listener) {
                    listener.onCustomMessage(customMessage);
                }
            } else if ("MSG".equals(title)) {
                // 报文
                MsgMessage msgMessage = MsgMessage.parse(dst, msg);
                if (null == msgMessage) {
                    log(3, "parseReceivedMsg--construct RKLPSMessage object is null, so return.");
                    return false;
                }
                if (null != listener) {
                    listener.onMsgMessage(msgMessage);
                }
            }

            return true;
        } catch (Exception e) {
            log(6, "parseReceivedMsg--exception, info=" + e.getMessage());
            return false;
        }
    }

    /**
     * If any link in the cause chain is an UnknownHostException, only that short name is returned.
     * Otherwise the full stack trace of the outer throwable is returned. Null gives an empty
     * string.
     */
    public final String describeError(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        Throwable cause = throwable;
        while (cause != null) {
            if ((cause instanceof UnknownHostException)) {
                return "UnknownHostException";
            }
            cause = cause.getCause();
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    /**
     * 断开Lps链接
     */
    public void disconnect() {
        log(5, "disconnect--begin");
        synchronized (working) {

            // Makes a second call, or a call before connect, a no-op.
            if (!working.get()) {
                log(5, "disconnect--donothing because working flag is false, so return.");
                return;
            }

            // Ends the worker thread. A null handler makes pending timer runs return early and
            // makes the next connect build a new worker.
            handler.getLooper().quit();
            handler = null;

            log(5, "disconnect--execute disconnect functions.");

            // stop lps ping
            stopPing();

            // stop lps reconnect
            stopReconnect();

            // disconnect lps connection
            disconnectLps();

            // Cleared only after both timers stop and the client disconnects.
            working.set(false);

            log(5, "disconnect--end");
        }
    }

    /**
     * 主动断开Lps连接
     */
    public final void disconnectLps() {
        log(5, "disconnectLPS--begin");
        if (null != mqttClient) {
            try {
                connectState = ConnectState.DISCONNECTING;

                mqttClient.setCallback(null);
                log(3, "disconnectLPS--1. execute disconnect.");
                mqttClient.disconnect();
                log(3, "disconnectLPS--2. set connect state is disconnect.");
                connectState = ConnectState.DISCONNECT;

            } catch (Exception e) {
                log(6, "disconnectLPS--exception info=" + describeError(e));
            }
        }
        log(5, "disconnectLPS--end");
    }

    /**
     * 获取Lps连接状态
     *
     * @return 连接状态
     */
    public ConnectState getConnectState() {
        return connectState;
    }

    /**
     * Keep-alive is 600 seconds and the connection timeout is 8 seconds. A clean session means the
     * server keeps no subscriptions between connections, which is why connect and reconnect both
     * subscribe again.
     */
    public final void initWorker() {
        HandlerThread workThread = new HandlerThread("acmeSDKLPSwork");
        workThread.start();
        handler = new Handler(workThread.getLooper());

        connectOptions = new MqttConnectOptions();
        connectOptions.setKeepAliveInterval(10 * 60);
        connectOptions.setConnectionTimeout(8);
        connectOptions.setCleanSession(true);
    }

    /**
     * Disconnects before reporting, so the listener sees auth failure only after the timers have
     * stopped and working is false.
     */
    public final void authFailed() {
        log(3, "lpsAuthFailed begin------------------");

        disconnect();

        // 通知回调，免认证失败！
        notifyAuthResult(false);

        log(3, "lpsAuthFailed end------------------");
    }

    /**
     * Runs on the worker thread from the ping timer. It returns if there is no client or the
     * session is not working, and it reconnects directly if the link is down.
     */
    public final void pingLps() {
        log(3, "pingLPS--begin"
                + " pingCnt = " + pingCount.intValue()
                + ", network state : " + NetworkUtils.isNetworkConnected(context));

        if (null == mqttClient) {
            log(5, "pingLPS--service not start, so return.");
            return;
        }

        // Java monitors are reentrant, so taking the working lock here while doPing already holds
        // it does not block.
        synchronized (working) {

            if (!working.get()) {
                log(5, "pingLPS--working = " + working.get() + ", so return.");
                return;
            }
        }

        if (!mqttClient.isConnected()) {
            log(5, "pingLPS--lps is unconnected, and start lps reconnect.");
            directReconnect();
            return;
        }

        try {
            pingCount.incrementAndGet();
            log(3, "pingLPS--do ping.");

            // paho 1.x has no ping(): it sends the keep-alive ping itself and reports a dead link through connectionLost
            log(3, "pingLPS--sucess.");

        } catch (Exception e) {
            connectState = ConnectState.DISCONNECT;
            notifyConnectionChange(connectState);
            log(5, "pingLPS--exception info=" + describeError(e));
            log(5, "pingLPS--ping failed, start direconnect reconnect.");

            directReconnect();
        }
        log(3, "pingLPS--end");
    }

    /**
     * Depends on connectLps having set the server URI, the client and the options; otherwise it
     * only logs and returns.
     */
    public final void reconnect() {
        log(5, "reconnect--begin");

        if (TextUtils.isEmpty(serverUri)
                || TextUtils.isEmpty(clientId)
                || null == connectOptions
                || null == mqttClient) {
            log(5, String.format("reconnect--some params null or empty, so return. host=%s, topic=%s", serverUri, clientId));
            return;
        }

        log(3, "reconnect--reconnectCount=" + reconnectCount.intValue()
                + ", network state : " + NetworkUtils.isNetworkConnected(context));
        log(4, "reconnect--host = " + serverUri + ", username = " +
                clientId + ", password = " + "******" + ", topic = " + clientId);

        try {

            // client may not connected, then do connect
            if (!mqttClient.isConnected()) {

                reconnectCount.incrementAndGet();

                connectState = ConnectState.CONNECTING;
                notifyConnectionChange(connectState);

                log(5, "reconnect--1. connect");
                mqttClient.connect(connectOptions);

                log(5, "reconnect--2. subscribe");
                mqttClient.subscribe(new String[]{topic, clientId}, new int[]{qosExactlyOnce, qosExactlyOnce});

                log(5, "reconnect--3. success, so getmessage, reset reconnectCount value, stop lps reconnect, and start lps ping.");
                connectState = ConnectState.CONNECTED;
                notifyConnectionChange(connectState);
                stopReconnect();
                startPing();
            } else {
                reconnectCount.set(0);
                log(5, "reconnect--connect was connected, so just ping oneces.");
            }

        } catch (MqttSecurityException e) {
            connectState = ConnectState.DISCONNECT;
            notifyConnectionChange(connectState);

            log(5, "reconnect--MqttSecurityException info=" + describeError(e));
            authFailed();
            return;

        } catch (Exception e) {
            connectState = ConnectState.DISCONNECT;
            notifyConnectionChange(connectState);

            log(5, "reconnect--exception info=" + describeError(e));
        }

        // After up to three failed attempts the reconnect timer is kept scheduled. Above three,
        // the count is reset and startReconnect is skipped; a timer that is already scheduled is
        // not cancelled here.
        if (!mqttClient.isConnected()) {
            if (reconnectCount.get() > 3) {
                log(5, "reconnect failed but reconnectCnt = " + reconnectCount.get() + ", so not start reconnect.");
                reconnectCount.set(0);
            } else {
                startReconnect();
                log(4, "reconnect failed reconnectCnt = " + reconnectCount.get() + " start reconnect.");
            }

        }
        log(5, "reconnect--end");
    }

    /**
     * 启动Lps ping的计时器
     */
    public final synchronized void startPing() {
        log(3, "startLPSPing--begin");

        pingCount.set(0);

        if (pingTask == null) {
            pingTask = new TimerTask() {

                @Override
                public void run() {

                    if (null == handler) {
                        return;
                    }
                    handler.post(() -> doPing());

                }

                private void doPing() {
                    synchronized (working) {
                        if (working.get()) {
                            pingLps();
                        }
                    }
                }
            };
        }

        if (pingTimer == null) {
            pingTimer = new Timer();
            pingTimer.schedule(pingTask, pingPeriodMs, pingPeriodMs);
        }

        log(3, "startLPSPing--end");
    }

    /**
     * Only while working: the first run comes 5 seconds later and then every 5 seconds. Each run
     * posts reconnect to the worker thread, guarded again by working.
     */
    public final void startReconnect() {
        synchronized (working) {
            String info = null;

            if (working.get()) {

                log(3, "startLPSReconnect--begin");

                if (reconnectTask == null) {
                    reconnectTask = new TimerTask() {

                        @Override
                        public void run() {
                            if (null == handler) {
                                return;
                            }
                            handler.post(() -> doReconnect());
                        }

                        private void doReconnect() {
                            synchronized (working) {
                                if (working.get()) {
                                    reconnect();
                                }
                            }
                        }
                    };
                }

                if (reconnectTimer == null) {
                    reconnectTimer = new Timer();
                    reconnectTimer.schedule(reconnectTask, reconnectPeriodMs, reconnectPeriodMs);
                }
                info = "startLPSReconnect--end";
            } else {
                info = "startLPSReconnect--do nothing, because working = " + working.get();
            }
            log(3, info);
        }
    }

    /**
     * 停止Lps ping的计数器
     */
    public final void stopPing() {
        log(5, "stopLPSPing--begin");

        if (pingTask != null) {
            pingTask.cancel();
            pingTask = null;
        }
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }

        log(5, "stopLPSPing--end");
    }

    /**
     * Same teardown for reconnect, plus resetting the attempt count so the next failure sequence
     * starts from zero.
     */
    public final void stopReconnect() {
        log(5, "stopLPSReconnect--begin");

        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        if (reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }

        reconnectCount.set(0);
        log(5, "stopLPSReconnect--end");
    }

    /**
     * If parsing fails, the method returns without clearing a retained copy and without replying.
     */
    @Override
    public void messageArrived(String mqttTopic, MqttMessage mqttMessage) throws UnsupportedEncodingException, MqttException {
        String content = new String(mqttMessage.getPayload(), "UTF-8");
        log(3, String.format("messageArrived--enter, msg=%s, isRetained=%s", content, mqttMessage.isRetained()));

        if (!parseReceivedMsg(content)) {
            log(3, "messageArrived--parse received msg fail, so return.");
            return;
        }

        // 是保留消息，清除保留消息
        if (mqttMessage.isRetained()) {
            //删除消息
            MqttMessage delMessage = new MqttMessage(new byte[0]);
            delMessage.setQos(0);
            delMessage.setRetained(true);
            mqttClient.getTopic(mqttTopic).publish(delMessage);
        }

        // 应答服务端消息：消息ID-SEQ，回复 OK
        if (mqttClient != null && mqttClient.isConnected() && content.indexOf("-") > -1) {
            MqttTopic responseTopic = mqttClient.getTopic("client_feedback");

            String seq = content.split("-")[1];

            String response = String.format("%s %s %s", clientId, seq, "OK");
            log(3, String.format("messageArrived--feedback content=%s", response));
            responseTopic.publish(new MqttMessage(response.getBytes("UTF-8")));
        }
    }
}
