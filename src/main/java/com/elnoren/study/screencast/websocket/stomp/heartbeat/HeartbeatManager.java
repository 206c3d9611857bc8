/*
 * Keeps a websocket STOMP session alive. start() schedules a PingTask on a single-thread executor
 * that calls sendPing every pingIntervalMs, and handlePongMessage clears the waiting flag whenever
 * any frame arrives. Two ticks that find the previous ping still unanswered, or one failed send,
 * stop the schedule and call the listener's onTimeout. configure() can set the intervals from a
 * "send,receive" string and takes effect on the next start(). waitingForPong is changed under a
 * lock on this, because the timer thread and callers of handlePongMessage both touch it.
 */
package com.elnoren.study.screencast.websocket.stomp.heartbeat;

import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.log.Logger2;
import com.elnoren.study.screencast.websocket.core.WebSocketClient2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stomp.StompCommand;
import stomp.StompFrame;

/**
 * 心跳
 */
public class HeartbeatManager {
    public static final String TAG = "b";
    public long pingIntervalMs = 10000L;
    public long pongTimeoutMs = 10000L;
    public ScheduledThreadPoolExecutor executor;
    public volatile boolean waitingForPong;
    public HeartbeatListener listener;
    public boolean connected;
    public volatile int timeoutCount = 0;

    public WebSocketClient2 connection;

    public HeartbeatManager(WebSocketClient2 connection) {
        this.connection = connection;
    }

    /**
     * 收到消息后清除等待状态，若为心跳回复则返回 false
     */
    public boolean handlePongMessage(StompFrame stompFrame) {
        // Any incoming frame counts as a sign of life. A frame whose command is UNKNOWN is treated
        // as a heartbeat reply and returns false; every other frame returns true.
        synchronized (this) {
            waitingForPong = false;
        }
        StompCommand stompCommand = stompFrame.getCommand();
        String command = stompCommand.getValue();
        if (StompCommand.UNKNOWN.getValue().equals(command)) {
            LogFacade.createWriter().debug(TAG, "receive pong msg success");
            return false;
        } else {
            return true;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public final void sendPing() {
        synchronized (this) {
            // Example with the default 10000 ms interval: a ping goes out at 10 s; if nothing
            // arrives, the 20 s tick raises the count to 1, and the 30 s tick raises it to 2,
            // which stops the timer and fires onTimeout. timeoutCount is reset in start().
            if (waitingForPong) {
                LogFacade.createWriter().debug(TAG, "receive pong timeout");
                timeoutCount++;
                if (timeoutCount >= 2) {
                    stop();
                    listener.onTimeout();
                    return;
                }
            }
            waitingForPong = true;
        }

        Logger2 logger = LogFacade.createWriter();
        logger.debug(TAG, "send ping");
        // A lone newline is the STOMP heartbeat frame. It is sent outside the lock so a slow send
        // does not block handlePongMessage.
        boolean success = this.connection.sendText("\n");
        // A failed send ends the heartbeat at once without waiting for missed replies. listener is
        // called without a null check, so setTimeoutListener must run before start().
        if (!success) {
            LogFacade.createWriter().debug(TAG, "send ping fail");
            stop();
            listener.onTimeout();
        }
    }

    /**
     * 设置心跳配置
     *
     * @param heartbeat 心跳间隔，格式为 "发送间隔,接收间隔"
     */
    public void configure(String heartbeat) {
        if (!TextUtils.isEmpty(heartbeat)) {
            String[] values = heartbeat.split(",");
            // For example, "5000,8000" sets ping 5000 and pong 8000. Both values are parsed before
            // either is assigned, so "5000,x" throws and leaves both unchanged. Input that is
            // empty or not exactly two parts is ignored.
            if (values.length == 2) {
                try {
                    long outGoingInterval = Long.parseLong(values[0]);
                    long incomingInterval = Long.parseLong(values[1]);
                    this.pingIntervalMs = outGoingInterval;
                    this.pongTimeoutMs = incomingInterval;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置心跳监听
     *
     * @param listener
     */
    public void setTimeoutListener(HeartbeatListener listener) {
        this.listener = listener;
    }

    /**
     * 开启心跳心跳定时任务
     */
    public void start() {
        this.connected = true;
        this.waitingForPong = false;
        timeoutCount = 0;
        // A fresh executor is made on each start, because stop() shuts down and drops the old one.
        // The first ping comes one full interval after start, and an interval of 0 or less
        // schedules nothing.
        this.executor = new ScheduledThreadPoolExecutor(1);
        if (this.pingIntervalMs > 0) {
            executor.scheduleAtFixedRate(new PingTask(), this.pingIntervalMs, this.pingIntervalMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 取消心跳定时任务
     */
    public void stop() {
        // The executor is read into a local before the check. shutdown() lets a running sendPing
        // finish but cancels later runs, so sendPing can call stop() from inside the timer thread.
        ExecutorService executor = this.executor;
        if (executor != null && !executor.isShutdown()) {
            this.executor.shutdown();
        }
        this.executor = null;
        this.connected = false;
    }

    @NBSInstrumented
    public class PingTask implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            // The instrumentation hooks bracket sendPing so the library can time each run.
            NBSRunnableInstrumentation.preRunMethod(this);
            sendPing();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        private PingTask() {
            super();

        }
    }

}
