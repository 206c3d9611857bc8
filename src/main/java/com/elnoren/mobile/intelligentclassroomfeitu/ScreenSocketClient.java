/*
 * Sends each command to a screen over its own short-lived TCP connection and interprets the fixed
 * 8-byte reply. Every public send queues onto commandExecutor, whose single thread records the
 * command in pendingCommand and builds the packet through ScreenProtocol; sendData then connects,
 * writes and reads. handleResponse pairs the reply's command and option with pendingCommand to
 * update connected and to post PushingState events or listener callbacks to the main thread.
 * pendingCommand and connected are static and shared by every caller, and the one instance comes
 * from SingletonHolder.
 */
package com.elnoren.mobile.intelligentclassroomfeitu;

import com.elnoren.mobile.intelligentclassroom.ScreenProtocol;
import com.elnoren.mobile.intelligentclassroom.ContentScreenFloatManager;
import android.content.Context;
import android.os.Handler;

import app.push.PushingState;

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

public class ScreenSocketClient {

    public static final int CONNECT_TIMEOUT_MS = 3000; // 连接超时时间
    public static final int SO_TIMEOUT_MS = 1700;      // 读取超时时间
    public static final int CMD_START = 0x0101;        // 回包 option 0x0101
    public static final int CMD_STOP = 0x0102;         // 回包 option 0x0102

    /**
     * These are two single-thread queues, but all commands are queued on commandExecutor so only
     * one command at a time writes pendingCommand and awaits its reply.
     */
    public static final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    public static final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    // 全局 Handler 变量
    public static final Handler mainHandler = new Handler();
    /**
     * -1 means no command is awaiting a reply; each matched reply and each I/O failure sets it
     * back.
     */
    public static final AtomicInteger pendingCommand = new AtomicInteger(-1);
    /**
     * Changed only by replies and resetConnected, and reported by isConnected and every
     * PushingState event.
     */
    public static final AtomicBoolean connected = new AtomicBoolean();
    public SocketCallback listener;

    private ScreenSocketClient() {
    }

    public static ScreenSocketClient getInstance() {
        return SingletonHolder.get();
    }

    /**
     * Each poster reads connected when it runs on the main thread, not when it was posted, so a
     * later reply can change the value sent.
     */
    public static void postStartEvent() {
        EventBus.getDefault().post(new PushingState(connected.get()));
    }

    public static void postStopEvent() {
        EventBus.getDefault().post(new PushingState(connected.get()));
    }

    public static void postForcedStopEvent() {
        EventBus.getDefault().post(new PushingState(connected.get()));
    }

    /**
     * Posted to the main thread after a failed connect or write; clearing the pending command
     * stops a late reply from being matched to it.
     */
    public static void resetOnException(Context context) {
        pendingCommand.set(-1);
        ContentScreenFloatManager.INSTANCE.releaseFloatView();
        ContentScreenFloatManager.INSTANCE.releaseFloatView();
    }

    public static void resetOnFailure(Context context) {
        pendingCommand.set(-1);
        ContentScreenFloatManager.INSTANCE.releaseFloatView();
        ContentScreenFloatManager.INSTANCE.releaseFloatView();
    }

    private void sendWithConnectCode(int cmd, String connectCode, Context context, String ip, int port) {
        // Recorded before sending because handleResponse, on this same thread, matches the reply
        // against it.
        pendingCommand.set(cmd);
        byte[] packet = ScreenProtocol.buildConnectPacket(cmd, connectCode);
        sendData(context, ip, port, packet);
    }

    // 在 commandExecutor 中执行
    private void sendCommandOnly(int cmd, Context context, String ip, int port) {
        pendingCommand.set(cmd);
        // Only 0x0B, 0x16 and 0x05 build a packet; any other cmd sends nothing but still leaves
        // pendingCommand set to it.
        if (cmd == 0x0B || cmd == 0x16) {
            byte[] packet = ScreenProtocol.buildUserPacket(cmd);
            sendData(context, ip, port, packet);
        } else if (cmd == 0x05) {
            byte[] packet = ScreenProtocol.buildUidPacket(cmd);
            sendData(context, ip, port, packet);
        }
    }

    // 在 commandExecutor 中执行
    private void sendRtspCommand(int cmd, String link, Context context, String ip, int port) {
        pendingCommand.set(cmd);
        byte[] packet = ScreenProtocol.buildRtspPacket(cmd, link);
        sendData(context, ip, port, packet);
    }

    public void connectWithCode(Context context, int cmd, String ip, int port, String connectCode) {
        // Returns at once; the send and reply handling run later on commandExecutor, behind any
        // commands already queued.
        commandExecutor.execute(() -> sendWithConnectCode(cmd, connectCode, context, ip, port));
    }

    public void connect(Context context, int cmd, String ip, int port) {
        commandExecutor.execute(() -> sendCommandOnly(cmd, context, ip, port));
    }

    public void connectRtsp(Context context, int cmd, String ip, int port, String rtspUrl) {
        commandExecutor.execute(() -> sendRtspCommand(cmd, rtspUrl, context, ip, port));
    }

