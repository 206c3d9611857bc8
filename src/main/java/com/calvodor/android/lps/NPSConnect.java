/*
 * Keeps one MQTT session to the LPS broker for a single type and runs all blocking network work on
 * a private HandlerThread. The public connect, ping and disconnect calls only post messages.
 * LPSHandler then runs connectLPS, reconnect, pingLPS or disconnectLPS on the looper thread while
 * holding a partial wake lock. Alarm tasks registered with ScheduleAlarmsManager post ping and
 * reconnect messages only while the shared working flag is true. State changes, auth results and
 * received payloads go to RKPushNotifyService as service intents tagged with the type. Once the
 * DISCONNECT message runs, the looper quits, so this instance's handler processes nothing more.
 */
package com.calvodor.android.lps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.android.common.utils.NetworkUtils;
import com.calvodor.sdkbase.ZalveToLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.MqttTopic;

/**
 * LPS连接对象
 */
class NPSConnect implements MqttCallback {

    /**
     * Used both as the log tag and as the wake lock tag.
     */
    private static final String TAG = NPSConnect.class.getSimpleName();
        
    // 是否处于工作状态
    private AtomicBoolean working = new AtomicBoolean(false);

    // service上下文
    private final Context mContext;

    // 当前所属连接对象的type
    private final String type;

    /**
     * Last state reported to the service; connect() sets CONNECTING on the caller's thread before
     * the handler has run anything.
     */
    private ConnectState connectState = ConnectState.DISCONNECT;

    // LPS的keepalive interval，单位为秒
    private static final int KEEP_ALIVE = 600;
    // LPS连接的超时限制，单位为秒
    private static final int CONN_TIMEOUT = 8;
    // LPS通信的QOS等级
    private static final int LPS_QOS = 2;
    // LPS重连次数
    private static final int LPS_MAX_RECONNECT_TIMES = 3;
    // LPS定时心跳的间隔
    private final int LPS_PING_LONG_INTERVAL = 3 * 60 * 1000; // 间隔三分钟
    // 为快速检测网络是否断开的ping间隔
    private final int LPS_PING_SHORT_INTERVAL = 60 * 1000; // 短间隔1分钟
    // LPS重连的间隔
    private final int LPS_RECONNECT_INTERVAL = 5 * 1000;

    /**
     * Alarms are keyed by action plus type, so ping and reconnect schedules of different instances
     * stay apart.
     */
    private ScheduleAlarmsManager scheduleAlarmsManager;

    /**
     * The values 0 to 3 also appear as literals in reconnect() and in the DISCONNECT case of
     * LPSHandler, so renumbering these codes means changing those calls too.
     */
    public final int WHAT_MSG_CONNECT = 0;
    public final int WHAT_MSG_RECONNECT = 1;
    public final int WHAT_MSG_PING = 2;
    public final int WHAT_MSG_DISCONNECT = 3;

    /**
     * Acquired at the start of every handled message and released at its end, so the CPU stays
     * awake through blocking connect, subscribe and ping calls.
     */
    private PowerManager.WakeLock sWakeLock;

    /**
     * Replaced by every connectLPS; reconnect and pingLPS reuse the instance created there and do
     * nothing useful before it exists.
     */
    private PingMqttClient mMqttClient = null;

    /** The broker client, with the keep-alive ping the LPS sends on its own schedule. */
    private static class PingMqttClient extends MqttClient {
        PingMqttClient(String serverURI, String clientId) throws MqttException {
            super(serverURI, clientId, null);
        }

        /**
         * Sends a keep-alive through the client's internal async client and blocks the handler
         * thread until it completes; a failure surfaces as MqttException, which pingLPS treats as
         * a lost link.
         */
        void ping() throws MqttException {
            aClient.checkPing(null, null).waitForCompletion();
        }
    }
    /**
     * Built once in init and reused by every connect and reconnect, so the user name and password
     * set in connectLPS carry over to reconnect().
     */
    private MqttConnectOptions mConnOpts = null;
    private String mIp = null;
    private String mPort = null;
    private String mHost = null;
    private String mClientId = null;
    /**
     * Set by connect() on the caller's thread and read later by connectLPS on the handler thread;
     * it never travels in the message map.
     */
    private String password = null;
    private String topic = null;
    private LPSHandler mLPSHandler;
    private Looper mLooper;
    static final String ACTION_PING = "lps.ping";
    static final String ACTION_RECONNECT = "lps.reconnect";
    /**
     * Notified only from lpsAuthFailed, before the instance shuts itself down.
     */
    private OnRemoveListener removeListener;

