package com.torsavel.mobile.component.net;

import android.app.Service;
import android.os.Binder;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import bus.EventBus2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.receiver.VolumeChangeReceiver;
import com.torsavel.mobile.ui.activity.ServerScreenNewActivity;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.PreferenceStore;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import protocol.CmdInfo;
import protocol.TouchPacket;
import app.state.CmdPool;
import app.state.DeviceManager;
import app.state.GlobalData;

@NBSInstrumented
public class UdpService extends Service {
    public static final String TAG;
    public static BlockingQueue<CmdInfo> dataQueue;
    public static Lock cmdLock;
    public static Lock cmdLock2;
    public static BlockingQueue<CmdInfo> mainCmdQueue;
    public static BlockingQueue<CmdInfo> devConnectCmdQueue;
    public static BlockingQueue<CmdInfo> cmd21Queue;
    public static BlockingQueue<CmdInfo> pendingQueue;
    public static BlockingQueue<CmdInfo> notifyCmdQueue;
    public static BlockingQueue<CmdInfo> replyQueue;
    public static BlockingQueue<CmdInfo> sendCmdQueue;

    public static BlockingQueue<TouchPacket> eventQueue;
    public short cmdHeartbeat = 101;
    public short cmdCode103 = 103;
    public short cmdAudio = 104;
    public short cmdIndexMax = 105;
    public short cmdCode106 = 106;
    public short cmdCode105 = 105;

    public LinearLayout controlLayout;
    public WindowManager.LayoutParams layoutParams;
    public ClientCmdTcpManager cmdTcpManager;
    public HeartbeatConnection heartbeatTcpManager;
    public DatagramSocket ackSocket;
    public DatagramSocket audioSocket;
    public byte audioFlag;
    public DatagramSocket cmdReceiveSocket;
    public DatagramSocket cmdSocket;
    public DatagramSocket discoverSocket;
    public DatagramSocket photoSocket;
    public DatagramSocket broadcastSocket;
    public DatagramSocket heartBeatSocket;
    public DatagramSocket broadcastIpSocket;
    public DatagramSocket broadcastSendSocket;
    public DatagramSocket extraSocket;
    public DatagramSocket heartbeatSocket;

    public float scaleX;
    public float accelZ;
    public byte[] buffer;
    public long lastHeartbeatTime;
    public int cameraCmdValue;
    public String cmdIp;
    public String cmdPort;
    public VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();

    public boolean running = true;
    public static volatile long lastActiveTime;

    /**
     * Rejects a null buffer and negative values. The check is written as offset <= buf.length -
     * length so offset + length cannot overflow. For a 10-byte buffer, offset 4 with length 6
     * passes, but length 7 fails.
     */
    private static boolean isInBounds(byte[] buf, int offset, int length) {
        return buf != null && offset >= 0 && length >= 0 && offset <= buf.length - length;
    }

    public class LocalBinder extends Binder {}

    public enum EnumMovieType {
        nothing(0),
        video(1),
        music(2),
        photo(3);

        public int value;

        EnumMovieType(int value) {
            this.value = value;
        }
    }

    /**
     * Runs every 2 s while the service is running. When removeOldDevices reports any dropped
     * device, it notifies the peer, closes both TCP managers and broadcasts the disconnect.
     */
    public class DeviceConnectTimeoutCheckThread extends Thread {
        @Override
        public void run() {
            while (isRunning(UdpService.this)) {
                int i2 = DeviceManager.removeOldDevices();
                // Some devices dropped: notify and tear down the connections
                if (i2 != 0) {
                    HandlerManager.getInstance().broadcastEmptyMessageDelayed(4236, 0);
                    // If anything was played, a stop-all goes to the playing address; otherwise a
                    // disconnect goes to the current device address. Neither waits for a reply.
                    if (AppStatusManager.isPlayedAny()) {
                        Log.e(UdpService.getTag(), "DeviceConnectTimeOutCheckThread call sendStopAllNotify()");
                        sendStopAllNotify2(AppStatusManager.getIpAddress());
                    } else {
                        sendDevDisconnectNoReply(DeviceManager.ipAddress);
                    }

                    if (UdpService.this.heartbeatTcpManager != null) {
                        UdpService.this.heartbeatTcpManager.disconnectCurrent();
                    }
                    if (UdpService.this.cmdTcpManager != null) {
                        UdpService.this.cmdTcpManager.disconnectCurrent();
                    }
                    // Short pause between closing the TCP connections and broadcasting the
                    // disconnect messages.
                    SystemClock.sleep(80);
                    Log.e(UdpService.getTag(), "DeviceConnectTimeOutCheckThread call send MSG_DEV_DISCONNECTED");
                    HandlerManager.getInstance().broadcastEmptyMessageDelayed(4241, 0);
                    // Posted 200 ms after message 4241, so it always follows it.
                    HandlerManager.getInstance().broadcastEmptyMessageDelayed(4255, 200);
                    EventBus2.get("MSG_DEV_DISCONNECTED", Integer.class).postValue(1);
                }
                SystemClock.sleep(2000);
            }
        }
    }

