package com.torsavel.mobile.component.net;

import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.base.ByteBuffer2;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.component.play.MirrorScreenController;
import com.torsavel.mobile.component.play.VideoRecordThread;
import com.torsavel.mobile.receiver.OemApiBroadcastReceiver;
import com.torsavel.mobile.receiver.VolumeChangeReceiver;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.PreferenceStore;
import com.weltarix.facesdk.util.CloseUtil;
import java.net.DatagramSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import protocol.CmdInfo;
import protocol.TouchPacket;
import app.state.CmdPool;
import app.state.DeviceManager;
import app.state.LockedValue;
import android.os.SystemClock;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.utils.ThreadPool;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Arrays;
import app.model.PinCodeStore;
import app.state.GlobalData;
import app.state.LockedCounter;
import app.state.LockedFlag;
import android.text.TextUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.torsavel.mobile.R;
import com.torsavel.mobile.bean.DeviceInfo;
import app.control.ClientApplication;
import app.livedata.EventBus2;
import java.util.concurrent.TimeUnit;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.torsavel.mobile.ui.activity.MainActivityNew;
import com.torsavel.mobile.utils.Noop;
import java.net.InetSocketAddress;
import java.net.SocketException;
import com.torsavel.mobile.bean.AppDataInfo;
import com.torsavel.mobile.ui.activity.PlayVideoActivity;
import com.torsavel.mobile.ui.activity.ScreenCaptureActivity;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import android.os.Process;
import com.torsavel.mobile.ui.activity.ServerScreenNewActivity;
import android.os.Looper;

@NBSInstrumented
public class UdpService extends Service {
    public static final String TAG = "UdpService";

    /**
     * Empty binder type; onBind hands out the instance in the binder field, and onStartCommand
     * also stores this service in ClientApplication.getInstance().udpService.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * A second LocalBinder instance; onBind returns binder, not this one.
     */
    public final IBinder mBinder = new LocalBinder();


    public String clientName;
    public int brightnessLevel;
    /**
     * Padded to 64 bytes at offset 474 of command 21; startVideoMovie and sendMoviePlay2 set it to
     * an empty string before queueing.
     */
    public String movieUrl;
    public String deviceId;
    public long lastHeartbeatTime = 0L;
    public long documentModified = 0L;
    /**
     * Padded to 64 bytes at offset 410 of command 21; sendMoviePlay2 empties it before each play.
     */
    public String deviceVersion;
    /**
     * sendMoviePlay2 sets it to the file name, which goes out padded to 64 bytes at offset 346 of
     * command 21.
     */
    public String cmdPort;
    /**
     * File name for command 21, padded to 320 bytes at offset 18, with its byte length at
     * 338..341. sendMoviePlay2 sets it only when the name is under 256 bytes, so a refused name
     * leaves the previous value here.
     */
    public String cmdIp;
    /**
     * Rotation and frame size for command 195, set together by sendServerScreenRemote and read
     * when CmdSender builds the packet.
     */
    public int orientation;
    public int frameWidth;
    public int frameHeight;
    /**
     * 72 bytes staged by sendPhotoData and copied as the whole body of command 196, bytes 13..84
     * of the packet.
     */
    public byte[] buffer = new byte[72];
    /**
     * Sent inverted in byte 13 of command 21: true goes out as 0 and false as 1. sendPhotoPlay
     * sets it, and other plays leave the last value.
     */
    public boolean autoStart = true;
    public VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();


    /**
     * Byte 13 of command 198. dealCameraStatusChange2 reads it again after the reply and raises
     * 4250 when it is 13.
     */
    public  int cameraStatus = 0;
    /**
     * Fields of command 35's 15-byte body: audioFlag at 13, the raw bits of the three accel floats
     * at 14..25, receiverScreenCount at 26 and photoFlag at 27. sendPhotoMotion sets all of them
     * but receiverScreenCount.
     */
    public  byte photoFlag;
    public  byte audioFlag;

    public  float accelX;
    public  float accelY;
    public  float accelZ;
    public  int movieStatus;
    public  byte receiverScreenCount;


    /**
     * Last moment, in currentTimeMillis, the link showed life. Heartbeat and status threads,
     * successful connects and successful plays write it, and HeartbeatTimeoutChecker reads it;
     * volatile because these are different threads.
     */
    public static volatile long lastActiveTime;

