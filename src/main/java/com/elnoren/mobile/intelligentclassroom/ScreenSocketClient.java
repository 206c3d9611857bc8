/*
 * Sends single request packets to a screen over short-lived TCP connections and turns each 8-byte
 * reply into sharing state, listener callbacks and EventBus PushingToggle events. The start*
 * methods queue work on the static single-thread commandExecutor. Each send records its command in
 * pendingCommand, builds the packet with ScreenProtocol, and calls sendPacket, which connects,
 * writes, reads exactly one reply and passes it to handleResponse. On an I/O failure the command
 * is cleared and both floating windows are closed on the main thread. All state is static and
 * shared with the single instance from getInstance.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.content.Context;
import android.os.Handler;

import app.push4.PushingToggle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * 通过 Socket 向投屏端发送指令并处理应答
 */
public class ScreenSocketClient {
    /**
     * Status values carried in the second field of a reply header.
     */
    public static final int RESP_STARTED = 257;
    public static final int RESP_STOPPED = 258;
    /**
     * Connect timeout for sendPacket and read timeout for the reply, in milliseconds.
     */
    public static final int CONNECT_TIMEOUT_MS = 3000;
    public static final int SOCKET_TIMEOUT_MS = 1700;
    /**
     * Connect, RTSP and status commands all share commandExecutor, so only one command at a time
     * writes pendingCommand and awaits its reply.
     */
    public static final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    public static final ExecutorService screenExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the Looper of the thread that first loads this class; listener calls, EventBus
     * posts and failure resets all go through it.
     */
    public static final Handler mainHandler = new Handler();
    /**
     * Command awaiting a reply, or -1 when there is none; handleResponse reads it to tell which
     * request a reply belongs to.
     */
    public static final AtomicInteger pendingCommand = new AtomicInteger(-1);
    /**
     * Whether sharing is believed active; set by replies and by stopSharing, and carried in every
     * PushingToggle event.
     */
    public static final AtomicBoolean sharing = new AtomicBoolean();
    /**
     * Target for stop and finish replies; when null, those replies only change state.
     */
    public ScreenSocketListener listener;

    public interface ScreenSocketListener {
        void onSuccess();

        void onStop();
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    public static class InstanceHolder {
        public static final ScreenSocketClient INSTANCE = new ScreenSocketClient();

        public static ScreenSocketClient get() {
            return INSTANCE;
        }
    }

    public static ScreenSocketClient getInstance() {
        return InstanceHolder.get();
    }

    private void notifyStop() {
        listener.onStop();
    }

    private void notifyStarted() {
        listener.onSuccess();
    }

    /**
     * All three post the same event type, carrying the sharing value read when the posted task
     * runs on the main thread.
     */
    public static void postSharePlaying() {
        EventBus.getDefault().post(new PushingToggle(sharing.get()));
    }

    public static void postShareStopped() {
        EventBus.getDefault().post(new PushingToggle(sharing.get()));
    }

    public static void postShareClosed() {
        EventBus.getDefault().post(new PushingToggle(sharing.get()));
    }

    /**
     * Clears the pending command and closes both the FloatWindowManager window and the
     * ContentScreenFloatManager one; resetAfterCloseFailure does the same.
     */
    public static void resetAfterConnectFailure(Context context) {
        pendingCommand.set(-1);
        FloatWindowManager.getInstance(context).closeFloatView();
        ContentScreenFloatManager.INSTANCE.releaseFloatView();
    }

    public static void resetAfterCloseFailure(Context context) {
        pendingCommand.set(-1);
        FloatWindowManager.getInstance(context).closeFloatView();
        ContentScreenFloatManager.INSTANCE.releaseFloatView();
    }

    private void sendConnectCommand(int command, String connectCode, Context context,
            String ip, int port) {
        pendingCommand.set(command);
        sendPacket(context, ip, port, ScreenProtocol.buildConnectPacket(command, connectCode));
    }

    /**
     * Picks the body by command: uid only for RTSP stop, uid and name for the two push stops. Any
     * other command still becomes pendingCommand but sends nothing.
     */
    private void sendStatusCommand(int command, Context context, String ip, int port) {
        pendingCommand.set(command);
        switch (command) {
            case ScreenProtocol.CMD_RTSP_STOP:
                sendPacket(context, ip, port, ScreenProtocol.buildUidPacket(command));
                break;
            case ScreenProtocol.CMD_PUSH_STOP:
            case ScreenProtocol.CMD_PUSH_STOP_ALT:
                sendPacket(context, ip, port, ScreenProtocol.buildUserPacket(command));
                break;
        }
    }

    private void sendRtspCommand(int command, String rtspUrl, Context context, String ip, int port) {
        pendingCommand.set(command);
        byte[] packet = ScreenProtocol.buildRtspPacket(command, rtspUrl);
        sendPacket(context, ip, port, packet);
    }

    /**
     * Queued behind any earlier command, so requests go out and get answered one at a time in call
     * order.
     */
    public void startConnect(Context context, int command, String ip, int port, String connectCode) {
        commandExecutor.execute(() -> sendConnectCommand(command, connectCode, context, ip, port));
    }

    public void startStatus(Context context, int command, String ip, int port) {
        commandExecutor.execute(() -> sendStatusCommand(command, context, ip, port));
    }