    public void setListener(SocketCallback onIcSocketListener) {
        this.listener = onIcSocketListener;
    }

    // 处理回包（固定 8 字节）
    public final void handleResponse(byte[] responseBuf) {
        int[] ints = ScreenProtocol.decodeHeader(responseBuf);
        int command = ints[0];
        int option = ints[1];

        // command 0x0010, option 0x0102
        if (command == 0x0010 && option == CMD_STOP) {
            // This stop reply clears the connection and fails the listener whatever command was
            // pending.
            connected.set(false);
            if (listener != null) {
                mainHandler.post(this::notifyFailure);
            }
            pendingCommand.set(-1);
            return;
        }
        // command 0x0010, option 0x0101
        if (command == 0x0010 && option == CMD_START) {
            // Example: after connectWithCode sets pending to 0x0D, a reply of command 0x0010 with
            // option 0x0101 clears pending and posts onSuccess; a pending value matching none of
            // these checks is left unchanged, and the later checks test other commands.
            int p = pendingCommand.get();
            if (p == 0x0A || p == 0x15) {
                connected.set(true);
                pendingCommand.set(-1);
                return;
            }
            if (p == 0x0B || p == 0x16) {
                connected.set(false);
                pendingCommand.set(-1);
                return;
            }
            if (p == 0x0D) {
                pendingCommand.set(-1);
                if (listener != null) {
                    mainHandler.post(this::notifySuccess);
                }
            }
        }
        // command 0x0004, option 0x0101
        if (command == 0x0004 && option == CMD_START) {
            // Pending 0x04 marks a start and 0x05 a stop; any other pending value is left as it is
            // and no event is posted.
            int p = pendingCommand.get();
            if (p == 0x04) {
                connected.set(true);
                mainHandler.post(ScreenSocketClient::postStartEvent);
                pendingCommand.set(-1);
            } else if (p == 0x05) {
                connected.set(false);
                mainHandler.post(ScreenSocketClient::postStopEvent);
                pendingCommand.set(-1);
            }
            return;
        }
        // command 0x0004, option 0x0102
        if (command == 0x0004 && option == CMD_STOP) {
            // A stop from the screen that no command asked for, posted as a forced stop regardless
            // of the pending command.
            connected.set(false);
            mainHandler.post(ScreenSocketClient::postForcedStopEvent);
            pendingCommand.set(-1);
        }
    }

    /**
     * Reads listener when it runs, so a listener set between posting and running is the one
     * called.
     */
    private void notifySuccess() {
        listener.onSuccess();
    }

    private void notifyFailure() {
        listener.onFailure();
    }

    public void resetConnected() {
        connected.set(false);
    }

    public boolean isConnected() {
        return connected.get();
    }

    // 读取服务器返回的 8 字节回包
    public final void readResponse(InputStream in) {
        byte[] responseBuf = new byte[8]; // 接收到的数据包
        try {
            // Waits until all 8 bytes arrive; an early end of stream goes to the IOException catch.
            // A read timeout goes to the IOException catch and is only logged.
            new DataInputStream(in).readFully(responseBuf);
            // Runs on the commandExecutor thread, so the pendingCommand it reads belongs to the
            // command just sent.
            handleResponse(responseBuf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 阻塞发送并读取回包
    public final void sendData(final Context context, final String ip, int port, byte[] data) {
        Socket socket = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            // A new socket for each command, closed in finally whatever the outcome; the read
            // timeout set below bounds only readResponse.
            socket = new Socket();

            // ===============================
            // 1. 连接阶段：独立超时
            // ===============================
            socket.connect(
                    new InetSocketAddress(ip, port),
                    CONNECT_TIMEOUT_MS   // 3000
            );

            // ===============================
            // 2. IO 阶段：独立设置 read 超时
            // ===============================
            socket.setSoTimeout(SO_TIMEOUT_MS); // 1700ms

            outputStream = new BufferedOutputStream(socket.getOutputStream());

            // Null data sends nothing but still waits for a reply.
            if (data != null) {
                outputStream.write(data);
                outputStream.flush();
            }

            inputStream = new BufferedInputStream(socket.getInputStream());
            readResponse(inputStream);

        } catch (IOException e) {
            e.printStackTrace();
            // Connect failures, including the 3000 ms timeout, and write failures land here; a
            // read timeout is caught inside readResponse, never reaches this catch, and leaves
            // pendingCommand as it was.
            mainHandler.post(() -> resetOnException(context));

        } finally {
            try {
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failure while closing also clears the pending command and releases the
                // floating view.
                mainHandler.post(() -> resetOnFailure(context));
            }
        }
    }

    public interface SocketCallback {

        void onSuccess();

        void onFailure();
    }

    // 单例
    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, which happens on the first getInstance
         * call.
         */
        public static final ScreenSocketClient INSTANCE = new ScreenSocketClient();

        public static ScreenSocketClient get() {
            return INSTANCE;
        }
    }
}
