/*
 * Manages one TCP control connection. openClientSocket2 checks the server IP and drops any current
 * link. It then runs OpenSocketTask on a worker thread, which calls connectChannel, and waits up
 * to 2 s on waitLock for the result code. On success it starts a SendThread, which drains the
 * static sendQueue and writes each command as a 12-byte header followed by its payload. It also
 * starts a ReadThread, which reads header-framed packets and passes them to the application's
 * udpService. socketState, guarded by its own lock, holds the live channel. disconnectIp closes
 * that channel, sends a stop command to the sender and returns queued commands to CmdPool.
 */
package com.torsavel.mobile.component.net;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import protocol.CmdInfo;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.weltarix.facesdk.util.CloseUtil;
import app.control.ClientApplication;
import app.state.CmdPool;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//客户端tcp管理类，建立tcp通道，控制指令传输等
public class ClientCmdTcpManager {
	
	//异步打开Socket的线程
	public Thread openThread = null;
    /**
     * Replaced on each successful open and cleared by disconnectIp.
     */
    public SendThread sendThread;
    public ReadThread readThread;
    /**
     * An autoboxed Integer used only as the monitor between openClientSocket2 and OpenSocketTask.
     */
    public Object waitLock = 0;
    /**
     * socketState.connectCount wraps back to 1 once it exceeds this value.
     */
    public int maxConnectCount = 10000;
    /**
     * Static, so all instances share one queue of 128 commands; when the queue is full, offer
     * fails and sendCmd2 returns the command to the pool.
     */
    public static BlockingQueue<CmdInfo> sendQueue = new ArrayBlockingQueue<CmdInfo>(128); //发送队列
    public SocketState socketState = new SocketState();
    /**
     * Static flag set to 1 after both threads start and back to 0 by disconnectIp.
     */
    public static int connected = 0;
    public String connectedIp = null;
    
    public ClientCmdTcpManager() {
    }
    
    public static int isConnected() {
    	return connected;
    }
    
    public static BlockingQueue getSendQueue() {
    	return sendQueue;
    }
    
    // 创建socket连接
    public static int connectChannel(ClientCmdTcpManager instance, String remote_ip, int port) {
        // Closing first leaves socketState holding at most the new channel.
        instance.closeClientSocket2();
        InetSocketAddress vec_address = new InetSocketAddress(remote_ip, port);
        LogHelper.logErrorFormat("server_ip=" + remote_ip + ",port=" + port);
        int rstCode = 0;
        SocketChannel newChannel = null;
        // The state lock is held across the blocking connect, so closeClientSocket2 on another
        // thread waits until connect returns.
        SocketState.getLock(instance.socketState).lock();
        try {
            newChannel = SocketChannel.open();
            newChannel.socket().setReuseAddress(true);
            newChannel.socket().setTcpNoDelay(true);
            newChannel.socket().setTrafficClass(0x04);
            // Result codes: 0 connected and stored, 1 when connect reports false, 2 on any
            // exception. The new channel is closed only on the exception path.
            if (newChannel.connect(vec_address)) {
                SocketState.setChannel(instance.socketState, newChannel); //connectChannel1
                instance.socketState.ip = remote_ip;
                ++instance.socketState.connectCount;
                // With the default 10000, the 10001st connect resets the count to 1.
                if (instance.maxConnectCount < instance.socketState.connectCount) {
                    instance.socketState.connectCount = 1;
                }
            } else {
                rstCode = 1;
            }
        } catch (Exception e) {
            rstCode = 2;
            e.printStackTrace();
            CloseUtil.close(newChannel);
        }
        SocketState.getLock(instance.socketState).unlock();
        return rstCode;
    }
    
