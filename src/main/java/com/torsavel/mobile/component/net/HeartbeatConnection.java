/*
 * Keeps one TCP link to a server on port 7890, sends queued commands over it and hands received
 * status frames to the UDP service. connect checks the IP and closes the previous link. It then
 * runs openSocket on a helper thread through OpenSocketTask2 and waits up to 2 s on lock. After
 * that it starts a sender thread that drains the static command queue and a reader thread that
 * parses incoming frames. Each frame is a 12-byte header whose bytes 0..4 are zero and byte 5 is
 * 1, with the payload length in bytes 6..9, followed by the payload. ConnectionState's lock guards
 * the channel. The queue and the connected flag are static, so all instances share them.
 */
package com.torsavel.mobile.component.net;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.control.ClientApplication;
import app.state.CmdPool;
import app.state.DeviceManager;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.weltarix.facesdk.util.CloseUtil;
import protocol.CmdInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 代表一个客户端以心跳包形式连接服务器的(HeartBeat)TCP连接
 */
public class HeartbeatConnection {

    /**
     * Static and bounded at 128, so every instance and sender thread share one queue. sendCmd2 and
     * sendStopData add with offer, the sender blocks in take, and clearQueue empties it with poll.
     */
    public static BlockingQueue<CmdInfo> generalCmdQueue = new ArrayBlockingQueue<CmdInfo>(128);
    /**
     * Static flag: the last step of a successful connect sets it to 1, and disconnect sets it back
     * to 0.
     */
    public static int connected = 0;

    public SendCmdThread sendThread;
    public ReadCmdThread readThread;

    public ConnectionState state = new ConnectionState();

    /**
     * Upper bound for ConnectionState.count; openSocket resets the count to 1 once it goes past
     * this value.
     */
    public int maxCounter = 10000;

    public String connectedIp = null;
    /**
     * Monitor that connect waits on and that OpenSocketTask2 notifies after openSocket returns.
     */
    public Object lock = 0;
    /**
     * Helper thread running OpenSocketTask2; connect interrupts any earlier one before starting a
     * new one.
     */
    public Thread connectThread = null;

    /**
     * Current channel, number of successful connections and server IP. openSocket, closeSocket and
     * connect touch the channel only while holding lock.
     */
    public static class ConnectionState {
        public SocketChannel channel = null;
        public int count = 0;
        public String ip = "";
        public Lock lock = new ReentrantLock();

        public static SocketChannel getChannel(ConnectionState connectionState) {
            return connectionState.channel;
        }

        public static SocketChannel setChannel(ConnectionState connectionState, SocketChannel socketChannel) {
            connectionState.channel = socketChannel;
            return socketChannel;
        }

        public static Lock getLock(ConnectionState connectionState) {
            return connectionState.lock;
        }
    }

    public static int getConnected() {
        return connected;
    }

    /**
     * 此方法由函数 createThreadToOpenClientSocket 的生成的子线程调用
     * 考虑到TCP连接的连接过程受对方IP（含网络延迟等因数），会有等待时间
     * 如果在主线程直接调用此函数，容易出现界面假死的现象
     *
     * @param serverIp 服务器IP地址
     * @param port     服务器端口
     * @return 连接成功时为0，未完成连接为1，出现异常为2
     */
    public static int openSocket(HeartbeatConnection owner, String serverIp, int port) {
        int rstCode = 0;
        // Closes any old channel and clears state.ip before the new attempt; closeSocket takes and
        // releases the same lock before it is taken below.
        owner.closeSocket();

        InetSocketAddress address = new InetSocketAddress(serverIp, port);
        String tag = "server_ip=" + serverIp + ",port=" + port;
        LogHelper.logErrorFormat(tag);

        SocketChannel client_socket = null;
        // The lock covers the whole open-and-connect. connect therefore never reads a channel that
        // is only half set up, and the unlock below is reached on every path because each
        // Exception is caught.
        ConnectionState.getLock(owner.state).lock();
        try {
            client_socket = SocketChannel.open();
            client_socket.socket().setReuseAddress(true);
            client_socket.socket().setTcpNoDelay(true); //禁用Nagle算法
            client_socket.socket().setTrafficClass(0x04); //设置IP服务类型(TOS)为0x04
            // A newly opened SocketChannel is in blocking mode, so connect waits for the TCP
            // handshake or throws.
            boolean connected = client_socket.connect(address);
            if (connected) { //连接成功
                ConnectionState.setChannel(owner.state, client_socket);
                owner.state.ip = serverIp;
                // Counts successful connections. With maxCounter 10000, a count of 10000 becomes
                // 10001, exceeds the limit and is reset to 1.
                owner.state.count++;
                if (owner.maxCounter < owner.state.count) {
                    owner.state.count = 1;
                }
            } else { //未完成连接
                rstCode = 1;
            }
        } catch (Exception e) {
            rstCode = 2;
            e.printStackTrace();
            // The failed channel is closed and never stored, so state.channel stays null, as
            // closeSocket left it.
            CloseUtil.close(client_socket);
            String error = "openClientSocket() failed, e=" + e.toString();
            LogHelper.logErrorFormat(error);
        }
        ConnectionState.getLock(owner.state).unlock();

        return rstCode;
    }

