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

@NBSInstrumented
public class UdpService extends Service {
    public static final String TAG = "UdpService";

    public class LocalBinder extends Binder {
    }

    public final IBinder mBinder = new LocalBinder();


    public String clientName;
    public int brightnessLevel;
    public String movieUrl;
    public String deviceId;
    public long lastHeartbeatTime = 0L;
    public long documentModified = 0L;
    public String deviceVersion;
    public String cmdPort;
    public String cmdIp;
    public int orientation;
    public int frameWidth;
    public int frameHeight;
    /**
     * Copied whole into a code 196 body, so it must stay exactly 72 bytes to match that body
     * length.
     */
    public byte[] buffer = new byte[72];
    public boolean autoStart = true;
    public VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();


    public  int cameraStatus = 0;
    public  byte photoFlag;
    public  byte audioFlag;

    public  float accelX;
    public  float accelY;
    public  float accelZ;
    public  int movieStatus;
    public  byte receiverScreenCount;


    /**
     * Set once when the class loads and shared by all instances; volatile so reads from other
     * threads see the latest write.
     */
    public static volatile long lastActiveTime;

    static {
        System.currentTimeMillis();
        lastActiveTime = System.currentTimeMillis();
    }

    public boolean running = true;

    public short cmdIndexMax = (short) 0x69;
    public short cmdCode105 = (short) 0x69;
    public short cmdAudio = (short) 0x68;
    public short cmdCode106 = (short) 0x6a;
    public short cmdCode102 = (short) 0x66;
    public short cmdCode103 = (short) 0x67;
    public short cmdHeartbeat = (short) 0x65;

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
    public ClientCmdTcpManager cmdTcpManager = null;

    public HeartbeatConnection heartbeatTcpManager = null;

    public Lock lock = new ReentrantLock();
    public long lastCmdTime = 0;

    public  float scaleX = 0.0f;
    public  float scaleY = 0.0f;

    public  Intent projectionIntent = null;
    public  int castMode = 0;

    public static Lock cmdLock = new ReentrantLock();
    /**
     * Fixed-capacity queues shared across all instances. put blocks when a queue is full and offer
     * fails, so the capacities limit how many commands can wait.
     */
    public static BlockingQueue<CmdInfo> sendCmdQueue = new ArrayBlockingQueue<CmdInfo>(128);
    public static BlockingQueue<CmdInfo>  devConnectCmdQueue = new ArrayBlockingQueue<CmdInfo>(128);
    public static BlockingQueue<CmdInfo> dataQueue = new ArrayBlockingQueue<>(128);
    public static BlockingQueue<CmdInfo>  pendingQueue = new ArrayBlockingQueue<CmdInfo>(128);
    public static BlockingQueue<CmdInfo> cmd21Queue = new ArrayBlockingQueue<CmdInfo>(512);

    public static BlockingQueue<TouchPacket> eventQueue = new ArrayBlockingQueue<TouchPacket>(32);

    public static BlockingQueue<CmdInfo> mainCmdQueue = new ArrayBlockingQueue<CmdInfo>(32);
    public static BlockingQueue<CmdInfo> replyQueue = new ArrayBlockingQueue<CmdInfo>(32);
    public static BlockingQueue<CmdInfo> notifyCmdQueue = new ArrayBlockingQueue<CmdInfo>(32);

    public static Lock cmdLock2 = new ReentrantLock();

    public String ipText = "";
    public int remoteFlag = 0;

    public AppListThread appsThread;

    public LinearLayout controlLayout;
    public int cameraCmdValue = 0;
    public int counterB = 0;
    public String photoData;

    public WindowManager.LayoutParams overlayLayoutParams;
    public WindowManager windowManager2;

    public  MirrorScreenController playController = new MirrorScreenController();
    public WindowManager windowManager;
    public  WindowManager.LayoutParams layoutParams;
    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;
    public VideoRecordThread videoRecordThread = new VideoRecordThread();
    public RelativeLayout overlayLayout;
    public int remoteFlag2;
    public TextView overlayText;
    public String inputContent;

    public UdpService() {
        new ReentrantLock();
        new OemApiBroadcastReceiver();
    }