    public class PeriodicCheckThread extends Thread {
        @Override
        public void run() {

            // The 3 s wait comes before the mode check, so mode 1 skips the heartbeat but still
            // keeps the same pacing.
            while (isRunning(UdpService.this)) {
                SystemClock.sleep(3000);
                if (1 == GlobalData.getSelectedMode()) {
                    continue;
                }
                sendHeartBeatNoReply(DeviceManager.ipAddress);
            }
        }
    }

    /**
     * Consumes mainCmdQueue. Every command taken is returned to CmdPool at the end of the pass,
     * whichever branch handled it.
     */
    public class DealUnactiveCmdThread extends Thread {
        @Override
        public void run() {
            // Raises this thread above the default priority so queued commands are handled
            // promptly.
            Process.setThreadPriority(Process.myTid(), -8);
            while (UdpService.isRunning(UdpService.this)) {
                CmdInfo poll;
                try {
                    poll = mainCmdQueue.take();
                    if (poll == null) {
                        continue;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    continue;
                }
                AppStatusManager.EnumAppStatus tempAppStatusManager = AppStatusManager.getStatus();
                boolean isMoviePlaying = AppStatusManager.isPlayingMedia();
                boolean isMoviePlayed = AppStatusManager.isPlayedMedia();
                // Refreshed for every command, so the branches below and the log line see the
                // current compatible id.
                DeviceManager.sendFlags = DeviceManager.getCompatibleId();
                Log.e(UdpService.getTag(), "DealUnactiveCmdThread received CMD, cmdId=" + ((int) poll.a) + "; isMoviePlaying=" + isMoviePlaying + "; isMoviePlayed=" + isMoviePlayed + "; tempAppStatusManager=" + tempAppStatusManager + "; g_compatibleId=" + ((int) DeviceManager.sendFlags));

                // Command 5 only stops mirroring when mirroring is playing or has played. The
                // command is tagged with 100 before the stop is sent.
                if (poll.a == 5 && ((AppStatusManager.isPlayedMirror()) || (AppStatusManager.isPlayingMirror())) ) {
                    poll.l = 100;
                    sendMirrorStop2(100);
                } else if (poll.a == 22) {
                    // With compatible id 4 or higher, any playing or played movie is stopped.
                    // Below 4, media is stopped only when the played type matches the type carried
                    // in c.
                    if (DeviceManager.sendFlags >= 4) {
                        if (isMoviePlaying || isMoviePlayed) {
                            poll.l = 101;
                            sendMovieStop2(101);
                        }
                    } else {
                        Log.e(UdpService.getTag(), "DealUnactiveCmdThread received CMD, AppStatusManager.isMoviePlayed()=" + AppStatusManager.isPlayedMedia());
                        if (AppStatusManager.isPlayedMedia()) {
                            boolean isNeedStop = false;
                            if (AppStatusManager.isPlayedVideo() && poll.c == EnumMovieType.video.value) {
                                isNeedStop = true;
                                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_video);
                            } else if (AppStatusManager.isPlayedMusic() && poll.c == EnumMovieType.music.value) {
                                isNeedStop = true;
                                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_music);
                            } else if (AppStatusManager.isPlayedPhoto() && poll.c == EnumMovieType.photo.value) {
                                isNeedStop = true;
                                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_photo);
                            }
                            if (isNeedStop) {
                                Message message = Message.obtain();
                                message.what = 4298;
                                message.arg1 = 0;
                                // Waits for playback to stop before shutting the file server and
                                // resetting the status to free with address 0.0.0.0.
                                waitForPlayStop(message);
                                WebServerManager.getInstance().stopFileServer("" + getTag() + " case What.STOP_MOVIE");
                                AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
                            }
                        }
                    }
                } else if (241 == poll.a) {
                    String s = null;

                    // The text is built only when h and i lie inside k. Out-of-range or empty data
                    // leaves s null, and no message is sent.
                    for (int i2 = 0; isInBounds(poll.k, poll.h, poll.i) && i2 < poll.i; i2++) {
                        byte[] databuff = new byte[poll.i];
                        System.arraycopy(poll.k, poll.h, databuff, 0, poll.i);
                        s = new String(databuff).trim();
                    }

                    // Trimmed text that ends up empty, such as all spaces, is also dropped.
                    if (s != null && !s.isEmpty()) {
                        Message message = Message.obtain();
                        message.what = 4106;
                        message.obj = s;
                        DeviceManager.messageHandler.sendMessage(message);
                    }
                } else if (242 == poll.a) {
                    String s = null;

                    for (int i2 = 0; isInBounds(poll.k, poll.h, poll.i) && i2 < poll.i; i2++) {
                        byte[] databuff = new byte[poll.i];
                        System.arraycopy(poll.k, poll.h, databuff, 0, poll.i);
                        s = new String(databuff).trim();
                    }

                    if (s != null && !s.isEmpty()) {
                        Message message = Message.obtain();
                        message.what = 4102;
                        message.obj = s;
                        DeviceManager.messageHandler.sendMessage(message);
                    }
                } else if (poll.a == 23) {
                    HandlerManager.getInstance().broadcastMessageWithObject(4300, true);
                } else if (poll.a == 24) {
                    HandlerManager.getInstance().broadcastMessageWithObject(4299, true);
                } else if (poll.a == 195) {
                    HandlerManager.getInstance().sendMessageWithObject(ServerScreenNewActivity.class.hashCode(), 4222, true);
                    if ((getPlayController(UdpService.this) != null) && (1 == DeviceManager.paintFlag)) {
                        getPlayController(UdpService.this).clearPaintDelayed();
                    }
                } else if (poll.a == 8) {
                    // Reads the three format bytes at offsets 26 to 28, so k must hold at least 29
                    // bytes.
                    int i3 = poll.k[26];
                    int i4 = poll.k[27];
                    int i5 = poll.k[28];
                    Message message = Message.obtain();
                    message.what = 4214;
                    Bundle bundle = new Bundle();
                    bundle.putInt("ui_format", i3);
                    bundle.putInt("mode_format", i4);
                    bundle.putInt("status_format", i5);
                    message.setData(bundle);
                    HandlerManager.getInstance().broadcastMessage(message);
                } else if (poll.a == 9) {
                    HandlerManager.getInstance().sendMessageWithObject(ServerScreenNewActivity.class.hashCode(), 4224, true);
                } else if (poll.a == 41) {
                    Log.e(UdpService.getTag(), "DealUnactiveCmdThread() CMD_MICROPHONE_STATUS_CHANGE");
                    HandlerManager.getInstance().broadcastMessageWithObject(4224, true);
                }
                else if (poll.a == 198) {
                    Log.e(UdpService.getTag(), "DealUnactiveCmdThread() CMD_CAMERA_STATUS_CHANGE, cmdInfo.result=" + poll.f);
                    // Only result 2 reports false. Every other result value reports true.
                    if (poll.f == 2) {
                        HandlerManager.getInstance().broadcastMessageWithObject(4227, false);
                    } else {
                        HandlerManager.getInstance().broadcastMessageWithObject(4227, true);
                    }
                } else if (poll.a == 201) {
                    Log.e(UdpService.getTag(), "DealUnactiveCmdThread() CMD_STOP_CAMERA_PHOTO");
                    HandlerManager.getInstance().broadcastMessageWithObject(4249, true);
                } else if (poll.a == 4 && (!DeviceManager.isReceiver)) {
                    Log.i(UdpService.getTag(), "CMD_MIRROR_PLAY from receiver, result=" + poll.f);
                    // Result 7 shows the pull-play dialog when the preference is 1. Message 4257
                    // is removed before it is rescheduled 10 s later, so only one timeout is ever
                    // pending.
                    if (poll.f == 7){
                        boolean isAcceptPullPlay = 1 == PreferenceStore.getValue("spkey_support_accept_pull_play", 0);
                        if (isAcceptPullPlay) {
                            DeviceManager.pendingCount = 1;
                            sendPullplayDialog2(1);
                            EventBus2.get("CMD_PULLPLAY_DIALOG", Integer.class).postValue(1);
                            DeviceManager.messageHandler.removeMessages(4257);
                            DeviceManager.messageHandler.sendEmptyMessageDelayed(4257, 10000);
                        } else {
                            startMirrorOrControl();
                        }
                    }else{
                        startMirrorOrControl();
                    }

                } else if (poll.a == 12) {
                    // Read now: the command goes back to the pool before the handler runs
                    final byte pullPlayState = poll.g;
                    DeviceManager.messageHandler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            EventBus2.get("CMD_PULLPLAY_DIALOG", Integer.class).setValue((int) pullPlayState);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
                CmdPool.release(poll);
            }
        }
    }

    /**
     * Takes received commands and routes each one by id. Every case either hands the command on or
     * releases it to the pool, so nothing is lost.
     */
    public class DispatchCmdThread extends Thread {
        @Override
        public void run() {
            Process.setThreadPriority(Process.myTid(), -8);
            CmdInfo takedCmd = null;
            while (isRunning(UdpService.this)) {
                CmdInfo nextCmd = null;
                // A command held back during the previous pass is used instead of taking a new
                // one.
                if (takedCmd == null) {
                    takedCmd = takeReceivedCmd();
                }
                if (takedCmd != null) {

                    // Collapse a run of queued 21 commands into the latest one
                    if (takedCmd.a == 21) {
                        // Earlier 21 commands are released and only the newest one is kept. The
                        // scan stops once cmd21Queue is empty or a different command shows up.
                        if (cmd21Queue.size() > 0) {
                            CmdInfo cmdTmp = takeReceivedCmd();
                            while(cmdTmp != null) {
                                if (cmdTmp.a == 21) {
                                    CmdPool.release(takedCmd);
                                    takedCmd = cmdTmp;
                                    if (cmd21Queue.size() <= 0) {
                                        break;
                                    }
                                } else {
                                    // Handled on the next pass
                                    nextCmd = cmdTmp;
                                    break;
                                }
                                cmdTmp = takeReceivedCmd();
                            }
                        }
                    }
                    // Each handler called here takes over the command. Only the queue cases and
                    // the default release it themselves.
                    switch (takedCmd.a) {
                        case 4:
                            dealMirrorPlay2(takedCmd);
                            break;
                        case 5:
                            dealMirrorStop(takedCmd);
                            break;
                        case 8:
                            dealServerScreenPlay2(takedCmd);
                            break;
                        case 19:
                            dealDocumentPlay2(takedCmd);
                            break;
                        case 21:
                            dealMoviePlay(takedCmd);
                            break;
                        case 22:
                            dealMovieStop(takedCmd);
                            break;
                        case 23: {
                            // A null result means no reply arrived, which is broadcast as false. A
                            // reply is released once it has been reported.
                            CmdInfo cmd23Result = blockTakeAfterSendCmd2(takedCmd, notifyCmdQueue);
                            if (cmd23Result == null) {
                                HandlerManager.getInstance().broadcastMessageWithObject(4300, false);
                            } else {
                                HandlerManager.getInstance().broadcastMessageWithObject(4300, true);
                                CmdPool.release(cmd23Result);
                            }
                            break;
                        }
                        case 24: {
                            CmdInfo cmd24Result = blockTakeAfterSendCmd2(takedCmd, notifyCmdQueue);
                            if (cmd24Result == null) {
                                HandlerManager.getInstance().broadcastMessageWithObject(4299, false);
                            } else {
                                HandlerManager.getInstance().broadcastMessageWithObject(4299, true);
                                CmdPool.release(cmd24Result);
                            }
                            break;
                        }
                        case 33:
                            try {
                                // If the hand-off is interrupted, the command goes back to the
                                // pool so the pooled object is not leaked.
                                sendCmdQueue.put(takedCmd);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                                CmdPool.release(takedCmd);
                            }
                            break;
                        case 26:
                            try {
                                sendCmdQueue.put(takedCmd);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                                CmdPool.release(takedCmd);
                            }
                            break;
                        case 27:
                            try {
                                sendCmdQueue.put(takedCmd);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                                CmdPool.release(takedCmd);
                            }
                            break;
                        case 35: {
                            try {
                                pendingQueue.put(takedCmd);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                                CmdPool.release(takedCmd);
                            }
                        }
                        break;
                        case 36:
                            dealSnapShot2(takedCmd);
                            break;
                        case 37:
                            dealGetApps2(takedCmd);
                            break;
                        case 39:
                            dealRemoteControlStart2(takedCmd);
                            break;
                        case 48:
                            dealTransSpeedTest(takedCmd);
                            break;
                        case 51:
                            dealGetApInfo(takedCmd);
                            break;
                        case 179: {
                            dealCheckPincode2ConnectCmd2(takedCmd);
                        }
                        break;
                        case 180: {
                            dealGetPincodeStatus(takedCmd);
                        }
                        break;
                        case 198:
                            dealCameraStatusChange2(takedCmd);
                            break;
                        case 199:
                            dealCameraPhotoPlay2(takedCmd);
                            break;
                        default:
                            LogHelper.logErrorFormat(UdpService.getTag(), "DispatchCmdThread() info: sorry, I forget send cmd=" + takedCmd);
                            CmdPool.release(takedCmd);
                            break;
                    }

                }
                // Carries a non-21 command met during collapsing into the next pass. It becomes
                // null once no command is held back.
                takedCmd = nextCmd;
            }
        }
    }

    /**
     * Receives up to 141 bytes per datagram into one reused buffer. Packets whose sender address
     * fails normalizeIp are dropped.
     */
    public class MobileDevConnectReceiver extends Thread {
        @Override
        public void run() {
            byte[] bArr = new byte[141];
            DatagramPacket datagramPacket = new DatagramPacket(bArr, bArr.length);
            Process.setThreadPriority(Process.myTid(), -8);
            while (isRunning(UdpService.this)) {
                try {
                    getSnapshotSocket(UdpService.this).receive(datagramPacket);
                } catch (IOException e) {
                    Log.e(UdpService.getTag(), "MobileDevConnectReceiver() call socketReceiveMobileDevConnect.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }
                String normalizeIp = normalizeIp(UdpService.this, datagramPacket.getAddress().toString());
                if (normalizeIp != null) {

                    byte[] dataBuffer = datagramPacket.getData();
                    CmdInfo cmdInfo = CmdPool.obtain();
                    // Header layout: bytes 1 and 2 hold c, bytes 3 and 4 hold a, bytes 5 and 6
                    // hold b, and byte 11 holds f.
                    byte[] tempBytes = new byte[]{dataBuffer[1], dataBuffer[2]};
                    cmdInfo.c = ByteUtils.bytesToShort(tempBytes);
                    tempBytes = new byte[]{dataBuffer[3], dataBuffer[4]};
                    cmdInfo.a = ByteUtils.bytesToShort(tempBytes);
                    tempBytes = new byte[]{dataBuffer[5], dataBuffer[6]};
                    cmdInfo.b = ByteUtils.bytesToShort(tempBytes);
                    cmdInfo.f = dataBuffer[11];
                    try {
                        // Command 48 with parameter 0 or 2 goes to the data queue
                        if (cmdInfo.a == 48) {
                            if (cmdInfo.c == 2 || cmdInfo.c == 0) {
                                // A parameter-0 packet arriving while more than 50 entries wait
                                // first drains the queue and releases every entry, so stale
                                // entries are discarded.
                                if (0 == cmdInfo.c && (dataQueue.size() > 50)) {
                                    while (dataQueue.size() > 0) {
                                        CmdInfo cmdTmp = dataQueue.poll();
                                        CmdPool.release(cmdTmp);
                                    }
                                }
                                dataQueue.put(cmdInfo);
                                // Ownership has passed to dataQueue. Clearing the reference keeps
                                // the release below from returning a queued object to the pool.
                                cmdInfo = null;
                            } else {

                                // Other packets are re-parsed from the raw bytes. The pooled
                                // cmdInfo is then released below.
                                dispatchReceivedCmd(datagramPacket.getData(), datagramPacket.getLength(), normalizeIp);
                            }
                        } else {

                            dispatchReceivedCmd(datagramPacket.getData(), datagramPacket.getLength(), normalizeIp);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    if (cmdInfo != null) {
                        CmdPool.release(cmdInfo);
                    }
                    // Zeroes the reused buffer so bytes left from a longer packet cannot appear in
                    // a shorter one.
                    for (int i = 0; i < bArr.length; i++) {
                        bArr[i] = 0;
                    }
                }
            }
        }
    }

    /**
     * Builds one 61-byte packet per queued command and sends it to port 6787, over TCP when
     * available and over UDP otherwise.
     */
    public class SendMobileDevConnectTakeThread extends Thread {
        @Override
        public void run() {
            byte[] bArr = new byte[61];
            DatagramPacket datagramPacket = new DatagramPacket(bArr, bArr.length);
            Process.setThreadPriority(Process.myTid(), -8);
            while (isRunning(UdpService.this)) {
                CmdInfo takedCMM = null;
                try {
                    takedCMM = devConnectCmdQueue.take();
                } catch (Exception e2) {
                    Log.e(UdpService.getTag(), "SendMobileDevConnectTakeThread() call sendDevConnectCmd_queue.take() cause Exception.");
                    e2.printStackTrace();
                    continue;
                }
                sendPacket(UdpService.this, takedCMM.a, bArr);
                String ipAddress = takedCMM.e.toString();
                String mobileDeviceName = DeviceManager.getMobileDeviceName();
                // A packet is sent only when c is 2, or when the target address is set and is not
                // 0.0.0.0. An empty device name sends nothing. In both cases the command is still
                // released.
                if (takedCMM.c == 2 || (ipAddress != null && !ipAddress.isEmpty() && !ipAddress.equals("0.0.0.0"))) {
                    int length = mobileDeviceName.getBytes().length;
                    if (length >= 1) {
                        // Multi-byte fields are written low byte first. A 300-byte name length
                        // becomes 44, 1, 0, 0 in bytes 7 to 10.
                        bArr[1] = (byte) (takedCMM.c >> 0 & 255);
                        bArr[5] = (byte) ((int) (takedCMM.b >> 0 & 255));
                        bArr[6] = (byte) ((int) (takedCMM.b >> 8 & 255));
                        bArr[7] = (byte) (length >> 0 & 255);
                        bArr[8] = (byte) (length >> 8 & 255);
                        bArr[9] = (byte) (length >> 16 & 255);
                        bArr[10] = (byte) (length >> 24 & 255);
                        // The name starts at byte 13, so it must be at most 48 bytes to fit the
                        // 61-byte buffer.
                        System.arraycopy(mobileDeviceName.getBytes(), 0, bArr, 13, length);
                        datagramPacket.setData(bArr, 0, bArr.length);
                        datagramPacket.setPort(6787);
                        try {
                            // If the address cannot be resolved, the command is released and
                            // skipped.
                            datagramPacket.setAddress(InetAddress.getByName(ipAddress));
                        } catch (Exception e22) {
                            Log.e(UdpService.getTag(), "SendMobileDevConnectTakeThread() call packet.setAddress() cause Exception.");
                            e22.printStackTrace();
                            CmdPool.release(takedCMM);
                            continue;
                        }
                        // The TCP path takes over the command, so it is not released here
                        if ((1 == DeviceManager.getTcpSupport()) && (1 == ClientCmdTcpManager.isConnected())) {
                            // The payload length is the 13-byte header plus the name. A 10-byte
                            // name gives 23.
                            takedCMM.j = length + 13;
                            System.arraycopy(bArr, 0, takedCMM.k, 0, bArr.length);
                            ClientCmdTcpManager.sendCmd2(takedCMM);
                            continue;
                        } else {
                            try {
                                getVolumeSocket(UdpService.this).send(datagramPacket);
                            } catch (Exception e3) {
                                Log.e(UdpService.getTag(), "SendMobileDevConnectTakeThread() call socketSendMobileDevConnect.send() cause Exception,e=" + e3.getMessage());
                                e3.printStackTrace();
                            }
                        }
                    }
                }
                CmdPool.release(takedCMM);
            }
        }
    }

}