    /**
     * init runs here, so every instance starts its own HandlerThread as soon as it is constructed.
     */
    public NPSConnect(Context context, String type) {
        this.mContext = context;
        this.type = type;

        init();
    }

    /**
     * Runs only on the handler thread. A security failure reports auth failure and returns without
     * starting pings. Any other MqttException schedules a reconnect and still falls through to
     * startLPSPing, whose pings then find the link down and ask for a reconnect.
     */
    private void connectLPS(String ip, String port, String clientId, String topic) {
        writeLog(Log.DEBUG, "connect--begin");
        writeLog(Log.DEBUG, "connect--do disconnect before connect.");
        // Drops any earlier client first, so at most one client per instance is talking to the
        // broker.
        disconnectLPS();
        writeLog(Log.DEBUG, String.format("connect--ip=%s, port=%s, clientId=%s", ip, port, clientId));
        mIp = ip;
        mPort = port;
        mClientId = clientId;
        this.topic = topic;
        mHost = String.format("tcp://%s:%s", ip, port);

        try {
            mMqttClient = new PingMqttClient(mHost, clientId);
            // Routes connectionLost and messageArrived of this client back to this object.
            mMqttClient.setCallback(this);

            writeLog(Log.INFO, "connect--set connect options. host = " + mHost + ", username = " + mClientId
                    + ", password = " + "***" + ", topic = " + mClientId);

            mConnOpts.setUserName(mClientId);
            if (!TextUtils.isEmpty(password)) {
                mConnOpts.setPassword(password.toCharArray());
            }
            connectState = ConnectState.CONNECTING;
            notifyConnectionChange(connectState);

            writeLog(Log.WARN, "connect--1. connect");
            // Blocks for up to CONN_TIMEOUT (8 s); a failed subscribe below lands in the same
            // catch blocks as a failed connect.
            mMqttClient.connect(mConnOpts);
            writeLog(Log.WARN, "connect--2. subscribe");

            mMqttClient.subscribe(topic, LPS_QOS);
            writeLog(Log.WARN, "connect--3. success, so stop lps reconnect, and start lps ping.");
            connectState = ConnectState.CONNECTED;
            notifyConnectionChange(connectState);
            notifyAuthResult(true);
            // Also zeroes reconnectCnt, so a later outage starts its retry budget from scratch.
            stopLPSReconnect();
        } catch (MqttSecurityException e) { // 校验不通过
            connectState = ConnectState.DISCONNECT;
            notifyConnectionChange(connectState);
            writeLog(Log.WARN,
                    "connect--MqttSecurityException info=" + getStackTraceString(e));
            // lpsAuthFailed posts a DISCONNECT, and the return skips startLPSPing so no ping alarm
            // is left behind.
            lpsAuthFailed();
            return;
        } catch (MqttException e) {
            connectState = ConnectState.DISCONNECT;
            notifyConnectionChange(connectState);
            writeLog(Log.WARN, "connect--MqttException info=" + getStackTraceString(e));
            writeLog(Log.WARN, "connect--LPS connect failed, then start lps reconnect.");
            startLPSReconnect();
        }
        // Reached after success and after an ordinary connect failure, but not after an auth
        // failure.
        startLPSPing();
        writeLog(Log.DEBUG, "connect--end");
    }