    public static short getHeartbeatCmd(UdpService udpService) {
        return  udpService.cmdHeartbeat;
    }


    public static DatagramSocket getControlSocket(UdpService udpService) {
        return udpService.controlSocket;
    }

    public static DatagramSocket getMediaSocket(UdpService udpService) {
        return udpService.mediaSocket;
    }

    /**
     * Sends with offset 0. sendPacketWithOffset passes a caller-chosen offset to the same sendRaw.
     */
    public static void sendPacket(UdpService udpService, short code, byte[] info) {
        udpService.sendRaw(code, 0, info);
    }

    public static void sendPacketWithOffset(UdpService udpService, short code, int offset, byte[] info) {
        udpService.sendRaw(code, offset, info);
    }



    /**
     * 填充数据包
     */
    public static void fillPacketData(UdpService udpService, CmdInfo cmdInfo, ByteBuffer2 bodyPacket) {

        // Body length per command code; codes not listed leave it 0, so only the header is sent.
        // Each value here must match the highest offset the matching branch below writes, minus
        // 13, or the final position cuts the body short.
        int dataLen = 0;
        switch (cmdInfo.cmdCode) {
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

        // Header layout, 13 bytes: [0] 0xff marker, [1] headerFlag low byte, [2] 0, [3..4] cmdCode
        // little-endian, [5..6] subCode little-endian, [7..10] dataLen little-endian, [11] flag,
        // [12] 0. The body always starts at offset 13.
        byte[] packetHeader5b = bodyPacket.bytes;
        packetHeader5b[0] = (byte) 0xff;
        packetHeader5b[1] = (byte) ((byte) (cmdInfo.headerFlag >> 0 * 8) & 0xff);
        packetHeader5b[2] = 0;
        packetHeader5b[3] = (byte) ((byte) (cmdInfo.cmdCode >> 0 * 8) & 0xff);
        packetHeader5b[4] = (byte) ((byte) (cmdInfo.cmdCode >> 1 * 8) & 0xff);
        packetHeader5b[5] = (byte) ((byte) (cmdInfo.subCode >> 0 * 8) & 0xff);
        packetHeader5b[6] = (byte) ((byte) (cmdInfo.subCode >> 1 * 8) & 0xff);
        packetHeader5b[7] = (byte) ((byte) (dataLen >> 0 * 8) & 0xff);
        packetHeader5b[8] = (byte) ((byte) (dataLen >> 1 * 8) & 0xff);
        packetHeader5b[9] = (byte) ((byte) (dataLen >> 2 * 8) & 0xff);
        packetHeader5b[10] = (byte) ((byte) (dataLen >> 3 * 8) & 0xff);
        packetHeader5b[11] = cmdInfo.flag;
        packetHeader5b[12] = 0;
        int position = 13;
        bodyPacket.position = position;

        // Bytes 13..17 hold a fixed prefix. Then come a 320-byte padded id at 18..337, its byte
        // length at 338..341, the transport mode at 342..345, and two 8-byte big-endian longs at
        // 346..361. The length is the full getBytes() length, so it can exceed 320 while the
        // copied field stays 320 bytes.
        if (cmdInfo.cmdCode == 19) {

            byte[] udid = ByteUtils.padStringBytes(udpService.deviceId, 320);
            int lengthOfUdid = udpService.deviceId.getBytes().length;

            // Every int field in these bodies is written little-endian, low byte first. The two
            // long timestamps are the exception and go big-endian through longToBigEndianBytes.
            int onlyVideoFlag = DeviceManager.transportMode;
            bodyPacket.bytes[342] = (byte) ((byte) (onlyVideoFlag >> 0 * 8) & 0xff);
            bodyPacket.bytes[343] = (byte) ((byte) (onlyVideoFlag >> 1 * 8) & 0xff);
            bodyPacket.bytes[344] = (byte) ((byte) (onlyVideoFlag >> 2 * 8) & 0xff);
            bodyPacket.bytes[345] = (byte) ((byte) (onlyVideoFlag >> 3 * 8) & 0xff);

            byte[]  lastHeartbeatBytes = ByteUtils.longToBigEndianBytes(udpService.lastHeartbeatTime);
            byte[] documentStringBytes = ByteUtils.longToBigEndianBytes(udpService.documentModified);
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

        } else if (cmdInfo.cmdCode == 38) {
            // Uses a 4-byte length at 14..17 followed by a 256-byte padded name at 18..273, so the
            // body needs 261 bytes. The name must not be null.
            byte[] ipAddress = ByteUtils.padStringBytes(udpService.clientName, 256);
            byte[] length = ByteUtils.emptyBytes(udpService.clientName.getBytes().length);
            bodyPacket.bytes[13] = 0x00;
            System.arraycopy(length, 0, bodyPacket.bytes, 14, 4);
            System.arraycopy(ipAddress, 0, bodyPacket.bytes, 18, 256);
        } else if (cmdInfo.cmdCode == 49) {
            // Copies bytes 13..26 of the incoming raw packet unchanged into the same offsets.
            // rawData must therefore be at least 27 bytes long.
            bodyPacket.bytes[13] = cmdInfo.rawData[13];
            bodyPacket.bytes[14] = cmdInfo.rawData[14];
            bodyPacket.bytes[15] = cmdInfo.rawData[15];
            bodyPacket.bytes[16] = cmdInfo.rawData[16];
            bodyPacket.bytes[17] = cmdInfo.rawData[17];
            bodyPacket.bytes[18] = cmdInfo.rawData[18];
            bodyPacket.bytes[19] = cmdInfo.rawData[19];
            bodyPacket.bytes[20] = cmdInfo.rawData[20];
            bodyPacket.bytes[21] = cmdInfo.rawData[21];
            bodyPacket.bytes[22] = cmdInfo.rawData[22];
            bodyPacket.bytes[23] = cmdInfo.rawData[23];
            bodyPacket.bytes[24] = cmdInfo.rawData[24];
            bodyPacket.bytes[25] = cmdInfo.rawData[25];
            bodyPacket.bytes[26] = cmdInfo.rawData[26];
        } else if (cmdInfo.cmdCode == 41) {
            bodyPacket.bytes[13] = (byte) 0x00;
            // Only the low byte of counterB is sent. Values above 255 wrap, so 257 goes out as 1.
            bodyPacket.bytes[14] = (byte) udpService.counterB;
        } else if (cmdInfo.cmdCode == 40) {
            byte[] ackByte = ByteUtils.emptyBytes(udpService.cameraCmdValue);
            bodyPacket.bytes[13] = (byte) 0x00;
            System.arraycopy(ackByte, 0, bodyPacket.bytes, 14, 4);
        } else if (cmdInfo.cmdCode == 39) {
            bodyPacket.bytes[13] = (byte) udpService.remoteFlag;
            int onlyVideoFlag = DeviceManager.transportMode;
            bodyPacket.bytes[14] = (byte) ((byte) (onlyVideoFlag >> 0 * 8) & 0xff);
            bodyPacket.bytes[15] = (byte) ((byte) (onlyVideoFlag >> 1 * 8) & 0xff);
            bodyPacket.bytes[16] = (byte) ((byte) (onlyVideoFlag >> 2 * 8) & 0xff);
            bodyPacket.bytes[17] = (byte) ((byte) (onlyVideoFlag >> 3 * 8) & 0xff);
        } else if (cmdInfo.cmdCode == 35) {
            // Each float is sent as its raw IEEE-754 bits, using the same 4-byte order emptyBytes
            // gives for any int. Three floats at 14..25 plus four flag bytes make up the 15-byte
            // body.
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
        } else if (cmdInfo.cmdCode == 8) {
            int onlyVideoFlag = DeviceManager.transportMode;
            bodyPacket.bytes[13] = (byte) 1;
            bodyPacket.bytes[14] = (byte) ((byte) (onlyVideoFlag >> 0 * 8) & 0xff);
            bodyPacket.bytes[15] = (byte) ((byte) (onlyVideoFlag >> 1 * 8) & 0xff);
            bodyPacket.bytes[16] = (byte) ((byte) (onlyVideoFlag >> 2 * 8) & 0xff);
            bodyPacket.bytes[17] = (byte) ((byte) (onlyVideoFlag >> 3 * 8) & 0xff);
        } else if (cmdInfo.cmdCode == 27) {
            // castMode goes out little-endian in 4 bytes, which is the whole 4-byte body of this
            // code.
            bodyPacket.bytes[13] = (byte) ((udpService.castMode) & 0xff);
            bodyPacket.bytes[14] = (byte) ((udpService.castMode >> 8) & 0xff);
            bodyPacket.bytes[15] = (byte) ((udpService.castMode >> 16) & 0xff);
            bodyPacket.bytes[16] = (byte) ((udpService.castMode >> 24) & 0xff);
        } else if (cmdInfo.cmdCode == 180) {
            // The length byte holds only the low 8 bits of the full byte length, while the text is
            // cut or padded to 20 bytes at 14..33. That gives the 21-byte body.
            byte[] ipText1 = ByteUtils.padStringBytes(udpService.ipText, 20);
            int length = udpService.ipText.getBytes().length;
            bodyPacket.bytes[13] = (byte) length;
            System.arraycopy(ipText1, 0, bodyPacket.bytes, 14, 20);
        } else if (cmdInfo.cmdCode == 36) {
            byte[] video = ByteUtils.emptyBytes(udpService.movieStatus);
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
        } else if (cmdInfo.cmdCode == 33) {
            bodyPacket.bytes[13] = (byte) 0x00;
            int userLevel = udpService.brightnessLevel;
            bodyPacket.bytes[14] = (byte) ((byte) (userLevel >> 0 * 8) & 0xff);
            bodyPacket.bytes[15] = (byte) ((byte) (userLevel >> 1 * 8) & 0xff);
            bodyPacket.bytes[16] = (byte) ((byte) (userLevel >> 2 * 8) & 0xff);
            bodyPacket.bytes[17] = (byte) ((byte) (userLevel >> 3 * 8) & 0xff);
        } else if (cmdInfo.cmdCode == 21) {
            // The inverted autoStart flag sits at 13 and a fixed prefix follows at 14..17. After
            // that come a 320-byte address at 18..337, its length at 338..341 and the transport
            // mode at 342..345. Last are three 64-byte padded strings at 346, 410 and 474, ending
            // at byte 537, which is 13 + 525 - 1. None of the four strings may be null.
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
        } else if (cmdInfo.cmdCode == 199) {
            // Same 18..341 layout as code 19, but with no trailing fields. photoData must not be
            // null, since getBytes() is called on it.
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
        } else if (cmdInfo.cmdCode == 197) {
            // The length goes at 14..17 and a 480-byte padded text at 18..497. The body is
            // declared as 525 bytes, so bytes past 497 keep whatever the buffer already held.
            byte[] textData = ByteUtils.padStringBytes(udpService.inputContent, 480);
            int length = udpService.inputContent.getBytes().length;
            bodyPacket.bytes[13] = (byte) 0x00;
            bodyPacket.bytes[14] = (byte) ((byte) (length >> 0 * 8) & 0xff);
            bodyPacket.bytes[15] = (byte) ((byte) (length >> 1 * 8) & 0xff);
            bodyPacket.bytes[16] = (byte) ((byte) (length >> 2 * 8) & 0xff);
            bodyPacket.bytes[17] = (byte) ((byte) (length >> 3 * 8) & 0xff);
            System.arraycopy(textData, 0, bodyPacket.bytes, 18, 480);
        } else if (cmdInfo.cmdCode == 4) {
            // Code 4 and code 68 share one 86-byte layout. It is a 64-byte padded local IP at
            // 13..76, two 16-bit little-endian values at 77..80 and five zero bytes. After those
            // come the transport mode at 86..89 and zeros up to 97. The two codes differ only in
            // the last flag byte at 98: code 4 sets bit 0, giving 1, and code 68 sets bits 0 and
            // 1, giving 3.
            String ipAddress = DeviceManager.localIp;
            byte[] ipbyte = ByteUtils.padStringBytes(ipAddress, 64);
            // Narrowed to short, so counts above 32767 wrap before being written as 2 bytes.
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
        } else if (cmdInfo.cmdCode == 68) {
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
        } else if (cmdInfo.cmdCode == 196) {
            // The orientation byte is written and then overwritten at once by the 72-byte buffer
            // copied from offset 13. The buffer's first byte is what ends up at 13.
            bodyPacket.bytes[13] = (byte) udpService.orientation;
            System.arraycopy(udpService.buffer, 0, bodyPacket.bytes, 13, 72);
        } else if (cmdInfo.cmdCode == 195) {
            // Orientation is at 13, width at 14..17 and height at 18..21. Both copies use
            // height.length, which assumes emptyBytes always returns 4 bytes.
            byte[] width = ByteUtils.emptyBytes(udpService.frameWidth);
            byte[] height = ByteUtils.emptyBytes(udpService.frameHeight);
            bodyPacket.bytes[13] = (byte) udpService.orientation;
            System.arraycopy(width, 0, bodyPacket.bytes, 14, height.length);
            System.arraycopy(height, 0, bodyPacket.bytes, 18, height.length);
        } else if (cmdInfo.cmdCode == 198) {
            bodyPacket.bytes[13] = (byte) udpService.cameraStatus;
            int onlyVideoFlag = DeviceManager.transportMode;
            bodyPacket.bytes[14] = (byte) ((byte) (onlyVideoFlag >> 0 * 8) & 0xff);
            bodyPacket.bytes[15] = (byte) ((byte) (onlyVideoFlag >> 1 * 8) & 0xff);
            bodyPacket.bytes[16] = (byte) ((byte) (onlyVideoFlag >> 2 * 8) & 0xff);
            bodyPacket.bytes[17] = (byte) ((byte) (onlyVideoFlag >> 3 * 8) & 0xff);
        } else if (cmdInfo.cmdCode == 12) {// 0x0c
            // Writes over header byte 12, which is otherwise always 0. This code has no table
            // entry, so its dataLen stays 0 and the packet ends at 13.
            bodyPacket.bytes[12] = cmdInfo.ackValue;
        }
        // The position marks the end of the packet, whatever each branch wrote. For example, code
        // 36 gives 13 + 13 = 26, covering bytes 13..25. Code 4 and code 68 give 13 + 86 = 99,
        // covering bytes 13..98.
        bodyPacket.position = 13 + dataLen;
    }


    /**
     * Resets the shared value to 0 and broadcasts msg while holding the monitor. A handler that
     * sets a non-zero value and calls notify on the same object wakes this thread. The wait is
     * capped at 3 s, and on timeout the caller is only logged. An interrupt is swallowed, so the
     * caller cannot tell it apart from success.
     */
    public static void waitForPlay(Message msg) {
        String caller = LogHelper.getCallerName(2);
        synchronized (LockedValue.getInstance()) {
            LockedValue.getInstance().setValue(0);
            HandlerManager.getInstance().broadcastMessage(msg);
            try {
                // Skips waiting if a handler already set the value while the broadcast ran
                // synchronously on this thread.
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
     * Queues a stop command, code 5 with subCode 0xA, on mainCmdQueue. put blocks while the
     * 32-slot queue is full.
     */
    public static void sendStopPlay(int playType) { // 停止通知
        CmdInfo cmdInfo = CmdPool.obtain();

        cmdInfo.cmdCode = 5;
        cmdInfo.subCode = 0xA;
        cmdInfo.playType = playType;
        try {
            mainCmdQueue.put(cmdInfo);
            Log.e(TAG, "sendStopCurPlay() " + cmdInfo.toString());
            // Once queued, the command belongs to the consumer. Clearing the reference keeps it
            // from being recycled below while still in use.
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
     * Hides the overlay unless the float-permission preference is 1 and show is 1. The view tag
     * "show"/"hide" records the last requested state, so repeated calls post no duplicate tasks.
     * All window changes are posted to the view's thread.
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
            // Lazily builds the overlay on the first show request. If building fails, any of the
            // three fields may still be null, and the method returns without showing anything.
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




}