    static {
        // The first call's result is discarded; the next line starts the clock at class load, so
        // the 15-second heartbeat check measures from then and not from zero.
        System.currentTimeMillis();
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * Loop condition of the worker threads in this class, read through isRunning; stopReceiver
     * clears it.
     */
    public boolean running = true;

    /**
     * cmdCode105 (105) is the value nextCmdIndex restarts from. cmdHeartbeat (101) is what
     * HeartbeatSender writes into header bytes 5..6 of its packets.
     */
    public short cmdIndexMax = (short) 0x69;
    public short cmdCode105 = (short) 0x69;
    public short cmdAudio = (short) 0x68;
    public short cmdCode106 = (short) 0x6a;
    public short cmdCode102 = (short) 0x66;
    public short cmdCode103 = (short) 0x67;
    public short cmdHeartbeat = (short) 0x65;

    /**
     * onCreate binds these with address reuse. On each of 6889, 6890, 6891, 6788 and 6787, one
     * socket is bound to any address and another to DeviceManager.defaultIpStr. The static getters
     * below map them to the threads that use them, often under other names.
     */
    public DatagramSocket controlSocket;
    public DatagramSocket audioSocket;
    public DatagramSocket cmdSocket;
    public DatagramSocket photoSocket;
    public DatagramSocket mediaSocket;
    public DatagramSocket ackSocket;
    public DatagramSocket cmdReceiveSocket;
    public DatagramSocket broadcastSocket;
    public DatagramSocket broadcastSendSocket;
    public DatagramSocket broadcastIpSocket;
    public DatagramSocket discoverSocket;
    public DatagramSocket extraSocket;
    public DatagramSocket heartbeatSocket;
    /**
     * Created at the end of onCreate, after the threads have started, so the paths threads reach
     * (sendHeartBeatNoReply, sendGetDeviceInfoCmd, openTcpSocketAndTryConnect2) check it and
     * heartbeatTcpManager for null first.
     */
    public ClientCmdTcpManager cmdTcpManager = null;

    public HeartbeatConnection heartbeatTcpManager = null;

    /**
     * Guards lastCmdTime and lastSyncTime: updateLastLockTime writes both under it, and
     * getLastSyncTime reads under it.
     */
    public Lock lock = new ReentrantLock();
    public long lastCmdTime = 0;

    public  float downRawY = 0.0f;
    public  float downY = 0.0f;

    public  Intent projectionIntent = null;
    public  int castMode = 0;

    /**
     * Serialises nextCmdIndex and normalizeIp.
     */
    public static Lock cmdLock = new ReentrantLock();
    /**
     * Built commands for CmdSender, which serialises each, then sends it by UDP and releases it,
     * or hands it to the TCP channel. 128 slots; put blocks while it is full.
     */
    public static BlockingQueue<CmdInfo> sendCmdQueue = new ArrayBlockingQueue<CmdInfo>(128);
    /**
     * Command-48 requests (connect, keep-alive, disconnect, device info) for
     * SendMobileDevConnectTakeThread, which sends them on port 6787 or over TCP.
     */
    public static BlockingQueue<CmdInfo>  devConnectCmdQueue = new ArrayBlockingQueue<CmdInfo>(128);
    /**
     * Command-48 replies with tagType 0 or 2, filled by MobileDevConnectReceiver and
     * dispatchReceivedCmd and polled by blockTakeAfterSendConnectCmd2. Once it holds more than 50,
     * a tag-0 reply empties it first.
     */
    public static BlockingQueue<CmdInfo> dataQueue = new ArrayBlockingQueue<>(128);
    /**
     * Command 35 passed on by DispatchCmdThread for PhotoScaleSender.
     */
    public static BlockingQueue<CmdInfo>  pendingQueue = new ArrayBlockingQueue<CmdInfo>(128);
    /**
     * Commands of many ids for DispatchCmdThread, 512 slots: every send* that needs a deal* step,
     * a reply wait or collapsing goes through it.
     */
    public static BlockingQueue<CmdInfo> cmd21Queue = new ArrayBlockingQueue<CmdInfo>(512);

    /**
     * Touch events for AirMouseThread, 32 slots; that thread sends only the newest of a backlog.
     */
    public static BlockingQueue<TouchPacket> eventQueue = new ArrayBlockingQueue<TouchPacket>(32);

    /**
     * Commands the receiver started (index below 100), for DealUnactiveCmdThread. sendStopPlay
     * also puts a stop here directly.
     */
    public static BlockingQueue<CmdInfo> mainCmdQueue = new ArrayBlockingQueue<CmdInfo>(32);
    /**
     * Replies with index 100 or more to the commands that most deal* methods wait for through
     * blockTakeAfterSendCmd2.
     */
    public static BlockingQueue<CmdInfo> replyQueue = new ArrayBlockingQueue<CmdInfo>(32);
    /**
     * Replies with index 100 or more to commands 9, 23 and 24; DispatchCmdThread waits on it for
     * pause and resume.
     */
    public static BlockingQueue<CmdInfo> notifyCmdQueue = new ArrayBlockingQueue<CmdInfo>(32);

    public static Lock cmdLock2 = new ReentrantLock();

    public String ipText = "";
    public int remoteFlag = 0;

    public AppListThread appsThread;

    /**
     * 1x1 transparent window from initOverlayView. Its tag (init, show, hide) records the last
     * state requested, so setTransparentWindowVisible does not post the same change twice.
     */
    public LinearLayout controlLayout;
    /**
     * Sent as 4 bytes at offset 14 of command 40; sendStartApp2 sets it.
     */
    public int cameraCmdValue = 0;
    public int counterB = 0;
    /**
     * Photo name for command 199: padded to 320 bytes at offset 18, with its byte length at
     * 338..341.
     */
    public String photoData;

    public WindowManager.LayoutParams overlayLayoutParams;
    public WindowManager windowManager2;

    /**
     * Started in onCreate and stopped in onDestroy. dealServerScreenPlay2 sets its play mode and
     * opens its socket to the receiver's server port.
     */
    public  MirrorScreenController playController = new MirrorScreenController();
    public WindowManager windowManager;
    public  WindowManager.LayoutParams layoutParams;
    /**
     * mediaProjection is obtained from projectionManager with projectionIntent in
     * acquireMediaProjection, and dealMirrorPlay2 hands it to videoRecordThread.
     */
    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;
    /**
     * Started in onCreate. dealMirrorPlay2 starts mirroring on it, and the stop paths and
     * HeartbeatTimeoutChecker stop it.
     */
    public VideoRecordThread videoRecordThread = new VideoRecordThread();
    /**
     * Wi-Fi info window built by showWifiInfo; windowManager, layoutParams and overlayText belong
     * to it.
     */
    public RelativeLayout overlayLayout;
    public int remoteFlag2;
    public TextView overlayText;
    /**
     * Text for command 197, padded to 480 bytes; read when CmdSender builds the packet.
     */
    public String inputContent;
    public static Lock queueLock;
    // commands waiting to be sent
    public static BlockingQueue<CmdInfo> cmdQueue;
    public static BlockingQueue<CmdInfo> sendQueue;
    public static BlockingQueue<CmdInfo> heartBeatQueue;
    public static BlockingQueue<TouchPacket> touchQueue;
    public String extraInfo;
    public String lastText;
    public float ratio;
    public byte headerFlag;
    /**
     * Sent as 4 bytes at offset 18 of command 36.
     */
    public int snapshotId;
    /**
     * Display heightPixels, set in onCreate and after configuration changes.
     */
    public int mediaState;
    /**
     * Name for command 19, padded to 320 bytes at offset 18. documentSize and modifiedDate follow
     * it as 8-byte big-endian values at 346 and 354.
     */
    public String documentName;
    public WindowManager floatWindowManager;
    public String playUrl;
    //发送和接收命令用的Socket
    public DatagramSocket mainSocket;
    public DatagramSocket remoteSocket;
    public DatagramSocket cameraSocket;
    public DatagramSocket heartBeatSocket;
    public DatagramSocket inputSocket;
    public DatagramSocket screenSocket;
    public DatagramSocket movieSocket;
    public DatagramSocket documentSocket;
    public DatagramSocket snapshotSocket;
    /**
     * Filled from DeviceManager.pinCodeStore by sendMusicPlay and emptied by sendPhotoPlay; the
     * packet builders here do not write them.
     */
    public String compoentName;
    public String encoderName;
    /**
     * stopCmd (103) goes in bytes 5..6 of BroadcastSender's packet, and volumeCmd (104) in those
     * of sendStopNotify2's packets.
     */
    public short playCmd = 101;
    public short pauseCmd = 102;
    public short stopCmd = 103;
    public short volumeCmd = 104;
    public short seekCmd = 105;
    public short recordCmd = 106;
    /**
     * Time of the last small-ball sync datagram, written with lastCmdTime by updateLastLockTime
     * and read by SmallBallTimeoutChecker.
     */
    public long lastSyncTime;
    // guards lastSyncTime
    public Lock stateLock;
    /**
     * Whole 4-byte body of command 27, low byte first.
     */
    public int volumeProgress;
    public long documentSize;
    public long modifiedDate;
    public int encoderType;
    /**
     * Byte 13 of command 39, set by sendRemoteControlStart2.
     */
    public int remoteControlMode;
    /**
     * Package for command 38: padded to 256 bytes at offset 18, with its byte length at 14..17.
     */
    public String startAppPackage;
    public static BlockingQueue<CmdInfo> auxCmdQueue;

    public String hostAddress;
    public DatagramSocket replySocket;

    public MirrorScreenController mirrorScreenController = new MirrorScreenController();
    /**
     * Body of command 33: a zero byte, then this value in 4 bytes, low byte first.
     */
    public int moviePosition;
    public int extraState;
    /**
     * The binder onBind returns.
     */
    public final IBinder binder = new LocalBinder();
    public short cmdCode104 = 104;
    /**
     * Last index nextCmdIndex handed out. It starts at 105, so the first command gets 106.
     */
    public short cmdIndex = 105;
    public int microphoneStatus;
    /**
     * Pin for command 180: its byte length in byte 13 and the text padded to 20 bytes at 14..33.
     */
    public String pincode;
    public float scaleFactor;
    public short cmdVideo = 104;
    public short cmdPhoto = 105;
    public short cmdDocument = 106;
    public short cmdCurrent = 105;

    public byte photoIndex;
    private static final String TAG2 = "timeout_hb";

    /**
     * No heartbeat for this many milliseconds ends a played mirror or media session in
     * HeartbeatTimeoutChecker.
     */
    private static final long HEARTBEAT_LOST_TIMEOUT = 15000L;
    /**
     * Sync silence, in milliseconds, after which SmallBallTimeoutChecker deactivates the active
     * state.
     */
    private static final long DISCONNECT_EMPTY_STR = 10000L;
    /**
     * Pause between HeartbeatTimeoutChecker passes.
     */
    private static final long SLEEP_TIME = 1000L;
    /**
     * Broadcast target of the hotspot subnet. BroadcastSender repeats its packet there when
     * AUX_WIFI_GATEWAY is a local address of this device.
     */
    private static final String AUX_BROADCAST_IP = "192.168.43.255";
    private static final String AUX_WIFI_GATEWAY = "192.168.43.1";
    /**
     * Pause, in milliseconds, before each BroadcastSender packet.
     */
    private static final int BROADCAST_HEARTBEAT_TIME = 3000;
    public DatagramSocket heartbeatSendSocket;
    public static Lock smallBallUiSyncLock;

    public UdpService() {
        new ReentrantLock();
        new OemApiBroadcastReceiver();
    }

    public static short getHeartbeatCmd(UdpService udpService) {
        return  udpService.cmdHeartbeat;
    }


    /**
     * controlSocket, bound to any address on 6889; CmdSender and sendStopNotify2 send from it.
     */
    public static DatagramSocket getControlSocket(UdpService udpService) {
        return udpService.controlSocket;
    }

    /**
     * Returns heartbeatSocket, the defaultIpStr:6889 socket that CmdReceiver reads commands and
     * replies from.
     */
    public static DatagramSocket getMediaSocket(UdpService udpService) {
        return udpService.heartbeatSocket;
    }

    /**
     * Fills the command header with offset 0. sendPacketWithOffset passes a caller-chosen offset to the same fillCmdHeader.
     */
    public static void sendPacket(UdpService udpService, short code, byte[] info) {
        // Header byte 1 is 0 for callers of this form; SendMobileDevConnectTakeThread then
        // overwrites it with the tagType.
        udpService.fillCmdHeader(code, 0, info);
    }

    /**
     * The offset lands in header byte 1 through fillCmdHeader's second parameter.
     */
    public static void sendPacketWithOffset(UdpService udpService, short code, int offset, byte[] info) {
        udpService.fillCmdHeader(code, offset, info);
    }



    /**
     * 填充数据包
     */
    public static void fillPacketData(UdpService udpService, CmdInfo cmdInfo, ByteBuffer2 bodyPacket) {

        // Body length per command id. It is written to header bytes 7..10 and decides the final
        // position, so a packet is 13 + dataLen bytes. Ids not listed get 0 and go out as the bare
        // 13-byte header (stops, pause, resume, 179, 37 and more). The largest, 525, fills
        // CmdSender's 538-byte buffer exactly: 13 + 525 = 538.
        int dataLen = 0;
        switch (cmdInfo.cmdId) {
            case 180:
                dataLen = 21;
                break;
            case 197:
                dataLen = 525;
                break;
            case 195:
                dataLen = 9;
                break;
            case 196:
                dataLen = 72;
                break;
            case 4:
            case 68:
                dataLen = 86;
                break;
            case 19:
                dataLen = 525;
                break;
            case 21:
                dataLen = 525;
                break;
            case 36:
                dataLen = 13;
                break;
            case 33:
                dataLen = 5;
                break;
            case 38:
                dataLen = 261;
                break;
            case 39:
                dataLen = 5;
                break;
            case 40:
                dataLen = 5;
                break;
            case 41:
                dataLen = 6;
                break;
            case 49:
                dataLen = 17;
                break;
            case 198:
                dataLen = 6;
                break;
            case 35:
                dataLen = 15;
                break;
            case 27:
                dataLen = 4;
                break;
            case 8:
                dataLen = 5;
                break;
            case 199:
                dataLen = 341;
                break;
            default:
                break;
        }

        // Header layout: byte 0 is 0xff, byte 1 is the low byte of tagType, bytes 3..4 hold the
        // command id and 5..6 the index, 7..10 hold dataLen, all low byte first, and byte 11 holds
        // the result. Example: command 33 with index 300 starts 0xff, tag, 0, 33, 0, 44, 1, 5, 0,
        // 0, 0.
        byte[] packetHeader5b = bodyPacket.bytes;
        packetHeader5b[0] = (byte) 0xff;
        packetHeader5b[1] = (byte) ((byte) (cmdInfo.tagType >> 0 * 8) & 0xff);
        packetHeader5b[2] = 0;
        packetHeader5b[3] = (byte) ((byte) (cmdInfo.cmdId >> 0 * 8) & 0xff);
        packetHeader5b[4] = (byte) ((byte) (cmdInfo.cmdId >> 1 * 8) & 0xff);
        packetHeader5b[5] = (byte) ((byte) (cmdInfo.cmdIndex >> 0 * 8) & 0xff);
        packetHeader5b[6] = (byte) ((byte) (cmdInfo.cmdIndex >> 1 * 8) & 0xff);
        packetHeader5b[7] = (byte) ((byte) (dataLen >> 0 * 8) & 0xff);
        packetHeader5b[8] = (byte) ((byte) (dataLen >> 1 * 8) & 0xff);
        packetHeader5b[9] = (byte) ((byte) (dataLen >> 2 * 8) & 0xff);
        packetHeader5b[10] = (byte) ((byte) (dataLen >> 3 * 8) & 0xff);
        packetHeader5b[11] = cmdInfo.result;
        packetHeader5b[12] = 0;
        // No case reads position. The assignment to 13 + dataLen after the cases decides the
        // datagram length.
        int position = 13;
        bodyPacket.position = position;

        // Command 19 body: zero at 13, fixed bytes at 14..17, the name padded to 320 bytes at
        // 18..337, its byte length at 338..341 and transportMode at 342..345 (both low byte
        // first), then documentSize and modifiedDate at 346..353 and 354..361. sendDocumentPlay2
        // keeps the name under 256 bytes.
        if (cmdInfo.cmdId == 19) {

            byte[] udid = ByteUtils.padStringBytes(udpService.documentName, 320);
            int lengthOfUdid = udpService.documentName.getBytes().length;

            int onlyVideoFlag = DeviceManager.transportMode;
            bodyPacket.bytes[342] = (byte) ((byte) (onlyVideoFlag >> 0 * 8) & 0xff);
            bodyPacket.bytes[343] = (byte) ((byte) (onlyVideoFlag >> 1 * 8) & 0xff);
            bodyPacket.bytes[344] = (byte) ((byte) (onlyVideoFlag >> 2 * 8) & 0xff);
            bodyPacket.bytes[345] = (byte) ((byte) (onlyVideoFlag >> 3 * 8) & 0xff);

            byte[]  lastHeartbeatBytes = ByteUtils.longToBigEndianBytes(udpService.documentSize);
            byte[] documentStringBytes = ByteUtils.longToBigEndianBytes(udpService.modifiedDate);
            bodyPacket.bytes[13] = (byte) 0x00;
            bodyPacket.bytes[14] = (byte) 0xf2;
            bodyPacket.bytes[15] = (byte) 0x1a;
            bodyPacket.bytes[16] = (byte) 0x00;
            bodyPacket.bytes[17] = 0x00;
            System.arraycopy(udid, 0, bodyPacket.bytes, 18, 320);
            bodyPacket.bytes[338] = (byte) ((byte) (lengthOfUdid >> 0 * 8) & 0xff);
            bodyPacket.bytes[339] = (byte) ((byte) (lengthOfUdid >> 1 * 8) & 0xff);
            bodyPacket.bytes[340] = (byte) ((byte) (lengthOfUdid >> 2 * 8) & 0xff);
            bodyPacket.bytes[341] = (byte) ((byte) (lengthOfUdid >> 3 * 8) & 0xff);
            System.arraycopy(lastHeartbeatBytes, 0, bodyPacket.bytes, 346, 8);
            System.arraycopy(documentStringBytes, 0, bodyPacket.bytes, 354, 8);

        } else if (cmdInfo.cmdId == 38) {
            // Uses a 4-byte length at 14..17 followed by a 256-byte padded name at 18..273, so the
            // body needs 261 bytes. The name is the package sendStartApp set (clientName is never set).
            byte[] ipAddress = ByteUtils.padStringBytes(udpService.startAppPackage, 256);
            byte[] length = ByteUtils.emptyBytes(udpService.startAppPackage.getBytes().length);
            bodyPacket.bytes[13] = 0x00;
            System.arraycopy(length, 0, bodyPacket.bytes, 14, 4);
            System.arraycopy(ipAddress, 0, bodyPacket.bytes, 18, 256);
        } else if (cmdInfo.cmdId == 49) {
            // Command 49 copies bytes 13..26 of the CmdInfo's own data, which
            // sendSmallBallUiEventCmd2 filled, to the same offsets. dataLen 17 makes the datagram
            // 30 bytes long.
            bodyPacket.bytes[13] = cmdInfo.data[13];
            bodyPacket.bytes[14] = cmdInfo.data[14];
            bodyPacket.bytes[15] = cmdInfo.data[15];
            bodyPacket.bytes[16] = cmdInfo.data[16];
            bodyPacket.bytes[17] = cmdInfo.data[17];
            bodyPacket.bytes[18] = cmdInfo.data[18];
            bodyPacket.bytes[19] = cmdInfo.data[19];
            bodyPacket.bytes[20] = cmdInfo.data[20];
            bodyPacket.bytes[21] = cmdInfo.data[21];
            bodyPacket.bytes[22] = cmdInfo.data[22];
            bodyPacket.bytes[23] = cmdInfo.data[23];
            bodyPacket.bytes[24] = cmdInfo.data[24];
            bodyPacket.bytes[25] = cmdInfo.data[25];
            bodyPacket.bytes[26] = cmdInfo.data[26];
        } else if (cmdInfo.cmdId == 41) {
            bodyPacket.bytes[13] = (byte) 0x00;
            // Only the low byte of microphoneStatus is sent. Values above 255 wrap, so 257 goes out as 1.
            bodyPacket.bytes[14] = (byte) udpService.microphoneStatus;
        } else if (cmdInfo.cmdId == 40) {
            // Zero at 13, then the 4 bytes ByteUtils.emptyBytes makes of cameraCmdValue at 14..17,
            // which is exactly dataLen 5.
            byte[] ackByte = ByteUtils.emptyBytes(udpService.cameraCmdValue);
            bodyPacket.bytes[13] = (byte) 0x00;
            System.arraycopy(ackByte, 0, bodyPacket.bytes, 14, 4);
        } else if (cmdInfo.cmdId == 39) {
            // Mode byte at 13 and transportMode at 14..17, low byte first: the 5 bytes of dataLen
            // for command 39.
            bodyPacket.bytes[13] = (byte) udpService.remoteControlMode;
            int onlyVideoFlag = DeviceManager.transportMode;
            bodyPacket.bytes[14] = (byte) ((byte) (onlyVideoFlag >> 0 * 8) & 0xff);
            bodyPacket.bytes[15] = (byte) ((byte) (onlyVideoFlag >> 1 * 8) & 0xff);
            bodyPacket.bytes[16] = (byte) ((byte) (onlyVideoFlag >> 2 * 8) & 0xff);
            bodyPacket.bytes[17] = (byte) ((byte) (onlyVideoFlag >> 3 * 8) & 0xff);
        } else if (cmdInfo.cmdId == 35) {
            // 15-byte body that fits PhotoScaleSender's 28-byte buffer exactly (13 + 15).
            // Float.floatToRawIntBits keeps the IEEE bits, so the receiver must rebuild the floats
            // with the same byte order ByteUtils.emptyBytes uses.
            byte[] accelX = ByteUtils.emptyBytes(Float.floatToRawIntBits(udpService.accelX));
            byte[] accelY = ByteUtils.emptyBytes(Float.floatToRawIntBits(udpService.accelY));
            byte[] accelZ = ByteUtils.emptyBytes(Float.floatToRawIntBits(udpService.accelZ));

            bodyPacket.bytes[13] = udpService.audioFlag;
            bodyPacket.bytes[14] = accelX[0];
            bodyPacket.bytes[15] = accelX[1];
            bodyPacket.bytes[16] = accelX[2];
            bodyPacket.bytes[17] = accelX[3];
            bodyPacket.bytes[18] = accelY[0];
            bodyPacket.bytes[19] = accelY[1];
            bodyPacket.bytes[20] = accelY[2];
            bodyPacket.bytes[21] = accelY[3];
            bodyPacket.bytes[22] = accelZ[0];
            bodyPacket.bytes[23] = accelZ[1];
            bodyPacket.bytes[24] = accelZ[2];
            bodyPacket.bytes[25] = accelZ[3];
            bodyPacket.bytes[26] = udpService.receiverScreenCount;
            bodyPacket.bytes[27] = udpService.photoFlag;
        } else if (cmdInfo.cmdId == 8) {
            // Fixed 1 at 13 and transportMode at 14..17 for command 8.
            int onlyVideoFlag = DeviceManager.transportMode;
            bodyPacket.bytes[13] = (byte) 1;
            bodyPacket.bytes[14] = (byte) ((byte) (onlyVideoFlag >> 0 * 8) & 0xff);
            bodyPacket.bytes[15] = (byte) ((byte) (onlyVideoFlag >> 1 * 8) & 0xff);
            bodyPacket.bytes[16] = (byte) ((byte) (onlyVideoFlag >> 2 * 8) & 0xff);
            bodyPacket.bytes[17] = (byte) ((byte) (onlyVideoFlag >> 3 * 8) & 0xff);
        } else if (cmdInfo.cmdId == 27) {
            // volumeProgress goes out little-endian in 4 bytes, which is the whole 4-byte body of this
            // code.
            bodyPacket.bytes[13] = (byte) ((udpService.volumeProgress) & 0xff);
            bodyPacket.bytes[14] = (byte) ((udpService.volumeProgress >> 8) & 0xff);
            bodyPacket.bytes[15] = (byte) ((udpService.volumeProgress >> 16) & 0xff);
            bodyPacket.bytes[16] = (byte) ((udpService.volumeProgress >> 24) & 0xff);
        } else if (cmdInfo.cmdId == 180) {
            // Pin length as one byte at 13, so a 300-byte pin would be announced as 44. The pin
            // follows, padded to 20 bytes at 14..33, which is exactly dataLen 21.
            byte[] ipText1 = ByteUtils.padStringBytes(udpService.pincode, 20);
            int length = udpService.pincode.getBytes().length;
            bodyPacket.bytes[13] = (byte) length;
            System.arraycopy(ipText1, 0, bodyPacket.bytes, 14, 20);
        } else if (cmdInfo.cmdId == 36) {
            // Zero at 13, fixed bytes at 14..17, snapshotId at 18..21 and transportMode at 22..25:
            // 13 body bytes.
            byte[] video = ByteUtils.emptyBytes(udpService.snapshotId);
            bodyPacket.bytes[13] = (byte) 0x00;
            bodyPacket.bytes[14] = (byte) 0xf0;
            bodyPacket.bytes[15] = (byte) 0x1a;
            bodyPacket.bytes[16] = (byte) 0x00;
            bodyPacket.bytes[17] = 0x00;
            System.arraycopy(video, 0, bodyPacket.bytes, 18, 4);

            int onlyVideoFlag = DeviceManager.transportMode;
            bodyPacket.bytes[22] = (byte) ((byte) (onlyVideoFlag >> 0 * 8) & 0xff);
            bodyPacket.bytes[23] = (byte) ((byte) (onlyVideoFlag >> 1 * 8) & 0xff);
            bodyPacket.bytes[24] = (byte) ((byte) (onlyVideoFlag >> 2 * 8) & 0xff);
            bodyPacket.bytes[25] = (byte) ((byte) (onlyVideoFlag >> 3 * 8) & 0xff);
        } else if (cmdInfo.cmdId == 33) {
            // Zero at 13, then moviePosition low byte first: 300 goes out as 44, 1, 0, 0.
            bodyPacket.bytes[13] = (byte) 0x00;
            int userLevel = udpService.moviePosition;
            bodyPacket.bytes[14] = (byte) ((byte) (userLevel >> 0 * 8) & 0xff);
            bodyPacket.bytes[15] = (byte) ((byte) (userLevel >> 1 * 8) & 0xff);
            bodyPacket.bytes[16] = (byte) ((byte) (userLevel >> 2 * 8) & 0xff);
            bodyPacket.bytes[17] = (byte) ((byte) (userLevel >> 3 * 8) & 0xff);
        } else if (cmdInfo.cmdId == 21) {
            // Command 21 shares command 19's layout up to 345: the name padded to 320 at 18, its
            // length at 338 and transportMode at 342. Then cmdPort, deviceVersion and movieUrl
            // follow, padded to 64 bytes each at 346, 410 and 474, ending at byte 537, the last of
            // the 538-byte buffer. Byte 13 is 1 when autoStart is false.
            byte[] ipText = ByteUtils.padStringBytes(udpService.cmdIp, 320);
            int length = udpService.cmdIp.getBytes().length;
            int onlyVideoFlag = DeviceManager.transportMode;
            byte[] cmdPort = ByteUtils.padStringBytes(udpService.cmdPort, 64);
            byte[] deviceVersion = ByteUtils.padStringBytes(udpService.deviceVersion, 64);
            byte[] movieStr = ByteUtils.padStringBytes(udpService.movieUrl, 64);
            bodyPacket.bytes[13] = (byte) (!udpService.autoStart ? 1 : 0);
            bodyPacket.bytes[14] = (byte) 0xf2;
            bodyPacket.bytes[15] = (byte) 0x1a;
            bodyPacket.bytes[16] = (byte) 0x00;
            bodyPacket.bytes[17] = 0x00;
            System.arraycopy(ipText, 0, bodyPacket.bytes, 18, 320);
            bodyPacket.bytes[338] = (byte) ((byte) (length >> 0 * 8) & 0xff);
            bodyPacket.bytes[339] = (byte) ((byte) (length >> 1 * 8) & 0xff);
            bodyPacket.bytes[340] = (byte) ((byte) (length >> 2 * 8) & 0xff);
            bodyPacket.bytes[341] = (byte) ((byte) (length >> 3 * 8) & 0xff);
            bodyPacket.bytes[342] = (byte) ((byte) (onlyVideoFlag >> 0 * 8) & 0xff);
            bodyPacket.bytes[343] = (byte) ((byte) (onlyVideoFlag >> 1 * 8) & 0xff);
            bodyPacket.bytes[344] = (byte) ((byte) (onlyVideoFlag >> 2 * 8) & 0xff);
            bodyPacket.bytes[345] = (byte) ((byte) (onlyVideoFlag >> 3 * 8) & 0xff);
            System.arraycopy(cmdPort, 0, bodyPacket.bytes, 346, 64);
            System.arraycopy(deviceVersion, 0, bodyPacket.bytes, 410, 64);
            System.arraycopy(movieStr, 0, bodyPacket.bytes, 474, 64);
        } else if (cmdInfo.cmdId == 199) {
            // Same name block as command 19 (zero, fixed bytes, 320-byte padded name, 4-byte
            // length) filled from photoData. dataLen 341 gives a 354-byte datagram.
            byte[] photoData = ByteUtils.padStringBytes(udpService.photoData, 320);
            int length = udpService.photoData.getBytes().length;
            Log.e(TAG, "getPacketData() photoLength=" + length);
            bodyPacket.bytes[13] = (byte) 0x00;
            bodyPacket.bytes[14] = (byte) 0xf2;
            bodyPacket.bytes[15] = (byte) 0x1a;
            bodyPacket.bytes[16] = (byte) 0x00;
            bodyPacket.bytes[17] = 0x00;
            System.arraycopy(photoData, 0, bodyPacket.bytes, 18, 320);
            bodyPacket.bytes[338] = (byte) ((byte) (length >> 0 * 8) & 0xff);
            bodyPacket.bytes[339] = (byte) ((byte) (length >> 1 * 8) & 0xff);
            bodyPacket.bytes[340] = (byte) ((byte) (length >> 2 * 8) & 0xff);
            bodyPacket.bytes[341] = (byte) ((byte) (length >> 3 * 8) & 0xff);
        } else if (cmdInfo.cmdId == 197) {
            // Zero at 13, the text's byte length at 14..17, then the text padded to 480 bytes at
            // 18..497. dataLen 525 sends through byte 537.
            byte[] textData = ByteUtils.padStringBytes(udpService.inputContent, 480);
            int length = udpService.inputContent.getBytes().length;
            bodyPacket.bytes[13] = (byte) 0x00;
            bodyPacket.bytes[14] = (byte) ((byte) (length >> 0 * 8) & 0xff);
            bodyPacket.bytes[15] = (byte) ((byte) (length >> 1 * 8) & 0xff);
            bodyPacket.bytes[16] = (byte) ((byte) (length >> 2 * 8) & 0xff);
            bodyPacket.bytes[17] = (byte) ((byte) (length >> 3 * 8) & 0xff);
            System.arraycopy(textData, 0, bodyPacket.bytes, 18, 480);
        } else if (cmdInfo.cmdId == 4) {
            // Command 4 body (86 bytes, 13..98): local IP padded to 64 bytes, the two scan values
            // as 16-bit low-byte-first at 77..80, zeros, transportMode at 86..89, zeros, and flag
            // byte 98 set to 1. Command 68 below writes the same fields with 3 in byte 98. Casting
            // to short keeps only the low 16 bits of each scan value.
            String ipAddress = DeviceManager.localIp;
            byte[] ipbyte = ByteUtils.padStringBytes(ipAddress, 64);
            short scanIntervalSeconds = (short) DeviceManager.scanCount;
            short scanDurationSeconds = (short) DeviceManager.scanLimit;
            int onlyVideoFlag = DeviceManager.transportMode;
            System.arraycopy(ipbyte, 0, bodyPacket.bytes, 13, 64);
            bodyPacket.bytes[77] = (byte) ((byte) (scanIntervalSeconds >> 0 * 8) & 0xff);
            bodyPacket.bytes[78] = (byte) ((byte) (scanIntervalSeconds >> 1 * 8) & 0xff);
            bodyPacket.bytes[79] = (byte) ((byte) (scanDurationSeconds >> 0 * 8) & 0xff);
            bodyPacket.bytes[80] = (byte) ((byte) (scanDurationSeconds >> 1 * 8) & 0xff);
            bodyPacket.bytes[81] = 0;
            bodyPacket.bytes[82] = 0;
            bodyPacket.bytes[83] = 0;
            bodyPacket.bytes[84] = 0;
            bodyPacket.bytes[85] = 0;

            bodyPacket.bytes[86] = (byte) ((byte) (onlyVideoFlag >> 0 * 8) & 0xff);
            bodyPacket.bytes[87] = (byte) ((byte) (onlyVideoFlag >> 1 * 8) & 0xff);
            bodyPacket.bytes[88] = (byte) ((byte) (onlyVideoFlag >> 2 * 8) & 0xff);
            bodyPacket.bytes[89] = (byte) ((byte) (onlyVideoFlag >> 3 * 8) & 0xff);
            bodyPacket.bytes[90] = (byte) ((byte) (0 << 0) & 0xff);
            bodyPacket.bytes[91] = 0;
            bodyPacket.bytes[92] = 0;
            bodyPacket.bytes[93] = 0;
            bodyPacket.bytes[94] = (byte) 0x00;
            bodyPacket.bytes[95] = (byte) 0x00;
            bodyPacket.bytes[96] = (byte) 0x00;
            bodyPacket.bytes[97] = 0x00;
            bodyPacket.bytes[98] = (byte) (1 | 0 | 0 | 0 | 0 | 0);
        } else if (cmdInfo.cmdId == 68) {
            String ipAddress = DeviceManager.localIp;
            byte[] ipbyte = ByteUtils.padStringBytes(ipAddress, 64);
            short scanIntervalSeconds = (short) DeviceManager.scanCount;
            short scanDurationSeconds = (short) DeviceManager.scanLimit;
            int onlyVideoFlag = DeviceManager.transportMode;

            System.arraycopy(ipbyte, 0, bodyPacket.bytes, 13, 64);
            bodyPacket.bytes[77] = (byte) ((byte) (scanIntervalSeconds >> 0 * 8) & 0xff);
            bodyPacket.bytes[78] = (byte) ((byte) (scanIntervalSeconds >> 1 * 8) & 0xff);
            bodyPacket.bytes[79] = (byte) ((byte) (scanDurationSeconds >> 0 * 8) & 0xff);
            bodyPacket.bytes[80] = (byte) ((byte) (scanDurationSeconds >> 1 * 8) & 0xff);
            bodyPacket.bytes[81] = 0;
            bodyPacket.bytes[82] = 0;
            bodyPacket.bytes[83] = 0;
            bodyPacket.bytes[84] = 0;
            bodyPacket.bytes[85] = 0;

            bodyPacket.bytes[86] = (byte) ((byte) (onlyVideoFlag >> 0 * 8) & 0xff);
            bodyPacket.bytes[87] = (byte) ((byte) (onlyVideoFlag >> 1 * 8) & 0xff);
            bodyPacket.bytes[88] = (byte) ((byte) (onlyVideoFlag >> 2 * 8) & 0xff);
            bodyPacket.bytes[89] = (byte) ((byte) (onlyVideoFlag >> 3 * 8) & 0xff);
            bodyPacket.bytes[90] = 0;
            bodyPacket.bytes[91] = 0;
            bodyPacket.bytes[92] = 0;
            bodyPacket.bytes[93] = 0;
            bodyPacket.bytes[94] = 0;
            bodyPacket.bytes[95] = 0;
            bodyPacket.bytes[96] = (byte) 0x00;
            bodyPacket.bytes[97] = (byte) 0x00;
            bodyPacket.bytes[98] = (byte) (1 | 2 | 0 | 0 | 0 | 0 | 0 | 0);
        } else if (cmdInfo.cmdId == 196) {
            // The 72 staged bytes copied next cover 13..84, the whole body, byte 13 included.
            bodyPacket.bytes[13] = (byte) udpService.orientation;
            System.arraycopy(udpService.buffer, 0, bodyPacket.bytes, 13, 72);
        } else if (cmdInfo.cmdId == 195) {
            // Orientation at 13, then the 4-byte forms of width and height at 14..17 and 18..21:
            // the 9 bytes of dataLen.
            byte[] width = ByteUtils.emptyBytes(udpService.frameWidth);
            byte[] height = ByteUtils.emptyBytes(udpService.frameHeight);
            bodyPacket.bytes[13] = (byte) udpService.orientation;
            System.arraycopy(width, 0, bodyPacket.bytes, 14, height.length);
            System.arraycopy(height, 0, bodyPacket.bytes, 18, height.length);
        } else if (cmdInfo.cmdId == 198) {
            // Camera status at 13 and transportMode at 14..17.
            bodyPacket.bytes[13] = (byte) udpService.cameraStatus;
            int onlyVideoFlag = DeviceManager.transportMode;
            bodyPacket.bytes[14] = (byte) ((byte) (onlyVideoFlag >> 0 * 8) & 0xff);
            bodyPacket.bytes[15] = (byte) ((byte) (onlyVideoFlag >> 1 * 8) & 0xff);
            bodyPacket.bytes[16] = (byte) ((byte) (onlyVideoFlag >> 2 * 8) & 0xff);
            bodyPacket.bytes[17] = (byte) ((byte) (onlyVideoFlag >> 3 * 8) & 0xff);
        } else if (cmdInfo.cmdId == 12) {// 0x0c
            // Command 12 has no body (dataLen 0), so its value rides in header byte 12 in place of
            // the zero written above.
            bodyPacket.bytes[12] = cmdInfo.subResult;
        }
        // For command 33 this is 13 + 5 = 18, the byte count CmdSender sends.
        bodyPacket.position = 13 + dataLen;
    }


    /**
     * Broadcasts msg and waits up to 3 s for a handler to set LockedValue non-zero. Broadcasting
     * inside the synchronized block means a handler on another thread that synchronizes on the
     * same object cannot notify before wait releases the monitor, so the wake-up is not lost. The
     * value is checked again after waking, to tell a timeout from a wake-up in the log.
     */
    public static void waitForPlay(Message msg) {
        String caller = LogHelper.getCallerName(2);
        synchronized (LockedValue.getInstance()) {
            LockedValue.getInstance().setValue(0);
            HandlerManager.getInstance().broadcastMessage(msg);
            try {
                if (LockedValue.getInstance().value == 0) {
                    long startTime = System.currentTimeMillis();
                    LockedValue.getInstance().wait(3000L);
                    long waitedTime = System.currentTimeMillis() - startTime;
                    if (LockedValue.getInstance().value == 0) {
                        LogHelper.logErrorFormat("play-stop", "procPlayWait() call PlayLockObject.getInstance().wait(3000) timeout, who=" + caller);
                    } else {
                        LogHelper.logErrorFormat("play-stop", "procPlayWait() real wait time = " + waitedTime + ", who = " + caller);
                    }
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
    }


    /**
     * Puts a stop (command 5, index 10) into mainCmdQueue as if the receiver had sent it; 10 is
     * below 100, the range dispatchReceivedCmd routes there. For a played mirror,
     * DealUnactiveCmdThread turns it into sendMirrorStop2(100), which stops locally and sends
     * nothing.
     */
    public static void sendStopPlay(int playType) { // 停止通知
        CmdInfo cmdInfo = CmdPool.obtain();

        cmdInfo.cmdId = 5;
        cmdInfo.cmdIndex = 0xA;
        cmdInfo.tagType = playType;
        try {
            mainCmdQueue.put(cmdInfo);
            Log.e(TAG, "sendStopCurPlay() " + cmdInfo.toString());
            cmdInfo = null;
        } catch (InterruptedException ex) {
            Log.e(TAG, "sendStopCurPlay() failed,e=" + ex.toString());
            ex.printStackTrace();
        }
        // only recycled when it could not be queued
        if (cmdInfo != null) {
            CmdPool.recycle(cmdInfo);
        }
    }

    /**
     * Shows the 1x1 keep-screen-on window when show is 1 and the float-permission preference is 1,
     * and hides it otherwise. HeartbeatSender calls this from its own thread once a second, so the
     * view change is posted to controlLayout, and the tag is set at once so repeats are dropped.
     * If the window was never built, the show path builds it first.
     */
    public static void setTransparentWindowVisible(UdpService service, int show) {
        if (PreferenceStore.getValue("spkey_has_float_permission", 0) != 1 || show != 1) {
            if (service.controlLayout != null && service.windowManager2 != null && service.overlayLayoutParams != null && !"hide".equals(service.controlLayout.getTag())) {
                service.controlLayout.setTag("hide");
                service.controlLayout.post(new HideWindowTask(service));
            }
        } else if (service.controlLayout != null && service.windowManager2 != null && service.overlayLayoutParams != null) {
            if ("show".equals(service.controlLayout.getTag())) {
                return;
            }

            service.controlLayout.setTag("show");
            service.controlLayout.post(new ShowWindowTask(service));
        } else {
            Log.i(TAG, "show1pxTransparentWindow(), but no init, ready to init!");
            service.initOverlayView();
            if (service.controlLayout == null || service.windowManager2 == null || service.overlayLayoutParams == null) {
                return;
            }

            if ("show".equals(service.controlLayout.getTag())) {
                return;
            }

            service.controlLayout.setTag("show");
            service.controlLayout.post(new ShowWindowInitTask(service));
        }

    }

    /**
     * Media kind carried as tagType in header byte 1. Non-media commands use nothing (0).
     * sendMovieCommand and sendMovieStop2 choose video, music or photo from AppStatusManager, and
     * blockTakeAfterSendCmd2 rejects a result-1 reply whose tagType differs from the sent one.
     */
    public enum EnumMovieType
    {
        nothing(0),
        video(1),
        music(2),
        photo(3);
        public int value;

        private EnumMovieType(int value) {
            this.value = value;
        }
    }

    /** The command socket (port 6889) the stop notices go out on, as CmdSender's. */
    public static DatagramSocket getSendCmdSocket(UdpService service) {
        return service.controlSocket;
    }

    /** Port 6785: the receiver's 4-byte heartbeats. */
    public static DatagramSocket getHeartbeatReceiveSocket(UdpService service) {
        return service.ackSocket;
    }

    /**
     * Same socket as getHeartbeatReceiveSocket (ackSocket, port 6785).
     */
    public static DatagramSocket getSmallBallHeartbeatSocket(UdpService service) {
        return service.ackSocket;
    }

    /** Port 6787: the mobile-device connect requests go out on it. */
    public static DatagramSocket getVolumeSocket(UdpService service) {
        return service.discoverSocket;
    }

    /**
     * cmdReceiveSocket, bound to defaultIpStr:6789; MoviePosReceiver reads position reports from
     * it.
     */
    public static DatagramSocket getScreenSocket(UdpService service) {
        return service.cmdReceiveSocket;
    }

    public static boolean isRunning(UdpService service) {
        return service.running;
    }

    /**
     * audioSocket, bound to any address on 6788; PhotoScaleSender sends from it.
     */
    public static DatagramSocket getCameraSocket(UdpService service) {
        return service.audioSocket;
    }

    public static float getDownY(UdpService service) {
        return service.downY;
    }

    public static float setDownY(UdpService service, float value) {
        service.downY = value;
        return value;
    }

    //获取最后一次取得sync的时间
    public static long getLastSyncTime(UdpService service) {
        // Read under lock, the lock updateLastLockTime writes with, so SmallBallTimeoutChecker
        // never reads a half-written long from another thread.
        service.lock.lock();
        long syncTime = service.lastSyncTime;
        service.lock.unlock();
        return syncTime;
    }

    public static float getDownRawY(UdpService service) {
        return service.downRawY;
    }

    public static float setDownRawY(UdpService service, float value) {
        service.downRawY = value;
        return value;
    }

    /**
     * heartBeatSocket, bound to defaultIpStr:6890; HeartbeatListener reads status packets from it.
     */
    public static DatagramSocket getHeartBeatSocket(UdpService service) {
        return service.heartBeatSocket;
    }

    /**
     * photoSocket, bound to defaultIpStr:6788; PhotoScaleReceiver reads zoom reports from it.
     */
    public static DatagramSocket getPhotoSocket(UdpService service) {
        return service.photoSocket;
    }

    public static short getRecordCmd(UdpService service) {
        return service.recordCmd;
    }

    public static int getMediaState(UdpService service) {
        return service.mediaState;
    }

    /**
     * Ignores its argument and returns the static lastActiveTime.
     */
    public static long getLastConnectTime(UdpService udpService) {
        return lastActiveTime;
    }

    public static void postMessage(Message message1) {
        HandlerManager.getInstance().broadcastMessage(message1);
    }

    public static DatagramSocket getDocumentSocket(UdpService service) {
        return service.documentSocket;
    }

    public static WindowManager.LayoutParams getLayoutParams(UdpService service) {
        return service.layoutParams;
    }

    public static WindowManager getWindowManager(UdpService service) {
        return service.windowManager;
    }

    public static RelativeLayout getOverlayLayout(UdpService service) {
        return service.overlayLayout;
    }

    public static VideoRecordThread getVideoRecordThread(UdpService service) {
        return service.videoRecordThread;
    }

    /**
     * broadcastSendSocket, bound to any address on 6786; SmallBallSyncReceiver reads sync
     * datagrams from it.
     */
    public static DatagramSocket getMovieSocket(UdpService service) {
        return service.broadcastSendSocket;
    }

    /**
     * broadcastSocket, bound to any address on 6891 with broadcast enabled; BroadcastSender sends
     * from it.
     */
    public static DatagramSocket getRemoteSocket(UdpService service) {
        return service.broadcastSocket;
    }

    public static MirrorScreenController getPlayController(UdpService service) {
        return service.playController;
    }

    public static short getVolumeCmd(UdpService service) {
        return service.volumeCmd;
    }

    public static DatagramSocket getAudioSocket(UdpService service) {
        return service.audioSocket;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Same handshake as waitForPlay, on LockedCounter, waiting at most 1 s; stop paths use it with
     * messages 4206 and 4298.
     */
    public static void waitForPlayStop(Message params) {
        String whoCall3s = LogHelper.getCallerName(2);
        LockedCounter counter = LockedCounter.getInstance();
        synchronized (counter) {
            counter.setValue(0);
            HandlerManager.getInstance().broadcastMessage(params);
            try {

                counter = LockedCounter.getInstance();
                if (counter.value == 0) {
                    long tmpBegin = System.currentTimeMillis();
                    counter = LockedCounter.getInstance();
                    counter.wait(1000);
                    long tmpDiff = System.currentTimeMillis() - tmpBegin;

                    if (LockedValue.getInstance().value == 0) {
                        LogHelper.logErrorFormat("play-stop", "procStopWait() call StopLockObject.getInstance().wait(3000) timeout, who=" + whoCall3s);
                    } else {
                        LogHelper.logErrorFormat("play-stop", "procStopWait() real wait time = " + tmpDiff + ", who = " + whoCall3s);
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static String normalizeIp(UdpService service, String address) {
        cmdLock.lock();
        if (address != null) {
            String ip = address.replace("/", "");
            if (ip.equals("::1"))
                ip = null;
            address = ip;
            if (ip != null)
                if (ip.equals("0.0.0.0")) {
                    address = null;
                } else {
                    address = ip;
                }
        } else {
            address = null;
        }
        cmdLock.unlock();
        return address;
    }

    /**
     * extraSocket, bound to defaultIpStr:6787; MobileDevConnectReceiver reads connect replies from
     * it.
     */
    public static DatagramSocket getSnapshotSocket(UdpService service) {
        return service.extraSocket;
    }

    /**
     * cmdSocket, bound to any address on 6890; HeartbeatSender's UDP heartbeats leave from it.
     */
    public static DatagramSocket getMainSocket(UdpService service) {
        return service.cmdSocket;
    }

    public static short getStopCmd(UdpService service) {
        return service.stopCmd;
    }

    /**
     * broadcastIpSocket, bound to defaultIpStr:6891 with broadcast enabled; BroadcastReceiver2
     * reads device announcements from it.
     */
    public static DatagramSocket getInputSocket(UdpService service) {
        return service.broadcastIpSocket;
    }

    public static short getPauseCmd(UdpService service) {
        return service.pauseCmd;
    }

    /**
     * Same handshake as waitForPlay, on LockedFlag, with a 3-second limit. The deal* methods call
     * it with message 4098 when no reply came.
     */
    public static void waitForTimeout(Message params) {
        final String whoCall = LogHelper.getCallerName(2);
        LockedFlag flag = LockedFlag.getInstance();
        synchronized (flag) {
            flag.setValue(0);
            HandlerManager.getInstance().broadcastMessage(params);

            try {
                flag = LockedFlag.getInstance();

                if (flag.value == 0) {
                    long begin = System.currentTimeMillis();
                    flag = LockedFlag.getInstance();
                    flag.wait(3000);
                    long diff = System.currentTimeMillis() - begin;

                    if (LockedValue.getInstance().value == 0) {
                        LogHelper.logErrorFormat("play-stop", "procTimeoutWait() call TimeoutLockObject.getInstance().wait(3000) timeout, who=" + whoCall);
                    } else {
                        LogHelper.logErrorFormat("play-stop", "procTimeoutWait() real wait time = " + diff + ", who = " + whoCall);
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendConnectNeedReply(String dstIp, final int tag) {
        if (!((dstIp == null) || (dstIp.equals("")) || (dstIp.equals("0.0.0.0")))) {
            Log.e(TAG, "sendMobieDevConnectNeedReply()  enter , ip = " + dstIp + "," + "tag = " + tag + ",tag_support_tcp = " + (int) DeviceManager.getTcpSupportFlag());
            if ((1 == DeviceManager.getTcpSupportFlag()) && (tag == 1)) {
                if ((this.cmdTcpManager == null) || (this.heartbeatTcpManager == null)) {
                    Log.e(TAG, "sendMobieDevConnectNeedntReply() failed, mClientCmdTcpThreadMgr=" + this.cmdTcpManager + ",mClientHeartBeatTcpThreadMgr=" + this.heartbeatTcpManager);
                    return;
                }
                if (this.cmdTcpManager.openClientSocket2(dstIp) != 0)
                    return;
                if (this.heartbeatTcpManager.connect(dstIp) != 0)
                    return;
                lastActiveTime = System.currentTimeMillis();
                Log.e(TAG, "sendMobieDevConnectNeedntReply() ip=" + dstIp);

            }
            CmdInfo localCmdInfo = CmdPool.obtain();
            localCmdInfo.cmdId = 48;
            localCmdInfo.tagType = 2;
            localCmdInfo.cmdIndex = nextCmdIndex();
            StringBuilder localStringBuilder = localCmdInfo.dstIp;
            localStringBuilder.delete(0, localStringBuilder.length());
            localCmdInfo.dstIp.append(dstIp);
            localCmdInfo.arg = tag;
            try {
                // put blocks while cmd21Queue is full. If interrupted, the command is returned to
                // the pool because no queue owns it.
                cmd21Queue.put(localCmdInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
                CmdPool.recycle(localCmdInfo);
            }
        }

    }

    /**
     * Command 197 goes straight to sendCmdQueue with no reply wait. inputContent is read when
     * CmdSender builds the packet, so a second call before the first is sent changes the text of
     * both.
     */
    public void sendInputCmd2(String dstIp, String content) {
        Log.i(TAG, "sendInputCmd() info:dst_ip=" + dstIp + "," + "cmdId =197 , content = " + content);
        CmdInfo infoCmd = CmdPool.obtain();
        infoCmd.cmdId = 197;
        infoCmd.tagType = 0;
        infoCmd.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = infoCmd.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        infoCmd.dstIp.append(dstIp);
        infoCmd.port = 6889;
        inputContent = content;
        enqueueCmd(infoCmd);
    }

    /**
     * Queues command 5 with arg 0 through cmd21Queue; dealMirrorStop's non-100 branch then sends
     * it to the receiver and stops locally. Nothing is queued unless a mirror is in the played
     * state.
     */
    public void sendMirrorStop3() {
        Log.i(TAG, "sendMirrorStop()");
        if (AppStatusManager.isPlayedMirror())
            sendCommand((short) 5, AppStatusManager.getIpAddress(), 6889);
        else
            LogHelper.logMessageWithCaller("refuse send stop because AppStatus=" + AppStatusManager.getStatus());
    }

    /**
     * Waits for the reply to command 199. A reply blockTakeAfterSendCmd2 returns has result 1 or
     * one of its refusal codes, so a result above 1 here means refused and raises 4231. No reply
     * raises 4098 through waitForTimeout.
     */
    public void dealCameraPhotoPlay2(CmdInfo request) {
        Log.i(TAG, "dealCameraPhotoPlay()  cmdId = " + request.cmdId);
        CmdInfo localCmdInfo = blockTakeAfterSendCmd2(request, replyQueue);
        Log.i(TAG, "dealCameraPhotoPlay blockTakeAfterSendCmd  cmdInfo = null is " + (localCmdInfo == null));
        if (null != localCmdInfo) {
            Log.i(TAG, "dealCameraPhotoPlay blockTakeAfterSendCmd  cmdInfo = " + localCmdInfo.cmdId + " , cmdInfo.result = " + localCmdInfo.result);
            if (localCmdInfo.result > 1)
                HandlerManager.getInstance().broadcastEmptyMessage(4231);
        } else {
            Message localMessage = Message.obtain();
            localMessage.what = 4098;
            localMessage.arg1 = 0;
            waitForTimeout(localMessage);
            return;
        }
        CmdPool.recycle(localCmdInfo);
    }

    /**
     * Command 27 carries volumeProgress as its 4-byte body. DispatchCmdThread forwards 27 to
     * sendCmdQueue without a reply wait, and sendMovieCommand drops it when nothing is playing.
     */
    public void sendMovieVolAdd(int progress) {
        volumeProgress = progress;
        Log.i(TAG, "sendMovieVoladd() AppStatus=" + AppStatusManager.getStatus() + "; vol_progress=" + progress);
        sendMovieCommand((short) 27);
    }

    /**
     * Command 201 is a bare header sent with no reply wait; dispatchReceivedCmd discards a reply
     * with index 100 or more.
     */
    public void sendCameraPhotoStop2(String dstIp) {
        Log.i(TAG, "sendCameraPhotoStop()  cmdId = 201");
        CmdInfo localCmdInfo = CmdPool.obtain();
        localCmdInfo.cmdId = 201;
        localCmdInfo.tagType = 0;
        localCmdInfo.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = localCmdInfo.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        localCmdInfo.dstIp.append(dstIp);
        localCmdInfo.port = 6889;
        enqueueCmd(localCmdInfo);
    }

    /**
     * Empties both global addresses before sending, so a failed request leaves them empty. A
     * result-1 reply holds a 2-byte length at 13..14 and the string after it, split on "&&": for
     * "A&&B", lastIp becomes A and wifiIp becomes B. A length that runs past data is logged and
     * ignored.
     */
    public void dealGetApInfo(CmdInfo request) {
        Log.i(TAG, "dealGetAPInfoCmd()  cmdId = " + request.cmdId);
        request.dstIp.toString();
        GlobalData.lastIp = "";
        GlobalData.wifiIp = "";
        CmdInfo localCmdInfo = blockTakeAfterSendCmd2(request, replyQueue);
        Log.i(TAG, "dealGetAPInfoCmd block3SecondsAfterSendCmd  cmdInfo = null is " + (localCmdInfo == null));
        if ((null != localCmdInfo) && (localCmdInfo.result == 1)) {
            int start = 13;
            int length = 2;
            // the AP info string follows its two-byte length
            int apInfoLength = ByteUtils.readUnsignedAt(localCmdInfo.data, start, length);
            if ((apInfoLength < 0) || (apInfoLength > localCmdInfo.data.length - (start + 2))) {
                Log.i(TAG, "dealGetAPInfoCmd  is ERROR! length = " + apInfoLength);
            } else {
                byte[] apInfoBytes = new byte[apInfoLength];
                System.arraycopy(localCmdInfo.data, start + 2, apInfoBytes, 0, apInfoLength);
                String apInfo = new String(apInfoBytes);
                String[] apInfoArr = apInfo.split("&&");
                if (apInfoArr.length > 0)
                    GlobalData.lastIp = apInfoArr[0];
                if (apInfoArr.length > 1)
                    GlobalData.wifiIp = apInfoArr[1];
                Log.e(TAG, "dealGetAPInfoCmd()   apInfo = " + apInfo + ", apInfoArr length = " + apInfoArr.length);
            }
        } else {
            Log.i(TAG, "dealGetAPInfoCmd  is ERROR! ");
        }
        CmdPool.recycle(localCmdInfo);
    }

    /**
     * Status 1 and 13 go through cmd21Queue, so dealCameraStatusChange2 waits for the reply and
     * reports it; other statuses go straight to the sender with no wait. In both cases
     * cameraStatus is read when the packet is built.
     */
    public void sendCameraStatusChange2(String dstIp, int status) {
        Log.i(TAG, "sendCameraStatusChange() info:dst_ip=" + dstIp + ",cmdId=198 , status = " + status);
        cameraStatus = status;
        if ((status == 1) || (status == 13)) {
            sendCommand((short) 198, dstIp, 6889);
        } else {
            CmdInfo localCmdInfo = CmdPool.obtain();
            localCmdInfo.cmdId = 198;
            localCmdInfo.tagType = 0;
            localCmdInfo.cmdIndex = nextCmdIndex();
            StringBuilder localStringBuilder = localCmdInfo.dstIp;
            localStringBuilder.delete(0, localStringBuilder.length());
            localCmdInfo.dstIp.append(dstIp);
            localCmdInfo.port = 6889;
            enqueueCmd(localCmdInfo);
        }
    }

    /**
     * Keep-alive for the selected device, called every 3 s by PeriodicCheckThread. With TCP
     * support it reopens whichever TCP channel is down, then it queues command 48 with tagType 0
     * directly for SendMobileDevConnectTakeThread. Its replies land in dataQueue, which the
     * receivers empty once it holds more than 50 and another tag-0 reply arrives.
     */
    public void sendHeartBeatNoReply(String dstIp) {
        if (!((dstIp == null) || (dstIp.equals("")) || (dstIp.equals("0.0.0.0")))) {
            if (1 == DeviceManager.getTcpSupportFlag()) {
                if ((this.cmdTcpManager == null) || (this.heartbeatTcpManager == null)) {
                    Log.e(TAG, "sendMobieDevConnectHeartBeatNeedntReply() failed, mClientCmdTcpThreadMgr=" + this.cmdTcpManager + ",mClientHeartBeatTcpThreadMgr=" + this.heartbeatTcpManager);
                    return;
                }
                int cmdConnected = 0;
                cmdConnected = ClientCmdTcpManager.isConnected();
                int heartbeatConnected = 0;
                heartbeatConnected = HeartbeatConnection.getConnected();
                if (cmdConnected == 0)
                    this.cmdTcpManager.openClientSocket2(dstIp);
                if (heartbeatConnected == 0)
                    this.heartbeatTcpManager.connect(dstIp);
            } else
                Log.e(TAG, "sendMobieDevConnectHeartBeatNeedntReply() get_tag_support_tcp != 1, ip=" + dstIp + ", who=" + LogHelper.getCallerName(2));
            CmdInfo localCmdInfo = CmdPool.obtain();
            localCmdInfo.cmdId = 48;
            localCmdInfo.tagType = 0;
            localCmdInfo.cmdIndex = nextCmdIndex();
            StringBuilder localStringBuilder = localCmdInfo.dstIp;
            localStringBuilder.delete(0, localStringBuilder.length());
            localCmdInfo.dstIp.append(dstIp);
            try {
                devConnectCmdQueue.put(localCmdInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
                CmdPool.recycle(localCmdInfo);
            }
        }
    }

    /**
     * Command 195 goes straight to the sender. The rotation and size are stored in fields and read
     * when CmdSender builds the 22-byte packet.
     */
    public void sendServerScreenRemote(String dstIp, int rotation, int width, int height) {
        Log.i(TAG, "sendServerScreenRemoteCmd() info:dst_ip=" + dstIp + "," + "cmdId =195,cmd_value =" + rotation);
        CmdInfo infoCmd = CmdPool.obtain();
        infoCmd.cmdId = 195;
        infoCmd.tagType = 0;
        infoCmd.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = infoCmd.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        infoCmd.dstIp.append(dstIp);
        infoCmd.port = 6889;
        orientation = rotation;
        frameWidth = width;
        frameHeight = height;
        enqueueCmd(infoCmd);
    }

    /**
     * Command 39 with remoteControlMode in byte 13 goes through cmd21Queue to
     * dealRemoteControlStart, which reports volume and screen size from the reply.
     */
    public void sendRemoteControlStart2(String dstIp, int mode) {
        Log.i(TAG, "sendRemoteControlStart() info:dst_ip=" + dstIp + "," + "cmdId=39");
        remoteControlMode = mode;
        sendCommand((short) 39, dstIp, 6889);
    }

    /**
     * Resets the selection state for newId, closes both TCP channels to ip, then sleeps 80 ms
     * before returning.
     */
    public void prepareSession(String ip, String newId) {
        GlobalData.counter = 1;
        GlobalData.waitForSend(0);
        DeviceManager.setCurrentSelectedIp(null);
        DeviceManager.updateByNewIp(newId);
        HeartbeatConnection heartConnection = heartbeatTcpManager;
        if (heartConnection != null) {
            heartConnection.disconnect(ip);
        }
        ClientCmdTcpManager cmdManager = cmdTcpManager;
        if (cmdManager != null) {
            cmdManager.disconnectIp(ip);
        }
        SystemClock.sleep(80L);
    }

    /**
     * Loads the optional names from DeviceManager.pinCodeStore, keeping empty strings for missing
     * ones, then queues a music play. url goes to sendMoviePlay2 as the destination and newId as
     * the file name sent.
     */
    public void sendMusicPlay(String url, String newId) {
        this.extraInfo = "";
        this.encoderName = "";
        this.compoentName = "";
        PinCodeStore store = DeviceManager.pinCodeStore;
        String storedComponentName = store.componentName;
        if (storedComponentName != null)
            this.compoentName = storedComponentName;
        String storedEncoderName = store.encoderName;
        if (storedEncoderName != null)
            this.encoderName = storedEncoderName;
        String storedExtraInfo = store.extraInfo;
        if (storedExtraInfo != null)
            this.extraInfo = storedExtraInfo;
        sendMoviePlay2(EnumMovieType.music.value, url, newId);
    }

    /**
     * name is the destination address. A document name of 256 bytes or more is refused with 4301
     * and nothing is sent. Otherwise the three fields are read by fillPacketData when command 19
     * is built, and dealDocumentPlay2 handles the reply.
     */
    public void sendDocumentPlay2(String name, String documentName, long size, long modifiedDate) {
        Log.i(TAG, "sendDocumentPlay() info:  dst_ip=" + name + ", document_name=" + documentName + ", size = " + size + " , modifiedDate = " + modifiedDate);
        if (documentName.getBytes().length < 256) {
            this.documentName = documentName;
            this.documentSize = size;
            this.modifiedDate = modifiedDate;
            sendCommand((short) 19, name, 6889);
        } else {
            HandlerManager.getInstance().broadcastEmptyMessage(4301);
        }
    }

    /**
     * ip is the destination and url the file name. autoStart reaches byte 13 of command 21
     * inverted, and the three pin-store names are emptied as in a video play.
     */
    public void sendPhotoPlay(String ip, String url, boolean autoStart) {
        this.autoStart = autoStart;
        this.extraInfo = "";
        this.encoderName = "";
        this.compoentName = "";
        sendMoviePlay2(EnumMovieType.photo.value, ip, url);
    }

    /**
     * Command 23; DispatchCmdThread waits for its reply on notifyCmdQueue and broadcasts 4300 with
     * true or false.
     */
    public void sendMoviePause2() {
        Log.i(TAG, "sendMoviePause() AppStatus=" + AppStatusManager.getStatus());
        sendMovieCommand((short) 23);
    }

    /**
     * Command 196 goes straight to the sender, addressed to port 10014. The payload is copied into
     * the shared buffer at once, but the packet is built later, so a second call before sending
     * overwrites it for both.
     */
    public void sendPhotoData(String dstIp, byte[] payload) {
        CmdInfo info = CmdPool.obtain();
        info.cmdId = 196;
        info.tagType = 0;
        info.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = info.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        info.dstIp.append(dstIp);
        info.port = 10014;
        // Exactly 72 bytes are taken: a shorter payload throws ArrayIndexOutOfBoundsException
        // here, and a longer one is cut.
        System.arraycopy(payload, 0, buffer, 0, 72);
        enqueueCmd(info);
    }

    /**
     * Picks the media type from AppStatusManager, video before music before photo, treating
     * playing and played alike, and queues cmdId for DispatchCmdThread to the current play
     * address. With no media in either state, the command is logged and dropped.
     */
    public final void sendMovieCommand(short cmdId) {
        int movieType = 0;
        if (!AppStatusManager.isPlayedVideo()) {
            if (!AppStatusManager.isPlayingVideo()) {
                if (!AppStatusManager.isPlayedMusic()) {
                    if (!AppStatusManager.isPlayingMusic()) {
                        if (!AppStatusManager.isPlayedPhoto()) {
                            if (!AppStatusManager.isPlayingPhoto()) {
                                LogHelper.logMessageWithCaller("refuse send cmd=" + cmdId + " because AppStatus=" + AppStatusManager.getStatus());
                                return;
                            } else {
                                movieType = EnumMovieType.photo.value;
                            }
                        } else {
                            movieType = EnumMovieType.photo.value;
                        }
                    } else {
                        movieType = EnumMovieType.music.value;
                    }
                } else {
                    movieType = EnumMovieType.music.value;
                }
            } else {
                movieType = EnumMovieType.video.value;
            }
        } else {
            movieType = EnumMovieType.video.value;
        }

        // Port 6889 and the chosen tagType; DispatchCmdThread decides per id whether to wait for a
        // reply.
        enqueueCommand(cmdId, movieType, AppStatusManager.getIpAddress(), 6889);
    }

    /**
     * No reply, or result 3 or 4, raises 4259; any other returned reply raises 4218.
     */
    public void dealGetApps2(CmdInfo request) {
        Log.i(TAG, "dealGetApps()  ");
        CmdInfo localCmdInfo = blockTakeAfterSendCmd2(request, replyQueue);
        Log.i(TAG, "dealGetApps()  cmdInfo = null is " + (localCmdInfo == null));
        if ((localCmdInfo == null) || (localCmdInfo.result == 3) || (localCmdInfo.result == 4)) {
            HandlerManager.getInstance().broadcastEmptyMessage(4259);
            return;
        }
        // The screens that asked fetch the list themselves on 4218 (RemoteControlActivity,
        // ServerScreenNewActivity); nothing handles the list this service's AppListThread posts (4260).
        HandlerManager.getInstance().broadcastEmptyMessage(4218);
        CmdPool.recycle(localCmdInfo);

    }

    /**
     * Like enqueueCommand, but stores tag in arg. dealMirrorStop and dealMovieStop read arg as the
     * stop type, and 100 and 101 make them stop locally without sending anything.
     */
    public final void enqueueTaggedCommand(short cmdId, int tagType, int tag, String ip, int port) {
        CmdInfo localCmdInfo = CmdPool.obtain();
        localCmdInfo.cmdId = cmdId;
        localCmdInfo.tagType = tagType;
        localCmdInfo.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = localCmdInfo.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        localCmdInfo.dstIp.append(ip);
        localCmdInfo.port = port;
        localCmdInfo.arg = tag;
        try {
            cmd21Queue.put(localCmdInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
            CmdPool.recycle(localCmdInfo);
        }
    }

    /**
     * Command 48 with tagType 0 goes to devConnectCmdQueue, with no TCP handling and no reply
     * wait.
     */
    public void sendConnectNoReply(String dstIp) {
        if (!((dstIp == null) || (dstIp.equals("")) || (dstIp.equals("0.0.0.0")))) {
            CmdInfo localCmdInfo = CmdPool.obtain();
            localCmdInfo.cmdId = 48;
            localCmdInfo.tagType = 0;
            localCmdInfo.cmdIndex = nextCmdIndex();
            StringBuilder localStringBuilder = localCmdInfo.dstIp;
            localStringBuilder.delete(0, localStringBuilder.length());
            localCmdInfo.dstIp.append(dstIp);
            try {
                devConnectCmdQueue.put(localCmdInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
                CmdPool.recycle(localCmdInfo);
            }
        }
    }

    /**
     * Sends a bare 13-byte stop from a pool thread on the 6889 command socket, bypassing the
     * queues and TCP. tagType enters header byte 1 through fillCmdHeader's second argument, and
     * bytes 5..6 carry volumeCmd (104). A command 22 stop for video is ff 01 00 16 00 68 00
     * followed by zeros. Each call resolves ip itself, so a bad address fails only that packet.
     */
    public void sendStopNotify2(final short cmdId, final int tagType, final String ip) {
        ThreadPool.getInstance().execute(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    byte[] bs = new byte[13];
                    DatagramPacket packet = new DatagramPacket(bs, 13);
                    fillCmdHeader(cmdId, tagType, bs);
                    // bytes 5 and 6 carry the volume command code, low byte first
                    bs[5] = (byte) (UdpService.getVolumeCmd(UdpService.this) >> 0 & 0xff);
                    bs[6] = (byte) (UdpService.getVolumeCmd(UdpService.this) >> 8 & 0xff);
                    packet.setData(bs, 0, 13);
                    packet.setPort(6889);
                    packet.setAddress(InetAddress.getByName(ip));
                    UdpService.getSendCmdSocket(UdpService.this).send(packet);
                    Log.e(UdpService.getTag(),
                            "sendStopNotify() ---\u53d1\u9001Stop\u901a\u77e5---,cmdId=" + (int) cmdId + ",data="
                            + Arrays.toString(bs));
                } catch (IOException e) {
                    Log.e(UdpService.getTag(), "sendStopNotify() call socketSendCmd.send() IOException,e=" + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the id in snapshotId, which fillPacketData writes at 18..21 when command 36 is built.
     * The command goes through sendCommand to dealSnapShot2.
     */
    public void sendSnapshotCmd(String dstIp, int paramSnapshotId) {
        Log.i(TAG, "sendSnapshotCmd() info:  dst_ip=" + dstIp + ", snapshotId=" + paramSnapshotId);
        snapshotId = paramSnapshotId;
        CmdInfo localCmdInfo = CmdPool.obtain();
        localCmdInfo.cmdId = 36;
        localCmdInfo.tagType = 0;
        localCmdInfo.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = localCmdInfo.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        localCmdInfo.dstIp.append(dstIp);
        localCmdInfo.port = 6889;
        byte[] idBytes = ByteUtils.emptyBytes(snapshotId);
        byte[] data = localCmdInfo.data;
        data[13] = 0;
        data[14] = -16;
        data[15] = 26;
        data[16] = 0;
        data[17] = 0;
        System.arraycopy(idBytes, 0, data, 18, 4);
        Log.i(TAG, "sendSnapshotCmd() data =   " + Arrays.toString(localCmdInfo.data));
        sendCommand((short) 36, dstIp, 6889);
    }

    /**
     * Blocks while cmd21Queue is full. An interrupted put returns the command to the pool.
     */
    public final void enqueueCommand(short cmdId, int tagType, String ip, int port) {
        CmdInfo localCmdInfo = CmdPool.obtain();
        localCmdInfo.cmdId = cmdId;
        localCmdInfo.tagType = tagType;
        // Each command queued here gets a fresh index, which the waiting deal* method matches
        // replies against.
        localCmdInfo.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = localCmdInfo.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        localCmdInfo.dstIp.append(ip);
        localCmdInfo.port = port;
        try {
            cmd21Queue.put(localCmdInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
            CmdPool.recycle(localCmdInfo);
        }
    }

    // 向电视端发送启动应用命令，包名写入命令数据区
    public void sendStartApp(String ip, String packageName) {
        Log.i(TAG, "sendStartApp() info:dst_ip=" + ip + ",cmdId=38 , pkgName = " + packageName);
        // Command 38 goes straight to sendCmdQueue; fillPacketData takes the package from this
        // field when it builds the packet. A null name throws at getBytes below.
        startAppPackage = packageName;
        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 38;
        cmdInfo.tagType = 0;
        cmdInfo.cmdIndex = nextCmdIndex();
        cmdInfo.dstIp.delete(0, cmdInfo.dstIp.length());
        cmdInfo.dstIp.append(ip);
        cmdInfo.port = 6889;
        byte[] nameBytes = ByteUtils.padStringBytes(startAppPackage, 256);
        byte[] lengthBytes = ByteUtils.emptyBytes(startAppPackage.getBytes().length);
        byte[] data = cmdInfo.data;
        data[13] = 0;
        System.arraycopy(lengthBytes, 0, data, 14, 4);
        System.arraycopy(nameBytes, 0, cmdInfo.data, 18, 256);
        enqueueCmd(cmdInfo);
    }

    // 填充命令头
    public final void fillCmdHeader(short cmdId, int cmdIndex, byte[] header)
    {
        // Writes the fixed 13-byte header: 0xff, the low byte of the second argument, 0, the
        // command id low byte first, 100 in byte 5, and zeros through byte 12. Callers overwrite
        // bytes 5..6 with their own code, such as 101 in HeartbeatSender, and send the header
        // alone.
        header[0] = ((byte)0xFFFFFFFF);
        header[1] = ((byte)(cmdIndex >> 0 & 0xFF));
        header[2] = 0;
        header[3] = ((byte)(short)(cmdId >> 0 & 0xFF));
        header[4] = ((byte)(short)(cmdId >> 8 & 0xFF));
        header[5] = 100;
        header[6] = 0;
        header[7] = 0;
        header[8] = 0;
        header[9] = 0;
        header[10] = 0;
        header[11] = 0;
        header[12] = 0;
    }

    /**
     * The third argument is the destination port, 6889 in every call here. tagType is 0, and the
     * command goes through cmd21Queue to DispatchCmdThread.
     */
    public final void sendCommand(short cmdCode, String sendToIp, int timeoutInMillis)
    {
        enqueueCommand(cmdCode, EnumMovieType.nothing.value, sendToIp, timeoutInMillis);
    }



    //向电视端发送继续播放命令
    public void sendMovieResume2() {
        // Command 24; DispatchCmdThread waits on notifyCmdQueue as for pause and broadcasts 4299.
        Log.i(TAG, "sendMovieResume() AppStatus=" + AppStatusManager.getStatus());
        sendMovieCommand((short) 0x18);
    }

    /**
     * Reads a status datagram from HeartbeatListener: a 4-byte field at 7..10, width at 18..19 and
     * height at 20..21. sizeChanged becomes 1 when the size differs from the previous packet's.
     * Play fields and lastActiveTime are updated only while something is played or
     * DeviceManager.statusMode is 1; otherwise handling ends after the size step.
     */
    public void parseStatusPacket(byte[] buffer) {
        if (buffer == null || buffer.length < 22) {
            return;
        }
        byte[] numberBytes = new byte[4];
        System.arraycopy(buffer, 7, numberBytes, 0, 4);
        int originX = ByteUtils.bytes4ToInt(numberBytes);

        numberBytes = new byte[4];
        System.arraycopy(buffer, 13, numberBytes, 0, 4);
        ByteUtils.bytes4ToInt(numberBytes);

        numberBytes = new byte[2];
        System.arraycopy(buffer, 18, numberBytes, 0, 2);
        short newWidth = ByteUtils.bytesToShort(numberBytes);

        numberBytes = new byte[2];
        System.arraycopy(buffer, 20, numberBytes, 0, 2);
        short newHeight = ByteUtils.bytesToShort(numberBytes);

        DeviceManager.sizeChanged = (DeviceManager.lastWidth == newWidth && DeviceManager.lastHeight == newHeight) ? 0 : 1;

        DeviceManager.lastWidth = newWidth;
        DeviceManager.lastHeight = newHeight;

        // HeartbeatListener's buffer holds 38 bytes, so for its packets this is 0.
        byte playStatus = buffer.length > 41 ? buffer[41] : 0;
        if ((playStatus == 2 && DeviceManager.statusMode != 1) || (!AppStatusManager.isPlayedAny() && DeviceManager.statusMode != 1)) {
            return;
        }

        if (AppStatusManager.isPlayedAny()) {
            DeviceManager.playState = buffer[0x11];
            DeviceManager.extraState = 0;
            // Byte 35 is read only when the field at 7..10 is 23 or more and the buffer reaches
            // that far; otherwise extraState stays 0.
            if (originX >= 23 && buffer.length > 0x23) {
                DeviceManager.extraState = buffer[0x23];
            }

            DeviceManager.width = newWidth;
            DeviceManager.height = newHeight;
            // The initial size comes from the first status seen while played, or from the next one
            // after something resets it to 0.
            if (DeviceManager.initialWidth == 0 || DeviceManager.initialHeight == 0) {
                DeviceManager.initialWidth = newWidth;
                DeviceManager.initialHeight = newHeight;
            }
        } else if (DeviceManager.statusMode != 1) {
            return;
        }

        // Status packets count as heartbeats, so HeartbeatTimeoutChecker's clock restarts here.
        lastActiveTime = System.currentTimeMillis();
    }




    /*************************************************
     * 处理投影仪要求输入pincode命令
     *************************************************/
    public void dealGetPincodeStatus(CmdInfo cmd) {
        // Handles the reply to command 179, whose result byte is the pin length. Above 0, the UI
        // is asked for a pin with 4252 (arg1 = length, obj = ip); 0 or below connects with tag 0.
        // No reply at all still tries a connect, with tag 1, which with TCP support reopens both
        // TCP channels first. ip is read before the wait because the command passes to the sender
        // thread.
        Log.i(TAG, "dealGetPincodeStatusCmd()  cmdId = " + cmd.cmdId);
        String ip = cmd.dstIp.toString();
        CmdInfo cmdInfo = blockTakeAfterSendCmd2(cmd, replyQueue);
        Log.i(TAG, "dealGetPincodeStatusCmd block3SecondsAfterSendCmd  cmdInfo = null is " + (cmdInfo == null));
        if (cmdInfo == null) {
            sendConnectNeedReply(ip, 1);
            CmdPool.recycle(cmdInfo);
            return;
        }
        byte len = cmdInfo.result;
        Log.i(TAG, "dealGetPincodeStatusCmd blockTakeAfterSendCmd  cmdInfo = " + cmdInfo.cmdId + " , cmdInfo.result = " + cmdInfo.result + ", pincodeLength = " + len);
        Message msg = Message.obtain();
        if (len > 0) {
            msg.what = 4252;
            msg.arg1 = len;
            msg.obj = ip;
            HandlerManager.getInstance().broadcastMessageDelayed(msg, 0L);
        } else {
            sendConnectNeedReply(ip, 0);
        }
        CmdPool.recycle(cmdInfo);
    }

    /*************************************************
     * UDP命令接收
     *************************************************/
    public void dispatchReceivedCmd(byte[] buffer, int len, String fromIp) {
        // Parses the 13-byte header of a received datagram into a pooled CmdInfo and routes it by
        // id and index. Commands this class sends carry indexes from 105 up, so an index of 100 or
        // more marks a reply. Replies go to replyQueue (notifyCmdQueue for 9, 23 and 24, dataQueue
        // for command 48 with tagType 0 or 2). A lower index is a command the receiver started and
        // goes to mainCmdQueue. Ids not listed, and combinations a case does not take, are
        // recycled.
        if (buffer == null || len < 13 || len > buffer.length) {
            return;
        }
        CmdInfo info = CmdPool.obtain();
        int index = 0;
        byte[] bytes = new byte[2];
        bytes[index++] = buffer[3];
        bytes[index++] = buffer[4];
        info.cmdId = ByteUtils.bytesToShort(bytes);

        index = 0;
        bytes = new byte[2];
        bytes[index++] = buffer[5];
        bytes[index++] = buffer[6];
        info.cmdIndex = ByteUtils.bytesToShort(bytes);

        index = 0;
        bytes = new byte[2];
        bytes[index++] = buffer[1];
        bytes[index++] = buffer[2];
        info.tagType = ByteUtils.bytesToShort(bytes);

        info.dstIp.delete(0, info.dstIp.length());
        info.dstIp.append(fromIp);

        info.result = buffer[11];
        info.subResult = buffer[12];

        // data keeps the whole datagram, header included, so handlers read body fields at their
        // packet offsets (13 and on). At most data.length bytes are kept.
        System.arraycopy(buffer, 0, info.data, 0, Math.min(len, info.data.length));

        byte[] ba = new byte[4];
        index = 0;
        ba[index++] = buffer[7];
        ba[index++] = buffer[8];
        ba[index++] = buffer[9];
        ba[index++] = buffer[10];

        // Body length from header bytes 7..10; dealServerScreenPlay2 and dealMirrorPlay2 compare
        // it to tell shorter bodies from older receivers.
        info.dataLength = ByteUtils.bytes4ToInt(ba);

        try {
            // Example: a reply to our command 4 sent with index 300 comes back with 300 and goes
            // to replyQueue for dealMirrorPlay2, while the receiver's own command 4 with, say,
            // index 3 goes to mainCmdQueue and DealUnactiveCmdThread starts mirroring.
            switch (info.cmdId) {
                case 4:
                case 21:
                case 8:
                case 19:
                case 36:
                case 39:
                case 198:
                case 199:
                case 179:
                case 180:
                case 37:
                case 195:
                case 12:
                case 51:
                    // put blocks while the 32-slot queue is full, which also holds up the
                    // receiving thread. An interrupt is caught below, and the command is then
                    // recycled because info was not cleared.
                    if (info.cmdIndex >= 100) {
                        replyQueue.put(info);
                    } else {
                        mainCmdQueue.put(info);
                    }
                    info = null;
                    break;

                // These ids are kept only when the receiver started them (index below 100);
                // replies to them are recycled.
                case 5:
                case 22:
                    if (info.cmdIndex < 100) {
                        mainCmdQueue.put(info);
                        info = null;
                    }
                    break;

                case 23:
                    if (info.cmdIndex < 100) {
                        mainCmdQueue.put(info);
                        info = null;
                    } else {
                        notifyCmdQueue.put(info);
                        info = null;
                    }

                    break;
                case 24:
                    if (info.cmdIndex < 100) {
                        mainCmdQueue.put(info);
                        info = null;
                    } else {
                        notifyCmdQueue.put(info);
                        info = null;
                    }

                    break;
                case 241:
                    if (info.cmdIndex < 100) {
                        mainCmdQueue.put(info);
                        info = null;
                    }

                    break;
                case 242:
                    if (info.cmdIndex < 100) {
                        mainCmdQueue.put(info);
                        info = null;
                    }

                    break;
                case 41:
                    if (info.cmdIndex < 100) {
                        mainCmdQueue.put(info);
                        info = null;
                    }

                    break;
                case 201:
                    if (info.cmdIndex < 100) {
                        mainCmdQueue.put(info);
                        info = null;
                    }
                    break;


                case 9:
                    if (info.cmdIndex >= 100) {
                        notifyCmdQueue.put(info);
                        info = null;
                    } else {
                        mainCmdQueue.put(info);
                        info = null;
                    }
                    break;

                // Connect replies with tagType 0 (keep-alive) and 2 (awaited connect) go to
                // dataQueue. A backlog over 50 is drained on a tag-0 reply so keep-alive replies
                // cannot fill its 128 slots. Other tags, such as the disconnect's 1 and the
                // device-info 3, are recycled.
                case 48:
                    Log.e(TAG, "CMD_MOBILEDEV_CONNECT,  cmdInfo.movieType = " + info.tagType);
                    if (info.cmdIndex >= 100) {
                        if (info.tagType == 2 || info.tagType == 0) {
                            if (info.tagType == 0 && dataQueue.size() > 50) {
                                while (dataQueue.size() > 0) {
                                    CmdPool.recycle(dataQueue.poll());
                                }
                            }
                            dataQueue.put(info);
                            info = null;
                        }
                    } else {
                        mainCmdQueue.put(info);
                        info = null;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "UdpCmdReceiver() call q.put() cause Exception.");
            e.printStackTrace();
        }

        // 没有加入到队列的，回收
        if (null != info) {
            CmdPool.recycle(info);
        }

    }

    /**
     * Command 48 with tagType 1 is the disconnect form. It is sent with no waiter, and the
     * receivers recycle its reply because the tag is neither 0 nor 2.
     */
    public void sendDevDisconnectNoReply(String ip) {
        if (ip == null || ip.equals("") || ip.equals("0.0.0.0")) {
            return;
        }

        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 48;
        cmdInfo.tagType = EnumMovieType.video.value;
        cmdInfo.cmdIndex = nextCmdIndex();
        cmdInfo.dstIp.delete(0, cmdInfo.dstIp.length());
        cmdInfo.dstIp.append(ip);
        Log.e("tcp_disconnect_debug", "step_1 sendMobieDevDisconnectNeedntReply() ip=" + ip + ", who="
                + LogHelper.getCallerName(2));
        try {
            devConnectCmdQueue.put(cmdInfo);
            cmdInfo = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (null != cmdInfo) {
            CmdPool.recycle(cmdInfo);
        }

    }

    // 处理 广播消息 的函数
    /** False once stopSearch ran: device broadcasts still update the devices but no longer refresh the shown list. */
    public volatile boolean searching = true;

    /** Stops the device search: the shown device list is no longer refreshed, and a pending refresh is dropped. */
    public void stopSearch() {
        searching = false;
        HandlerManager.getInstance().removeMessages(4208);
    }

    /** Before connecting by QR code: the device search runs again, so the scanned device shows up in the list. */
    public void prepareConnect() {
        searching = true;
    }

    /**
     * Parses a device announcement (command 162) from BroadcastReceiver2 into DeviceManager. Byte
     * 1 holds a project index in its top two bits and a 6-bit status below them, byte 2 the
     * version, 7..10 a value that gates the optional fields, 17 a status byte, 18 the name length,
     * and the name starts at 19.
     */
    public void handleDeviceNotify(byte[] buffer, String fromIp) {
        if (buffer == null || buffer.length < 64) {
            return;
        }
        byte[] numberBytes = new byte[2];
        System.arraycopy(buffer, 3, numberBytes, 0, 2);
        short cmdId = ByteUtils.bytesToShort(numberBytes);

        if (cmdId != 162) {
            return;
        }

        numberBytes = new byte[2];
        System.arraycopy(buffer, 5, numberBytes, 0, 2);
        ByteUtils.bytesToShort(numberBytes);

        byte status = buffer[17];
        byte devversion = buffer[2];
        int index0 = 0, length = 0;
        // One-byte name length, 0..255, but the name must end inside the buffer. With
        // BroadcastReceiver2's 73-byte buffer the limit is 54, since 19 + 54 = 73.
        length = (buffer[18] & 0xff) << (index0++ * 8);
        byte projectIndex = DeviceManager.getHighTwoBits(buffer[1]);
        byte devStatus = (byte) (buffer[1] & 0x3f);

        byte flag56 = buffer[59];

        int blackWifirestartflag = ByteUtils.readUnsignedAt(buffer, 60, 4);

        int flag8 = ByteUtils.readUnsignedAt(buffer, 7, 4);
        byte[] devmac58 = new byte[8];
        devmac58[0] = 0;
        devmac58[1] = 0;
        devmac58[2] = 0;
        devmac58[3] = 0;
        devmac58[4] = 0;
        devmac58[5] = 0;
        devmac58[6] = 0;
        devmac58[7] = 0;
        // The 8 bytes at 64..71 are read only when the gating value is 59 or more, otherwise they
        // stay zero; byte 72 needs 60 or more.
        if (flag8 >= 59 && buffer.length >= 72) {
            System.arraycopy(buffer, 64, devmac58, 0, 8);
        }

        byte wifiModeFlag = 0;
        if (flag8 >= 60 && buffer.length > 72) {
            wifiModeFlag = buffer[72];
        }
        if (19 + length > buffer.length) {
            return;
        }

        byte[] devname = new byte[length];
        String devName = null;
        try {
            System.arraycopy(buffer, 19, devname, 0, length);
            devName = new String(devname).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero length, or a name that is blank after trimming, drops the packet before any
        // device update.
        if (TextUtils.isEmpty(devName)) {
            return;
        }

        // Each announcement stamps the device with the time it was heard;
        // DeviceConnectTimeoutCheckThread later drops devices whose stamp grows old.
        long timestampLong = System.currentTimeMillis();
        // 更新投影列表
        DeviceManager.updateDeviceInfo(devName, fromIp, timestampLong, status, devversion, projectIndex, devStatus, flag56,
                blackWifirestartflag, devmac58, wifiModeFlag);
        // Removing before posting again folds a burst of announcements into one 4208 refresh, 100
        // ms after the last.
        if (searching) {
            HandlerManager.getInstance().removeMessages(4208);
            HandlerManager.getInstance().broadcastEmptyMessageDelayed(4208,
                    100L);
        }
        // 电视状态变化广播通知
        if (fromIp.equals(DeviceManager.currentIp)) {
            // Only the current device's status reaches the UI: 4099 with 0 when its 6-bit status
            // is above 7, and with 1 otherwise.
            if (devStatus > 7) {
                HandlerManager.getInstance().broadcastMessageWithObject(4099, 0);
            } else {
                HandlerManager.getInstance().broadcastMessageWithObject(4099, 1);
            }
        }
    }

    /**
     * name becomes the file name sent and url the destination; the three extra fields are emptied
     * first so no earlier values go out.
     */
    public void startVideoMovie(String url, String name) {

        movieUrl = "";
        deviceVersion = "";
        deviceId = "";

        sendMoviePlay2(EnumMovieType.video.value, url, name);
    }

    //停止电视端的播放动作
    public void sendMovieStop3() {
        // Command 22 through sendMovieCommand, with arg 0, so dealMovieStop sends it to the
        // receiver before stopping locally.
        Log.i(TAG, "sendMovieStop()");
        sendMovieCommand((short) 0x16);
    }

    /**
     * Runs a mirror start. It refuses with 4098 when a mirror is already played, otherwise marks
     * playing_mirror, sends command 4 and waits up to 15 s. Refusals and timeouts pass through
     * stoping_mirror to free while the UI is told. A good reply gives ports and screen size,
     * videoRecordThread starts with the MediaProjection, and success ends in played_mirror after
     * 4205. If the recorder fails to start, the reply object is resent as command 5 to stop the
     * receiver.
     */
    public void dealMirrorPlay2(CmdInfo cmdInfo) {
        AppStatusManager.EnumAppStatus tempCurAppStatus = AppStatusManager.getStatus();
        int server_port;
        if (AppStatusManager.EnumAppStatus.played_mirror == tempCurAppStatus) {
            Message msgBC = Message.obtain();
            msgBC.what = 4098;
            msgBC.arg1 = 0;
            waitForTimeout(msgBC);
            Log.e(TAG, "dealMirrorPlay check failed,now is played_mirror ,AppStatus=" + tempCurAppStatus + "rstCode =1");
            return;
        }
        Log.e(TAG, "dealMirrorPlay enter,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        // The address is stored before the wait; HeartbeatSender reads AppStatusManager's address
        // as its target while a play is in progress.
        AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.playing_mirror, cmdInfo.dstIp.toString());
        int udp_audio_port;
        int tcp_audio_port;
        short p;
        short q;
        Log.e(TAG, "dealMirrorPlay enter,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        cmdInfo = blockTakeAfterSendCmd2(cmdInfo, replyQueue);
        if (cmdInfo == null) {
            Log.e(TAG, "dealMirrorPlay before call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =2");
            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
            Log.e(TAG, "dealMirrorPlay after call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =2");
            Message msgBC2 = Message.obtain();
            msgBC2.what = 4098;
            msgBC2.arg1 = 0;
            waitForTimeout(msgBC2);
            Log.e(TAG, "dealMirrorPlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =3");
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMirrorPlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =3");
            return;
        } else if (cmdInfo.result == 3 || cmdInfo.result == 5 || cmdInfo.result == 6 || cmdInfo.result == 10) {
            Log.e(TAG, "dealMirrorPlay before call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =4");
            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
            Log.e(TAG, "dealMirrorPlay after call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =4");
            Message msgBC3 = Message.obtain();
            msgBC3.what = 4206;
            msgBC3.arg1 = 0;
            waitForPlayStop(msgBC3);
            Log.e(TAG, "dealMirrorPlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =5");
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMirrorPlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =5");
            // Tell the user which other mode the receiver is busy with.
            Message msgDC = Message.obtain();
            msgDC.what = 4102;
            if (cmdInfo.result == 3) {
                msgDC.obj = getText(R.string.airplay_playing);
            } else if (cmdInfo.result == 5) {
                msgDC.obj = getText(R.string.lockmode_playing);
            } else if (cmdInfo.result == 6) {
                msgDC.obj = getText(R.string.masterpapa_playing);
            } else if (cmdInfo.result == 10) {
                msgDC.obj = getText(R.string.is_one_cast_multi_mode);
            }
            DeviceManager.gHandler.sendMessage(msgDC);
            CmdPool.recycle(cmdInfo);
            return;
        } else if (cmdInfo.result == 4) {
            Log.e(TAG, "dealMirrorPlay before call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =6");
            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
            Log.e(TAG, "dealMirrorPlay after call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =6");
            Message msgBC4 = Message.obtain();
            msgBC4.what = 4206;
            msgBC4.arg1 = 0;
            waitForPlayStop(msgBC4);
            Log.e(TAG, "dealMirrorPlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =7");
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMirrorPlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =7");
            HandlerManager.getInstance().broadcastEmptyMessage(4211);
            CmdPool.recycle(cmdInfo);
            return;
        } else if (cmdInfo.data == null || cmdInfo.data.length < 49) {
            Log.e(TAG, "dealMirrorPlay reply payload too short, before call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =2");
            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
            Message msgBCShort = Message.obtain();
            msgBCShort.what = 4098;
            msgBCShort.arg1 = 0;
            waitForTimeout(msgBCShort);
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMirrorPlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =3");
            CmdPool.recycle(cmdInfo);
            return;
        } else {
            // Ports and screen size the receiver sent back in its reply.
            byte[] server_port_bs = new byte[4];
            // Reply body: byte 13 is the screen count, 14..17 the server port, 18..21 the UDP
            // audio port, 22..23 and 24..25 two 16-bit values p and q (flagF is 0 when p is
            // larger), 45..48 the TCP audio port, and byte 39 is used only when dataLength is 27
            // or more.
            server_port_bs[0] = cmdInfo.data[14];
            server_port_bs[1] = cmdInfo.data[15];
            server_port_bs[2] = cmdInfo.data[16];
            server_port_bs[3] = cmdInfo.data[17];
            server_port = ByteUtils.bytes4ToInt(server_port_bs);
            byte[] udp_audio_port_bs = new byte[4];
            udp_audio_port_bs[0] = cmdInfo.data[18];
            udp_audio_port_bs[1] = cmdInfo.data[19];
            udp_audio_port_bs[2] = cmdInfo.data[20];
            udp_audio_port_bs[3] = cmdInfo.data[21];
            udp_audio_port = ByteUtils.bytes4ToInt(udp_audio_port_bs);
            byte[] tcp_audio_port_bs = new byte[4];
            tcp_audio_port_bs[0] = cmdInfo.data[45];
            tcp_audio_port_bs[1] = cmdInfo.data[46];
            tcp_audio_port_bs[2] = cmdInfo.data[47];
            tcp_audio_port_bs[3] = cmdInfo.data[48];
            tcp_audio_port = ByteUtils.bytes4ToInt(tcp_audio_port_bs);
            Log.d(TAG, "dealMirrorPlay() get , server_port = " + server_port + ",udp_audio_port = " + udp_audio_port + ", tcp_audio_port = " + tcp_audio_port);
            byte[] p_bs = new byte[2];
            p_bs[0] = cmdInfo.data[22];
            p_bs[1] = cmdInfo.data[23];
            p = ByteUtils.bytesToShort(p_bs);
            byte[] q_bs = new byte[2];
            q_bs[0] = cmdInfo.data[24];
            q_bs[1] = cmdInfo.data[25];
            q = ByteUtils.bytesToShort(q_bs);
            DeviceManager.cacheP = p;
            DeviceManager.cacheQ = q;
            DeviceManager.flagF = p > q ? (byte) 0 : (byte) 1;
            DeviceInfo device = DeviceManager.getDeviceInfo(cmdInfo.dstIp.toString());
            if (device != null && device.isUsePinCode == 1) {
                device.INI_PINCODE = 0;
                device.PINCODE = 0;
                device.isUsePinCode = 0;
                DeviceManager.transportMode = 0;
            }
        }
        if (videoRecordThread != null) {
            DeviceManager.flagG = cmdInfo.data[13];
            DeviceManager.flagI = cmdInfo.dataLength >= 27 ? cmdInfo.data[39] : (byte) 0;
            DeviceManager.retryJ = p;
            DeviceManager.retryK = q;
            if (DeviceManager.retryL == 0 || DeviceManager.retryM == 0) {
                DeviceManager.retryL = p;
                DeviceManager.retryM = q;
            }
            Log.i("screen_count", "dealMirrorPlay() receiver info: cur_receiverScreenCount=" + DeviceManager.flagG + ",receiver_has_AppointSenderWH=" + DeviceManager.flagI);
            if (DeviceManager.sendFlags > 1) {
                ClientApplication.getInstance().setResolution();
            }
            // Newer receivers that offer a TCP audio port get audio over TCP.
            boolean isTcpFlag2;
            MediaProjection mediaProjection2;
            if (DeviceManager.sendFlags >= 7 && tcp_audio_port != 0) {
                isTcpFlag2 = true;
                mediaProjection2 = mediaProjection;
                // The recorder gets the TCP port in the audio-port argument, and isTcpFlag2 tells
                // it which transport that port belongs to.
                udp_audio_port = tcp_audio_port;
            } else {
                mediaProjection2 = mediaProjection;
                isTcpFlag2 = false;
            }
            int skiped = videoRecordThread.
                    startPlayMirror2(mediaProjection2, cmdInfo.dstIp.toString(), server_port, udp_audio_port, isTcpFlag2);
            Log.i(TAG, "dealMirrorPlay() called videoRecordThread.startPlayMirror(), result=" + skiped);
            // A non-zero result turns the reply object into command 5 and sends it, so the
            // receiver stops the session it had just accepted.
            if (skiped != 0) {
                cmdInfo.cmdId = 5;
                enqueueCmd(cmdInfo);
                cmdInfo = null;
                int rstCode2 = 8;
                Log.e(TAG, "dealMirrorPlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =" + rstCode2);
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
                Log.e(TAG, "dealMirrorPlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =" + rstCode2);
                Message msgBC5 = Message.obtain();
                msgBC5.what = 4206;
                msgBC5.arg1 = 0;
                waitForPlayStop(msgBC5);
                rstCode2 = 9;
                Log.e(TAG, "dealMirrorPlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =" + rstCode2);
                AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
                Log.e(TAG, "dealMirrorPlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =" + rstCode2);
                CmdPool.recycle(cmdInfo);
                return;
            } else {
                Message msgBC6 = Message.obtain();
                msgBC6.what = 4205;
                msgBC6.arg1 = 0;
                waitForPlay(msgBC6);
                // Saved so that onCreate of a later run sends stop notices and a disconnect to
                // this address.
                PreferenceStore.put("spkey_last_play_ip", cmdInfo.dstIp.toString());
                lastActiveTime = System.currentTimeMillis();
                Log.e(TAG, "dealMirrorPlay exit,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =0");
                AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.played_mirror, cmdInfo.dstIp.toString());
                Log.e(TAG, "dealMirrorPlay exit,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =0");
            }
        }
        // Recycles the accepted reply on the success path; the failure branches recycle or re-queue
        // it and return earlier.
        CmdPool.recycle(cmdInfo);
    }

    public void sendServerScreenPlay2(String clientIp) {
        Log.i(TAG, "sendServerScreenPlay() info:dst_ip=" + clientIp + ",cmdId=" + 8);
        sendCommand((short) 8, clientIp, 6889);
    }

    /**
     * Sends a command and waits up to 15 s in total for the reply with the same index. Mismatched
     * replies are recycled and the wait resumes with the time left. A result-1 match is returned
     * when its tagType equals the sent one, otherwise null. Results 3..10 and 16..21 are returned
     * for the caller to report, and other results give null except for command 179, whose result
     * is a pin length. Index and tagType are read before put because the sender releases the
     * command after sending.
     */
    public CmdInfo blockTakeAfterSendCmd2(CmdInfo sendCmdInfo, BlockingQueue<CmdInfo> takeCmdQueue) {
        // Still owned here until it has been handed to the send queue.
        CmdInfo unsentCmd = sendCmdInfo;
        CmdInfo cmdInfo = null;
        short cmdIndex = sendCmdInfo.cmdIndex;
        int movieType = sendCmdInfo.tagType;
        try {
            sendCmdQueue.put(sendCmdInfo);
            unsentCmd = null;
            Log.w(TAG, "blockTakeAfterSendCmd() info: block-start: block until received reply or  deal_cmd_queue.poll timeout ------");
            long restTime = (long) 15000;
            int tag_cmd_excute = 1;
            while (restTime > 0) {
                long t1 = System.currentTimeMillis();
                // poll waits at most the time left, and restTime shrinks by how long each poll
                // took: a stray reply after 4 s leaves 11 s for the next poll.
                cmdInfo = takeCmdQueue.poll(restTime, TimeUnit.MILLISECONDS);
                if (cmdInfo == null) {
                    restTime -= (System.currentTimeMillis() - t1);
                } else {
                    Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: cmdInfo.result = " + cmdInfo.result);
                    // Every reply taken, matched or not, is posted to CmdTake before the index
                    // check.
                    EventBus2.getLiveDataFor("CmdTake", CmdInfo.class).postValue(cmdInfo);
                    if (cmdInfo.cmdIndex != cmdIndex) {
                        CmdInfo tempCmd = cmdInfo;
                        cmdInfo = null;
                        Log.w(TAG, "blockTakeAfterSendCmd() info: block-ing: receive cmdIndex=" + ((int) tempCmd.cmdIndex)
                                + ",send cmdIndex=" + ((int) cmdIndex));
                        CmdPool.recycle(tempCmd);
                        restTime -= (System.currentTimeMillis() - t1);
                        tag_cmd_excute = 4;
                    } else if (cmdInfo.result == 1) {
                        if (cmdInfo.tagType != movieType) {
                            tag_cmd_excute = 3;
                            break;
                        } else {
                            tag_cmd_excute = 0;
                            break;
                        }
                    } else {
                        if (cmdInfo.result == 3 || cmdInfo.result == 4 || cmdInfo.result == 5 || cmdInfo.result == 6 ||
                                cmdInfo.result == 7 || cmdInfo.result == 8 || cmdInfo.result == 9 || cmdInfo.result == 10 ||
                                cmdInfo.result == 16 || cmdInfo.result == 17 || cmdInfo.result == 18 || cmdInfo.result == 19 ||
                                cmdInfo.result == 20 || cmdInfo.result == 21) {
                            tag_cmd_excute = 5;
                            break;
                        } else if (cmdInfo.cmdId == 179) {
                            tag_cmd_excute = 0;
                            break;
                        } else {
                            tag_cmd_excute = 2;
                            break;
                        }
                    }
                }
            }
            if (tag_cmd_excute == 0) {
                Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: tag_cmd_excute=0,receive cmdInfo=" + cmdInfo);
                return cmdInfo;
            } else if (1 == tag_cmd_excute) {
                Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: tag_cmd_excute=1,deal_cmd_queue.poll()=null is real timeout or Client didn't reply !");
                return null;
            } else if (2 == tag_cmd_excute) {
                Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: tag_cmd_excute=2,receive cmdInfo=" + cmdInfo);
                CmdPool.recycle(cmdInfo);
                return null;
            } else if (3 == tag_cmd_excute) {
                Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: tag_cmd_excute=3,receive cmdInfo.movieType!=cmd.movieType (movieType is unavailbility ) cmd.movieType=" + movieType + ",cmdInfo.movieType=" + cmdInfo.tagType);
                CmdPool.recycle(cmdInfo);
                return null;
            } else if (4 == tag_cmd_excute) {
                Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: tag_cmd_excute=4,receive while() timeout end");
            } else if (5 == tag_cmd_excute) {
                Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: tag_cmd_excute=5,receive cmdInfo=" + cmdInfo);
                return cmdInfo;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Still set only when put was interrupted; once queued, the sender thread owns the
        // command.
        if (unsentCmd != null) {
            CmdPool.recycle(unsentCmd);
        }
        return null;
    }

    /**
     * Shows ssid and password in a draggable overlay at the top right and hides it after 60 s. If
     * the window is already shown, only the text changes; earlier hide callbacks are not removed,
     * so the window closes 60 s after the earliest pending one. Otherwise a new view and layout
     * are built and added, which needs the draw-over-apps permission for these window types.
     */
    public void showWifiInfo(String ssid, String pwd) {
        boolean isShow = false;
        if (windowManager != null && overlayLayout != null) {
            isShow = overlayLayout.isShown();
        }
        if (isShow) {
            overlayText.setText(Html.fromHtml(getString(R.string.input_connect) + "<br>"
                    + String.format(getString(R.string.wifi_name).toString(), "<font color='#66ff66'>" + ssid + "</font>") + "<br>"
                    + String.format(getString(R.string.wifi_pwd).toString(), "<font color='#66ff66'>" + pwd + "</font>")));
            overlayText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideWifiInfo();
                }
            }, 60000);
            return;
        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        overlayLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_wifi_info, null);
        overlayText = overlayLayout.findViewById(R.id.tv_wifi_info);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(overlayLayout, layoutParams);
        overlayText.setOnTouchListener(new WindowDragListener(UdpService.this));
        overlayText.setText(Html.fromHtml(getString(R.string.input_connect) + "<br>"
                + String.format(getString(R.string.wifi_name).toString(), "<font color='#66ff66'>" + ssid + "</font>") + "<br>"
                + String.format(getString(R.string.wifi_pwd).toString(), "<font color='#66ff66'>" + pwd + "</font>")));
        overlayText.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideWifiInfo();
            }
        }, 60000);
    }

    /**
     * Returns 0 when a projection was taken from the stored intent, 2 when no intent was set, and
     * 3 when the platform call threw. projectionManager is set in onCreate, which must have run
     * first.
     */
    public int acquireMediaProjection() {
        int rstCode = 0;
        if (projectionIntent == null) {
            rstCode = 2;
            LogHelper.logErrorFormat(TAG, "getMediaProjection failed, mProjectionResultData == null");
        } else {
            try {
                mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, projectionIntent);
            } catch (Exception e) {
                rstCode = 3;
                LogHelper.logErrorFormat(TAG, "getMediaProjection failed, rstCode=" + rstCode + ",e=" + e.toString());
                e.printStackTrace();
            }
        }
        return rstCode;
    }

    /**
     * Command 26 is a bare header; DispatchCmdThread forwards it to the sender without a reply
     * wait.
     */
    public void sendMovieVolsub() {
        Log.i(TAG, "sendMovieVolsub() AppStatus=" + AppStatusManager.getStatus());
        sendMovieCommand((short) 26);
    }

    /**
     * Any exception here, including overlayLayout still being null, is caught and logged.
     */
    public void hideWifiInfo() {
        try {
            if (windowManager != null && overlayLayout.isShown()) {
                windowManager.removeView(overlayLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop type 100 marks a stop the receiver started and only tears down locally. Any other type
     * puts the state in stoping_mirror, stops the recorder and sends the command on to the
     * receiver. Both paths end free once 4206 is handled or its 1-second wait ends.
     */
    public void dealMirrorStop(CmdInfo cmdInfo) {
        int stopType = cmdInfo.arg;
        Log.e(TAG, "dealMirrorStop enter. stop_type=" + stopType);
        if (100 == stopType) {
            if (videoRecordThread != null) {
                videoRecordThread.stopPlayMirror2();
            }
            Log.e(TAG, "dealMirrorStop accept CMD_MIRROR_STOP,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
            Log.e(TAG, "dealMirrorStop accept CMD_MIRROR_STOP,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            Message msgBC = Message.obtain();
            msgBC.what = 4206;
            msgBC.arg1 = 0;
            waitForPlayStop(msgBC);
            Log.e(TAG, "dealMirrorStop accept CMD_MIRROR_STOP,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMirrorStop accept CMD_MIRROR_STOP,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        } else {
            Log.e(TAG, "dealMirrorStop enter. before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "; stop_type=" + stopType);
            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
            Log.e(TAG, "dealMirrorStop enter. after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "; stop_type=" + stopType);
            if (videoRecordThread != null) {
                videoRecordThread.stopPlayMirror2();
            }
            enqueueCmd(cmdInfo);
            Message msgBC2 = Message.obtain();
            msgBC2.what = 4206;
            msgBC2.arg1 = 0;
            waitForPlayStop(msgBC2);
            Log.e(TAG, "dealMirrorStop exit. before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMirrorStop exit. after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        }
    }

    // 支持TCP时先建立命令与心跳TCP连接,再发送连接命令
    public int openTcpSocketAndTryConnect2(String ip, String pincode) {
        // First step of connecting. Returns 0 when it went on, 1 for a missing address, 2 when the
        // TCP managers are not built, and 3 or 4 when the command or heartbeat TCP channel fails;
        // any failure raises 4240 with arg1 1. Without TCP support the TCP steps are skipped and
        // the result is 0. On 0, an empty pin sends command 179 to ask whether a pin is needed,
        // and a given pin is checked with command 180.
        int ret = 0;
        if (null == ip || ip.equals("") || ip.equals("0.0.0.0")) {
            return 1;
        }
        Log.e(TAG, "openTcpSocketAndTryConnect() "
                + "ip=" + ip + ", pincode = " + pincode + ", supportTcp = " + (int) DeviceManager.getTcpSupportFlag());
        if (!ip.equals("") && !ip.equals("0.0.0.0")) {
            if (1 == DeviceManager.getTcpSupportFlag()) {
                // 建立Cmd TCP连接
                if (cmdTcpManager == null || heartbeatTcpManager == null ) {
                    ret = 2;
                } else {
                    Log.i(TAG, "mClientCmdTcpThreadMgr.createTcpConnect() ip=" + ip);
                    if (cmdTcpManager.openClientSocket2(ip) != 0) {
                        ret = 3;
                    } else {
                        Log.i(TAG, "mClientCmdTcpThreadMgr.createTcpConnect() ip=" + ip);
                        // 建立心跳TCP连接
                        if (heartbeatTcpManager.connect(ip) != 0) {
                            ret = 4;
                        } else {
                            // 心跳计数器更新一次
                            lastActiveTime = System.currentTimeMillis();
                            LogHelper.logErrorFormat(TAG, "openTcpSocketBeforeConnect() ip=" + ip);
                        }
                    }
                }
            }
        } else {
            ret = 1;
        }
        if (ret != 0) {
            Message message = Message.obtain();
            message.what = 4240;
            message.arg1 = 1;
            message.obj = ip;
            HandlerManager.getInstance().broadcastMessageDelayed(message, 0L);
        } else {
            // 心跳计数器更新一次
            lastActiveTime = System.currentTimeMillis();
            if (TextUtils.isEmpty(pincode)) {
                Log.i(TAG, "sendGetPincodeStatusCmd() info: "
                        + " dst_ip=" + ip);
                sendCommand((short) 179, ip,
                        6889);
            } else {
                sendCheckPincode2ConnectCmd2(ip, pincode);
            }
            ret = 0;
        }
        return ret;
    }

    // 停止当前执行的功能
    public void sendMirrorStop2(int stop_type) {
        Log.i(TAG, "sendMirrorStop(stop_type)");
        // stop_type travels in arg; 100 makes dealMirrorStop stop locally without telling the
        // receiver.
        if(AppStatusManager.isPlayedMirror()) {
            String dst_ip = AppStatusManager.getIpAddress();
            enqueueTaggedCommand((short) 5, EnumMovieType.nothing.value, stop_type, dst_ip,
                    6889);
        } else {
            LogHelper.logMessageWithCaller("refuse send stop because AppStatus=" + AppStatusManager.getStatus());
        }
    }

    /**
     * Command 9 goes straight to the sender; a reply with index 100 or more is routed to
     * notifyCmdQueue.
     */
    public void sendServerScreenStop2(String dst_ip) {
        Log.i(TAG, "sendServerScreenStop() info:dst_ip="
                + dst_ip + ",cmdId=9");
        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 9;
        cmdInfo.tagType = 0;
        cmdInfo.cmdIndex = nextCmdIndex();
        cmdInfo.dstIp.delete(0, cmdInfo.dstIp.length());
        cmdInfo.dstIp.append(dst_ip);
        cmdInfo.port = 6889;
        enqueueCmd(cmdInfo);
    }

    /**
     * Maps refusal results to UI messages: 4 to 4211, 18 to 4237, 19 to 4224, 5 to 4229, 6 to
     * 4230, and 10 to 4256 with text. Any other reply clears the device's pin-code use and, when
     * status 13 was sent, raises 4250. A timeout raises 4098.
     */
    public void dealCameraStatusChange2(CmdInfo replyReceived) {
        // 命令发出后等命令执行后返回结果
        CmdInfo cmdInfo = blockTakeAfterSendCmd2(replyReceived, replyQueue);
        Log.i(TAG, "dealCameraStatusChange()  cmdInfo = null is " + (null == cmdInfo));
        if (null == cmdInfo) {
            Message message = Message.obtain();
            message.what = 4098;
            message.arg1 = 0;
            waitForTimeout(message);
            return;
        } else {
            Log.i(TAG, "dealCameraStatusChange() cmdInfo.result=" + cmdInfo.result);
            if (cmdInfo.result == 4) {
                HandlerManager.getInstance().broadcastEmptyMessage(4211);
            } else if (cmdInfo.result == 18) {
                HandlerManager.getInstance().broadcastEmptyMessage(4237);
            } else if (cmdInfo.result == 19) {
                HandlerManager.getInstance().broadcastEmptyMessage(4224);
            } else if (cmdInfo.result == 5) {
                HandlerManager.getInstance().broadcastEmptyMessage(4229);
            } else if (cmdInfo.result == 6) {
                HandlerManager.getInstance().broadcastEmptyMessage(4230);
            } else if (cmdInfo.result == 10) {
                Message message =  Message.obtain();
                message.what = 4256;
                message.obj = getText(R.string.is_one_cast_multi_mode);
                HandlerManager.getInstance().broadcastMessage(message);
            } else {
                DeviceInfo deviceManager = null;
                deviceManager = DeviceManager.getDeviceInfo(cmdInfo.dstIp.toString());
                if (deviceManager != null) {
                    if (deviceManager.isUsePinCode == 1) {
                        deviceManager.INI_PINCODE = 0;
                        deviceManager.PINCODE = 0;
                        deviceManager.isUsePinCode = 0;
                        DeviceManager.transportMode = 0;
                    }
                }
                if (cameraStatus == 13) {
                    HandlerManager.getInstance().broadcastEmptyMessage(4250);
                }
            }
            CmdPool.recycle(cmdInfo);
        }
    }

    //更新心跳时间
    public void updateLastActiveTime() {
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * Command 37 through cmd21Queue to dealGetApps2.
     */
    public void sendGetApps2(String dst_ip) {
        Log.i(TAG, "sendGetApps() info:dst_ip="
                + dst_ip + ",cmdId=37");
        sendCommand((short) 37, dst_ip,
                6889);
    }

    // 发送连接命令并等待回复,结果通过消息通知
    public void blockTakeAfterSendConnectCmd2(CmdInfo connectCmd) {
        // Sends a connect (command 48) through devConnectCmdQueue and waits up to 1 s on dataQueue
        // for the reply with the same index. arg, address and index are read first because the
        // sender releases the command after sending. Only result 1 counts as success: it sends
        // this client's info (command 68), raises 4239 with the address, clears pin flags and
        // takes the known device's compatibleId. Anything else raises 4240 with arg1 = arg.
        CmdInfo pendingCmd = connectCmd;
        int messageWhat = connectCmd.arg;
        String connectedIp = connectCmd.dstIp.toString();
        BlockingQueue<CmdInfo> dataQueue = UdpService.dataQueue;
        int expectIndex = connectCmd.cmdIndex;
        // 命令发出后等命令执行后返回结果
        CmdInfo cmdInfo = null;
        int tag_cmd_execute = 1;
        try {
            devConnectCmdQueue.put(connectCmd);
            pendingCmd = null;
            LogHelper.logWarningFormat(TAG, "blockTakeAfterSendConnectCmd() info:"
                    + " block-start: block until received reply or "
                    + " deal_cmd_queue.poll timeout ------");
            long blockTimeout = 1000;
            long waitStartTime;
            // while多次重入要扣除已等待的时间
            while (blockTimeout > 0) {
                waitStartTime = System.currentTimeMillis();
                cmdInfo = dataQueue.poll(blockTimeout, TimeUnit.MILLISECONDS);
                if (cmdInfo == null) {
                    blockTimeout -= (System.currentTimeMillis() - waitStartTime);
                    continue;
                }
                Log.w(TAG, "blockTakeAfterSendConnectCmd() info:"
                        + " block-stop: cmdInfo.result = " + cmdInfo.result);
                if (cmdInfo.cmdIndex != expectIndex) {
                    // 序号不一致的回复当作无效数据回收,继续等待
                    LogHelper.logWarningFormat(TAG,
                            "blockTakeAfterSendConnectCmd() info:"
                                    + " block-ing: receive cmdIndex="
                                    + cmdInfo.cmdIndex
                                    + ",send cmdIndex=" + expectIndex);
                    CmdPool.recycle(cmdInfo);
                    blockTimeout -= (System.currentTimeMillis() - waitStartTime);
                    cmdInfo = null;
                    tag_cmd_execute = 4;
                    continue;
                }
                // A matching reply with any other result also ends the wait, leaving
                // tag_cmd_execute non-zero, which counts as failure below.
                if (cmdInfo.result == 1) {
                    tag_cmd_execute = 0;
                }
                break;
            }
            if (0 == tag_cmd_execute) {
                LogHelper.logWarningFormat(TAG,
                        "blockTakeAfterSendConnectCmd() info:"
                                + " block-stop: tag_cmd_excute=0,receive cmdInfo="
                                + cmdInfo);
            } else if (1 == tag_cmd_execute) {
                LogHelper.logWarningFormat(
                        TAG,
                        "blockTakeAfterSendConnectCmd() info:"
                                + " block-stop: tag_cmd_excute=1,deal_cmd_queue.poll()"
                                + "=null is real timeout or Client didn't reply !");
            } else if (4 == tag_cmd_execute) {
                LogHelper.logWarningFormat(
                        TAG,
                        "blockTakeAfterSendConnectCmd() info:"
                                + " block-stop: tag_cmd_excute=4,receive while() timeout end");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (pendingCmd != null) {
            CmdPool.recycle(pendingCmd);
        }
        // From here on, anything but a matched result-1 reply is handled as failure.
        if (tag_cmd_execute != 0) {
            cmdInfo = null;
        }
        Message message = Message.obtain();
        if (cmdInfo != null) {
            lastActiveTime = System.currentTimeMillis();
            Log.i(TAG, "sendClientInfo() to receiver");
            {
                CmdInfo cmdInfoTemp = CmdPool.obtain();
                cmdInfoTemp.cmdId = 68;
                // Command 68 carries DeviceManager.pendingCount in header byte 1; its body is the
                // local IP, scan values and transportMode.
                cmdInfoTemp.tagType = DeviceManager.pendingCount;
                cmdInfoTemp.cmdIndex = nextCmdIndex();
                cmdInfoTemp.dstIp.delete(0, cmdInfoTemp.dstIp.length());
                cmdInfoTemp.dstIp.append(AppStatusManager.getIpAddress());
                cmdInfoTemp.port = 6889;
                cmdInfoTemp.result = 0;
                enqueueCmd(cmdInfoTemp);
            }
            long start = System.currentTimeMillis();
            message.what = 4239;
			message.arg1 = 1;
			message.obj = connectedIp;
			HandlerManager.getInstance().broadcastMessageDelayed(message, 0L);

            // clear pin code connect flag
            DeviceInfo device = DeviceManager.getDeviceInfo(connectedIp);
            if (device != null) {
                device.INI_PINCODE = 0;
                device.PINCODE = 0;
                device.isUsePinCode = 0;
                DeviceManager.sendFlags = device.compatibleId;
            }
            // reset transfer mode
            DeviceManager.transportMode = 0;

            // 命令有返回,清除命令内容
            CmdPool.recycle(cmdInfo);
        } else {
            message.what = 4240;
            message.arg1 = messageWhat;
            HandlerManager.getInstance().broadcastMessageDelayed(message, 0L);
        }
    }

    /**
     * Command 40 goes straight to the sender; fillPacketData writes cameraCmdValue at 14..17 when
     * it builds the packet.
     */
    public void sendStartApp2(String dstIp, int cmdValue) {
        Log.i(TAG, "sendStartApp() info:dst_ip=" + dstIp + ",cmdId=38 , rotation = " + cmdValue);
        cameraCmdValue = cmdValue;
        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 40;
        cmdInfo.tagType = 0;
        cmdInfo.cmdIndex = nextCmdIndex();
        cmdInfo.dstIp.delete(0, cmdInfo.dstIp.length());
        cmdInfo.dstIp.append(dstIp);
        cmdInfo.port = 6889;
        // 旋转值写入负载第14~17字节
        byte[] bytes = ByteUtils.emptyBytes(cameraCmdValue);
        cmdInfo.data[13] = 0x00;
        System.arraycopy(bytes, 0, cmdInfo.data, 13 + 1, 4);
        enqueueCmd(cmdInfo);
    }

    //停止所有的应用
    public void sendStopAllNotify2(String dstIp) {
        // Stops local mirroring, then sends four raw stops at once, command 5 and command 22 for
        // video, music and photo each, without waiting. Then it clears the stored pin data and
        // sets the state free at 0.0.0.0.
        Log.e(TAG, "sendStopAllNotify() dst_ip=" + dstIp + ", who=" + LogHelper.getCallerName(2));
        if(null != videoRecordThread) {
            videoRecordThread.stopPlayMirror2();
        }
        sendStopNotify2((short) 5, EnumMovieType.nothing.value, dstIp);
        sendStopNotify2((short) 22, EnumMovieType.video.value, dstIp);
        sendStopNotify2((short) 22, EnumMovieType.music.value, dstIp);
        sendStopNotify2((short) 22, EnumMovieType.photo.value, dstIp);
        DeviceManager.pinCodeStore.clear();
        AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
    }

    /**
     * An empty name is refused, and a name of 256 bytes or more raises 4301. photoData is read
     * when command 199 is built, and dealCameraPhotoPlay2 handles the reply.
     */
    public void sendCameraPhotoPlay2(String dst_ip, String photoName) {
        if(TextUtils.isEmpty(photoName)) {
            Log.i(TAG, "sendCameraPhotoPlay() falied, photoName is empty");
            return ;
        }
        int len = photoName.getBytes().length;
        Log.i(TAG, "sendCameraPhotoPlay() info: "
                + " dst_ip=" + dst_ip
                + ", photoName="+photoName+"; len="+len);
        if (len < 256) {
            photoData = photoName;
            sendCommand((short) 199, dst_ip,
                    6889);
        } else {
            HandlerManager.getInstance().broadcastEmptyMessage(
                    4301);
        }
    }

    public MirrorScreenController getPlayController() {
        if(null == playController) {
            return null;
        } else {
            return playController;
        }
    }

    //更新最后锁状态时间
    public void updateLastLockTime() {
        // lock must be set before this is called. lastCmdTime and lastSyncTime are written under that lock.
        lock.lock();
        lastCmdTime = lastSyncTime = System.currentTimeMillis();
        lock.unlock();
    }

    // 发送完TCP命令后,取回执数据
    public void dealMoviePlay(CmdInfo requestCmd) {
        // Handles command 21: sets playing_video, playing_music or playing_photo from tagType with
        // the address, then sends and waits. A timeout, refusals 3, 5, 6 and 10, and busy result 4
        // each move to the matching stopping state, tell the UI, stop the file server and end
        // free. Any other returned reply counts as started: pin-code use is cleared, 4297 is
        // handled, the address is saved and the state becomes played for the reply's tagType.
        AppStatusManager.EnumAppStatus nStatus = AppStatusManager.EnumAppStatus.free; // 无
        int nStatusNS = requestCmd.tagType;
        int niMovieType = 0;
        if(nStatusNS == EnumMovieType.video.value){
            niMovieType = EnumMovieType.video.value;
            nStatus = AppStatusManager.EnumAppStatus.playing_video;
        } else if(nStatusNS == EnumMovieType.music.value){
            niMovieType = EnumMovieType.music.value;
            nStatus = AppStatusManager.EnumAppStatus.playing_music;
        } else if(nStatusNS == EnumMovieType.photo.value){
            niMovieType = EnumMovieType.photo.value;
            nStatus = AppStatusManager.EnumAppStatus.playing_photo;
        }
        Log.e(TAG, "dealMoviePlay enter,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        AppStatusManager.setStatusAndIp(nStatus, requestCmd.dstIp.toString());
        Log.e(TAG, "dealMoviePlay enter,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        CmdInfo cmdInfo = blockTakeAfterSendCmd2(requestCmd, replyQueue);
        if (null == cmdInfo) {
            // timeout-stop movie
            Log.e(TAG, "dealMoviePlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =1");
           if (niMovieType == EnumMovieType.photo.value) {
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_photo);
            } else if(niMovieType ==  EnumMovieType.video.value){
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_video);
            } else if(niMovieType ==  EnumMovieType.music.value){
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_music);
            }
            Log.e(TAG, "dealMoviePlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =1");
            Message message = Message.obtain();
            message.what = 4098;
            message.arg1 = 0;
            waitForTimeout(message);

            WebServerManager.getInstance().stopFileServer(TAG + " case What.STOP_MOVIE");
            Log.e(TAG, "dealMoviePlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =2");
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMoviePlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =2");
        } else if(cmdInfo.result == 3
                || cmdInfo.result == 5
                || cmdInfo.result == 6
                || cmdInfo.result == 10){
            Log.e(TAG, "dealMoviePlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =3");
            if (niMovieType == EnumMovieType.photo.value) {
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_photo);
            } else if(niMovieType ==  EnumMovieType.video.value){
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_video);
            } else if(niMovieType ==  EnumMovieType.music.value){
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_music);
            }
            Log.e(TAG, "dealMoviePlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =3");
            Message message = Message.obtain();
            message.what = 4298;
            message.arg1 = 0;
            waitForPlayStop(message);
            WebServerManager.getInstance().stopFileServer(TAG + " case What.STOP_MOVIE");
            Log.e(TAG, "dealMoviePlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =4");
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMoviePlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =4");

            Message msgTip = Message.obtain();
            msgTip.what = 4102;

            if (cmdInfo.result == 3) {
                msgTip.obj = getText(R.string.airplay_playing);
            }else if(cmdInfo.result == 5){
                msgTip.obj = getText(R.string.lockmode_playing);
            }else if(cmdInfo.result == 6){
                msgTip.obj = getText(R.string.masterpapa_playing);
            }else if(cmdInfo.result == 10){
                msgTip.obj = getText(R.string.is_one_cast_multi_mode);
            }
            DeviceManager.gHandler.sendMessage(msgTip);
            CmdPool.recycle(cmdInfo);

        } else if(cmdInfo.result == 4){
            Log.e(TAG, "dealMoviePlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =5");
            if (niMovieType == EnumMovieType.photo.value) {
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_photo);
            } else if(niMovieType ==  EnumMovieType.video.value){
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_video);
            } else if(niMovieType ==  EnumMovieType.music.value){
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_music);
            }
            Log.e(TAG, "dealMoviePlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =5");
            Message message = Message.obtain();
            message.what = 4298;
            message.arg1 = 0;
            waitForPlayStop(message);
            WebServerManager.getInstance().stopFileServer(TAG + " case What.STOP_MOVIE");
            Log.e(TAG, "dealMoviePlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =6");
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMoviePlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =6");
            HandlerManager.getInstance().broadcastEmptyMessage(
                    4211);
            CmdPool.recycle(cmdInfo);
        }else {
            DeviceInfo deviceManager = null;
            deviceManager = DeviceManager.getDeviceInfo(cmdInfo.dstIp.toString());
            if (deviceManager != null) {
                if (deviceManager.isUsePinCode == 1) {
                    deviceManager.INI_PINCODE = 0;
                    deviceManager.PINCODE = 0;
                    deviceManager.isUsePinCode = 0;
                    DeviceManager.transportMode = 0;
                }
            }
            Message message = Message.obtain();
            message.what = 4297;
            message.arg1 = 0;
            waitForPlay(message);
            PreferenceStore.put("spkey_last_play_ip", cmdInfo.dstIp.toString());
            // 心跳计数器更新一次
            lastActiveTime = System.currentTimeMillis();
            if(cmdInfo.tagType == EnumMovieType.video.value){
                nStatus = AppStatusManager.EnumAppStatus.played_video;
            } else if(cmdInfo.tagType ==EnumMovieType.music.value){
                nStatus = AppStatusManager.EnumAppStatus.played_music;
            } else if(cmdInfo.tagType == EnumMovieType.photo.value){
                nStatus = AppStatusManager.EnumAppStatus.played_photo;
            }
            Log.e(TAG, "dealMoviePlay exit,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            AppStatusManager.setStatusAndIp(nStatus, cmdInfo.dstIp.toString());
            Log.e(TAG, "dealMoviePlay exit,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            CmdPool.recycle(cmdInfo);
        }
    }

    /**
     * try to get cmdInfo from received Queue, blocking until one arrives
     *
     * @return cmdInfo or null
     */
    public CmdInfo takeReceivedCmd() {
        CmdInfo cmdInfo = null;
        try {
            cmdInfo = cmd21Queue.take();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmdInfo;
    }

    // 添加 1x1 的透明悬浮窗
    public void initOverlayView( ) {

        // Adds a 1x1 transparent window that keeps the screen on and takes neither touch nor
        // focus; HeartbeatSender shows it while it has a target. On Android O and later the window
        // type is TYPE_APPLICATION_OVERLAY, earlier TYPE_PHONE. The tag starts as init, so the
        // first show request posts.
        windowManager2 = (WindowManager ) getApplicationContext()
                .getSystemService("window");

        controlLayout = new LinearLayout(this);
        controlLayout.setBackgroundColor(0);//透明

        controlLayout.setTag("init");
        overlayLayoutParams = new WindowManager.LayoutParams();

        overlayLayoutParams.height=1;
        overlayLayoutParams.width=1;

        overlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                |  WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                |  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                |  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                |  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        overlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        overlayLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        overlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        overlayLayoutParams.x = 0;
        overlayLayoutParams.y = 0;

        windowManager2.addView(controlLayout, overlayLayoutParams);


    }

    /**
     * Every 3 s sends the keep-alive command 48 to the current device, except in selected mode 1,
     * where BroadcastSender sends device-info requests instead.
     */
    public class PeriodicCheckThread extends Thread {

        @Override
        public void run() {
            while (UdpService.isRunning(UdpService.this)) {
                SystemClock.sleep(3000L);
                if (1 == GlobalData.getSelectedMode()) {
                    continue;
                }
                UdpService.this.sendHeartBeatNoReply(DeviceManager.currentIp);
            }
        }
    }

    /**
     * Any datagram on port 6785 counts as a heartbeat and refreshes lastActiveTime; its bytes are
     * not inspected. A receive error, including the socket closing, goes back to the running
     * check.
     */
    public class HeartbeatReceiver extends Thread {

        @Override
        public void run() {
            super.run();
            byte[] recvBuf = new byte[4];
            DatagramPacket recvPacket = new DatagramPacket(recvBuf, 4);
            while (UdpService.isRunning(UdpService.this)) {
                try {
                    UdpService.getHeartbeatReceiveSocket(UdpService.this).receive(recvPacket);
                } catch (IOException e) {
                    Log.e(UdpService.getTag(),
                            "UdpHeartbeatReceiver() call socketReceiveHeartbeat.receive() cause Exception,e="
                            + e.getMessage());
                    e.printStackTrace();
                    continue;
                }
                recvPacket.getData();
                UdpService.this.updateLastActiveTime();
            }
        }
    }

    // Sends the command and waits up to 3 seconds for a reply carrying the same command index
    public CmdInfo block3SecondsAfterSendCmd(CmdInfo cmdInfo, BlockingQueue<CmdInfo> queue) {
        // Unlike blockTakeAfterSendCmd2, the first reply with the sent index is returned whatever
        // its result, and the caller then owns it; mismatches are recycled and the wait resumes
        // with the time left.
        short sendIndex = cmdInfo.cmdIndex;
        try {
            sendCmdQueue.put(cmdInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
            CmdPool.recycle(cmdInfo);
            return null;
        }
        try {
            Log.w(TAG,
                    "block3SecondsAfterSendCmd() info: block-start: block until received reply or  deal_cmd_queue.poll timeout ------");
            long timeout = 3000L;
            while (timeout > 0L) {
                long startTime = System.currentTimeMillis();
                CmdInfo reply = queue.poll(timeout, TimeUnit.MILLISECONDS);
                if (reply == null) {
                    timeout -= System.currentTimeMillis() - startTime;
                    continue;
                }
                Log.w(TAG, "block3SecondsAfterSendCmd() info: block-stop: cmdInfo.result = " + reply.result);
                if (reply.cmdIndex != sendIndex) {
                    Log.w(TAG,
                            "block3SecondsAfterSendCmd() info: block-ing: receive cmdIndex=" + reply.cmdIndex
                            + ",send cmdIndex=" + sendIndex);
                    CmdPool.recycle(reply);
                    timeout -= System.currentTimeMillis() - startTime;
                    continue;
                }
                Log.w(TAG,
                        "block3SecondsAfterSendCmd() info: block-stop: tag_cmd_excute=0,receive cmdInfo=" + reply);
                return reply;
            }
            return null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Command 33 carries pos, stored in moviePosition, and DispatchCmdThread forwards it with no
     * reply wait. The receiver's position reports arrive separately on MoviePosReceiver.
     */
    public void sendMoviePos(int pos) {
        moviePosition = pos;
        Log.i(TAG, "sendMoviePos() AppStatus=" + AppStatusManager.getStatus());
        sendMovieCommand((short) 33);
    }

    /**
     * Clearing the field means acquireMediaProjection must run again before the next mirror.
     */
    public void stopMediaProjection() {
        LogHelper.logMessageWithCaller("mediaProjection.stop()");
        MediaProjection projection = mediaProjection;
        if (projection != null) {
            projection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Type 101 marks a stop the receiver started: the state moves to stopping only when the
     * current kind matches the command's tagType, otherwise nothing happens, and nothing is sent.
     * Other types send the stop first. Both raise 4298 without waiting, stop the file server and
     * end free.
     */
    public void dealMovieStop(CmdInfo cmdInfo) {
        int stopType = cmdInfo.arg;
        Log.e(TAG, "dealMovieStop enter,stop_type=" + stopType + "; AppStatus=" + AppStatusManager.getStatus());
        if (101 == stopType) {
            if (AppStatusManager.isVideoStatus() && cmdInfo.tagType == EnumMovieType.video.value) {
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_video);
            } else if (AppStatusManager.isMusicStatus() && cmdInfo.tagType == EnumMovieType.music.value) {
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_music);
            } else if (AppStatusManager.isPhotoStatus() && cmdInfo.tagType == EnumMovieType.photo.value) {
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_photo);
            } else {
                return;
            }
            Message message = Message.obtain();
            message.what = 4298;
            message.arg1 = 0;
            postMessage(message);
            WebServerManager.getInstance().stopFileServer(TAG + " case What.STOP_MOVIE");
            Log.e(TAG,
                    "dealMovieStop accept CMD_MOVIE_STOP,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG,
                    "dealMovieStop accept CMD_MOVIE_STOP,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        } else {
            enqueueCmd(cmdInfo);
            Message message = Message.obtain();
            message.what = 4298;
            message.arg1 = 0;
            postMessage(message);
            WebServerManager.getInstance().stopFileServer(TAG + " case What.STOP_MOVIE");
            Log.e(TAG, "dealMovieStop exit,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMovieStop exit,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Keeps mediaState equal to the display height after rotation, and moves a shown Wi-Fi window
     * back to the top.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWinManager = (WindowManager) getApplicationContext().getSystemService(Service.WINDOW_SERVICE);
        mWinManager.getDefaultDisplay().getMetrics(metrics);
        Point point = new Point();
        mWinManager.getDefaultDisplay().getRealSize(point);
        mediaState = metrics.heightPixels;
        if (layoutParams != null && overlayLayout.isShown()) {
            WindowManager.LayoutParams params = layoutParams;
            params.y = 0;
            windowManager.updateViewLayout(overlayLayout, params);
        }
    }

    /**
     * Binds each socket before starting the thread that uses it. setReuseAddress must come before
     * bind, hence the unbound DatagramSocket(null). A SocketException skips every socket and
     * thread after the failing one. Then stop notices and a disconnect go to the last address
     * played, the projection manager is fetched, the keep-screen-on window is built when
     * checkFloatPermission returns 0, and the TCP managers are created last.
     */
    @Override
    public void onCreate() {
        LogHelper.logCaller();
        super.onCreate();
        Log.d(TAG, "----onCreate----");
        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWinManager = (WindowManager) getApplicationContext().getSystemService(Service.WINDOW_SERVICE);
        //获取屏幕尺寸，去除虚拟按键区
        mWinManager.getDefaultDisplay().getMetrics(metrics);
        Point point = new Point();
        mWinManager.getDefaultDisplay().getRealSize(point);
        mediaState = metrics.heightPixels;
        // Ports: 6889 command send and receive, 6890 heartbeat send and status receive, 6891
        // broadcast send and receive, 6789 position receive, 6788 photo-zoom send and receive,
        // 6787 connect send and receive, 6786 sync receive, 6785 heartbeat receive.
        try {
            controlSocket = new DatagramSocket(null);
            controlSocket.setReuseAddress(true);
            InetSocketAddress socketAddress = new InetSocketAddress(6889);
            controlSocket.bind(socketAddress);
            CmdSender sndThread = new CmdSender();
            sndThread.start();
            heartbeatSocket = new DatagramSocket(null);
            heartbeatSocket.setReuseAddress(true);
            InetSocketAddress socketAddress1 = new InetSocketAddress(DeviceManager.defaultIpStr, 6889);
            heartbeatSocket.bind(socketAddress1);
            CmdReceiver cmdReceiver = new CmdReceiver();
            cmdReceiver.start();
            cmdSocket = new DatagramSocket(null);
            cmdSocket.setReuseAddress(true);
            InetSocketAddress socketAddress2 = new InetSocketAddress(6890);
            cmdSocket.bind(socketAddress2);
            HeartbeatSender sndThreadA = new HeartbeatSender();
            sndThreadA.start();
            heartBeatSocket = new DatagramSocket(null);
            heartBeatSocket.setReuseAddress(true);
            InetSocketAddress socketAddress3 = new InetSocketAddress(DeviceManager.defaultIpStr, 6890);
            heartBeatSocket.bind(socketAddress3);
            HeartbeatListener rcvThreadA = new HeartbeatListener();
            rcvThreadA.start();
            broadcastSocket = new DatagramSocket(null);
            broadcastSocket.setReuseAddress(true);
            InetSocketAddress socketAddress4 = new InetSocketAddress(6891);
            broadcastSocket.bind(socketAddress4);
            broadcastSocket.setBroadcast(true);
            BroadcastSender sndThreadB = new BroadcastSender();
            sndThreadB.start();
            broadcastIpSocket = new DatagramSocket(null);
            broadcastIpSocket.setReuseAddress(true);
            InetSocketAddress socketAddress5 = new InetSocketAddress(DeviceManager.defaultIpStr, 6891);
            broadcastIpSocket.bind(socketAddress5);
            broadcastIpSocket.setBroadcast(true);
            BroadcastReceiver2 rcvThdB = new BroadcastReceiver2();
            rcvThdB.start();
            cmdReceiveSocket = new DatagramSocket(null);
            cmdReceiveSocket.setReuseAddress(true);
            InetSocketAddress socketAddress6 = new InetSocketAddress(DeviceManager.defaultIpStr, 6789);
            cmdReceiveSocket.bind(socketAddress6);
            MoviePosReceiver rcvThdC = new MoviePosReceiver();
            rcvThdC.start();
            audioSocket = new DatagramSocket(null);
            audioSocket.setReuseAddress(true);
            InetSocketAddress socketAddress7 = new InetSocketAddress(6788);
            audioSocket.bind(socketAddress7);
            PhotoScaleSender sendPhotoScale = new PhotoScaleSender();
            sendPhotoScale.start();
            photoSocket = new DatagramSocket(null);
            photoSocket.setReuseAddress(true);
            InetSocketAddress socketAddress8 = new InetSocketAddress(DeviceManager.defaultIpStr, 6788);
            photoSocket.bind(socketAddress8);
            PhotoScaleReceiver rcvPhotoScale = new PhotoScaleReceiver();
            rcvPhotoScale.start();
            discoverSocket = new DatagramSocket(null);
            discoverSocket.setReuseAddress(true);
            InetSocketAddress socketAddress9 = new InetSocketAddress(6787);
            discoverSocket.bind(socketAddress9);
            SendMobileDevConnectTakeThread sndThreadC = new SendMobileDevConnectTakeThread();
            sndThreadC.start();
            broadcastSendSocket = new DatagramSocket(null);
            broadcastSendSocket.setReuseAddress(true);
            InetSocketAddress socketAddress10 = new InetSocketAddress(6786);
            broadcastSendSocket.bind(socketAddress10);
            SmallBallSyncReceiver sndThrdD = new SmallBallSyncReceiver();
            sndThrdD.start();
            ackSocket = new DatagramSocket(null);
            ackSocket.setReuseAddress(true);
            InetSocketAddress socketAddress11 = new InetSocketAddress(6785);
            ackSocket.bind(socketAddress11);
            HeartbeatReceiver rcvThreadC = new HeartbeatReceiver();
            rcvThreadC.start();
            extraSocket = new DatagramSocket(null);
            extraSocket.setReuseAddress(true);
            InetSocketAddress socketAddress12 = new InetSocketAddress(DeviceManager.defaultIpStr, 6787);
            extraSocket.bind(socketAddress12);
            MobileDevConnectReceiver sndThrdE = new MobileDevConnectReceiver();
            sndThrdE.start();
            videoRecordThread.startThread2();
            playController.startThread3();
            DispatchCmdThread th1 = new DispatchCmdThread();
            th1.start();
            DealUnactiveCmdThread th2 = new DealUnactiveCmdThread();
            th2.start();
            HeartbeatTimeoutChecker th3 = new HeartbeatTimeoutChecker();
            th3.start();
            DeviceConnectTimeoutCheckThread th4 = new DeviceConnectTimeoutCheckThread();
            th4.start();
            SmallBallTimeoutChecker th5 = new SmallBallTimeoutChecker();
            th5.start();
            PeriodicCheckThread th8 = new PeriodicCheckThread();
            th8.start();
            AirMouseThread airMouseThread = new AirMouseThread();
            airMouseThread.start();
        } catch (SocketException ee) {
            ee.printStackTrace();
        }
        String last_str_ip = "";
        last_str_ip = PreferenceStore.getString("spkey_last_play_ip");
        // An address saved by an earlier successful play gets the four stop notices and a
        // disconnect at startup.
        if (!last_str_ip.isEmpty() && !last_str_ip.equals("0.0.0.0")) {
            Log.e(TAG, "UdpService.oncreate() call sendStopAllNotify()");
            sendStopAllNotify2(last_str_ip);
            sendDevDisconnectNoReply(last_str_ip);
        }
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        int hasPermission = DeviceManager.checkFloatPermission();
        Log.e(TAG, "initIsNeedKeepScreenOn() hasPermission=" + hasPermission);
        if (hasPermission == 0) {
            initOverlayView();
        }

        cmdTcpManager = new ClientCmdTcpManager();
        LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "init() enter.");
        heartbeatTcpManager = new HeartbeatConnection();
        Log.e("heartbeat_tcp", "init() enter.");

        volumeReceiver.register(this);

        Noop.doNothing();
    }

    /**
     * Stops recording and the play controller, unregisters the volume receiver, then ends the
     * process with System.exit(0).
     */
    @Override
    public void onDestroy() {
        LogHelper.logErrorFormat("lifecycle");
        Log.e(TAG, "----onDestroy----");
        VideoRecordThread recordThread = videoRecordThread;
        if (recordThread != null) {
            recordThread.stopRecord();
        }
        MirrorScreenController controller = playController;
        if (controller != null) {
            controller.stopThread2();
        }
        VolumeChangeReceiver receiver = volumeReceiver;
        unregisterReceiver(receiver);
        Noop.doNothing();
        System.exit(0);
        super.onDestroy();
    }

    /**
     * Stores this instance on ClientApplication and runs as a foreground service with notification
     * id 99999. From API 26 a notification channel is created first, which the platform requires
     * before posting to it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.logCaller();
        ClientApplication.getInstance().udpService = this;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 26) {
            Log.e(TAG, "startForegroundForAndroid8() enter");
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel("channel_id", "channel_name",
                            NotificationManager.IMPORTANCE_DEFAULT));
            Notification.Builder builder = new Notification.Builder(this, "channel_id");
            builder.setContentTitle("" + getText(R.string.app_name) + getText(R.string.app_notification_service_running));
            builder.setContentText(null);
            builder.setContentIntent(null);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_launcher));
            builder.setOngoing(false);
            builder.setAutoCancel(false);
            startForeground(99999, builder.build());
            Log.e(TAG, "startForegroundForAndroid8() exit");
        } else {
            Intent activityIntent = new Intent(getApplicationContext(), MainActivityNew.class);
            Context applicationContext;
            int pendingFlags;
            if (sdkInt >= 31) {
                applicationContext = getApplicationContext();
                pendingFlags = PendingIntent.FLAG_IMMUTABLE;
            } else {
                applicationContext = getApplicationContext();
                pendingFlags = PendingIntent.FLAG_ONE_SHOT;
            }
            PendingIntent.getActivity(applicationContext, 0, activityIntent, pendingFlags);
            startForeground(99999,
                    new NotificationCompat.Builder(this).setContentText("").setContentIntent(null).build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Result 1 from command 180 accepts the pin and connects with tag 0. Anything else, or no
     * reply, raises 4240 with arg1 2 and the address.
     */
    public void dealCheckPincode2ConnectCmd(CmdInfo cmdInfo) {
        Log.i(TAG, "dealCheckPincode2ConnectCmd()  cmdId = " + cmdInfo.cmdId);
        String ip = cmdInfo.dstIp.toString();
        CmdInfo reply = blockTakeAfterSendCmd2(cmdInfo, replyQueue);
        Log.i(TAG, "dealCheckPincode2ConnectCmd blockTakeAfterSendCmd  cmdInfo = null is " + (reply == null));
        if (reply != null && reply.result == 1) {
            sendConnectNeedReply(ip, 0);
        } else {
            Log.i(TAG, "dealCheckPincode2ConnectCmd  pincode is ERROR! ");
            Message message = Message.obtain();
            message.what = 4240;
            message.arg1 = 2;
            message.obj = ip;
            HandlerManager.getInstance().broadcastMessageDelayed(message, 0L);
        }
        CmdPool.recycle(reply);
    }

    /**
     * Called every 3 s by BroadcastSender in selected mode 1. With TCP support it reopens any TCP
     * channel that is down and refreshes lastActiveTime. Then it queues command 48 with tagType 3
     * and arg 2 for SendMobileDevConnectTakeThread. The receivers recycle tag-3 replies.
     */
    public void sendGetDeviceInfoCmd(String ip) {
        if (ip != null && !ip.equals("") && !ip.equals("0.0.0.0")) {
            if (1 == DeviceManager.getTcpSupportFlag()) {
                if (cmdTcpManager == null || heartbeatTcpManager == null) {
                    Log.e(TAG,
                            "sendGetDeviceInfoCmd() failed, mClientCmdTcpThreadMgr=" + cmdTcpManager
                            + ",mClientHeartBeatTcpThreadMgr=" + heartbeatTcpManager);
                    return;
                }
                int cmdTcpConnected = ClientCmdTcpManager.isConnected();
                int hbTcpConnected = HeartbeatConnection.getConnected();
                Log.e(TAG,
                        "sendGetDeviceInfoCmd() ip=" + ip + ", cmdTcpConnected=" + cmdTcpConnected
                        + ", hbTcpConnected=" + hbTcpConnected);
                if (cmdTcpConnected == 0) {
                    cmdTcpManager.openClientSocket2(ip);
                }
                if (hbTcpConnected == 0) {
                    heartbeatTcpManager.connect(ip);
                }
                lastActiveTime = System.currentTimeMillis();
            } else {
                Log.e(TAG, "sendGetDeviceInfoCmd() get_tag_support_tcp != 1, ip=" + ip);
            }
            CmdInfo cmdInfo = CmdPool.obtain();
            cmdInfo.cmdId = 48;
            cmdInfo.tagType = 3;
            cmdInfo.cmdIndex = nextCmdIndex();
            StringBuilder sb = cmdInfo.dstIp;
            sb.delete(0, sb.length());
            cmdInfo.dstIp.append(ip);
            cmdInfo.arg = 2;
            try {
                // The device info request is queued for sending; on interrupt it goes back to the
                // pool.
                devConnectCmdQueue.put(cmdInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
                CmdPool.recycle(cmdInfo);
            }
        }
    }

    public void stopVideoRecord() {
        VideoRecordThread recordThread = videoRecordThread;
        if (recordThread != null) {
            recordThread.stopRecord();
        }
    }

    /**
     * Indices climb from 105 under cmdLock; once past 30000 the next call returns 105 and the
     * count starts again from there.
     */
    public final short nextCmdIndex() {
        // Indexes therefore run from 105 to 30001, all at or above the 100 mark
        // dispatchReceivedCmd uses to tell replies from commands the receiver started.
        cmdLock.lock();
        int index = cmdIndex;
        short next;
        if (index > 30000) {
            next = cmdCode105;
            cmdIndex = next;
        } else {
            index++;
            next = (short) index;
            cmdIndex = next;
        }
        cmdLock.unlock();
        return next;
    }

    /**
     * Command 41 goes straight to the sender. A reply with index 100 or more is dropped, while the
     * receiver's own 41 reaches DealUnactiveCmdThread.
     */
    public void sendMicrophoneStatus(String ip, int status) {
        Log.i(TAG, "sendMicrophoneStatus() info:dst_ip=" + ip + ",cmdId=41 , status = " + status);
        microphoneStatus = status;
        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 41;
        cmdInfo.tagType = 0;
        cmdInfo.cmdIndex = nextCmdIndex();
        StringBuilder sb = cmdInfo.dstIp;
        sb.delete(0, sb.length());
        cmdInfo.dstIp.append(ip);
        cmdInfo.port = 6889;
        enqueueCmd(cmdInfo);
    }

    /**
     * Refusals map to UI messages: 3 to 4102 with text, 4 to 4211, 5 to 4229, 6 to 4230, 10 to
     * 4256. A timeout posts 4098 without waiting. A good reply gives max and current volume at
     * 13..14 and 15..16 and screen width and height at 17..18 and 19..20, sent as 4219 in a
     * Bundle.
     */
    public void dealRemoteControlStart(CmdInfo cmdInfo) {
        Log.i(TAG, "dealRemoteControlStart() ");
        // its reply comes to replyQueue, as the other commands' (devConnectCmdQueue holds connects to be sent)
        CmdInfo reply = blockTakeAfterSendCmd2(cmdInfo, replyQueue);
        Log.i(TAG, "dealRemoteControlStart()  cmdInfo = null is " + (reply == null));
        if (reply == null) {
            Message message = Message.obtain();
            message.what = 4098;
            message.arg1 = 0;
            postMessage(message);
            return;
        }
        Log.i(TAG, "dealRemoteControlStart() cmdInfo.result=" + reply.result);
        byte result = reply.result;
        if (result == 3) {
            Message message = Message.obtain();
            message.what = 4102;
            message.obj = getText(R.string.airplay_playing);
            DeviceManager.gHandler.sendMessage(message);
            CmdPool.recycle(reply);
            return;
        }
        if (result == 4) {
            HandlerManager.getInstance().broadcastEmptyMessage(4211);
            CmdPool.recycle(reply);
            return;
        }
        if (result == 5) {
            HandlerManager.getInstance().broadcastEmptyMessage(4229);
            CmdPool.recycle(reply);
            return;
        }
        if (result == 6) {
            HandlerManager.getInstance().broadcastEmptyMessage(4230);
            CmdPool.recycle(reply);
            return;
        }
        if (result == 10) {
            Message message = Message.obtain();
            message.what = 4256;
            message.obj = getText(R.string.is_one_cast_multi_mode);
            HandlerManager.getInstance().broadcastMessage(message);
            CmdPool.recycle(reply);
            return;
        }
        DeviceInfo info = DeviceManager.getDeviceInfo(reply.dstIp.toString());
        if (info != null && info.isUsePinCode == 1) {
            info.INI_PINCODE = 0;
            info.PINCODE = 0;
            info.isUsePinCode = 0;
            DeviceManager.usePinCode = 0;
        }
        byte[] maxVolBytes = new byte[2];
        maxVolBytes[0] = reply.data[13];
        maxVolBytes[1] = reply.data[14];
        short maxVol = ByteUtils.bytesToShort(maxVolBytes);
        byte[] curVolBytes = new byte[2];
        curVolBytes[0] = reply.data[15];
        curVolBytes[1] = reply.data[16];
        short curVol = ByteUtils.bytesToShort(curVolBytes);
        byte[] widthBytes = new byte[2];
        widthBytes[0] = reply.data[17];
        widthBytes[1] = reply.data[18];
        short screenWidth = ByteUtils.bytesToShort(widthBytes);
        byte[] heightBytes = new byte[2];
        heightBytes[0] = reply.data[19];
        heightBytes[1] = reply.data[20];
        short screenHeight = ByteUtils.bytesToShort(heightBytes);
        Log.i(TAG,
                "dealRemoteControlStart() max_vol_value = " + maxVol + " , cur_vol_value = " + curVol
                + " , screen_width = " + screenWidth + " , screen_height = " + screenHeight);
        Message message = Message.obtain();
        message.what = 4219;
        Bundle bundle = new Bundle();
        bundle.putInt("max_vol_value", maxVol);
        bundle.putInt("cur_vol_value", curVol);
        bundle.putInt("screen_width", screenWidth);
        bundle.putInt("screen_height", screenHeight);
        message.setData(bundle);
        HandlerManager.getInstance().broadcastMessage(message);
        CmdPool.recycle(reply);
    }

    /**
     * pincode is read when command 180 is built, and dealCheckPincode2ConnectCmd handles the
     * answer.
     */
    public void sendCheckPincode2ConnectCmd2(String ip, String pincode) {
        Log.i(TAG, "sendCheckPincode2ConnectCmd() info:  dst_ip=" + ip + ", pincode = " + pincode);
        this.pincode = pincode;
        sendCommand((short) 180, ip, 6889);
    }

    /**
     * Turns touch events into text datagrams for port 10016 on the current device. A down stores
     * time and place; an up within 400 ms and less than 10 units from the down in both axes marks
     * a tap, which stays marked in later packets until the next down. Coordinates are scaled by
     * 1920 × 1.3 / 1080 in x and 1.6 in y, so x = 540 becomes 1248 and y = 540 becomes 864.
     */
    public class AirMouseThread extends Thread {
        private DatagramSocket mouseSocket;
        InetAddress mouseAddress;
        private float downX;
        private float downY;
        private boolean tapDetected = false;
        private long downTime = 0L;

        @Override
        public void run() {
            while (isRunning(UdpService.this)) {
                TouchPacket touchPacket = null;
                try {
                    touchPacket = eventQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // only the newest queued event is sent
                if (eventQueue.size() > 0) {
                    continue;
                }
                if (touchPacket != null) {
                    switch (touchPacket.action) {
                        case 0:
                            downTime = SystemClock.uptimeMillis();
                            downX = touchPacket.x;
                            downY = touchPacket.y;
                            tapDetected = false;
                            break;
                        case 1:
                            if (SystemClock.uptimeMillis() - downTime <= 400L) {
                                float dx = touchPacket.x - downX;
                                float dy = touchPacket.y - downY;
                                if (Math.abs(dx) < 10.0F && Math.abs(dy) < 10.0F) {
                                    tapDetected = true;
                                }
                            }
                            break;
                    }
                    int action = touchPacket.action;
                    float mouseX = touchPacket.x * 1920.0F * 1.3F / 1080.0F;
                    float mouseY = touchPacket.y * 1080.0F * 1.6F / 1080.0F;
                    CmdPool.recycleTouch(touchPacket);
                    String touchInfo = "AIRMOUSEEVNET\r\n" + mouseX + "\r\n" + mouseY + "\r\n" + action
                            + "\r\n" + (tapDetected ? 1 : 0) + "\r\n";
                    try {
                        // Address and socket are created on the first send, so the target stays
                        // the device that was current at that moment.
                        if (mouseSocket == null) {
                            try {
                                mouseAddress = InetAddress.getByName(DeviceManager.currentIp);
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                            }
                            try {
                                mouseSocket = new DatagramSocket();
                                mouseSocket.setSendBufferSize(1024);
                            } catch (SocketException e) {
                                e.printStackTrace();
                            }
                        }
                        byte[] b = touchInfo.getBytes();
                        mouseSocket.send(new DatagramPacket(b, b.length, mouseAddress, 10016));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Downloads the app list over TCP port 10013 from the current device, reading until the peer
     * closes, then parses it. A failed connection or parse ends in 4259; a good parse posts the
     * list as 4260 with arg1 2.
     */
    public class AppListThread extends Thread {
        Socket appSocket = null;
        InputStream appInputStream = null;
        int fetchCount = 0;

        /**
         * Rejects a negative length or one that runs past the buffer, so a bad entry ends the
         * parse with an exception instead of a huge allocation or a copy past the end.
         */
        private int checkedLength(byte[] buf, int index, int len) {
            if (len < 0 || index < 0 || len > buf.length - index) {
                throw new IndexOutOfBoundsException("length " + len + " at " + index + " exceeds " + buf.length);
            }
            return len;
        }

        // each entry holds length-prefixed name, package, version name, version code and icon
        public void parseAppList(byte[] buf) {
            List<AppDataInfo> applist = new ArrayList<>();
            byte[] name, pkg, version_name, image;
            int index = 0;
            // list_len is compared with the index counted from the buffer start, its own 4-byte
            // prefix included. Each entry is five fields, each with a 4-byte length prefix; for
            // the version code the int is read at the field start and the index advances by the
            // stated length. Entries whose package is in connectedIpPool are left out.
            int list_len = ByteUtils.readIntAt(buf, index);
            index += 4;
            while (index < list_len) {
                AppDataInfo data = new AppDataInfo();
                int name_len = ByteUtils.readIntAt(buf, index);
                index += 4;
                checkedLength(buf, index, name_len);
                name = new byte[name_len];
                System.arraycopy(buf, index, name, 0, name_len);
                index += name_len;
                data.appName = new String(name);
                int pkg_len = ByteUtils.readIntAt(buf, index);
                index += 4;
                checkedLength(buf, index, pkg_len);
                pkg = new byte[pkg_len];
                System.arraycopy(buf, index, pkg, 0, pkg_len);
                index += pkg_len;
                data.pkgName = new String(pkg);
                int version_name_len = ByteUtils.readIntAt(buf, index);
                index += 4;
                checkedLength(buf, index, version_name_len);
                version_name = new byte[version_name_len];
                System.arraycopy(buf, index, version_name, 0, version_name_len);
                index += version_name_len;
                data.versionName = new String(version_name);
                int version_code_len = ByteUtils.readIntAt(buf, index);
                index += 4;
                checkedLength(buf, index, version_code_len);
                int verCode = ByteUtils.readIntAt(buf, index);
                index += version_code_len;
                data.versionCode = verCode;
                int image_len = ByteUtils.readIntAt(buf, index);
                index += 4;
                checkedLength(buf, index, image_len);
                image = new byte[image_len];
                System.arraycopy(buf, index, image, 0, image_len);
                index += image_len;
                data.iconBytes = image;
                if (DeviceManager.connectedIpPool != null && DeviceManager.connectedIpPool.contains(data.pkgName)) {
                    continue;
                } else {
                    applist.add(data);
                }
            }
            Message msg = Message.obtain();
            msg.what = 4260;
            msg.arg1 = 2;
            msg.obj = applist;
            HandlerManager.getInstance().broadcastMessageDelayed(msg, 0L);
            Thread.interrupted();
        }

        @Override
        public void run() {
            try {
                appSocket = new Socket(DeviceManager.currentIp, 10013);
                appInputStream = appSocket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fetchCount++;
            Log.d(getTag(), "start  get apps ,  count = " + fetchCount);

            byte[] bytes = new byte[1024];
            int len = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                while ((len = appInputStream.read(bytes)) != -1) {
                    baos.write(bytes, 0, len);
                }
                Log.d(getTag(), "read finish ---- ");
                byte[] body = baos.toByteArray();
                Log.d(getTag(), "get apps , length = " + body.length);
                parseAppList(body);
                appInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(getTag(), "get apps , ERROR!!!= ");
                HandlerManager.getInstance().broadcastEmptyMessage(4259);
            } finally {
                CloseUtil.close(appSocket);
            }
        }

    }

    /**
     * Clears running first, so loops woken by their socket closing (receive then throws) find it
     * false and leave. Nine sockets are closed, and both TCP managers drop their current
     * connection.
     */
    public void stopReceiver() {
        LogHelper.logCaller();
        this.running = false;
        if (this.controlSocket != null) {
            this.controlSocket.close();
            this.controlSocket.disconnect();
            this.controlSocket = null;
        }
        if (heartbeatSocket != null) {
            heartbeatSocket.close();
            heartbeatSocket.disconnect();
            heartbeatSocket = null;
        }

        if (cmdSocket != null) {
            cmdSocket.close();
            cmdSocket.disconnect();
            cmdSocket = null;
        }

        if (heartBeatSocket != null) {
            heartBeatSocket.close();
            heartBeatSocket.disconnect();
            heartBeatSocket = null;
        }

        if (broadcastSocket != null) {
            broadcastSocket.close();
            broadcastSocket.disconnect();
            broadcastSocket = null;
        }
        if (broadcastIpSocket != null) {
            broadcastIpSocket.close();
            broadcastIpSocket.disconnect();
            broadcastIpSocket = null;
        }
        if (cmdReceiveSocket != null) {
            cmdReceiveSocket.close();
            cmdReceiveSocket.disconnect();
            cmdReceiveSocket = null;
        }
        if (audioSocket != null) {
            audioSocket.close();
            audioSocket.disconnect();
            audioSocket = null;
        }
        if (photoSocket != null) {
            photoSocket.close();
            photoSocket.disconnect();
            photoSocket = null;
        }
        if (null != heartbeatTcpManager) {
            Log.e(TAG, " stopReceiver call mClientHeartBeatTcpThreadMgr.exit()");
            heartbeatTcpManager.disconnectCurrent();
        }
        if (null != cmdTcpManager) {
            Log.e(TAG, " stopReceiver call mClientCmdTcpThreadMgr.exit()");
            cmdTcpManager.disconnectCurrent();
        }

    }

    /**
     * Only in selected mode 0: drops stale devices, starts a broadcast search task and schedules
     * 4209 for 2 s later.
     */
    public void startConnectCheck() {
        if (GlobalData.getSelectedMode() == 0) {
            DeviceManager.removeOldDevices();
            ThreadPool.getInstance().execute(new UdpBroadcastTask(this));
            HandlerManager.getInstance().broadcastEmptyMessageDelayed(4209, 2000L);
        }
    }

    /**
     * Refusals map to UI messages (3, 4, 5, 6, 8, and 10 and 21 with text). A good reply holds the
     * server port at 13..16, screen size at 17..20, remote size at 21..24, data format at 25 and,
     * when dataLength is over 13, ui, mode and status bytes at 26..28. With playEnabled 1 the play
     * controller opens its socket to that port before 4214 is broadcast.
     */
    public void dealServerScreenPlay2(CmdInfo cmdInfo) {
        Log.i(TAG, "dealServerScreenPlay() ");
        cmdInfo = blockTakeAfterSendCmd2(cmdInfo, replyQueue);
        Log.i(TAG, "dealServerScreenPlay() " + " cmdInfo = null is " + (cmdInfo == null));
        if (null == cmdInfo) {
            Message msg = Message.obtain();
            msg.what = 4098;
            msg.arg1 = 0;
            waitForTimeout(msg);
            return;
        }
        Log.i(TAG, "dealServerScreenPlay() " + "cmdInfo.result=" + cmdInfo.result);
        switch (cmdInfo.result) {
            case 3:
                Message msg = Message.obtain();
                msg.what = 4102;
                msg.obj = getText(R.string.airplay_playing);
                DeviceManager.gHandler.sendMessage(msg);
                CmdPool.recycle(cmdInfo);
                break;
            case 4:
                HandlerManager.getInstance().broadcastEmptyMessage(4211);
                CmdPool.recycle(cmdInfo);
                break;
            case 5:
                HandlerManager.getInstance().broadcastEmptyMessage(4229);
                CmdPool.recycle(cmdInfo);
                break;
            case 6:
                HandlerManager.getInstance().broadcastEmptyMessage(4230);
                CmdPool.recycle(cmdInfo);
                break;
            case 8:
                HandlerManager.getInstance().broadcastEmptyMessage(4226);
                CmdPool.recycle(cmdInfo);
                break;
            case 10:
                final Message message = Message.obtain();
                message.what = 4256;
                message.obj = getText(R.string.is_one_cast_multi_mode);
                message.arg1 = cmdInfo.result;
                HandlerManager.getInstance().broadcastMessage(message);
                CmdPool.recycle(cmdInfo);
                break;
            case 21:

                final Message message2 = Message.obtain();
                message2.what = 4256;
                message2.obj = getText(R.string.is_one_cast_multi_mode);
                message2.arg1 = cmdInfo.result;
                HandlerManager.getInstance().broadcastMessage(message2);
                CmdPool.recycle(cmdInfo);

                break;
            default:
                DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(cmdInfo.dstIp.toString());
                if (deviceInfo != null && deviceInfo.isUsePinCode == 1) {
                    deviceInfo.INI_PINCODE = 0;
                    deviceInfo.PINCODE = 0;
                    deviceInfo.isUsePinCode = 0;
                    DeviceManager.transportMode = 0;
                }
                final byte[] portBytes = new byte[]{cmdInfo.data[13], cmdInfo.data[14], cmdInfo.data[15], cmdInfo
                        .data[16]};
                final int server_port = ByteUtils.bytes4ToInt(portBytes);
                byte[] widthBytes = new byte[]{cmdInfo.data[17], cmdInfo.data[18]};
                final short screen_width = ByteUtils.bytesToShort(widthBytes);

                byte[] heightBytes = new byte[]{cmdInfo.data[19], cmdInfo.data[20]};
                final short screen_height = ByteUtils.bytesToShort(heightBytes);

                byte[] rwidthBytes = new byte[]{cmdInfo.data[21], cmdInfo.data[22]};
                final short remote_width = ByteUtils.bytesToShort(rwidthBytes);

                byte[] rheightBytes = new byte[]{cmdInfo.data[23], cmdInfo.data[24]};
                final short remote_height = ByteUtils.bytesToShort(rheightBytes);
                final byte data_format = cmdInfo.data[25];
                byte ui_format = 0;
                byte mode_format;
                byte status_format;
                // older receivers send no ui, mode and status bytes
                if (cmdInfo.dataLength > 13) {
                    ui_format = cmdInfo.data[26];
                    mode_format = cmdInfo.data[27];
                    status_format = cmdInfo.data[28];
                } else {
                    mode_format = 0;
                    status_format = 0;
                }

                DeviceManager.pendingState = server_port;
                DeviceManager.screenWidth = screen_width;
                DeviceManager.screenHeight = screen_height;
                Log.i(TAG, "dealServerScreenPlay() " + "server_port = " + server_port + " , screen_width =" +
                        " " + screen_width + " , screen_height = " + screen_height + " , remote_width = " +
                        remote_width + ", remote_height = " + remote_height + ", data_format = " +
                        data_format);

                final Message msg4 = Message.obtain();
                msg4.what = 4214;
                Bundle bundle = new Bundle();
                bundle.putInt("server_port", server_port);
                bundle.putInt("screen_width", screen_width);
                bundle.putInt("screen_height", screen_height);
                bundle.putInt("remote_width", remote_width);
                bundle.putInt("remote_height", remote_height);
                bundle.putInt("data_format", data_format);

                bundle.putInt("ui_format", ui_format);
                bundle.putInt("mode_format", mode_format);
                bundle.putInt("status_format", status_format);

                msg4.setData(bundle);

                if (DeviceManager.playEnabled == 1) {
                    if (null != playController) {
                        playController.setPlayMode(data_format);
                        playController.openSocket2(DeviceManager.currentIp, server_port, DeviceManager
                                .nextSequenceNumber());
                    } else {
                        msg4.what = 4235;
                        msg4.arg1 = DeviceManager.sequenceNumber;
                    }
                }

                HandlerManager.getInstance().broadcastMessage(msg4);

                lastActiveTime = System.currentTimeMillis();

                CmdPool.recycle(cmdInfo);

        }
    }

    /**
     * Same as sendSmallBallUiEventCmd2 with the last two parameters 0.
     */
    public void sendUiEvent(byte eventCode, int param1, int param2, int param3, int param4) {
        sendSmallBallUiEventCmd2(eventCode, param1, param2, param3, param4, 0, 0);
    }

    /**
     * Result 3 raises 4102 with text, 4 raises 4211 and 17 raises 4225; any other reply only
     * clears pin-code use. A timeout raises 4098.
     */
    public void dealSnapShot2(CmdInfo cmdInfo) {
        Log.i(TAG, "dealSnapShot() ");
        cmdInfo = blockTakeAfterSendCmd2(cmdInfo, replyQueue);
        Log.i(TAG, "dealSnapShot() " + " cmdInfo = null is " + (cmdInfo == null));
        if (null == cmdInfo) {
            Message msg = Message.obtain();
            msg.what = 4098;
            msg.arg1 = 0;
            waitForTimeout(msg);
            return;
        }
        Log.i(TAG, "dealSnapShot() " + " cmdInfo.result " + cmdInfo.result);
        switch (cmdInfo.result) {
            case 3:
                Message msg = Message.obtain();
                msg.what = 4102;
                msg.obj = getText(R.string.airplay_playing);
                DeviceManager.gHandler.sendMessage(msg);
                CmdPool.recycle(cmdInfo);
                break;
            case 4:
                HandlerManager.getInstance().broadcastEmptyMessage(4211);
                CmdPool.recycle(cmdInfo);
                break;
            case 17:
                HandlerManager.getInstance().broadcastEmptyMessage(4225);
                CmdPool.recycle(cmdInfo);
                break;
            default:
                DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(cmdInfo.dstIp.toString());
                if (deviceInfo != null && deviceInfo.isUsePinCode == 1) {
                    deviceInfo.INI_PINCODE = 0;
                    deviceInfo.PINCODE = 0;
                    deviceInfo.isUsePinCode = 0;
                    DeviceManager.transportMode = 0;
                }
                CmdPool.recycle(cmdInfo);
        }
    }

    /**
     * With a projection available, sends command 4; otherwise opens ScreenCaptureActivity to ask
     * the user for one. 4212 goes to MainActivityNew's handler in both cases.
     */
    public void startMirrorPlay() {
        DeviceManager.transportMode = 0;
        if (acquireMediaProjection() == 0) {
            sendMirrorPlay2(DeviceManager.currentIp);
        } else {
            // no projection yet: ask the user for screen capture first
            Intent intent = new Intent(this, ScreenCaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        HandlerManager.getInstance().sendEmptyMessage(MainActivityNew.class.hashCode(), 4212);
    }

    /** Command 48 reaching the dispatcher is not sent on (the heartbeats go out by their own queue): it goes back to the pool, as the dispatcher does with commands it has no handler for. */
    public void dealTransSpeedTest(CmdInfo cmdInfo) {
        CmdPool.recycle(cmdInfo);
    }

    /**
     * Direct path to CmdSender, with no reply wait. The queue takes ownership, and an interrupted
     * put recycles the command.
     */
    public void enqueueCmd(CmdInfo cmdInfo) {
        try {
            sendCmdQueue.put(cmdInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
            CmdPool.recycle(cmdInfo);
        }
    }

    /**
     * Command 35 goes through DispatchCmdThread to pendingQueue and PhotoScaleSender, which sends
     * from the 6788 socket to the destination's port 6889. The four fields are read when that
     * thread builds the 28-byte packet.
     */
    public void sendPhotoMotion(float valueX, float valueY, float valueZ) {
        audioFlag = 0;
        accelX = valueX;
        accelY = valueY;
        accelZ = valueZ;
        photoFlag = 0;
        photoIndex = 0;
        enqueueCommand((short) 35, EnumMovieType.photo.value, AppStatusManager.getIpAddress(), 6889);
    }

    public void sendSmallBallUiEventCmd2(byte eventCode, int param1, int param2, int param3, int
            param4, int param5, int param6) {
        if (DeviceManager.currentIp == null || DeviceManager.currentIp.equals("0.0.0.0")) {
            LogHelper.logErrorFormat(TAG, "sendSmallBallUiEventCmd() failed, GlobalData" +
                    ".CURRENT_SELECTED_IP=" + DeviceManager.currentIp);
            return;
        }
        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 49;
        cmdInfo.tagType = 0;
        cmdInfo.cmdIndex = nextCmdIndex();
        cmdInfo.dstIp.delete(0, cmdInfo.dstIp.length());
        cmdInfo.dstIp.append(DeviceManager.currentIp);
        cmdInfo.port = 6889;
        cmdInfo.data[13] = eventCode;
        cmdInfo.data[14] = (byte) (param1 & 0xFF);
        cmdInfo.data[15] = (byte) (param2 & 0xFF);
        cmdInfo.data[16] = (byte) (param3 & 0xFF);
        cmdInfo.data[17] = (byte) (param4 & 0xFF);
        cmdInfo.data[25] = (byte) (param5 & 0xFF);
        cmdInfo.data[26] = (byte) (param6 & 0xFF);
        enqueueCmd(cmdInfo);
    }

    /**
     * reserve becomes the stop type in arg; 101 makes dealMovieStop stop locally without sending.
     */
    public void sendMovieStop2(int reserve) {

        Log.i(TAG, "sendMovieStop(int stop_type)");
        int mediaType;
        if (AppStatusManager.isPlayedVideo() || AppStatusManager.isPlayingVideo()) {
            mediaType = EnumMovieType.video.value;
        } else if (AppStatusManager.isPlayedMusic() || AppStatusManager.isPlayingMusic()) {
            mediaType = EnumMovieType.music.value;
        } else if (AppStatusManager.isPlayedPhoto() || AppStatusManager.isPlayingPhoto()) {
            mediaType = EnumMovieType.photo.value;
        } else {
            LogHelper.logMessageWithCaller("refuse send cmd=22 because AppStatus=" + AppStatusManager.getStatus());
            return;
        }
        enqueueTaggedCommand((short) 22, mediaType, reserve, AppStatusManager
                .getIpAddress(), 6889);

    }

    /**
     * Command 12 has no body; reserve travels in header byte 12 through subResult, and
     * pendingCount in byte 1.
     */
    public void sendPullplayDialog2(int reserve) {
        Log.i(TAG, "sendPullplayDialog() to receiver, reserve=" + reserve);
        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 12;
        cmdInfo.tagType = DeviceManager.pendingCount;
        cmdInfo.cmdIndex = nextCmdIndex();
        cmdInfo.dstIp.delete(0, cmdInfo.dstIp.length());
        cmdInfo.dstIp.append(AppStatusManager.getIpAddress());
        cmdInfo.port = 6889;
        cmdInfo.subResult = (byte) reserve;
        enqueueCmd(cmdInfo);
    }

    /**
     * url is the destination and local_path the name sent. cmdPort is set to the name before the
     * length check, and cmdIp only when the name is under 256 bytes. A longer name posts 4301 to
     * PlayVideoActivity, and nothing is queued.
     */
    public void sendMoviePlay2(int type, String url, String local_path) {

        Log.i(TAG, "sendMoviePlay() info: movieType=" + type + ", dst_ip=" + url +
                ", movie_file_name=" + local_path);
        cmdPort = local_path;
        deviceVersion = "";
        movieUrl = "";
        if (local_path.getBytes().length < 256) {
            cmdIp = local_path;
            enqueueCommand((short) 21, type, url, 6889);
        } else {
            HandlerManager.getInstance().sendEmptyMessage(PlayVideoActivity.class.hashCode(), 4301);
        }

    }

    /**
     * Refusals 4..10 and 16 map to UI messages. Any other reply, result 3 included, clears
     * pin-code use and raises 4215. A timeout raises 4098.
     */
    public void dealDocumentPlay2(CmdInfo cmdInfo) {
        Log.i(TAG, "dealDocumentPlay() " + " cmdId = " + cmdInfo.cmdId);
        cmdInfo = blockTakeAfterSendCmd2(cmdInfo, replyQueue);
        Log.i(TAG, "dealDocumentPlay " + "blockTakeAfterSendCmd " + " cmdInfo = null is " +
                (cmdInfo == null));
        if (null == cmdInfo) {
            Message msg = Message.obtain();
            msg.what = 4098;
            msg.arg1 = 0;
            waitForTimeout(msg);
            return;
        }
        Log.i(TAG, "dealDocumentPlay " + "blockTakeAfterSendCmd " + " cmdInfo = " + cmdInfo.cmdId + " , " +
                "cmdInfo.result = " + cmdInfo.result);
        switch (cmdInfo.result) {
            case 4:
                HandlerManager.getInstance().broadcastEmptyMessage(4211);
                CmdPool.recycle(cmdInfo);
                break;
            case 5:
                HandlerManager.getInstance().broadcastEmptyMessage(4229);
                CmdPool.recycle(cmdInfo);
                break;
            case 6:
                HandlerManager.getInstance().broadcastEmptyMessage(4230);
                CmdPool.recycle(cmdInfo);
                break;
            case 7:
                HandlerManager.getInstance().broadcastEmptyMessage(4216);
                CmdPool.recycle(cmdInfo);
                break;
            case 8:
                HandlerManager.getInstance().broadcastEmptyMessage(4233);
                CmdPool.recycle(cmdInfo);
                break;
            case 9:
                HandlerManager.getInstance().broadcastEmptyMessage(4228);
                CmdPool.recycle(cmdInfo);
                break;
            case 10:
                final Message message = Message.obtain();
                message.what = 4256;
                message.obj = getText(R.string.is_one_cast_multi_mode);
                HandlerManager.getInstance().broadcastMessage(message);
                CmdPool.recycle(cmdInfo);
                break;
            case 16:
                HandlerManager.getInstance().broadcastEmptyMessage(4232);
                CmdPool.recycle(cmdInfo);
                break;
            default:
                DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(cmdInfo.dstIp.toString());
                if (deviceInfo != null && deviceInfo.isUsePinCode == 1) {
                    deviceInfo.INI_PINCODE = 0;
                    deviceInfo.PINCODE = 0;
                    deviceInfo.isUsePinCode = 0;
                    DeviceManager.transportMode = 0;
                }
                HandlerManager.getInstance().broadcastEmptyMessage(4215);
                CmdPool.recycle(cmdInfo);
        }
    }

    /**
     * A non-null intent is turned into a projection at once; the result code is not checked here.
     */
    public void setProjectionIntent(Intent mediaProjectionIntent) {
        this.projectionIntent = mediaProjectionIntent;
        if (mediaProjectionIntent != null) {
            this.acquireMediaProjection();
        }
    }

    /**
     * Refreshes DeviceManager.sendFlags from the compatibility id before sending, and when it is
     * above 1 sets the app resolution first. dealMirrorPlay2 handles the reply.
     */
    public void sendMirrorPlay2(final String receiverIp) {
        Log.i(TAG, "sendMirrorPlay() info:dst_ip=" + receiverIp + ",cmdId=4");
        if ((DeviceManager.sendFlags = DeviceManager.getCompatibleId()) > 1) {
            ClientApplication.getInstance().setResolution();
        }
        this.sendCommand((short) 4, receiverIp, 6889);
    }

    /**
     * Written as offset <= buf.length - length so that a large offset plus length cannot overflow
     * int and pass the check.
     */
    private static boolean isInBounds(byte[] buf, int offset, int length) {
        return buf != null && offset >= 0 && length >= 0 && offset <= buf.length - length;
    }

    /**
     * Every 2 s drops stale devices. When any was dropped, it stops a running play (or disconnects
     * the current device), closes both TCP channels after the stop packets are queued, and tells
     * the UI with 4236, 4241, 4255 after 200 ms, and LiveData.
     */
    public class DeviceConnectTimeoutCheckThread extends Thread {
        @Override
        public void run() {
            while (isRunning(UdpService.this)) {
                int removedCount = DeviceManager.removeOldDevices();
                // Some devices dropped: notify and tear down the connections
                if (removedCount != 0) {
                    HandlerManager.getInstance().broadcastEmptyMessageDelayed(4236, 0);
                    if (AppStatusManager.isPlayedAny()) {
                        Log.e(UdpService.getTag(), "DeviceConnectTimeOutCheckThread call sendStopAllNotify()");
                        sendStopAllNotify2(AppStatusManager.getIpAddress());
                    } else {
                        sendDevDisconnectNoReply(DeviceManager.currentIp);
                    }

                    if (UdpService.this.heartbeatTcpManager != null) {
                        UdpService.this.heartbeatTcpManager.disconnectCurrent();
                    }
                    if (UdpService.this.cmdTcpManager != null) {
                        UdpService.this.cmdTcpManager.disconnectCurrent();
                    }
                    SystemClock.sleep(80);
                    Log.e(UdpService.getTag(), "DeviceConnectTimeOutCheckThread call send MSG_DEV_DISCONNECTED");
                    HandlerManager.getInstance().broadcastEmptyMessageDelayed(4241, 0);
                    HandlerManager.getInstance().broadcastEmptyMessageDelayed(4255, 200);
                    EventBus2.getLiveDataFor("MSG_DEV_DISCONNECTED", Integer.class).postValue(1);
                }
                SystemClock.sleep(2000);
            }
        }
    }

    /**
     * Handles commands the receiver started, taken from mainCmdQueue at raised priority. Receiver
     * stops become local stops (arg 100 or 101) that send nothing back; texts 241 and 242 become
     * UI messages; pause, resume, screen, camera and microphone changes become broadcasts. A
     * mirror request 4, when this app is not the receiver, starts mirroring; with result 7 and
     * pull-play accepted it first sends command 12 and schedules 4257 in 10 s. Each command is
     * released at the end.
     */
    public class DealUnactiveCmdThread extends Thread {
        @Override
        public void run() {
            Process.setThreadPriority(Process.myTid(), -8);
            while (UdpService.isRunning(UdpService.this)) {
                CmdInfo poll;
                try {
                    poll = mainCmdQueue.take();
                    if (poll == null) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                AppStatusManager.EnumAppStatus tempAppStatusManager = AppStatusManager.getStatus();
                boolean isMoviePlaying = AppStatusManager.isPlayingMedia();
                boolean isMoviePlayed = AppStatusManager.isPlayedMedia();
                DeviceManager.sendFlags = DeviceManager.getCompatibleId();
                Log.e(UdpService.getTag(), "DealUnactiveCmdThread received CMD, cmdId=" + ((int) poll.cmdId) + "; isMoviePlaying=" + isMoviePlaying + "; isMoviePlayed=" + isMoviePlayed + "; tempAppStatusManager=" + tempAppStatusManager + "; g_compatibleId=" + ((int) DeviceManager.sendFlags));

                if (poll.cmdId == 5 && ((AppStatusManager.isPlayedMirror()) || (AppStatusManager.isPlayingMirror())) ) {
                    poll.arg = 100;
                    sendMirrorStop2(100);
                } else if (poll.cmdId == 22) {
                    // With compatibility 4 or more, the stop goes as a tagged command through
                    // DispatchCmdThread. With older receivers the state is stopped here directly
                    // when the stopped kind matches what is played.
                    if (DeviceManager.sendFlags >= 4) {
                        if (isMoviePlaying || isMoviePlayed) {
                            poll.arg = 101;
                            sendMovieStop2(101);
                        }
                    } else {
                        Log.e(UdpService.getTag(), "DealUnactiveCmdThread received CMD, AppStatusManager.isMoviePlayed()=" + AppStatusManager.isPlayedMedia());
                        if (AppStatusManager.isPlayedMedia()) {
                            boolean isNeedStop = false;
                            if (AppStatusManager.isPlayedVideo() && poll.tagType == EnumMovieType.video.value) {
                                isNeedStop = true;
                                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_video);
                            } else if (AppStatusManager.isPlayedMusic() && poll.tagType == EnumMovieType.music.value) {
                                isNeedStop = true;
                                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_music);
                            } else if (AppStatusManager.isPlayedPhoto() && poll.tagType == EnumMovieType.photo.value) {
                                isNeedStop = true;
                                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_photo);
                            }
                            if (isNeedStop) {
                                Message message = Message.obtain();
                                message.what = 4298;
                                message.arg1 = 0;
                                waitForPlayStop(message);
                                WebServerManager.getInstance().stopFileServer("" + getTag() + " case What.STOP_MOVIE");
                                AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
                            }
                        }
                    }
                } else if (241 == poll.cmdId) {
                    String s = null;

                    // The text is built only when the body (dataLength bytes from 13) lies inside data. Out-of-range or empty data
                    // leaves s null, and no message is sent.
                    for (int i = 0; isInBounds(poll.data, 13, poll.dataLength) && i < poll.dataLength; i++) {
                        byte[] databuff = new byte[poll.dataLength];
                        System.arraycopy(poll.data, 13, databuff, 0, poll.dataLength);
                        s = new String(databuff).trim();
                    }

                    if (s != null && !s.isEmpty()) {
                        Message message = Message.obtain();
                        message.what = 4106;
                        message.obj = s;
                        DeviceManager.gHandler.sendMessage(message);
                    }
                } else if (242 == poll.cmdId) {
                    String s = null;

                    for (int i = 0; isInBounds(poll.data, 13, poll.dataLength) && i < poll.dataLength; i++) {
                        byte[] databuff = new byte[poll.dataLength];
                        System.arraycopy(poll.data, 13, databuff, 0, poll.dataLength);
                        s = new String(databuff).trim();
                    }

                    if (s != null && !s.isEmpty()) {
                        Message message = Message.obtain();
                        message.what = 4102;
                        message.obj = s;
                        DeviceManager.gHandler.sendMessage(message);
                    }
                } else if (poll.cmdId == 23) {
                    HandlerManager.getInstance().broadcastMessageWithObject(4300, true);
                } else if (poll.cmdId == 24) {
                    HandlerManager.getInstance().broadcastMessageWithObject(4299, true);
                } else if (poll.cmdId == 195) {
                    HandlerManager.getInstance().sendMessageWithObject(ServerScreenNewActivity.class.hashCode(), 4222, true);
                    if ((getPlayController(UdpService.this) != null) && (1 == DeviceManager.paintFlag)) {
                        getPlayController(UdpService.this).clearPaintDelayed();
                    }
                } else if (poll.cmdId == 8) {
                    int uiFormat = poll.data[26];
                    int modeFormat = poll.data[27];
                    int statusFormat = poll.data[28];
                    Message message = Message.obtain();
                    message.what = 4214;
                    Bundle bundle = new Bundle();
                    bundle.putInt("ui_format", uiFormat);
                    bundle.putInt("mode_format", modeFormat);
                    bundle.putInt("status_format", statusFormat);
                    message.setData(bundle);
                    HandlerManager.getInstance().broadcastMessage(message);
                } else if (poll.cmdId == 9) {
                    HandlerManager.getInstance().sendMessageWithObject(ServerScreenNewActivity.class.hashCode(), 4224, true);
                } else if (poll.cmdId == 41) {
                    Log.e(UdpService.getTag(), "DealUnactiveCmdThread() CMD_MICROPHONE_STATUS_CHANGE");
                    HandlerManager.getInstance().broadcastMessageWithObject(4224, true);
                }
                else if (poll.cmdId == 198) {
                    Log.e(UdpService.getTag(), "DealUnactiveCmdThread() CMD_CAMERA_STATUS_CHANGE, cmdInfo.result=" + poll.result);
                    if (poll.result == 2) {
                        HandlerManager.getInstance().broadcastMessageWithObject(4227, false);
                    } else {
                        HandlerManager.getInstance().broadcastMessageWithObject(4227, true);
                    }
                } else if (poll.cmdId == 201) {
                    Log.e(UdpService.getTag(), "DealUnactiveCmdThread() CMD_STOP_CAMERA_PHOTO");
                    HandlerManager.getInstance().broadcastMessageWithObject(4249, true);
                } else if (poll.cmdId == 4 && (!DeviceManager.isReceiver)) {
                    Log.i(UdpService.getTag(), "CMD_MIRROR_PLAY from receiver, result=" + poll.result);
                    if (poll.result == 7){
                        boolean isAcceptPullPlay = 1 == PreferenceStore.getValue("spkey_support_accept_pull_play", 0);
                        if (isAcceptPullPlay) {
                            // pendingCount 1 becomes the tagType of the command 12 sent next and
                            // of a later command 68.
                            DeviceManager.pendingCount = 1;
                            sendPullplayDialog2(1);
                            EventBus2.getLiveDataFor("CMD_PULLPLAY_DIALOG", Integer.class).postValue(1);
                            DeviceManager.gHandler.removeMessages(4257);
                            DeviceManager.gHandler.sendEmptyMessageDelayed(4257, 10000);
                        } else {
                            startMirrorPlay();
                        }
                    }else{
                        startMirrorPlay();
                    }

                } else if (poll.cmdId == 12) {
                    // Read now: the command goes back to the pool before the handler runs
                    final byte pullPlayState = poll.subResult;
                    DeviceManager.gHandler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            EventBus2.getLiveDataFor("CMD_PULLPLAY_DIALOG", Integer.class).setValue((int) pullPlayState);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
                CmdPool.release(poll);
            }
        }
    }

    /**
     * Single consumer of cmd21Queue. It runs each command's deal* step, which may block for up to
     * 15 s, so commands are handled one at a time in order. Commands 23 and 24 wait on
     * notifyCmdQueue, 26, 27 and 33 go straight to the sender, 35 goes to PhotoScaleSender, and
     * ids without a case are logged and released.
     */
    public class DispatchCmdThread extends Thread {
        @Override
        public void run() {
            Process.setThreadPriority(Process.myTid(), -8);
            CmdInfo takedCmd = null;
            while (isRunning(UdpService.this)) {
                CmdInfo nextCmd = null;
                if (takedCmd == null) {
                    takedCmd = takeReceivedCmd();
                }
                if (takedCmd != null) {

                    // Collapse a run of queued 21 commands into the latest one
                    if (takedCmd.cmdId == 21) {
                        // Example: with 21a in hand and 21b, 21c and 5 queued, 21a and 21b are
                        // released, 21c is played, and 5 is kept in nextCmd for the next pass. The
                        // size checks keep takeReceivedCmd from being called on an empty queue.
                        if (cmd21Queue.size() > 0) {
                            CmdInfo cmdTmp = takeReceivedCmd();
                            while(cmdTmp != null) {
                                if (cmdTmp.cmdId == 21) {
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
                    switch (takedCmd.cmdId) {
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
                                sendCmdQueue.put(takedCmd);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                CmdPool.release(takedCmd);
                            }
                            break;
                        case 26:
                            try {
                                sendCmdQueue.put(takedCmd);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                CmdPool.release(takedCmd);
                            }
                            break;
                        case 27:
                            try {
                                sendCmdQueue.put(takedCmd);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                CmdPool.release(takedCmd);
                            }
                            break;
                        case 35: {
                            try {
                                pendingQueue.put(takedCmd);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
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
                            dealRemoteControlStart(takedCmd);
                            break;
                        case 48:
                            blockTakeAfterSendConnectCmd2(takedCmd);
                            break;
                        case 51:
                            dealGetApInfo(takedCmd);
                            break;
                        case 179: {
                            dealGetPincodeStatus(takedCmd);
                        }
                        break;
                        case 180: {
                            dealCheckPincode2ConnectCmd(takedCmd);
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
                // nextCmd is null unless collapsing took a command other than 21, which the next
                // pass then handles before taking a new one.
                takedCmd = nextCmd;
            }
        }
    }

    /**
     * Reads connect replies on the defaultIpStr:6787 socket into a 141-byte buffer. Command 48
     * with tagType 0 or 2 goes to dataQueue as a partly filled CmdInfo (tagType, id, index and
     * result only); everything else goes through dispatchReceivedCmd with the whole datagram. The
     * buffer is zeroed after each packet.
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
                    byte[] tempBytes = new byte[]{dataBuffer[1], dataBuffer[2]};
                    cmdInfo.tagType = ByteUtils.bytesToShort(tempBytes);
                    tempBytes = new byte[]{dataBuffer[3], dataBuffer[4]};
                    cmdInfo.cmdId = ByteUtils.bytesToShort(tempBytes);
                    tempBytes = new byte[]{dataBuffer[5], dataBuffer[6]};
                    cmdInfo.cmdIndex = ByteUtils.bytesToShort(tempBytes);
                    cmdInfo.result = dataBuffer[11];
                    try {
                        // Command 48 with parameter 0 or 2 goes to the data queue
                        if (cmdInfo.cmdId == 48) {
                            if (cmdInfo.tagType == 2 || cmdInfo.tagType == 0) {
                                if (0 == cmdInfo.tagType && (dataQueue.size() > 50)) {
                                    while (dataQueue.size() > 0) {
                                        CmdInfo cmdTmp = dataQueue.poll();
                                        CmdPool.release(cmdTmp);
                                    }
                                }
                                dataQueue.put(cmdInfo);
                                cmdInfo = null;
                            } else {

                                dispatchReceivedCmd(datagramPacket.getData(), datagramPacket.getLength(), normalizeIp);
                            }
                        } else {

                            dispatchReceivedCmd(datagramPacket.getData(), datagramPacket.getLength(), normalizeIp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (cmdInfo != null) {
                        CmdPool.release(cmdInfo);
                    }
                    for (int i = 0; i < bArr.length; i++) {
                        bArr[i] = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends queued command-48 requests as a 61-byte packet: tagType in byte 1, index in 5..6, the
     * mobile device name's byte length in 7..10 and the name from 13, so at most 48 name bytes
     * fit. It uses the command TCP channel when connected, otherwise UDP to port 6787. An empty
     * name, or an invalid address unless tagType is 2, sends nothing.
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
                } catch (Exception e) {
                    Log.e(UdpService.getTag(), "SendMobileDevConnectTakeThread() call sendDevConnectCmd_queue.take() cause Exception.");
                    e.printStackTrace();
                    continue;
                }
                sendPacket(UdpService.this, takedCMM.cmdId, bArr);
                String ipAddress = takedCMM.dstIp.toString();
                String mobileDeviceName = DeviceManager.getMobileDeviceName();
                if (takedCMM.tagType == 2 || (ipAddress != null && !ipAddress.isEmpty() && !ipAddress.equals("0.0.0.0"))) {
                    int length = mobileDeviceName.getBytes().length;
                    if (length >= 1) {
                        bArr[1] = (byte) (takedCMM.tagType >> 0 & 255);
                        bArr[5] = (byte) (takedCMM.cmdIndex >> 0 & 255);
                        bArr[6] = (byte) (takedCMM.cmdIndex >> 8 & 255);
                        bArr[7] = (byte) (length >> 0 & 255);
                        bArr[8] = (byte) (length >> 8 & 255);
                        bArr[9] = (byte) (length >> 16 & 255);
                        bArr[10] = (byte) (length >> 24 & 255);
                        System.arraycopy(mobileDeviceName.getBytes(), 0, bArr, 13, length);
                        datagramPacket.setData(bArr, 0, bArr.length);
                        datagramPacket.setPort(6787);
                        try {
                            datagramPacket.setAddress(InetAddress.getByName(ipAddress));
                        } catch (Exception e) {
                            Log.e(UdpService.getTag(), "SendMobileDevConnectTakeThread() call packet.setAddress() cause Exception.");
                            e.printStackTrace();
                            CmdPool.release(takedCMM);
                            continue;
                        }
                        // The TCP path takes over the command, so it is not released here
                        if ((1 == DeviceManager.getTcpSupportFlag()) && (1 == ClientCmdTcpManager.isConnected())) {
                            takedCMM.dataLength = length + 13;
                            System.arraycopy(bArr, 0, takedCMM.data, 0, bArr.length);
                            ClientCmdTcpManager.sendCmd2(takedCMM);
                            continue;
                        } else {
                            try {
                                getVolumeSocket(UdpService.this).send(datagramPacket);
                            } catch (Exception e) {
                                Log.e(UdpService.getTag(), "SendMobileDevConnectTakeThread() call socketSendMobileDevConnect.send() cause Exception,e=" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }
                CmdPool.release(takedCMM);
            }
        }
    }

    /**
     * Every 3 s sends a 13-byte command 161 with stopCmd (103) in bytes 5..6 to port 6891 at the
     * address GlobalData.getBroadcastAddress gives, and again to AUX_BROADCAST_IP when
     * AUX_WIFI_GATEWAY is local. In selected mode 1 it first sends a device-info request to the
     * current device.
     */
    public class BroadcastSender extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[13];
            DatagramPacket broadcastPacket = new DatagramPacket(buffer, 13);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            while (isRunning(UdpService.this)) {

                SystemClock.sleep(BROADCAST_HEARTBEAT_TIME);

                if(1 == GlobalData.getSelectedMode()){
                    sendGetDeviceInfoCmd(DeviceManager.currentIp);
                }

                sendPacket(UdpService.this, (short) 161, buffer);

                buffer[5] = (byte) ((getStopCmd(UdpService.this) >> (8 * 0)) & 0xFF);
                buffer[6] = (byte) ((getStopCmd(UdpService.this) >> (8 * 1)) & 0xFF);

                broadcastPacket.setData(buffer, 0, 13);
                broadcastPacket.setPort(6891);

                try {
                    // send broadcast
                    broadcastPacket.setAddress(GlobalData.getBroadcastAddress(getApplicationContext()));
                    getRemoteSocket(UdpService.this).send(broadcastPacket);

                    if (GlobalData.isLocalAddress(AUX_WIFI_GATEWAY)) { // also broadcast on the hotspot subnet when this device is its gateway
                        broadcastPacket.setAddress(InetAddress.getByName(AUX_BROADCAST_IP));
                        getRemoteSocket(UdpService.this).send(broadcastPacket);
                    }
                } catch (Exception e) {
                    Log.e(getTag(), "SendBroadcastThread() call socketSendBroadcast.send() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Reads 38-byte status datagrams on defaultIpStr:6890, passes them to parseStatusPacket, then
     * sleeps 1 s, so at most about one status per second is handled. The buffer is cleared because
     * getData returns the whole array and the parser reads fixed offsets, so a short packet would
     * otherwise carry the previous one's bytes.
     */
    public class HeartbeatListener extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[38];
            DatagramPacket udpReceivePacket = new DatagramPacket(buffer, 38);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            while(isRunning(UdpService.this)){

                try {
                    if (null == getHeartBeatSocket(UdpService.this) || getHeartBeatSocket(UdpService.this).isClosed()) {
                        continue;
                    }
                    getHeartBeatSocket(UdpService.this).receive(udpReceivePacket);
                } catch (IOException e) {
                    Log.e(getTag(), "UdpHeartbeatReceiver() call socketReceiveHeartbeat.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }

                String ip = normalizeIp(UdpService.this, udpReceivePacket.getAddress().toString());

                if (null == ip) {
                    continue;
                }

                parseStatusPacket(udpReceivePacket.getData());

                // clear package buffer
                for (int i = 0; i < 38; ++i) {
                    buffer[i] = 0X00;
                }
                SystemClock.sleep(1000);

            }
        }
    }

    /**
     * Takes commands from sendCmdQueue, builds each into a reused 538-byte buffer with
     * fillPacketData, and sends buf.position bytes. With TCP support and the command channel
     * connected, the bytes are copied into the command's data and ClientCmdTcpManager takes it
     * over; otherwise it goes by UDP from the 6889 socket to the command's port and address and is
     * released. An unresolvable address releases it unsent.
     */
    public class CmdSender extends Thread {

        @Override
        public void run(){
            CmdInfo cmdInfo = null;
            ByteBuffer2 buf =  new ByteBuffer2(538);
            DatagramPacket packet = new DatagramPacket(buf.bytes, buf.capacity);
            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
            while(isRunning(UdpService.this)){

                try{
                    cmdInfo = sendCmdQueue.take();
                }catch(Exception e){
                    Log.e(getTag(),"SendCmdThread() call sendCmd_queue.take() cause Exception.");
                    e.printStackTrace();
                    continue;
                }

                buf.position = 0;
                fillPacketData(UdpService.this, cmdInfo, buf);


                packet.setData(buf.bytes, 0, buf.position);
                packet.setPort(cmdInfo.port);
                try{
                    packet.setAddress(InetAddress.getByName(cmdInfo.dstIp.toString()));
                }catch (Exception e){
                    Log.e(getTag(), "SendCmdThread() call packet.setAddress() cause Exception.");
                    e.printStackTrace();
                    CmdPool.release(cmdInfo);
                    continue;
                }

                if (1 == DeviceManager.getTcpSupportFlag() && 1 == ClientCmdTcpManager.isConnected()) {
                    // send over the TCP connection instead of UDP
                    cmdInfo.dataLength = buf.position;
                    System.arraycopy(buf.bytes, 0, cmdInfo.data, 0, cmdInfo.dataLength);
                    ClientCmdTcpManager.sendCmd2(cmdInfo);
                    continue;
                }else{
                    if(null == getControlSocket(UdpService.this)){
                        continue;
                    }

                    try{
                        getControlSocket(UdpService.this).send(packet);
                    }catch(Exception e){
                        Log.e(getTag(), "SendCmdThread() call socketSendCmd.send() cause Exception,e=" + e.getMessage() );
                        e.printStackTrace();
                    }
                }
                CmdPool.release(cmdInfo);

            }
        }

    }

    /**
     * Receives commands and replies on the defaultIpStr:6889 socket and hands each, with its
     * length and normalized sender address, to dispatchReceivedCmd.
     */
    public class CmdReceiver extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[538];
            DatagramPacket packet = new DatagramPacket(buffer, 538);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            while (isRunning(UdpService.this)) {
                try {
                    if (null == getMediaSocket(UdpService.this) || getMediaSocket(UdpService.this).isClosed()) {
                        continue;
                    }
                    getMediaSocket(UdpService.this).receive(packet);
                } catch (IOException e) {
                    Log.e(getTag(), "UdpCmdReceiver() call socketReceiveCmd.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }
                String ip = normalizeIp(UdpService.this, packet.getAddress().toString());

                if (null == ip) {
                    continue;
                }

                dispatchReceivedCmd(packet.getData(), packet.getLength(), ip);
                for (int i = 0; i < 538; ++i) {
                    buffer[i] = 0X00;
                }
            }
        }
    }

    /**
     * Receives device announcements on defaultIpStr:6891 into a 73-byte buffer for
     * handleDeviceNotify. The buffer is zeroed after each packet because the parser reads fixed
     * offsets of the whole array.
     */
    public class BroadcastReceiver2 extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[73];
            DatagramPacket packet = new DatagramPacket(buffer, 73);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            while (isRunning(UdpService.this)) {
                try {
                    if (null == getInputSocket(UdpService.this) || getInputSocket(UdpService.this).isClosed()) {
                        continue;
                    }
                    getInputSocket(UdpService.this).receive(packet);
                } catch (IOException e) {
                    Log.e(getTag(), "UdpBroadcastReceiver() call socketReceiveBroadcast.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }

                String ip = normalizeIp(UdpService.this, packet.getAddress().toString());

                if (null == ip) {
                    continue;
                }

                handleDeviceNotify(packet.getData(), ip);


                // clear package buffer
                for (int i = 0; i < 73; ++i) {
                    buffer[i] = 0X00;
                }
            }
        }
    }

    /**
     * Play position reports on defaultIpStr:6789. Below compatibility 7 the id is in byte 1 and
     * the time at 2..5; newer receivers use the normal header, with the id at 3..4 and the time at
     * 13..16. Command 33 broadcasts 4107 with the time.
     */
    public class MoviePosReceiver extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[17];

            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            while (isRunning(UdpService.this)) {
                try {
                    if (null == getScreenSocket(UdpService.this) || getScreenSocket(UdpService.this).isClosed()) {
                        continue;
                    }
                    getScreenSocket(UdpService.this).receive(packet);
                } catch (IOException e) {
                    Log.e(getTag(), "MoviePosReceiver() call socketRecieveMoviePos.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }

                byte[] bytes = packet.getData();

                short cmdId;
                byte[] cmdIdByte = new byte[2];
                byte[] TimeByte = new byte[4];
                if (DeviceManager.sendFlags < 7) {
                    cmdId = (short) (bytes[1] & 0xff);
                    System.arraycopy(bytes, 2, TimeByte, 0, 4);
                } else {
                    System.arraycopy(bytes, 3, cmdIdByte, 0, 2);
                    cmdId = ByteUtils.bytesToShort(cmdIdByte);

                    System.arraycopy(bytes, 13, TimeByte, 0, 4);
                }

                int time = ByteUtils.bytes4ToInt(TimeByte);

                if (cmdId == 33) {
                    Message message = Message.obtain();
                    message.what = 4107;
                    message.obj = time;
                    HandlerManager.getInstance().broadcastMessage(message);
                }

            }
        }
    }

    /**
     * Photo zoom reports on defaultIpStr:6788: for command 35, the floats rebuilt from raw bits at
     * 14, 18 and 22, and the unsigned byte 13, go to the UI as 4108 in a float array.
     */
    public class PhotoScaleReceiver extends Thread {

        @Override
        public void run() {
            byte[] buffer4 = new byte[28];
            DatagramPacket packet = new DatagramPacket(buffer4, buffer4.length);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            while (isRunning(UdpService.this)) {
                try {
                    if (null == getPhotoSocket(UdpService.this) || getPhotoSocket(UdpService.this).isClosed()) {
                        continue;
                    }
                    getPhotoSocket(UdpService.this).receive(packet);
                } catch (IOException e) {
                    Log.e(getTag(), "PhotoScaleReceiver() call socketRecievePhotoScale.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }
                byte[] bytes = packet.getData();
                byte[] cmdIdByte = new byte[2];
                System.arraycopy(bytes, 3, cmdIdByte, 0, 2);
                short cmdId = ByteUtils.bytesToShort(cmdIdByte);
                byte[] movieTypeByte = new byte[4];
                System.arraycopy(bytes, 7, movieTypeByte, 0, 4);
                int data_len = ByteUtils.bytes4ToInt(movieTypeByte);
                byte[] photoXByte = new byte[4];
                System.arraycopy(bytes, 14, photoXByte, 0, 4);

                float photo_x = Float.intBitsToFloat(ByteUtils.bytes4ToInt(photoXByte));
                byte[] photoYByte = new byte[4];
                System.arraycopy(bytes, 18, photoYByte, 0, 4);
                float photo_y = Float.intBitsToFloat(ByteUtils.bytes4ToInt(photoYByte));
                byte[] photoPercentByte = new byte[4];
                System.arraycopy(bytes, 22, photoPercentByte, 0, 4);
                float photo_percent = Float.intBitsToFloat(ByteUtils.bytes4ToInt(photoPercentByte));

                int preOrNext = bytes[13] & 0x0ff;
                Log.i(getTag(), "PhotoScaleReceiver.run() call socketRecievePhotoScale.receive() info: cmdId=" + cmdId + ",data_len=" + data_len + ",photo_x=" + photo_x + ",photo_y=" + photo_y
                        + "photo_percent=" + photo_percent + ", preOrNext = " + preOrNext);

                if (cmdId == 35) {
                    float[] floats = new float[4];
                    floats[0] = photo_x;
                    floats[1] = photo_y;
                    floats[2] = photo_percent;
                    floats[3] = preOrNext;
                    HandlerManager.getInstance().broadcastMessageWithObject(4108, floats);
                }

            }

        }
    }

    /**
     * Sends pendingQueue's command 35 as a 28-byte packet (13-byte header plus 15-byte body) by
     * UDP from the 6788 socket, then releases it.
     */
    public class PhotoScaleSender extends Thread {

        @Override
        public void run(){
            CmdInfo cmdInfo = null;

            ByteBuffer2 buf = new ByteBuffer2(28);
            DatagramPacket packet = new DatagramPacket(buf.bytes, buf.capacity);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
            while(isRunning(UdpService.this)){

                try {
                    cmdInfo = pendingQueue.take();
                } catch (Exception e) {
                    Log.e(getTag(),"SendPhotoScaleThread() call sendPhotoScaleCmd_queue.take() cause Exception.");
                    e.printStackTrace();
                    continue;
                }

                cmdInfo.cmdId = 35;

                buf.position = 0;
                fillPacketData(UdpService.this, cmdInfo, buf);

                packet.setData(buf.bytes, 0, buf.position);
                packet.setPort(cmdInfo.port);
                try {
                    packet.setAddress(InetAddress.getByName(cmdInfo.dstIp.toString()));
                } catch (Exception e) {
                    Log.e(getTag(), "SendPhotoScaleThread() call packet.setAddress() cause Exception.");
                    e.printStackTrace();
                    CmdPool.release(cmdInfo);
                    continue;
                }

                // Send by udp.
                try {
                    getCameraSocket(UdpService.this).send(packet);
                } catch (IOException e) {
                    Log.e(getTag(), "SendPhotoScaleThread() call socketSendPhotoScale.send() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                }

                CmdPool.release(cmdInfo);

            }
        }

    }


    /**
     * Once a second sends a 13-byte command 177 with 101 in bytes 5..6. Over TCP when the
     * heartbeat channel is connected; otherwise by UDP from the 6890 socket to the play address
     * while a play is in progress, or to DeviceManager.defaultIp when cacheT is 1. With neither,
     * nothing is sent and the keep-screen-on window is hidden; with a target it is shown.
     */
    public class HeartbeatSender extends Thread {

        @Override
        public void run(){
            byte[] buffer = new byte[13];

            DatagramPacket packet = new DatagramPacket(buffer, 13);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            Looper.prepare();
            while(isRunning(UdpService.this)){

                sendPacket(UdpService.this, (short) 177, buffer);

                buffer[5] = (byte) ((getHeartbeatCmd(UdpService.this) >> (8 * 0)) & 0xFF);
                buffer[6] = (byte) ((getHeartbeatCmd(UdpService.this) >> (8 * 1)) & 0xFF);

                packet.setData(buffer, 0, 13);
                packet.setPort(6890);

                // On the TCP path the pooled CmdInfo goes to HeartbeatConnection and is not
                // released here, and the window is left as it is.
                if (1 == DeviceManager.getTcpSupportFlag() && 1 == HeartbeatConnection.getConnected()) {

                    CmdInfo cmdInfo = CmdPool.obtain();

                    cmdInfo.dataLength = 13;
                    System.arraycopy(buffer, 0, cmdInfo.data, 0, 13);
                    HeartbeatConnection.sendCmd2(cmdInfo);
                    SystemClock.sleep(1000L);
                    continue;

                } else {

                    if (AppStatusManager.isPlayedAny() || AppStatusManager.isPlayingAny()) {
                        // The address is read under AppStatusManager.lock, and the failure path
                        // unlocks before continuing, so the lock is never left held.
                        AppStatusManager.lock.lock();

                        try {
                            packet.setAddress(InetAddress.getByName(AppStatusManager.ipAddress));
                        } catch (Exception e) {
                            Log.e(getTag(), "SendHeartbeatThread() call setAddress() cause Exception");
                            e.printStackTrace();
                            AppStatusManager.lock.unlock();
                            SystemClock.sleep(1000L);
                            continue;
                        }

                        AppStatusManager.lock.unlock();
                    } else {
                        if (DeviceManager.cacheT == 1) {
                            try {
                                AppStatusManager.lock.lock();
                                String ipStr = DeviceManager.defaultIp;
                                AppStatusManager.lock.unlock();
                                packet.setAddress(InetAddress.getByName(ipStr));
                            } catch (Exception e) {
                                e.printStackTrace();
                                SystemClock.sleep(1000L);
                                continue;
                            }
                        } else {
                            setTransparentWindowVisible(UdpService.this, 0);
                            SystemClock.sleep(1000L);
                            continue;
                        }
                    }

                    setTransparentWindowVisible(UdpService.this, 1);

                    try {
                        getMainSocket(UdpService.this).send(packet);
                    } catch (IOException e) {
                        Log.e(getTag(),"SendHeartbeatThread() call socketSendHeartbeat.send() cause Exception,e="+e.getMessage());
                        e.printStackTrace();
                    }
                }

                SystemClock.sleep(1000L);

            }

            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }

            Looper.loop();
        }
    }

    /**
     * Each second, while something is played or cacheT is 1, compares now with lastActiveTime.
     * After 15 s of silence a played mirror is stopped (recorder, 4206, free) and played media is
     * stopped (4298, file server, free). With cacheT 1, 4303 is broadcast, again every second
     * until a heartbeat arrives, since nothing here resets the clock. Example: last heartbeat at
     * 10000 ms and a check at 25000 ms give 15000, which is timed out.
     */
    public class HeartbeatTimeoutChecker extends Thread {

        @Override
        public void run(){

            String ip;

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
            while(isRunning(UdpService.this)){

                SystemClock.sleep(SLEEP_TIME);
                ip = DeviceManager.currentIp;

                if(TextUtils.isEmpty(ip)){
                    continue;
                }

                if (AppStatusManager.isPlayedAny() || DeviceManager.cacheT == 1){
                    DeviceManager.getTcpSupportFlag();

                    long lastHeartbeatTime = getLastConnectTime(UdpService.this);
                    long diffTime;

                    diffTime = System.currentTimeMillis() - lastHeartbeatTime;

                    if(diffTime >= HEARTBEAT_LOST_TIMEOUT){

                        if(AppStatusManager.isPlayedMirror()){
                            Log.e(TAG2,"HeartBeatTimeOutCheckThread() checked mirror timeout, ip="+ip+", diffTime="+diffTime);

                            if(getVideoRecordThread(UdpService.this) != null){
                                getVideoRecordThread(UdpService.this).stopRecord();
                            }

                            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
                            Message stop_msg = Message.obtain();
                            stop_msg.what = 4206;
                            stop_msg.arg1 = 0;

                            HandlerManager.getInstance().broadcastMessage(stop_msg);
                            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
                        } else if(AppStatusManager.isPlayedMedia()){
                            Log.e(TAG2,"HeartBeatTimeOutCheckThread() checked movie timeout, ip="+ip+", diffTime="+diffTime);

                            Message stop_movie_msg = Message.obtain();
                            stop_movie_msg.what = 4298;
                            stop_movie_msg.arg1 = 0;

                            HandlerManager.getInstance().broadcastMessage(stop_movie_msg);
                            WebServerManager.getInstance().stopFileServer("timeout_hb case What.STOP_MOVIE");

                            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
                        }

                        if ( DeviceManager.cacheT == 1) {
                            Log.e(TAG2, "HeartBeatTimeOutCheckThread() checked camera timeout, ip=" + ip + ", diffTime=" + diffTime);
                            Message stop_photo_msg = Message.obtain();
                            stop_photo_msg.what = 4303;
                            stop_photo_msg.arg1 = 0;

                            HandlerManager.getInstance().broadcastMessage(stop_photo_msg);

                            continue;
                        }

                        Log.w(TAG2,"HeartBeatTimeOutCheckThread() checked heartbeat timeout(unused), ip"+ip+", diffTime="+diffTime);

                    }
                }
            }

        }
    }

    /**
     * Every 2 s measures the time since the last sync datagram. With active state 1, 10 s or more
     * deactivates (masterControlService action 0, state 0, 4238), while a shorter gap keeps it
     * active with action 1. Example: sync at 0 and a check at 12000 ms give 12000, which
     * deactivates. The gap is posted to LiveData on every pass.
     */
    public class SmallBallTimeoutChecker extends Thread {

        @Override
        public void run(){

            while(isRunning(UdpService.this)){
                long diffTime;
                long curTime;

                long lastTime = getLastSyncTime(UdpService.this);

                curTime = System.currentTimeMillis();
                diffTime = curTime - lastTime;

                if(diffTime >= DISCONNECT_EMPTY_STR && 1 == GlobalData.getActiveState()){
                    Log.e(getTag(), "SmallBallUiTimeOutCheckThread call ClientConfig.clearSenderDevices() by (diffTime >= DEV_TIMEOUT) diffTime=" + diffTime);
                    GlobalData.stateLock.lock();
                    if(null != ClientApplication.getInstance().masterControlService) {
                        ClientApplication.getInstance().masterControlService.handleAction(0);
                    }
                    GlobalData.activeState = 0;
                    GlobalData.stateLock.unlock();
                    HandlerManager.getInstance().broadcastEmptyMessage(4238);


                }else if(diffTime < DISCONNECT_EMPTY_STR && 1 == GlobalData.getActiveState()){
                    if(null != ClientApplication.getInstance().masterControlService) {
                        ClientApplication.getInstance().masterControlService.handleAction(1);
                    }

                }

                EventBus2.getLiveDataFor("SMALLBALLUI_TIMEOUT", Long.class).postValue(diffTime);

                SystemClock.sleep(2000);
            }
        }
    }

    /**
     * Any datagram on the 6786 socket refreshes the sync clock through updateLastLockTime. Command
     * 50 is copied into a new CmdInfo, not one from CmdPool, so no recycling here touches the
     * posted value, and it is posted through DeviceManager.gHandler because LiveData.setValue must
     * run on the main thread.
     */
    public class SmallBallSyncReceiver extends Thread {

        @Override
        public void run(){
            byte[] buffer = new byte[121];
            DatagramPacket packet = new DatagramPacket(buffer, 121);

            while(isRunning(UdpService.this)){
                try{
                    getMovieSocket(UdpService.this).receive(packet);
                }catch (IOException e){
                    Log.e(getTag(),"UdpHeartbeatReceiver() call socketReceiveHeartbeat.receive() cause Exception,e="+e.getMessage());
                    e.printStackTrace();
                    continue;
                }


                byte[] bytes = packet.getData();//received data
                byte[] cmdIdByte = new byte[2];
                System.arraycopy(bytes, 3, cmdIdByte, 0, 2);
                short cmdId = ByteUtils.bytesToShort(cmdIdByte);
                byte[] userIDByte = new byte[2];
                System.arraycopy(bytes, 1, userIDByte, 0, 2);
                short userID = ByteUtils.bytesToShort(userIDByte);

                Log.w(getTag(), "socketReceiveSmallBallUISyncCmd.receive(), ip =" + packet.getAddress().getHostAddress() +", cmdId = " + cmdId + ", userId = " + userID);
                updateLastLockTime();


                if(cmdId == 50){
                    final CmdInfo cmdInfo = new CmdInfo();
                    cmdInfo.cmdId = cmdId;
                    System.arraycopy(bytes, 0, cmdInfo.data, 0, bytes.length);
                    DeviceManager.gHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus2.getLiveDataFor("CMD_SMALLBALLUI_REFRESH", CmdInfo.class).setValue(cmdInfo);
                        }
                    });
                }

                for (int i = 0; i < 121; ++i) {
                    buffer[i] = 0X00;
                }
            }
        }
    }

    /**
     * Reads the same 6785 socket as HeartbeatReceiver, but refreshes the sync clock instead of
     * lastActiveTime.
     */
    public class SmallBallHeartbeatReceiver extends Thread {

        @Override
        public void run() {
            super.run();
            byte[] buffer = new byte[4];
            DatagramPacket packet = new DatagramPacket(buffer, 4);

            while (isRunning(UdpService.this)) {
                try {
                    getSmallBallHeartbeatSocket(UdpService.this).receive(packet);
                } catch (IOException e) {
                    Log.e(getTag(), "UdpHeartbeatReceiver() call socketReceiveHeartbeat.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }

                updateLastLockTime();
            }
        }
    }




}