    public void startRtsp(Context context, int command, String ip, int port, String rtspUrl) {
        commandExecutor.execute(() -> sendRtspCommand(command, rtspUrl, context, ip, port));
    }

    public void setListener(ScreenSocketListener onIcSocketListener) {
        this.listener = onIcSocketListener;
    }

    /**
     * Decodes {command, status} and applies the first matching case. 0x10 with 258 always stops
     * sharing and calls onStop. 0x10 with 257 starts or stops push sharing, or for CMD_FINISH
     * calls onSuccess. 0x04 with 257 starts or stops RTSP sharing depending on the pending
     * command. 0x04 with 258 marks sharing closed. For example, bytes 10 00 00 00 02 01 00 00
     * decode to (16, 258). A reply matching no case leaves sharing and pendingCommand unchanged.
     */
    public final void handleResponse(byte[] responseBytes) {
        int[] decodeHeader = ScreenProtocol.decodeHeader(responseBytes);
        int responseCommand = decodeHeader[0];
        int responsePayload = decodeHeader[1];
        if (responseCommand == ScreenProtocol.RESP_OK && responsePayload == ScreenSocketClient.RESP_STOPPED) {
            sharing.set(false);
            if (listener != null) {
                mainHandler.post(this::notifyStop);
            }
            pendingCommand.set(-1);
        } else if (responseCommand == ScreenProtocol.RESP_OK && responsePayload == ScreenSocketClient.RESP_STARTED
                && (pendingCommand.get() == ScreenProtocol.CMD_PUSH_START || pendingCommand.get() == ScreenProtocol.CMD_PUSH_START_ALT)) {
            sharing.set(true);
            pendingCommand.set(-1);
        } else if (responseCommand == ScreenProtocol.RESP_OK && responsePayload == ScreenSocketClient.RESP_STARTED
                && (pendingCommand.get() == ScreenProtocol.CMD_PUSH_STOP || pendingCommand.get() == ScreenProtocol.CMD_PUSH_STOP_ALT)) {
            sharing.set(false);
            pendingCommand.set(-1);
        } else if (responseCommand == ScreenProtocol.RESP_OK && responsePayload == ScreenSocketClient.RESP_STARTED
                && pendingCommand.get() == ScreenProtocol.CMD_FINISH) {
            pendingCommand.set(-1);
            if (listener != null) {
                mainHandler.post(this::notifyStarted);
            }
        } else if (responseCommand == ScreenProtocol.CMD_RTSP_START_ALT && responsePayload == ScreenSocketClient.RESP_STARTED
                && pendingCommand.get() == ScreenProtocol.CMD_RTSP_START_ALT) {
            sharing.set(true);
            mainHandler.post(ScreenSocketClient::postSharePlaying);
            pendingCommand.set(-1);
        } else if (responseCommand == ScreenProtocol.CMD_RTSP_START_ALT && responsePayload == ScreenSocketClient.RESP_STARTED
                && pendingCommand.get() == ScreenProtocol.CMD_RTSP_STOP) {
            sharing.set(false);
            mainHandler.post(ScreenSocketClient::postShareStopped);
            pendingCommand.set(-1);
        } else if (responseCommand == ScreenProtocol.CMD_RTSP_START_ALT && responsePayload == RESP_STOPPED) {
            sharing.set(false);
            mainHandler.post(ScreenSocketClient::postShareClosed);
            pendingCommand.set(-1);
        }
    }

    /**
     * Only clears the local flag; no packet is sent and no event is posted.
     */
    public void stopSharing() {
        sharing.set(false);
    }

    public boolean isSharing() {
        return sharing.get();
    }

    /**
     * Handles one 8-byte header from the given stream; read errors are only printed.
     */
    public final void readResponse(InputStream inputStream) {
        byte[] responseBytes = new byte[8];
        try {
            // Reads until all 8 bytes arrive; an early end of stream raises an EOFException.
            new DataInputStream(inputStream).readFully(responseBytes);
            handleResponse(responseBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on commandExecutor with a new connection per packet: connect within 3 s, write the
     * packet, then block up to 1.7 s for the 8-byte reply. A refused connection, a timeout or an
     * early close lands in the catch and posts resetAfterConnectFailure. A null packet, which the
     * build methods return on error, is not written, but the reply is still awaited.
     */
    public final void sendPacket(Context context, String ip, int port, byte[] packet) {
        Socket socket = null;
        OutputStream outputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(SOCKET_TIMEOUT_MS);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(socket.getOutputStream());
            outputStream = bufferedOutputStream;
            if (packet != null) {
                bufferedOutputStream.write(packet);
                bufferedOutputStream.flush();
            }
            bufferedInputStream = new BufferedInputStream(socket.getInputStream());
            byte[] responseBytes = new byte[8];
            new DataInputStream(bufferedInputStream).readFully(responseBytes);
            handleResponse(responseBytes);
            // Streams are closed here and again in finally; the socket itself is closed only in
            // finally.
            bufferedOutputStream.close();
            bufferedInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            mainHandler.post(() -> resetAfterConnectFailure(context));
        } finally {
            try {
                //创建Socket连接时需要手动close
                if (outputStream != null)
                    outputStream.close();
                if (bufferedInputStream != null)
                    bufferedInputStream.close();
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failure while closing also clears the pending command and closes the floating
                // windows.
                mainHandler.post(() -> resetAfterCloseFailure(context));
            }
        }
    }
}