    private Intent createIntent(String action) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(mContext.getPackageName());
        intent.setComponent(new ComponentName(mContext, RKPushBroadcastReceiver.class));
        intent.setType(type);
        return intent;
    }

    /**
     * The explicit component picks the service; the type goes in as the intent's MIME type, and
     * some callers also add it as an extra.
     */
    private Intent createServiceIntent(String action) {
        Intent intent = new Intent(mContext, RKPushNotifyService.class);
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(mContext.getPackageName());
        intent.setType(type);
        return intent;
    }

    /**
     * Posts an immediate reconnect with no alarm delay, but only while working; it is called from
     * connectionLost on the client's thread and from pingLPS.
     */
    private void directReconnect() {
        synchronized (working) {
            if (working.get()) {
                writeLog(Log.DEBUG, "directReconnect--begin");
                mLPSHandler.sendEmptyMessage(WHAT_MSG_RECONNECT);
                writeLog(Log.DEBUG, "directReconnect--end");
            } else {
                writeLog(Log.DEBUG, "directReconnect--do nothing, because working = "
                        + working.get());
            }
        }
    }

    /**
     * The callback is cleared before disconnecting, so the old client can no longer call back into
     * this object. close() runs even when disconnect throws, because it sits outside the first
     * try.
     */
    private void disconnectLPS() {
        writeLog(Log.WARN, "disconnect--begin");

        try {
            if (mMqttClient != null) {
                connectState = ConnectState.DISCONNECTING;
                mMqttClient.setCallback(null);
                writeLog(Log.DEBUG, "disconnect--do disconnect 1.");
                mMqttClient.disconnect();
                writeLog(Log.DEBUG, "disconnect--do disconnect 2.");
                connectState = ConnectState.DISCONNECT;
            }
        } catch (MqttException e) {
            writeLog(Log.WARN, "disconnect--exception info=" + getStackTraceString(e));
            e.getStackTrace();
        }

        if (mMqttClient != null) {
            try {
                mMqttClient.close();
            } catch (MqttException e) {
                writeLog(Log.WARN, "disconnect--close exception info=" + getStackTraceString(e));
            }
        }

        writeLog(Log.WARN, "disconnect--end");
    }

    /**
     * Returns the string for the given Throwable object Includes the stacktrace
     * and any nested exceptions.
     */
    public static String getStackTraceString(Throwable tr) {
        // A null throwable yields an empty string.
        if (tr == null) {
            return "";
        }
        
        // This is to reduce the amount of log spew that apps do in the
        // non-error
        // condition of the network being unavailable.
        for (Throwable t = tr; t != null; t = t.getCause()) {
            // Walks the whole cause chain. For example, an MqttException caused by an
            // UnknownHostException logs only "UnknownHostException".
            if (t instanceof UnknownHostException) {
                return "UnknownHostException";
            }
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Must run before any message is posted, since it creates the handler, the options and the
     * alarm manager.
     */
    private void init() {
        // 唤醒锁
        sWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, TAG);

        // 创建消息接收器
        HandlerThread mHandlerThread = new HandlerThread(RKPushNotifyService.class.getSimpleName());
        // The thread has to be started before getLooper can hand back its looper.
        mHandlerThread.start();
        mLooper = mHandlerThread.getLooper();
        mLPSHandler = new LPSHandler(mLooper);

        mConnOpts = new MqttConnectOptions();
        mConnOpts.setKeepAliveInterval(KEEP_ALIVE);
        mConnOpts.setConnectionTimeout(CONN_TIMEOUT); // 超时等待
        // With a clean session the broker keeps no subscription across connections, which is why
        // every connect and reconnect subscribes again.
        mConnOpts.setCleanSession(true); // 非持久会话

        scheduleAlarmsManager = new ScheduleAlarmsManager(mContext);
    }

    /**
     * Runs on the handler thread, so the DISCONNECT posted by disconnect() is handled only after
     * the current message finishes; the failure intent is sent before that.
     */
    private void lpsAuthFailed() {
        writeLog(Log.DEBUG, "----------------lpsAuthFailed begin------------------");
        if(null != removeListener) {
            removeListener.onRemove(this);
        }
        disconnect();
        notifyAuthResult(false);
        writeLog(Log.DEBUG, "----------------lpsAuthFailed begin------------------");
    }

    /**
     * Passes the decoded payload and the type to the service for each arrived message, retained
     * ones included.
     */
    private void messageNotify(String uploadMsg) {
        writeLog(Log.INFO, "messageNotify--begin--msg=" + uploadMsg);

        Intent intent = createServiceIntent("lps.message.receive");
        intent.putExtra("lps.message.key", uploadMsg);
        intent.putExtra("lps.message.type", type);
        mContext.startService(intent);

        writeLog(Log.INFO, "messageNotify--end");
    }

    private void notifyAuthResult(boolean success) {
        Intent intent = createServiceIntent("lps.auth.result.broadcast");
        intent.putExtra("key.auth.result", success);
        mContext.startService(intent);
    }

    /**
     * The state travels as its int value() under "key.connection.state.int".
     */
    private void notifyConnectionChange(ConnectState connectState) {
        writeLog(Log.DEBUG, "----------------notifyConnectionChange begin------------------");        
        Intent intent = createServiceIntent("lps.connection.state.change");
        intent.putExtra("key.connection.state.int", connectState.value());
        mContext.startService(intent);

        writeLog(Log.DEBUG, "----------------notifyConnectionChange begin------------------");        
    }

    /**
     * Counts ping attempts since the last startLPSPing and selects the next alarm interval.
     */
    private AtomicInteger pingCnt = new AtomicInteger(0);

    /**
     * Returns the delay in milliseconds handed back to ScheduleAlarmsManager, or -1 once working
     * is false.
     */
    private ScheduleAlarmsManager.TaskTime pingTask = new ScheduleAlarmsManager.TaskTime() {
        @Override
        public long time(Intent intent) {
            int id = intent.getIntExtra("id", 0);
            writeLog(Log.DEBUG, "ping tasktime working = "+working.get()+", ping cnt = " + pingCnt.intValue()
                    + ", id = " + id);

            synchronized (NPSConnect.this.working) {
                if (!NPSConnect.this.working.get()) {
                    return -1L;
                }
                
                sendMessage(WHAT_MSG_PING, null);
                // The count is read before the ping just posted has run. With 0 to 3 pings
                // handled, the next alarm comes in 60 000 ms; from 4 on, it comes in 180 000 ms.
                if (pingCnt.get() < 4) {
                    return LPS_PING_SHORT_INTERVAL;
                }
                else {
                    return LPS_PING_LONG_INTERVAL;
                }
            }
        }
    };

    /**
     * A null client means connectLPS never ran. A disconnected client or a failed ping turns into
     * an immediate reconnect rather than waiting for the next alarm.
     */
    private void pingLPS() {
        writeLog(Log.DEBUG, "ping--begin pingCnt = " + pingCnt.intValue() + ", network state : "
                + NetworkUtils.isNetworkAvailable(mContext));

        if (mMqttClient == null) {
            writeLog(Log.WARN, "ping--service not start, so return.");
            return;
        }

        synchronized (working) {
            if (!working.get()) {
                writeLog(Log.WARN, "ping--working = " + working.get() + ", so return.");
                return;
            }
        }

        if (!mMqttClient.isConnected()) {
            writeLog(Log.WARN, "ping--lps is unconnected, and start lps reconnect.");
            directReconnect();
            return;
        } else {
            try {
                // Incremented before the ping is sent, so failed attempts count toward switching
                // to the long interval as well.
                pingCnt.incrementAndGet();
                writeLog(Log.DEBUG, "ping--do ping.");
                mMqttClient.ping();
                writeLog(Log.DEBUG, "ping--sucess.");
            } catch (MqttException e) {
                connectState = ConnectState.DISCONNECT;
                notifyConnectionChange(connectState);
                writeLog(Log.WARN, "ping--exception info=" + getStackTraceString(e));
                writeLog(Log.WARN, "ping--ping failed, start direconnect reconnect.");
                directReconnect();
            }
        }
        writeLog(Log.DEBUG, "ping--end");
    }

    /**
     * Counts reconnect attempts since the last success or stopLPSReconnect, and is checked against
     * LPS_MAX_RECONNECT_TIMES.
     */
    private AtomicInteger reconnectCnt = new AtomicInteger(0);

    /**
     * Safe to call from any thread; it only queues a ping on the handler, and only while working.
     */
    public void ping() {
        synchronized (working) {
            if (!working.get()) {
                writeLog(Log.DEBUG, "----------------ping() do nothing, because work = " + working.get() + "------------------");
                return;
            }

            writeLog(Log.DEBUG, "----------------ping() begin------------------");
            sendMessage(WHAT_MSG_PING, null);
            writeLog(Log.DEBUG, "----------------ping() end------------------");
        }
    }

    /**
     * Reuses the client and options left by the last connectLPS, so it returns early until a
     * connect has run. If the link is already up, it resets the counter and queues one ping,
     * unless a ping (what 2) is already pending.
     */
    private void reconnect() {
        writeLog(Log.WARN, "reconnect--begin");
        
        if (TextUtils.isEmpty(mHost) || TextUtils.isEmpty(mClientId) || mConnOpts == null || mMqttClient == null) {
            writeLog(Log.WARN, String.format("reconnect--some params null or empty, so return. host=%s, topic=%s", mHost, mClientId));
            return;
        }

        writeLog(Log.DEBUG, "reconnect--reconnectCount=" + reconnectCnt.intValue() + ", network state : "
                + NetworkUtils.isNetworkAvailable(mContext));
        writeLog(Log.INFO, "reconnect--host = " + mHost + ", username = " + mClientId
                + ", password = " + "***" + ", topic = " + mClientId);

        try {
            if (!mMqttClient.isConnected()) {
                reconnectCnt.incrementAndGet();
                connectState = ConnectState.CONNECTING;
                notifyConnectionChange(connectState);

                writeLog(Log.WARN, "reconnect--1. connect");
                mMqttClient.connect(mConnOpts);
                writeLog(Log.WARN, "reconnect--2. subscribe");
                mMqttClient.subscribe(topic, LPS_QOS);
                writeLog(Log.WARN,
                        "reconnect--3. success, so getmessage, reset reconnectCount value, stop lps reconnect, and start lps ping.");
                connectState = ConnectState.CONNECTED;
                notifyConnectionChange(connectState);
                stopLPSReconnect();
                startLPSPing();
            } else {
                reconnectCnt.set(0);
                writeLog(Log.WARN, "connect was connected, so just ping oneces.");
                if (!mLPSHandler.hasMessages(2)) {
                    mLPSHandler.sendEmptyMessage(WHAT_MSG_PING);
                }
            }
        } catch (MqttSecurityException e) { // 校验不通过
            connectState = ConnectState.DISCONNECT;
            notifyConnectionChange(connectState);
            writeLog(Log.WARN,
                    "reconnect--MqttSecurityException info=" + getStackTraceString(e));
            lpsAuthFailed();
            return;
        } catch (MqttException e) {
            connectState = ConnectState.DISCONNECT;
            notifyConnectionChange(connectState);
            writeLog(Log.WARN, "reconnect--exception info=" + getStackTraceString(e));
        }

        // The retry budget works like this: after failed attempts 1, 2 and 3, another alarm is set
        // 5 s later. When the 4th attempt fails, the count is 4, which exceeds 3, so the count is
        // reset and no alarm is set. After that, recovery comes from pingLPS calling
        // directReconnect. An auth failure returns before reaching this block.
        if (!mMqttClient.isConnected()) {
            if (reconnectCnt.get() > LPS_MAX_RECONNECT_TIMES) {
                writeLog(Log.WARN, "reconnect failed but reconnectCnt = " + reconnectCnt.get()
                        + ", so not start reconnect.");
                reconnectCnt.set(0);
            } else {
                startLPSReconnect();
                writeLog(Log.INFO, "reconnect failed reconnectCnt = " + reconnectCnt.get()
                        + " start reconnect.");
            }
        }
        writeLog(Log.WARN, "reconnect--end");
    }

    /**
     * Posts one reconnect while working and always returns -1; the next attempt is scheduled by
     * reconnect() itself through startLPSReconnect.
     */
    private ScheduleAlarmsManager.TaskTime reconnect = new ScheduleAlarmsManager.TaskTime() {
        @Override
        public long time(Intent intent) {
            int id = intent.getIntExtra("id", 0);
            writeLog(Log.DEBUG, "reconnect tasktime working = "+working.get()+", reconnect cnt = " + reconnectCnt.intValue()
                    + ", id = " + id);
            
            synchronized (NPSConnect.this.working) {
                if (NPSConnect.this.working.get()) {
                    sendMessage(WHAT_MSG_RECONNECT, null);
                }
                
                return -1L;
            }
        }
    };

    /**
     * Takes a pooled Message; once the looper has quit, nothing posted here is handled.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        mLPSHandler.sendMessage(msg);
    }

    /**
     * Resetting pingCnt brings back the 60 s interval after every successful connect or reconnect;
     * the first ping comes one short interval later.
     */
    private synchronized void startLPSPing() {
        writeLog(Log.DEBUG, "startLPSPing--begin");
        pingCnt.set(0);
        scheduleAlarmsManager.scheduleAlarms(ACTION_PING, type,
                pingTask, LPS_PING_SHORT_INTERVAL);
        writeLog(Log.DEBUG, "startLPSPing--end");
    }

    /**
     * The first retry fires LPS_RECONNECT_INTERVAL (5 s) after scheduling, and only while working.
     */
    private void startLPSReconnect() {
        synchronized (working) {
            if (working.get()) {
                writeLog(Log.DEBUG, "startLPSReconnect--begin");
                scheduleAlarmsManager.scheduleAlarms(
                        ACTION_RECONNECT, type, reconnect, LPS_RECONNECT_INTERVAL);
                writeLog(Log.DEBUG, "startLPSReconnect--end");
            } else {
                writeLog(Log.DEBUG, "startLPSReconnect--do nothing, because working = "
                        + working.get());
            }
        }
    }

    /**
     * Cancels both the alarm and any ping already queued on the handler.
     */
    private void stopLPSPing() {
        writeLog(Log.WARN, "stopLPSPing--begin");
        scheduleAlarmsManager.cancelAlarms(ACTION_PING, type);
        mLPSHandler.removeMessages(WHAT_MSG_PING);
        writeLog(Log.WARN, "stopLPSPing--end");
    }

    /**
     * Besides cancelling the alarm and queued reconnects, it zeroes reconnectCnt.
     */
    private void stopLPSReconnect() {
        writeLog(Log.WARN, "stopLPSReconnect--begin");
        scheduleAlarmsManager.cancelAlarms(ACTION_RECONNECT, type);
        mLPSHandler.removeMessages(WHAT_MSG_RECONNECT);
        reconnectCnt.set(0);
        writeLog(Log.WARN, "stopLPSReconnect--end");
    }

    /**
     * Pairs with wakeUpRelease in handleMessage: one acquire and one release per handled message.
     */
    private void wakeUpAcquire() {
        synchronized (this) {
            if(sWakeLock != null) {
                sWakeLock.acquire();
            }
        }
    }

    /**
     * When the argument is true, the lock reference is also dropped, so later acquires are
     * skipped; the handler passes false.
     */
    private void wakeUpRelease(boolean acquire) {
        synchronized (this) {
            if(sWakeLock != null) {
                if(sWakeLock.isHeld()) {
                    sWakeLock.release();
                }
                
                if(acquire) {
                    sWakeLock = null;
                }
            }
        }
    }

    private void writeLog(final int level, final String msg) {
        ZalveToLog.log(level, TAG, msg);
    }

    /**
     * Called on the client's thread. It reports DISCONNECT at once and lets directReconnect
     * decide, under the working lock, whether to queue a retry.
     */
    @Override
    public void connectionLost(Throwable cause) {
        writeLog(Log.WARN, "----------------connectionLost begin------------------");
        writeLog(Log.WARN, "connectionLost--info=" + getStackTraceString(cause));

        connectState = ConnectState.DISCONNECT;
        notifyConnectionChange(connectState);
        directReconnect();

        writeLog(Log.WARN, "----------------connectionLost end------------------");
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        writeLog(Log.INFO, "----------------deliveryComplete------------------");
    }

    /**
     * A second call only logs. Clearing working inside the lock stops the alarm tasks and
     * directReconnect from posting more work. Queued messages are then dropped and DISCONNECT is
     * posted as the last item.
     */
    public void disconnect() {
        synchronized (working) {
            if (working.get()) {
                writeLog(Log.WARN, "----------------disconnect--begin----------------");
                working.set(false);
                // Cancels every alarm this manager holds, not only ping and reconnect.
                scheduleAlarmsManager.clearAll();
                mLPSHandler.removeMessages(WHAT_MSG_PING);
                mLPSHandler.removeMessages(WHAT_MSG_RECONNECT);
                mLPSHandler.removeMessages(WHAT_MSG_CONNECT);
                mLPSHandler.removeMessages(WHAT_MSG_DISCONNECT);
                sendMessage(WHAT_MSG_DISCONNECT, null);
                writeLog(Log.WARN, "----------------disconnect--end----------------");
            } else {
                writeLog(Log.WARN,
                        "----------------disconnect--donothing because working was false----------------");
            }
        }
    }

    /**
     * 手动进行连接LPS
     * 
     * @param ip
     * @param port
     * @param clientId
     * @param password
     * @param topic
     */
    public void connect(String ip, String port, String clientId, String password, String topic) {
        // Sets working before posting, so alarm tasks and directReconnect accept work from now on.
        // ip, port, clientId and topic travel in the map, while password stays in the field. A
        // repeated call queues a second CONNECT, and that connectLPS first tears down the client
        // built by the earlier one.
        synchronized (working) {
            working.set(true);
            connectState = ConnectState.CONNECTING;
            this.password = password;
            this.topic = topic;
            mClientId = clientId;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("ip", ip);
            params.put("port", port);
            params.put("clientId", clientId);
            params.put("topic", topic);
            sendMessage(WHAT_MSG_CONNECT, params);
        }
    }

    /**
     * 获取连接对象连接状态
     */
    public ConnectState getConnectState() {
        // May lag the handler thread, since the field is written from several threads without a
        // lock.
        return connectState;
    }

    /**
     * Runs on the client's callback thread. The payload is decoded as UTF-8 and forwarded before
     * any reply is published.
     */
    @Override
    public void messageArrived(String topicName, MqttMessage message) throws Exception {
        writeLog(Log.INFO, "----------------messageArrived begin------------------");
        
        String content = new String(message.getPayload(), "UTF-8");

        writeLog(Log.INFO, String.format("messageArrived--msg=%s, isRetained=%s", content,
                message.isRetained()));
        messageNotify(content);
        // 收到保留消息时，向该主题发布一条空的保留消息，以清除服务器上保留的消息
        if (message.isRetained()) {
            // An empty retained message at QoS 0 is published back to the same topic, as the
            // comments below describe.
            MqttMessage clearMessage = new MqttMessage(new byte[0]);
            // 消息的服务质量(0,1,2)，0表示最多分发一次，1表示至少分发一次，2表示只分发一次。
            clearMessage.setQos(0);
            clearMessage.setRetained(true);
            mMqttClient.getTopic(topicName).publish(clearMessage);
        }

        // 接收到指令消息,回复clientId 指令id OK
        if(mMqttClient != null && mMqttClient.isConnected() && content.indexOf("-") > -1) {
            MqttTopic mqttTopic = mMqttClient.getTopic("client_feedback");
            // Takes the text between the first and second dash. For example, "cmd-17" and
            // "cmd-17-x" both give "17", and the reply published to "client_feedback" reads
            // "<clientId> 17 OK".
            String cmdIdWithType = content.split("-", -1)[1];
            String publichContent = String.format("%s %s %s", mClientId, cmdIdWithType, "OK");
            ZalveToLog.i(TAG, "feedback content = " + publichContent);
            MqttMessage currMessage = new MqttMessage(publichContent.getBytes("UTF-8"));
            mqttTopic.publish(currMessage);
        }
        
        writeLog(Log.INFO, "----------------messageArrived end------------------");
    }

    @Override
    public String toString() {
        // mIp, mPort and mHost stay null until connectLPS runs, and string concatenation prints
        // them as "null".
        return mIp + ":" + mPort + "_" + mClientId + "_" + mHost;
    }

    @NBSInstrumented
    public class LPSHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        
        public LPSHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            wakeUpAcquire();
            
            writeLog(Log.DEBUG, "LPSHandler--HandleMessage--begin--what=" + msg.what);
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_MSG_CONNECT:

                    // Only connect() posts CONNECT, always with a HashMap<String, String>, which
                    // is what makes the unchecked cast hold.
                    HashMap<String, String> params = (HashMap<String, String>) msg.obj;
                    String ip = params.get("ip");
                    String port = params.get("port");
                    String clientId = params.get("clientId");
                    String topic = params.get("topic");
                    connectLPS(ip, port, clientId, topic);
                    break;
                case WHAT_MSG_RECONNECT:
                    // Removing the other queued messages of the same kind collapses a burst of
                    // ping or reconnect requests into one run.
                    this.removeMessages(msg.what);
                    reconnect();
                    break;
                case WHAT_MSG_PING:
                    this.removeMessages(msg.what);
                    pingLPS();
                    break;
                case WHAT_MSG_DISCONNECT:
                    // The client is closed first, then alarms and queued pings and reconnects are
                    // cancelled, then any queued CONNECT (0) and DISCONNECT (3) are dropped.
                    // Quitting the looper last ends the thread after this message.
                    disconnectLPS();
                    stopLPSPing();
                    stopLPSReconnect();
                    this.removeMessages(0);
                    this.removeMessages(3);
                    Looper looper = this.getLooper();
                    if (null != looper) {
                        looper.quit();
                    }
                    break;
                default:
                    break;
            }
            writeLog(Log.DEBUG, "LPSHandler--HandleMessage--end");
            // Still runs after the looper quit in the DISCONNECT case, because quit only stops
            // later messages.
            wakeUpRelease(false);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

    }

    public void setOnRemoveListener(OnRemoveListener removeListener){
        this.removeListener = removeListener;
    }

    /**
     * Lets the owner drop this instance when the broker rejects its credentials.
     */
    public static interface OnRemoveListener {
        void onRemove(NPSConnect connect);
    }
}