    public static Object getLock(HeartbeatConnection owner) {
        return owner.lock;
    }

    public static BlockingQueue getGeneralCmdQueue() {
        return generalCmdQueue;
    }

    public static void checkAndReconnectTcp2() {
        // Uses the device's current IP, not connectedIp, and does nothing when it is null or
        // empty.
        String currentIp = DeviceManager.currentIp;
        if (TextUtils.isEmpty(currentIp)) {
            return;
        }

        try {
            // reopens the TCP links that are down and sends a heartbeat
            ClientApplication.getInstance().udpService.sendHeartBeatNoReply(currentIp);
        } catch (Exception e) {
            // Exceptions are only printed, so a sender thread calling this after a write error
            // keeps looping.
            e.printStackTrace();
        }
    }

    public static void sendCmd2(CmdInfo cmd) {
        // offer never blocks. When 128 commands are already queued it returns false, and the
        // command goes back to CmdPool and is dropped.
        boolean bSuccess = generalCmdQueue.offer(cmd);
        if (!bSuccess) {
            Log.e("heartbeat_tcp", "sendCmd() call HeartBeatTcpCmd_queue.offer(cmd) failed, bSuccess=" + bSuccess);
            CmdPool.recycle(cmd);
        }
    }

    /**
     * 建立与服务器之间的连接
     *
     * @param serverIp 服务器IP地址
     * @return 建立连接成功时返回0，IP无效返回1，打开连接失败返回2，未取得连接通道返回3
     */
    public int connect(String serverIp) {
        int rstCode = 0;
        if ((null == serverIp) || (0 == serverIp.length()) || (serverIp.equals("0.0.0.0"))) {
            rstCode = 1;
            Log.e("heartbeat_tcp", "openClientSocket() failed, server_ip=" + serverIp + ",rstCode=" + rstCode);
            return rstCode;
        }

        // Tears down the link to connectedIp and nulls its sender and reader threads, so the null
        // checks below start fresh ones.
        disconnectCurrent();

        SystemClock.sleep(80);

        // A one-element array lets the helper thread write openSocket's result into a slot this
        // method reads after waiting.
        final int[] callCode = {0}; //本函数是否调用成功的标记，0为成功

        LogHelper.logErrorFormat("heartbeat_tcp", "createThreadToOpenClientSocket() enter. server_ip=" + serverIp);

        if (null != connectThread) {
            connectThread.interrupt();
            connectThread = null;
        }

        int port = 7890;

        connectThread = new Thread(new OpenSocketTask2(this, callCode, serverIp, port));
        connectThread.start();
        // Waits at most 2000 ms. If the helper has not finished, callCode[0] is still 0 and the
        // method goes on to the channel check, which returns 3 when no channel was stored.
        synchronized (lock) {
            try {
                lock.wait(2000);//最多等待2000ms 否则超时
                rstCode = 0;
                if (callCode[0] != 0) { //TCP连接调用失败
                    rstCode = 1;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                rstCode = 2;
            }
        }

        if (null != connectThread) {
            connectThread.interrupt();
        }

        Log.e("heartbeat_tcp", "createThreadToOpenClientSocket() exit. rstCode=" + rstCode);

        // A failed openSocket (code 1 or 2) and an interrupted wait both become the single return
        // value 2.
        if (0 != rstCode) {
            Log.e("heartbeat_tcp", "createTcpConnect() failed,server_ip=" + serverIp + ",callCode=" + rstCode + ",rstCode=2");
            return 2;
        }

        // Copies the channel out while holding the state lock, so both threads below get the
        // channel that was current at that moment.
        SocketHolder socketHolder = new SocketHolder();
        SocketHolder.setChannel(socketHolder, null);
        ConnectionState.getLock(state).lock();
        if (null != ConnectionState.getChannel(state)) {
            SocketHolder.setChannel(socketHolder, ConnectionState.getChannel(state));
            int nTest = state.count;
        }
        ConnectionState.getLock(state).unlock();
        if (null == SocketHolder.getChannel(socketHolder)) {
            Log.e("heartbeat_tcp", "createTcpConnect() failed,server_ip=" + serverIp + ",callCode=" + rstCode + ",rstCode=3");
            return 3;
        }

        //建立两个子线程：一个用来发送每条指令对应的数据；另一个用来接收来自服务器端发送的数据
        if (null == sendThread) {
            // Both threads get the same channel: this one writes commands, and the reader parses
            // replies.
            sendThread = new SendCmdThread(serverIp, SocketHolder.getChannel(socketHolder));
            sendThread.start();
        }

        if (null == readThread) {
            readThread = new ReadCmdThread(serverIp, SocketHolder.getChannel(socketHolder));
            readThread.start();
        }

        // Set only after a channel exists and both threads have been started.
        connected = 1;
        connectedIp = serverIp;
        LogHelper.logErrorFormat("heartbeat_tcp", "createTcpConnect() server_ip=" + serverIp + ",tag_connected=" + connected);
        rstCode = 0;

        return rstCode;
    }


    /**
     * 断开与当前已连接IP的服务器的连接
     */
    public void disconnectCurrent() {
        Log.e("heartbeat_tcp", "exit() connected_ip=" + connectedIp);
        // When nothing is connected, connectedIp is null and disconnect returns at its first
        // check.
        disconnect(connectedIp);
    }

    /**
     * 关闭与指定IP的服务器的连接
     *
     * @param ip 服务器IP地址
     */
    public void disconnect(String ip) {
        Log.e("heartbeat_tcp", "exit() enter, ip=" + ip);
        // Acts only when ip equals the IP of the live connection, so a call for another server
        // leaves the link alone.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(connectedIp) || (!connectedIp.equals(ip))) { //输入的ip地址为空时，或是没有建立连接，或是建立连接的ip与参数的ip不同
            Log.e("heartbeat_tcp", "exit() failed, ip=" + ip + ", connected_ip=" + connectedIp);
            return;
        }

        Log.e("heartbeat_tcp", "exit() call closeClientSocket().");
        // Closing first makes a read blocked in ReadCmdThread throw an IOException for the
        // asynchronous close, which is how that thread leaves its loop. Its exit() only clears a
        // flag.
        closeSocket();

        if (null != sendThread) { //停止发送线程并清空指令队列
            // Clears the sender's flag, queues a stop command to wake its take(), waits 50 ms and
            // drains the shared queue.
            sendThread.exit();
            sendThread = null;
        }

        if (null != readThread) { //停止读取数据的线程
            readThread.exit();
            readThread = null;
        }

        connected = 0;
        connectedIp = null;

        Log.e("heartbeat_tcp", "exit() exit.");
    }