    // 将指令加入发送队列
    public static void sendCmd2(CmdInfo cmdStruct) {
        boolean bSuccess2;
        // Ownership passes here: on success SendThread releases the command after writing it, and
        // on failure it goes straight back to CmdPool.
        bSuccess2 = sendQueue.offer(cmdStruct);
        if (!bSuccess2) {
            LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "sendCmd() call BasicSendTcpCmd_queue.offer(cmd) failed," + "bSuccess=" + bSuccess2);
            CmdPool.release(cmdStruct);
        }
    }
    
    // 建立连接并创建指令收发线程
    public int openClientSocket2(String remote_server_ip) {
    	int rstCode = 0;
    	//验证远程服务器ip
    	if (remote_server_ip == null || remote_server_ip.isEmpty() || remote_server_ip.equals("0.0.0.0")) {
    		rstCode = 1;
    		LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "openClientSocket() failed, " + "server_ip=" + remote_server_ip + ",rstCode=" + rstCode);
    		return rstCode;
    	}
    	
    	//如果已经连接，则断开
    	disconnectCurrent();
    	// Pauses 80 ms after tearing down the old link before opening a new one.
    	SystemClock.sleep(80);
    	
    	//异步建立连接
        final int[] callCode = new int[]{1};
        Log.e("ClientCmdTcpThreadMgr", "createThreadToOpenClientSocket() enter. server_ip=" + remote_server_ip);
        if (null != openThread) {
        	openThread.interrupt();
        	openThread = null;
        }
        // The port is fixed at 7889 for every open.
        openThread = new Thread(new OpenSocketTask(this, callCode, remote_server_ip, 7889));
        openThread.start();
        
        //开启异步线程后等待,2秒超时
        synchronized (getWaitLock(this)) {
    		try {
				// Wakes early when the task calls notifyAll. If the task notifies before this wait
				// begins, the wait runs the full 2000 ms, and callCode is still read afterward.
				getWaitLock(this).wait(2000);
				if (callCode[0] != 0) {
					rstCode = 1; //connect failed;
				} else {
					rstCode = 0; //connect rstCode,允许为0
				}
			} catch (InterruptedException e) {
				rstCode = 2; //interrupted;
				e.printStackTrace();
			}
        }
        if (null != this.openThread) {
            // If the task is still blocked in connect, the interrupt closes that channel, because
            // SocketChannel is interruptible.
            this.openThread.interrupt(); //断开之前建立的
        }
        Log.e("ClientCmdTcpThreadMgr", "createThreadToOpenClientSocket() exit. rstCode=" + rstCode);

        if (rstCode != 0) { //连接失败
            LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "createTcpConnect() failed," + "server_ip=" + remote_server_ip + ",callCode=" + rstCode + ",rstCode=2");
            // A timeout, a failed connect and an interrupted wait all return 2.
            return 2;
        } else {
        	//成功建立连接
            SocketHolder socketHolder = new SocketHolder();
            SocketHolder.setChannel(socketHolder, null);
            int currentConnectCount = 0;
            // The channel is read once under the lock into a local holder, so both threads get the
            // same reference.
            SocketState.getLock(this.socketState).lock();
            if (SocketState.getChannel(this.socketState) != null) {
            	SocketHolder.setChannel(socketHolder, SocketState.getChannel(this.socketState));
                currentConnectCount = this.socketState.connectCount;
            }
            SocketState.getLock(this.socketState).unlock();
            if (SocketHolder.getChannel(socketHolder) == null) {
                LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "createTcpConnect() failed," + "server_ip=" + remote_server_ip +
                    ",callCode=" + rstCode + ",rstCode=3");
                // Returns 3 when the task reported success but no channel is stored any more.
                return 3;
            } else {
            	//新建开一个控制指令传送线程并开启
                sendThread = new SendThread(remote_server_ip, SocketHolder.getChannel(socketHolder));
            	sendThread.start();
            	readThread = new ReadThread(remote_server_ip, SocketHolder.getChannel(socketHolder));
            	readThread.start();
                connected = 1;
                connectedIp = remote_server_ip;
                LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "createTcpConnect() " + "server_ip=" + remote_server_ip + ",tag_connected=1");
                return 0;
            }

        }
    }

    public static Object getWaitLock(ClientCmdTcpManager instance) {
        return instance.waitLock; //用于等待连接结果的通知
    }

    // 关闭当前socket连接
    public final void closeClientSocket2() {
        Log.i("ClientCmdTcpThreadMgr", "closeClientSocket() called by who=" + LogHelper.getCallerName(2));
        SocketState.getLock(this.socketState).lock();
        if (SocketState.getChannel(this.socketState) != null) {
            try {
            	SocketState.getChannel(this.socketState).close();
            } 
            catch (IOException e) {
				e.printStackTrace();
			}
        }
        SocketState.setChannel(this.socketState, null); //closeClientSocket2()
        socketState.ip = "";
        SocketState.getLock(this.socketState).unlock();
        Log.e("ClientCmdTcpThreadMgr","closeClientSocket() exit.");
    }

    // tcp发送指令线程
    public class SendThread extends Thread {
        String ip = null;
        SocketChannel socket = null;
        /**
         * disconnectIp sets this to 0, but a thread blocked in take wakes only when the stop
         * command arrives.
         */
        int running = 1;

        @Override
        public void run() {
        	//控制指令数据首部
            byte[] tmpByteArrayHead = new byte[]{
            		(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
            		(byte) 0x00, (byte) 0x01, //类型标识
            		(byte) 0x00, (byte) 0x00, 0x00, 0x00, //数据长度data length
            		(byte) 0x00, (byte) 0x00};//补全
            ByteBuffer dataHead = ByteBuffer.wrap(tmpByteArrayHead);

            // A single payload buffer reused for every command.
            ByteBuffer data = ByteBuffer.allocate(1024);//数据缓冲区

            //数据传输循环
            Log.e("ClientCmdTcpThreadMgr", "SendCmdThread() enter loop.");
            while (1 == this.running) {
                CmdInfo cmdInfo = null;
                try {
                	//从缓冲区取数据，等待，直至取到数据
                    cmdInfo = (CmdInfo) ClientCmdTcpManager.getSendQueue().take();
                }
                catch (InterruptedException e) {
                	//若取数据被中断，则继续取
                    e.printStackTrace();
                    // An interrupt does not stop the sender; it goes back to take.
                    continue;
                }
                if (null == cmdInfo) {
                	//若data为null，则继续取，退出本次循环
                    continue;
                }

                int send_data_len = 0;
                // disconnectIp queues a command with stopTag 1; it is released here and ends the
                // loop.
                if (1 == cmdInfo.stopTag) {
                	//若接受到停止标志，则退出读指令
                    LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "SendThread.run() exit,for accept stop_tag,remote_ip=" + this.ip);
                	CmdPool.release(cmdInfo);
                    break;
                }
                send_data_len = cmdInfo.dataLength;
                // With no socket, the command is skipped but still released at the end of the
                // loop.
                if (null == this.socket) {
                    LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "SendThread.run() exit,"
                        + " client_socket == null,remote_ip=" + this.ip);
                }
                else {
                	//添加数据传输类型标识和数据长度标识
                    byte[] heart_beat_byte_array = tmpByteArrayHead;
                    // The four bytes returned for the payload length are copied to header offsets
                    // 6 to 9, which ReadThread decodes as the length.
                    byte[] data_len_data = ByteUtils.emptyBytes(send_data_len);
                    System.arraycopy(data_len_data, 0, heart_beat_byte_array, 6, 4);

                    //传输表示
                    dataHead.position(0);
                    // Resetting position and limit sends the full 12-byte header again for every
                    // command.
                    dataHead.limit(12);
                    try {
                		//传输首部数据，确认packet大小
                        socket.write(dataHead);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                		//若传输首部出错，则放弃本条指令
                        LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "SendCmdThread_1() write "+ " cmd_data_head " + " ERROR,ip=" + this.ip);
                        // If the header fails, the payload is not sent; a payload failure instead
                        // falls through to the release below.
                        CmdPool.release(cmdInfo);
                        continue;
                    }

                    //传输数据
                    System.arraycopy(cmdInfo.data, 0, data.array(), 0, cmdInfo.dataLength);
                    data.position(0);
                    data.limit(cmdInfo.dataLength);
                    try {
                    	socket.write(data);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "SendCmdThread_2() write "
                            + " cmd_data " + " ERROR,ip=" + this.ip);
                    }
                }
                
                // Each handled command is released once here, after its write attempt.
                CmdPool.release(cmdInfo);
            }
            Log.e("ClientCmdTcpThreadMgr", "SendCmdThread() exit.");
        }
         
        public SendThread(String reomte_ip, SocketChannel client_socket) {
            this.ip = reomte_ip;
            this.socket = client_socket;
        }

    }
    
    public class ReadThread extends Thread {
        String ip = null;
        SocketChannel socket = null;
        int running = 1;
        public ReadThread(String reomte_ip, SocketChannel client_socket) {
            this.ip = reomte_ip;
            this.socket = client_socket;
        }

        @Override
        public void run() {
            int readBytes = 0;
            byte[] break_frame_byte_array = new byte[12];
            ByteBuffer break_frame_tag_data = ByteBuffer.allocate(break_frame_byte_array.length);
            ByteBuffer heart_beat_data = ByteBuffer.allocate(1024);
            Log.e("ClientCmdTcpThreadMgr", "ReadCmdThread() enter loop,client_socket=" + this.socket + ",break_frame_tag_data="
            		+ break_frame_tag_data);
            
        	//数据传输循环
            int pic_data_len = 0;
            int tag_for_1;
            while (1 == this.running) {
                tag_for_1 = 0; //false
                break_frame_tag_data.clear();
                break_frame_tag_data.position(0);
                break_frame_tag_data.limit(12);
                // read may return fewer bytes than asked, so the loop runs until all 12 header
                // bytes have arrived; -1 means the peer closed the stream.
                int readCount = 12;
                //从channel读取建立连接时的首部数据break_frame_tag_data，从来确认packet长度
                while (readCount > 0) {
                    try {
                        readBytes = socket.read(break_frame_tag_data);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        Log.e("ClientCmdTcpThreadMgr", "ReadCmdThread()_1" + " call m_client_socket.read(break_frame_tag_data) failed," + "ip=" + this.ip);
                        tag_for_1 = 1;
                        break;
                    }
                    if (-1 != readBytes) {
                        readCount -= readBytes;
                    } else {
                        Log.e("ClientCmdTcpThreadMgr", "ReadCmdThread()_1" + " call m_client_socket.read(break_frame_tag_data)," + "-1 == readBytes,ip=" + this.ip);
                        tag_for_1 = 1;
                        break;
                    }
                }

                if (1 != tag_for_1) { //if not read error
                	//eg.byte[0]=byte[1]=byte[2]=byte[3]=byte[4]=0;byte[5]=1;byte[9 to 6]=nByteOfPackage
                    break_frame_tag_data.flip();
                    break_frame_byte_array = break_frame_tag_data.array();
                    tag_for_1 = 0;

                    // Only a header with this fixed prefix is accepted.
                    if ((0 == break_frame_byte_array[0]) && (0 == break_frame_byte_array[1])
                        && (0 == break_frame_byte_array[2]) && (0 == break_frame_byte_array[3])
                        && (0 == break_frame_byte_array[4]) && (1 == break_frame_byte_array[5])) {
                        int int_1 = 255 & break_frame_byte_array[6];
                        int int_2 = 255 & break_frame_byte_array[7];
                        int int_3 = 255 & break_frame_byte_array[8];
                        int int_4 = 255 & break_frame_byte_array[9];
                        // Bytes 6 to 9 are little-endian: 0x20, 0x03, 0x00, 0x00 give 0x320, which
                        // is 800.
                        int int_data_len = (int_4 << 24) | (int_3 << 16) | (int_2 << 8) | int_1;
                        pic_data_len = int_data_len;   
                        // Accepts lengths from 1 to 1,024,000. On a bad length or a bad prefix,
                        // the loop goes back and treats the next 12 bytes on the stream as a new
                        // header.
                        if (0 < pic_data_len && 1024 * 1000 >= pic_data_len) {
                            tag_for_1 = 0; //if (0 < pic_data_len)
                        } else {
                            tag_for_1 = 1; //长度越界
                            Log.e("ClientCmdTcpThreadMgr", "ReadCmdThread()_1 error,"
                                + "0 < pic_data_len = " + pic_data_len);
                        }
                    } else {
                        tag_for_1 = 1; //首部不匹配
                    }
                    if (1 == tag_for_1) {
                        //首部无效，跳过并读取下一个首部
                        continue;
                    }
                } else {
                    Log.e("ClientCmdTcpThreadMgr", "ReadCmdThread()_1 is error," + "break loop," + "1 == tag_read_err,ip=" + this.ip);
                    break;
                }

                //读取数据
                {
                    // The buffer grows to fit the largest packet seen and never shrinks.
                    if (heart_beat_data.capacity() < pic_data_len) {
                        heart_beat_data = ByteBuffer.allocate(pic_data_len);
                    }
                    heart_beat_data.clear();
                    heart_beat_data.position(0);
                    heart_beat_data.limit(pic_data_len);
                    tag_for_1 = 0;
                    readCount = pic_data_len;
                    while (readCount > 0) 
                    {
                        try {
                            readBytes = socket.read(heart_beat_data);
                        }
                        catch (IOException e) {
                            Log.e("ClientCmdTcpThreadMgr", "ReadCmdThread()_2-->call"
                                + " m_client_socket.read(heart_beat_data)" + " caught IOException," + "ex_name="
                                + e.toString() + ",ex_Message=" + e.getMessage());
                            e.printStackTrace();
                            tag_for_1 = 1;
                            break;
                        }
                        if (-1 != readBytes) {
                            readCount -= readBytes;
                        } else {
                            Log.e("ClientCmdTcpThreadMgr", "ReadCmdThread()_2-->call"
                                + " m_client_socket.read(heart_beat_data)," + "-1 == readBytes,ip=" + this.ip);
                            tag_for_1 = 1;
                            break;
                        }
                    }
                    
                    if (0 == tag_for_1) //if not read error
                    {
	                    // The command id comes from readUnsignedAt at offset 3 with length 2 in
	                    // the payload.
	                    int appCmdId = ByteUtils.readUnsignedAt(heart_beat_data.array(), 3, 2);
	                    // With no udpService, the packet is read and dropped.
	                    if (null != ClientApplication.getInstance().udpService) {
	                        //命令号162单独处理
	                        if (162 == appCmdId) { 
	                        	//根据udp的传输接口进行调用
	                        	ClientApplication.getInstance().udpService.handleDeviceNotify(heart_beat_data.array(), this.ip);
	                        } else {
	                        	// The backing array can be longer than the packet, so the real
	                        	// length is passed along with it.
	                        	ClientApplication.getInstance().udpService.dispatchReceivedCmd(heart_beat_data.array(), pic_data_len, this.ip);
	                        }
	                    }
	                }
                }
                
                // Any read error ends the thread. Closing the channel from another thread makes a
                // blocked read throw an IOException, which is how disconnectIp stops a waiting
                // reader.
                if (1 == tag_for_1) { //if read error
                    Log.e("ClientCmdTcpThreadMgr", "ReadCmdThread()_2 is error," + "break loop," + "1 == tag_read_err,ip=" + this.ip);
                    break;
                }
                
            }
            Log.e("ClientCmdTcpThreadMgr", "ReadCmdThread() exit run,ip=" + this.ip);
        }
        
     }

    //////////////////////////////////////////////////////////////////////////////
	public class SocketState {
		/**
		 * Guards channel and ip; connectChannel, closeClientSocket2 and openClientSocket2 all take
		 * it before touching them.
		 */
		public Lock lock = new ReentrantLock();
        public SocketChannel channel = null;
		public int connectCount = 0;
		public String ip = "";

		public static Lock getLock(SocketState ss)
		{
        	return ss.lock;
		}

		public static SocketChannel setChannel(SocketState ss, SocketChannel socket)
		{
			ss.channel = socket;
			return ss.channel;
		}

		public static SocketChannel getChannel(SocketState ss)
		{
			return ss.channel;
		}
	}

	/**
	 * Carries a channel reference taken under the state lock into the thread constructors.
	 */
	public class SocketHolder {
        public SocketChannel channel = null;

		public SocketHolder()
		{
			this.channel = null;
		}
	    public static SocketChannel setChannel(SocketHolder holder, SocketChannel socket)
	    {
	    	holder.channel = socket;
	        return socket;
	    }
	    
	    public static SocketChannel getChannel(SocketHolder holder) {
	        return holder.channel;
	    }
	}

	//断开ip的连接
	public void disconnectIp(String ip) {
		// Does nothing unless ip equals the IP recorded by a successful open.
		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(connectedIp)) {
			Log.e("ClientCmdTcpThreadMgr", "exit() failed, ip=" + ip + ", connected_ip=" + connectedIp);
			return;
		}

		if (!connectedIp.equals(ip)) {
			Log.e("ClientCmdTcpThreadMgr", "exit() failed, ip=" + ip + ", connected_ip=" + connectedIp);
			return;
		}
		
        closeClientSocket2(); //注意，需要保存之前的有效ip，不然其值会变为空
        if (null != sendThread) {
            LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "SendCmdThread.exit() enter");
        	LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "SendCmdThread.stopThread() enter");
        	// The flag alone cannot wake a sender blocked in take, so a stop command is also
        	// queued.
        	sendThread.running = 0;
            CmdInfo cmdTmp = CmdPool.allocate();
        	LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "SendCmdThread.sendStopData() enter,ip=" + sendThread.ip);
            if (null == cmdTmp) {
                LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "SendCmdThread.sendStopData() "
                    + "call allocateGeneralCmdInfoObj() failed,ip=" + sendThread.ip);
            } else {
            	//构造停止数据包
            	cmdTmp.stopTag = 1;
            	boolean bSuccess = false;
            	bSuccess = ClientCmdTcpManager.getSendQueue().offer(cmdTmp);
            	if (!bSuccess) {
            		LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "SendCmdThread.sendStopData() "
                        + "call generalTcpCmd_queue.offer() error");
            		CmdPool.release(cmdTmp);
            	}
            }
        	//等待
            SystemClock.sleep(50);
            
            LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "SendCmdThread.clearQueue() enter,ip=" + sendThread.ip);
            //清空队列
            while (getSendQueue().size() > 0) {
                CmdInfo cmdTmpWhile = null;
                cmdTmpWhile = (CmdInfo) getSendQueue().poll();
                if (null != cmdTmpWhile) {
                    CmdPool.release(cmdTmpWhile);
                    cmdTmpWhile = null;
                }
            }
            
            sendThread = null;
        }
        
        if (null != readThread) {
            Log.e("ClientCmdTcpThreadMgr", "ReadCmdThread() call exit(),ip=" + readThread.ip);
            // Only sets the flag; the reader ends through the closed channel's read error or at
            // the next loop check.
            readThread.running = 0;
            readThread = null;
        }
        
        connected = 0;
        connectedIp = null;
	}
	
	//断开当前连接
	public void disconnectCurrent()
	{
		Log.e("ClientCmdTcpThreadMgr", "exit() connected_ip=" + connectedIp);
		// When connectedIp is null, disconnectIp only logs and returns.
		disconnectIp(connectedIp);
	}

}