    //关闭当前服务器连接的TCP通道
    public final void closeSocket() {
        Log.e("heartbeat_tcp", "closeClientSocket() enter called by who=" + LogHelper.getCallerName(2));

        // The channel reference and ip are cleared even when close throws, so state never keeps a
        // closed channel.
        ConnectionState.getLock(state).lock();
        if (null != ConnectionState.getChannel(state)) {
            try {
                ConnectionState.getChannel(state).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ConnectionState.setChannel(state, null);
        state.ip = "";
        ConnectionState.getLock(state).unlock();

        Log.e("heartbeat_tcp", "closeClientSocket() exit.");
    }

    //从指令队列中取出指令并发送到对应的服务器
    public class SendCmdThread extends Thread {
        /**
         * Loop flag. exit clears it, but the loop checks it only after take returns, which is why
         * stopThread also queues a stop command.
         */
        int running = 1;
        String serverIp;
        SocketChannel channel;

        public SendCmdThread(String serverIp, SocketChannel channel) {
            this.serverIp = serverIp;
            this.channel = channel;
        }

        @Override
        public void run() {
            // Header template whose byte 5 is 1, the marker ReadCmdThread checks; bytes 6..9 are
            // overwritten with each command's length.
            byte[] emptyCmd = new byte[]{
                    0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0};
            ByteBuffer CmdHeader = ByteBuffer.wrap(emptyCmd);
            // A payload buffer reused for every command, with a fixed 1024-byte capacity.
            ByteBuffer CmdData = ByteBuffer.allocate(1024);

            Log.e("heartbeat_tcp", "SendCmdThread() enter loop.");
            while (1 == running) {//循环从指令队列取出指令并发送到对应的服务器
                CmdInfo cmd;
                try {
                    // Blocks until a command arrives; an interrupt is printed and the loop returns
                    // to take.
                    cmd = (CmdInfo) HeartbeatConnection.getGeneralCmdQueue().take();
                    if (null == cmd) {
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
                // Stop commands come from sendStopData and are recycled without being written.
                if (1 == cmd.stopTag) { //取出停止指令时退出循环
                    Log.e("heartbeat_tcp", "SendThread.run() exit,for accept stop_tag,remote_ip=" + serverIp);
                    CmdPool.recycle(cmd);
                    break;
                }

                if (null == channel) {
                    // With no channel the command is only logged and then recycled at the bottom
                    // of the loop.
                    Log.e("heartbeat_tcp", "SendThread.run() exit, client_socket == null,remote_ip=" + serverIp);
                } else {
                    //连续发送两段数据(数据头+数据体)
                    byte[] cmdHeader = CmdHeader.array();

                    // Puts the first four bytes of ByteUtils.emptyBytes(dataLength) at header
                    // positions 6..9. Resetting position 0 and limit 12 sends the full header
                    // every time.
                    System.arraycopy(ByteUtils.emptyBytes(cmd.dataLength), 0, cmdHeader, 6, 4);
                    CmdHeader.position(0);
                    CmdHeader.limit(12);
                    try {
                        channel.write(CmdHeader);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("heartbeat_tcp", "SendCmdThread_1() write  cmd_data_head  ERROR,ip=" + serverIp);
                        // The command is recycled here, and continue skips the recycle at the
                        // bottom, so each command is returned to the pool only once.
                        CmdPool.recycle(cmd);
                        Log.e("heartbeat_tcp", "SendCmdThread_1() to checkAndReconnectTcp()");
                        HeartbeatConnection.checkAndReconnectTcp2();   //故障容忍处理
                        continue;
                    }

                    System.arraycopy(cmd.data, 0, CmdData.array(), 0, cmd.dataLength);
                    CmdData.position(0);
                    CmdData.limit(cmd.dataLength);

                    try {
                        channel.write(CmdData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("heartbeat_tcp", "SendCmdThread_2() write  cmd_data  ERROR,ip=" + serverIp);
                        // No continue after a payload error: the single recycle below still runs.
                        HeartbeatConnection.checkAndReconnectTcp2();   //故障容忍处理
                    }
                }
                CmdPool.recycle(cmd);
            }

            Log.e("heartbeat_tcp", "SendCmdThread() exit.");
        }

        void exit() {
            Log.e("heartbeat_tcp", "SendCmdThread.exit() enter");
            stopThread();
        }

        void stopThread() {
            Log.e("heartbeat_tcp", "SendCmdThread.stopThread() enter");
            running = 0; //清除循环运行标志
            sendStopData();
            SystemClock.sleep(50);
            // The 50 ms pause gives the sender time to reach the stop command before the remaining
            // commands are drained and recycled. If it has not reached it, the stop command is
            // drained too.
            clearQueue();
        }

        //向指令队列放入停止指令，使发送线程退出循环
        private void sendStopData() {
            Log.e("heartbeat_tcp", "SendCmdThread.sendStopData() enter,ip=" + serverIp);
            // When CmdPool returns null no stop command is queued, and the sender stays in take
            // until another command arrives.
            CmdInfo cmdinfo = CmdPool.obtain();
            if (null == cmdinfo) {
                Log.e("heartbeat_tcp", "SendCmdThread.sendStopData() call allocateGeneralCmdInfoObj() failed,ip=" + serverIp);
            } else {
                cmdinfo.stopTag = 1;
                boolean bSuccess = HeartbeatConnection.getGeneralCmdQueue().offer(cmdinfo);
                if (bSuccess) { //添加停止指令到队列成功
                } else {
                    Log.e("heartbeat_tcp", "SendCmdThread.sendStopData() call generalTcpCmd_queue.offer() error");
                    CmdPool.recycle(cmdinfo);
                }
            }
        }

        /**
         * Polls and recycles until size reports 0.
         */
        private void clearQueue() { //清空队列中剩余的指令
            Log.e("heartbeat_tcp", "SendCmdThread.clearQueue() enter,ip=" + serverIp);
            while (true) {
                if (HeartbeatConnection.getGeneralCmdQueue().size() > 0) {
                    CmdInfo cmdinfo = (CmdInfo) HeartbeatConnection.getGeneralCmdQueue().poll();
                    if (null != cmdinfo) {
                        CmdPool.recycle(cmdinfo);
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 接收对应服务器端传过来的数据
     */
    public class ReadCmdThread extends Thread {
        int running = 1;
        String serverIp;
        SocketChannel channel;

        public ReadCmdThread(String serverIp, SocketChannel channel) {
            this.serverIp = serverIp;
            this.channel = channel;
        }

        @Override
        public void run() {
            // The 12-byte header buffer is reused. The payload buffer starts at 1024 bytes and is
            // replaced when a frame needs more.
            ByteBuffer break_frame_tag_data = ByteBuffer.allocate(12);
            ByteBuffer heart_beat_data = ByteBuffer.allocate(1024);
            Log.e("heartbeat_tcp", "ReadCmdThread() enter loop,client_socket=" + channel + ",break_frame_tag_data=" + break_frame_tag_data);
            int i = 0;
            while (1 == running) {
                //先读取12字节的数据头，头部无效或数据长度不合法时丢弃此帧，继续读取
                break_frame_tag_data.clear();
                break_frame_tag_data.position(0);
                break_frame_tag_data.limit(12);
                int readBytes;
                int tag_left_data = 12;
                int tag_read_err = 0;
                // A single read can return fewer bytes than asked, so this loops until all 12
                // arrive. A -1 (peer closed) or an IOException ends the thread.
                while (true) {
                    if (tag_left_data <= 0) {
                        tag_read_err = 0;
                        break;
                    }
                    try {
                        readBytes = channel.read(break_frame_tag_data);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("heartbeat_tcp", "ReadCmdThread()_1 call m_client_socket.read(break_frame_tag_data) failed,ip=" + serverIp);
                        tag_read_err = 1;
                        break;
                    }
                    if (-1 == readBytes) {
                        Log.e("heartbeat_tcp", "ReadCmdThread()_1 call m_client_socket.read(break_frame_tag_data),-1 == readBytes,ip=" + serverIp);
                        tag_read_err = 1;
                        break;
                    }
                    tag_left_data -= readBytes; //减去本次成功读取的字节长度
                }

                if (1 == tag_read_err) {
                    Log.e("heartbeat_tcp", "ReadCmdThread()_1 is error,break loop,1 == tag_read_err,ip=" + serverIp);
                    break;
                }
                break_frame_tag_data.flip();
                boolean bInvalid = false;
                byte[] buffer = break_frame_tag_data.array();
                // Accepts the header only when bytes 0..4 are zero and byte 5 is 1, matching the
                // template SendCmdThread writes.
                if ((0 == buffer[0]) && (0 == buffer[1]) && (0 == buffer[2])
                        && (0 == buffer[3]) && (0 == buffer[4]) && (1 == buffer[5])) {
                    //字节6~9为小端序的数据长度
                    i = 0;
                    // Builds the length little-endian: bytes 6..9 of 0x10, 0x02, 0x00, 0x00 give
                    // 0x0210 = 528.
                    i |= (buffer[9] & 0xFF);
                    i <<= 8;
                    i |= (buffer[8] & 0xFF);
                    i <<= 8;
                    i |= (buffer[7] & 0xFF);
                    i <<= 8;
                    i |= buffer[6] & 0xFF;

                    // Rejects lengths of zero, negative values (top bit set in byte 9) and values
                    // above 1024000.
                    if (!((0 < i) && (i <= 1024000))) {
                        Log.e("heartbeat_tcp", "ReadCmdThread()_1 error,0 < pic_data_len = " + i);
                        bInvalid = true;
                    }
                } else {
                    bInvalid = true;
                }

                if (bInvalid) { //丢弃此帧
                    // Only the 12 header bytes are dropped; the next 12 bytes in the stream are
                    // read as a new header.
                    continue;
                }

                // For example, a length of 2000 exceeds the 1024 capacity. A 2000-byte buffer
                // replaces the old one and is kept for later frames.
                if (heart_beat_data.capacity() < i) {
                    heart_beat_data = ByteBuffer.allocate(i);
                }
                heart_beat_data.clear();
                heart_beat_data.position(0);
                heart_beat_data.limit(i);

                tag_left_data = i;
                tag_read_err = 0; //重新启用标记

                // Same partial-read loop as for the header, counting down from the payload length.
                while (true) {
                    if (tag_left_data <= 0) {
                        tag_read_err = 0;
                        break;
                    }
                    int i_readed_bytes = 0;
                    try {
                        i_readed_bytes = channel.read(heart_beat_data);
                    } catch (IOException e) {
                        Log.e("heartbeat_tcp", "ReadCmdThread()_2-->call m_client_socket.read(heart_beat_data) caught IOException,ex_name=" + e.toString() + ",ex_Message=" + e.getMessage());
                        e.printStackTrace();
                        tag_read_err = 1;
                        break;
                    }
                    if (-1 == i_readed_bytes) {
                        Log.e("heartbeat_tcp", "ReadCmdThread()_2-->call m_client_socket.read(heart_beat_data),-1 == readBytes,ip=" + serverIp);
                        tag_read_err = 1;
                        break;
                    }

                    tag_left_data -= i_readed_bytes; //减去本次成功读取的字节长度
                }

                if (1 == tag_read_err) { //第二次读取心跳包
                    Log.e("heartbeat_tcp", "ReadCmdThread()_2 is error,break loop,1 == tag_read_err,ip=" + serverIp);
                    break;
                }

                if (ClientApplication.getInstance().udpService != null) {
                    // Parsing runs on this reader thread and receives the whole backing array,
                    // which can be longer than the length just read.
                    ClientApplication.getInstance().udpService.parseStatusPacket(heart_beat_data.array()); //在当前线程中处理数据
                }
            }
            Log.e("heartbeat_tcp", "ReadCmdThread() exit run,ip=" + serverIp);
        }

        void exit() {
            Log.e("heartbeat_tcp", "ReadCmdThread() call exit(),ip=" + serverIp);
            // The loop checks this flag only after a full frame, so a blocked read ends only when
            // the channel is closed, as disconnect does first.
            running = 0; //清除循环运行标志
        }
    }

    public static class SocketHolder {
        /**
         * Carries the channel that connect read under the state lock out to where the threads are
         * created.
         */
        public SocketChannel channel = null;

        public static SocketChannel getChannel(SocketHolder socketHolder) {
            return socketHolder.channel;
        }

        public static SocketChannel setChannel(SocketHolder socketHolder, SocketChannel socketChannel) {
            socketHolder.channel = socketChannel;
            return socketChannel;
        }
    }
}
