package com.torsavel.mobile.component.net;

import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.component.play.MirrorScreenController;
import com.torsavel.mobile.component.play.VideoRecordThread;
import com.torsavel.mobile.receiver.VolumeChangeReceiver;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.ThreadPool;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import protocol.CmdInfo;
import app.model.PinCodeStore;
import protocol.TouchPacket;
import app.state.CmdPool;
import app.state.DeviceManager;
import app.state.GlobalData;
import app.state.LockedCounter;
import app.state.LockedFlag;
import app.state.LockedValue;

@NBSInstrumented
public class UdpService extends Service {
    public static final String TAG;
    public static Lock cmdLock;
    public static Lock queueLock;
    // commands waiting to be sent
    public static BlockingQueue<CmdInfo> cmdQueue;
    public static BlockingQueue<CmdInfo> sendQueue;
    // replies to sent commands
    public static BlockingQueue<CmdInfo> replyQueue;
    public static BlockingQueue<CmdInfo> devConnectCmdQueue;
    public static BlockingQueue<CmdInfo> heartBeatQueue;
    public static BlockingQueue<TouchPacket> touchQueue;
    public static volatile long lastActiveTime;
    public String extraInfo;
    public String lastText;
    public float ratio;
    public byte headerFlag;
    public byte audioFlag;
    public byte photoFlag;
    public int snapshotId;
    public MediaProjection mediaProjection;
    public MediaProjectionManager projectionManager;
    public int mediaState;
    public WindowManager windowManager;
    public int orientation;
    public RelativeLayout overlayLayout;
    public int frameWidth;
    public int frameHeight;
    public WindowManager.LayoutParams layoutParams;
    public String documentName;
    public WindowManager floatWindowManager;
    public String playUrl;
    public String inputContent;
    public AppListThread appsThread;
    //发送和接收命令用的Socket
    public DatagramSocket mainSocket;
    public DatagramSocket remoteSocket;
    public DatagramSocket cameraSocket;
    public DatagramSocket controlSocket;
    public DatagramSocket heartBeatSocket;
    public DatagramSocket inputSocket;
    public DatagramSocket screenSocket;
    public DatagramSocket photoSocket;
    public DatagramSocket audioSocket;
    public DatagramSocket movieSocket;
    public DatagramSocket documentSocket;
    public DatagramSocket snapshotSocket;
    public String compoentName;
    public String encoderName;
    public VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();
    public boolean running = true;
    /**
     * These command codes are instance fields, so handlers read them through the static getters.
     */
    public short playCmd = 101;
    public short pauseCmd = 102;
    public short stopCmd = 103;
    public short volumeCmd = 104;
    public short seekCmd = 105;
    public short recordCmd = 106;
    public boolean autoStart = true;
    public MirrorScreenController mirrorController = new MirrorScreenController();//镜屏控制器对象
    public VideoRecordThread videoRecordThread = new VideoRecordThread();
    public long lastSyncTime;
    // guards lastSyncTime
    public Lock stateLock;
    public Intent projectionIntent;
    public int volumeProgress;
    public byte[] buffer;
    public long documentSize;
    public long modifiedDate;
    public int encoderType;
    public int movieStatus;
    public int cameraStatus;
    public String movieUrl;
    public int remoteControlMode;
    public ClientCmdTcpManager cmdTcpManager;
    public HeartbeatConnection heartbeatTcpManager;
    public float scaleX;
    public float scaleY;

    public class LocalBinder extends Binder {
    }

    /**
     * Each value is the media type number sent as tagType in movie commands.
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

    public static DatagramSocket getScreenSocket(UdpService paramUdpService) {
        return paramUdpService.screenSocket;
    }

    public static boolean isRunning(UdpService paramUdpService) {
        return paramUdpService.running;
    }

    public static DatagramSocket getCameraSocket(UdpService paramUdpService) {
        return paramUdpService.cameraSocket;
    }

    public static float getScaleY(UdpService paramUdpService) {
        return paramUdpService.scaleY;
    }

    public static float setScaleY(UdpService paramUdpService, float paramFloat) {
        paramUdpService.scaleY = paramFloat;
        return paramFloat;
    }

    //获取最后一次取得sync的时间
    public static long getLastSyncTime(UdpService paramUdpService) {
        paramUdpService.stateLock.lock();
        long l1 = paramUdpService.lastSyncTime;
        paramUdpService.stateLock.unlock();
        return l1;
    }

    public static float getScaleX(UdpService paramUdpService) {
        return paramUdpService.scaleX;
    }

    public static float setScaleX(UdpService paramUdpService, float paramFloat) {
        paramUdpService.scaleX = paramFloat;
        return paramFloat;
    }

    public static DatagramSocket getHeartBeatSocket(UdpService paramUdpService) {
        return paramUdpService.heartBeatSocket;
    }

    public static DatagramSocket getPhotoSocket(UdpService paramUdpService) {
        return paramUdpService.photoSocket;
    }

    public static short getRecordCmd(UdpService paramUdpService) {
        return paramUdpService.recordCmd;
    }

    public static int getMediaState(UdpService paramUdpService) {
        return paramUdpService.mediaState;
    }

    /**
     * Returns the static lastActiveTime. The service argument is ignored, so every instance
     * reports the same value.
     */
    public static long getLastConnectTime(UdpService udpService) {
        return lastActiveTime;
    }

    public static void postMessage(Message message1) {
        HandlerManager.getInstance().broadcastMessage(message1);
    }

    public static DatagramSocket getDocumentSocket(UdpService paramUdpService) {
        return paramUdpService.documentSocket;
    }

    public static WindowManager.LayoutParams getLayoutParams(UdpService paramUdpService) {
        return paramUdpService.layoutParams;
    }

    public static WindowManager getWindowManager(UdpService paramUdpService) {
        return paramUdpService.windowManager;
    }

    public static RelativeLayout getOverlayLayout(UdpService paramUdpService) {
        return paramUdpService.overlayLayout;
    }

    public static VideoRecordThread getVideoRecordThread(UdpService paramUdpService) {
        return paramUdpService.videoRecordThread;
    }

    public static DatagramSocket getMovieSocket(UdpService paramUdpService) {
        return paramUdpService.movieSocket;
    }

    public static DatagramSocket getRemoteSocket(UdpService paramUdpService) {
        return paramUdpService.remoteSocket;
    }

    public static MirrorScreenController getPlayController(UdpService paramUdpService) {
        return paramUdpService.mirrorController;
    }

    public static short getVolumeCmd(UdpService paramUdpService) {
        return paramUdpService.volumeCmd;
    }

    public static DatagramSocket getAudioSocket(UdpService paramUdpService) {
        return paramUdpService.audioSocket;
    }

    public static String getTag() {
        return TAG;
    }

    public static void waitForPlayStop(Message params) {
        String whoCall3s = LogHelper.getCallerName(2);
        // Sets the counter to 0 before broadcasting, while holding its monitor, so the stopping
        // side can only signal it after this thread is waiting. A notify sent between the
        // broadcast and the wait would otherwise be lost.
        LockedCounter counter = LockedCounter.getInstance();
        synchronized (counter) {
            counter.setValue(0);
            HandlerManager.getInstance().broadcastMessage(params);
            try {

                counter = LockedCounter.getInstance();
                // Waits only if no handler has raised the counter yet. A handler that ran on this
                // thread during the broadcast would already have set it.
                if (counter.value == 0) {
                    long tmpBegin = System.currentTimeMillis();
                    counter = LockedCounter.getInstance();
                    // Waits at most 1000 ms. The wait releases the counter's monitor, so the
                    // stopping side can take it and notify.
                    counter.wait(1000);
                    long tmpDiff = System.currentTimeMillis() - tmpBegin;

                    // The timeout check reads LockedValue, not the counter that was waited on. The
                    // two log lines only choose which message to print and change nothing else.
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

    public static String normalizeIp(UdpService paramUdpService, String paramString) {
        // Runs under the static cmdLock, so it serializes with other holders of that lock even
        // though the conversion itself touches no shared state.
        cmdLock.lock();
        if (paramString != null) {
            String str = paramString.replace("/", "");
            if (str.equals("::1"))
                str = null;
            paramString = str;
            if (str != null)
                if (str.equals("0.0.0.0")) {
                    paramString = null;
                } else {
                    paramString = str;
                }
        } else {
            paramString = null;
        }
        cmdLock.unlock();
        return paramString;
    }

    public static DatagramSocket getSnapshotSocket(UdpService paramUdpService) {
        return paramUdpService.snapshotSocket;
    }

    public static DatagramSocket getMainSocket(UdpService paramUdpService) {
        return paramUdpService.mainSocket;
    }

    public static short getStopCmd(UdpService paramUdpService) {
        return paramUdpService.stopCmd;
    }

    public static DatagramSocket getInputSocket(UdpService paramUdpService) {
        return paramUdpService.inputSocket;
    }

    public static short getPauseCmd(UdpService paramUdpService) {
        return paramUdpService.pauseCmd;
    }

    public static void waitForTimeout(Message params) {
        final String whoCall = LogHelper.getCallerName(2);
        LockedFlag flag = LockedFlag.getInstance();
        // This follows the same pattern as waitForPlayStop but uses LockedFlag and a 3000 ms
        // limit. The flag is reset and the message broadcast under the monitor so an early notify
        // cannot slip in before the wait.
        synchronized (flag) {
            flag.setValue(0);
            HandlerManager.getInstance().broadcastMessage(params);

            try {
                flag = LockedFlag.getInstance();

                if (flag.value == 0) {
                    long begin = System.currentTimeMillis();
                    flag = LockedFlag.getInstance();
                    // The wait is capped at 3000 ms. It returns early once another thread notifies
                    // the flag while holding its monitor.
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

    public void sendConnectNeedReply(String str, final int paramInt) {
        if (!((str == null) || (str.equals("")) || (str.equals("0.0.0.0")))) {
            Log.e(TAG, "sendMobieDevConnectNeedReply()  enter , ip = " + str + "," + "tag = " + paramInt + ",tag_support_tcp = " + (int) DeviceManager.getTcpSupport());
            // When the device supports TCP and the tag is 1, both TCP links must open first. Any
            // nonzero return from either open makes the method return without queueing the UDP
            // connect command.
            if ((1 == DeviceManager.getTcpSupport()) && (paramInt == 1)) {
                if ((this.cmdTcpManager == null) || (this.heartbeatTcpManager == null)) {
                    Log.e(TAG, "sendMobieDevConnectNeedntReply() failed, mClientCmdTcpThreadMgr=" + this.cmdTcpManager + ",mClientHeartBeatTcpThreadMgr=" + this.heartbeatTcpManager);
                    return;
                }
                if (this.cmdTcpManager.openClientSocket2(str) != 0)
                    return;
                if (this.heartbeatTcpManager.connect(str) != 0)
                    return;
                // Updated only after both TCP links report 0, so it marks the last successful TCP
                // connect.
                lastActiveTime = System.currentTimeMillis();
                Log.e(TAG, "sendMobieDevConnectNeedntReply() ip=" + str);

            }
            // The pooled CmdInfo may hold an earlier address, so dstIp is cleared before the new
            // one is appended.
            CmdInfo localCmdInfo = CmdPool.obtain();
            localCmdInfo.cmdId = 48;
            localCmdInfo.tagType = 2;
            localCmdInfo.cmdIndex = nextCmdIndex();
            StringBuilder localStringBuilder = localCmdInfo.dstIp;
            localStringBuilder.delete(0, localStringBuilder.length());
            localCmdInfo.dstIp.append(str);
            localCmdInfo.tag = paramInt;
            try {
                // put blocks while cmdQueue is full. If interrupted, the command is returned to
                // the pool because no queue owns it.
                cmdQueue.put(localCmdInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
                CmdPool.recycle(localCmdInfo);
            }
        }

    }

    public void sendInputCmd2(String paramString, String content) {
        Log.i(TAG, "sendInputCmd() info:dst_ip=" + paramString + "," + "cmdId =197 , content = " + content);
        CmdInfo infoCmd = CmdPool.obtain();
        infoCmd.cmdId = 197;
        infoCmd.tagType = 0;
        infoCmd.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = infoCmd.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        infoCmd.dstIp.append(paramString);
        infoCmd.port = 6889;
        inputContent = content;
        enqueueCmd(infoCmd);
    }

    public void sendMirrorStop3() {
        Log.i(TAG, "sendMirrorStop()");
        if (AppStatusManager.isPlayedMirror())
            sendCommand((short) 5, AppStatusManager.getIpAddress(), 6889);
        else
            LogHelper.logMessageWithCaller("refuse send stop because AppStatus=" + AppStatusManager.getStatus());
    }

    public void dealCameraPhotoPlay2(CmdInfo paramCmdInfo) {
        Log.i(TAG, "dealCameraPhotoPlay()  cmdId = " + paramCmdInfo.cmdId);
        // A null reply is treated as a timeout. The 4098 message goes out through waitForTimeout,
        // which blocks for up to 3 seconds for an acknowledgement.
        CmdInfo localCmdInfo = blockTakeAfterSendCmd2(paramCmdInfo, replyQueue);
        Log.i(TAG, "dealCameraPhotoPlay blockTakeAfterSendCmd  cmdInfo = null is " + (localCmdInfo == null));
        if (null != localCmdInfo) {
            Log.i(TAG, "dealCameraPhotoPlay blockTakeAfterSendCmd  cmdInfo = " + localCmdInfo.cmdId + " , cmdInfo.result = " + localCmdInfo.result);
            // A result above 1 is reported with message 4231. Results 0 and 1 are only recycled.
            if (localCmdInfo.result > 1)
                HandlerManager.getInstance().broadcastEmptyMessage(4231);
        } else {
            Message localMessage = Message.obtain();
            localMessage.what = 4098;
            localMessage.arg1 = 0;
            waitForTimeout(localMessage);
            // Returns here because there is no reply object to recycle.
            return;
        }
        CmdPool.recycle(localCmdInfo);
    }

    public void sendMovieVolAdd(int progress) {
        volumeProgress = progress;
        Log.i(TAG, "sendMovieVoladd() AppStatus=" + AppStatusManager.getStatus() + "; vol_progress=" + progress);
        sendMovieCommand((short) 27);
    }

    public void sendCameraPhotoStop2(String paramString) {
        Log.i(TAG, "sendCameraPhotoStop()  cmdId = 201");
        CmdInfo localCmdInfo = CmdPool.obtain();
        localCmdInfo.cmdId = 201;
        localCmdInfo.tagType = 0;
        localCmdInfo.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = localCmdInfo.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        localCmdInfo.dstIp.append(paramString);
        localCmdInfo.port = 6889;
        enqueueCmd(localCmdInfo);
    }

    public void dealGetApInfo(CmdInfo paramCmdInfo) {
        Log.i(TAG, "dealGetAPInfoCmd()  cmdId = " + paramCmdInfo.cmdId);
        paramCmdInfo.dstIp.toString();
        // Both addresses are cleared before the request, so a failed or malformed reply leaves
        // them empty instead of stale.
        GlobalData.lastIp = "";
        GlobalData.wifiIp = "";
        CmdInfo localCmdInfo = sendCmdAndWait(paramCmdInfo, replyQueue);
        Log.i(TAG, "dealGetAPInfoCmd block3SecondsAfterSendCmd  cmdInfo = null is " + (localCmdInfo == null));
        if ((null != localCmdInfo) && (localCmdInfo.result == 1)) {
            // Reply layout from offset 13: a two-byte unsigned length, then that many bytes of
            // text.
            int start = 13;
            int length = 2;
            // the AP info string follows its two-byte length
            int l1 = ByteUtils.readUnsignedAt(localCmdInfo.data, start, length);
            // Rejects a length that would run past the reply buffer. With a 100-byte buffer, at
            // most 100 - 15 = 85 bytes may follow the length field.
            if ((l1 < 0) || (l1 > localCmdInfo.data.length - (start + 2))) {
                Log.i(TAG, "dealGetAPInfoCmd  is ERROR! length = " + l1);
            } else {
                byte[] apInfoBytes = new byte[l1];
                System.arraycopy(localCmdInfo.data, start + 2, apInfoBytes, 0, l1);
                String str2 = new String(apInfoBytes);
                // The text holds fields separated by "&&". The first is stored as lastIp and the
                // second as wifiIp. Missing fields leave the cleared empty values in place.
                String[] apInfoArr = str2.split("&&");
                if (apInfoArr.length > 0)
                    GlobalData.lastIp = apInfoArr[0];
                if (apInfoArr.length > 1)
                    GlobalData.wifiIp = apInfoArr[1];
                Log.e(TAG, "dealGetAPInfoCmd()   apInfo = " + str2 + ", apInfoArr length = " + apInfoArr.length);
            }
        } else {
            Log.i(TAG, "dealGetAPInfoCmd  is ERROR! ");
        }
        // Also reached when the reply is null, so the pool receives null in that case.
        CmdPool.recycle(localCmdInfo);
    }

    public void sendCameraStatusChange2(String paramString, int status) {
        Log.i(TAG, "sendCameraStatusChange() info:dst_ip=" + paramString + ",cmdId=198 , status = " + status);
        cameraStatus = status;
        // Statuses 1 and 13 go through sendCommand. Every other status is queued through
        // enqueueCmd. Both paths record the status in cameraStatus first.
        if ((status == 1) || (status == 13)) {
            sendCommand((short) 198, paramString, 6889);
        } else {
            CmdInfo localCmdInfo = CmdPool.obtain();
            localCmdInfo.cmdId = 198;
            localCmdInfo.tagType = 0;
            localCmdInfo.cmdIndex = nextCmdIndex();
            StringBuilder localStringBuilder = localCmdInfo.dstIp;
            localStringBuilder.delete(0, localStringBuilder.length());
            localCmdInfo.dstIp.append(paramString);
            localCmdInfo.port = 6889;
            enqueueCmd(localCmdInfo);
        }
    }

    public void sendHeartBeatNoReply(String str) {
        if (!((str == null) || (str.equals("")) || (str.equals("0.0.0.0")))) {
            // With TCP support, reopens only the links that report as not connected. Return codes
            // are ignored, and the UDP heartbeat is queued either way.
            if (1 == DeviceManager.getTcpSupport()) {
                if ((this.cmdTcpManager == null) || (this.heartbeatTcpManager == null)) {
                    Log.e(TAG, "sendMobieDevConnectHeartBeatNeedntReply() failed, mClientCmdTcpThreadMgr=" + this.cmdTcpManager + ",mClientHeartBeatTcpThreadMgr=" + this.heartbeatTcpManager);
                    return;
                }
                // The connection state comes from static checks, not from the instances held in
                // cmdTcpManager and heartbeatTcpManager.
                int i1 = 0;
                i1 = ClientCmdTcpManager.isConnected();
                int i2 = 0;
                i2 = HeartbeatConnection.getConnected();
                if (i1 == 0)
                    this.cmdTcpManager.openClientSocket2(str);
                if (i2 == 0)
                    this.heartbeatTcpManager.connect(str);
            } else
                Log.e(TAG, "sendMobieDevConnectHeartBeatNeedntReply() get_tag_support_tcp != 1, ip=" + str + ", who=" + LogHelper.getCallerName(2));
            CmdInfo localCmdInfo = CmdPool.obtain();
            localCmdInfo.cmdId = 48;
            localCmdInfo.tagType = 0;
            localCmdInfo.cmdIndex = nextCmdIndex();
            StringBuilder localStringBuilder = localCmdInfo.dstIp;
            localStringBuilder.delete(0, localStringBuilder.length());
            localCmdInfo.dstIp.append(str);
            try {
                // Heartbeat connects use devConnectCmdQueue, not cmdQueue, so they do not wait
                // behind ordinary commands.
                devConnectCmdQueue.put(localCmdInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
                CmdPool.recycle(localCmdInfo);
            }
        }
    }

    public void sendServerScreenRemote(String paramString, int rotation, int paramInt2, int paramInt3) {
        Log.i(TAG, "sendServerScreenRemoteCmd() info:dst_ip=" + paramString + "," + "cmdId =195,cmd_value =" + rotation);
        CmdInfo infoCmd = CmdPool.obtain();
        infoCmd.cmdId = 195;
        infoCmd.tagType = 0;
        infoCmd.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = infoCmd.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        infoCmd.dstIp.append(paramString);
        infoCmd.port = 6889;
        // The rotation and frame size are stored on the service before the command is queued, so
        // whatever builds the packet later reads them from these fields.
        orientation = rotation;
        frameWidth = paramInt2;
        frameHeight = paramInt3;
        enqueueCmd(infoCmd);
    }

    public void sendRemoteControlStart2(String paramString, int paramInt) {
        Log.i(TAG, "sendRemoteControlStart() info:dst_ip=" + paramString + "," + "cmdId=39");
        remoteControlMode = paramInt;
        sendCommand((short) 39, paramString, 6889);
    }

    /**
     * Resets the session counters and device selection, then tears down both TCP links to the old
     * address. The 80 ms pause gives the disconnects time before the caller continues.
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
     * Clears the three strings first, so fields missing from the pin-code store become empty
     * instead of keeping values from an earlier play.
     */
    public void sendMusicPlay(String str1, String newId) {
        this.extraInfo = "";
        this.encoderName = "";
        this.compoentName = "";
        PinCodeStore store = DeviceManager.pinCodeStore;
        String str4 = store.componentName;
        if (str4 != null)
            this.compoentName = str4;
        String str3 = store.encoderName;
        if (str3 != null)
            this.encoderName = str3;
        String str5 = store.extraInfo;
        if (str5 != null)
            this.extraInfo = str5;
        sendMoviePlay2(EnumMovieType.music.value, str1, newId);
    }

    public void sendDocumentPlay2(String name, String documentName, long size, long modifiedDate) {
        Log.i(TAG, "sendDocumentPlay() info:  dst_ip=" + name + ", document_name=" + documentName + ", size = " + size + " , modifiedDate = " + modifiedDate);
        // The name must encode to fewer than 256 bytes in the default charset. A longer name is
        // never sent and message 4301 is broadcast instead.
        if (documentName.getBytes().length < 256) {
            this.documentName = documentName;
            this.documentSize = size;
            this.modifiedDate = modifiedDate;
            sendCommand((short) 19, name, 6889);
        } else {
            HandlerManager.getInstance().broadcastEmptyMessage(4301);
        }
    }

    public void sendPhotoPlay(String ip, String url, boolean autoStart) {
        this.autoStart = autoStart;
        // Photo playback clears extraInfo, encoderName and compoentName, so no codec details from
        // an earlier music play are carried over.
        this.extraInfo = "";
        this.encoderName = "";
        this.compoentName = "";
        sendMoviePlay2(EnumMovieType.photo.value, ip, url);
    }

    public void sendMoviePause2() {
        Log.i(TAG, "sendMoviePause() AppStatus=" + AppStatusManager.getStatus());
        sendMovieCommand((short) 23);
    }

    public void sendPhotoData(String str1, byte[] paramArrayOfByte) {
        CmdInfo info = CmdPool.obtain();
        info.cmdId = 196;
        info.tagType = 0;
        info.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = info.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        info.dstIp.append(str1);
        info.port = 10014;
        // Copies exactly 72 bytes into the shared buffer, so the source array must hold at least
        // 72 bytes and buffer must already exist. The packet itself goes to port 10014, not the
        // usual 6889.
        System.arraycopy(paramArrayOfByte, 0, buffer, 0, 72);
        enqueueCmd(info);
    }

    /**
     * Chooses the media type from the app status, checking video first, then music, then photo.
     * Either a played or a playing state counts. With no media active, the command is logged and
     * dropped.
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

        // The movie type goes in the tagType slot, and the destination comes from
        // AppStatusManager, not from the caller.
        enqueueCommand(cmdId, movieType, AppStatusManager.getIpAddress(), 6889);
    }

    public void dealGetApps2(CmdInfo paramCmdInfo) {
        Log.i(TAG, "dealGetApps()  ");
        CmdInfo localCmdInfo = blockTakeAfterSendCmd2(paramCmdInfo, replyQueue);
        Log.i(TAG, "dealGetApps()  cmdInfo = null is " + (localCmdInfo == null));
        // Results 3 and 4, like no reply, are reported with message 4259 and the method returns
        // without recycling.
        if ((localCmdInfo == null) || (localCmdInfo.result == 3) || (localCmdInfo.result == 4)) {
            HandlerManager.getInstance().broadcastEmptyMessage(4259);
            return;
        }
        // At most one app-list thread runs at a time. A new one starts only if none exists or the
        // last one has ended.
        if ((appsThread == null) || (!appsThread.isAlive())) {
            appsThread = new AppListThread();
            appsThread.start();
        }
        CmdPool.recycle(localCmdInfo);

    }

    /**
     * Same as enqueueCommand, with an extra tag value set on the command.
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
        localCmdInfo.tag = tag;
        try {
            cmdQueue.put(localCmdInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
            CmdPool.recycle(localCmdInfo);
        }
    }

    public void sendConnectNoReply(String str) {
        if (!((str == null) || (str.equals("")) || (str.equals("0.0.0.0")))) {
            CmdInfo localCmdInfo = CmdPool.obtain();
            localCmdInfo.cmdId = 48;
            localCmdInfo.tagType = 0;
            localCmdInfo.cmdIndex = nextCmdIndex();
            StringBuilder localStringBuilder = localCmdInfo.dstIp;
            localStringBuilder.delete(0, localStringBuilder.length());
            localCmdInfo.dstIp.append(str);
            try {
                devConnectCmdQueue.put(localCmdInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
                CmdPool.recycle(localCmdInfo);
            }
        }
    }

    /**
     * Runs on the thread pool so the caller never waits on DNS lookup or the socket send.
     */
    public void sendStopNotify(final short cmdId, final int tagType, final String ip) {
        ThreadPool.getInstance().execute(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    // A 13-byte packet: the command header, with bytes 5 and 6 then replaced.
                    byte[] bs = new byte[13];
                    DatagramPacket packet = new DatagramPacket(bs, 13);
                    UdpService.fillCmdHeader(UdpService.this, cmdId, tagType, bs);
                    // bytes 5 and 6 carry the volume command code, low byte first
                    bs[5] = (byte) (UdpService.getVolumeCmd(UdpService.this) >> 0 & 0xff);
                    bs[6] = (byte) (UdpService.getVolumeCmd(UdpService.this) >> 8 & 0xff);
                    packet.setData(bs, 0, 13);
                    packet.setPort(6889);
                    // getByName may resolve a host name here, which is one reason this runs off
                    // the calling thread.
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

    public void sendSnapshotCmd(String paramString, int paramSnapshotId) {
        Log.i(TAG, "sendSnapshotCmd() info:  dst_ip=" + paramString + ", snapshotId=" + paramSnapshotId);
        snapshotId = paramSnapshotId;
        CmdInfo localCmdInfo = CmdPool.obtain();
        localCmdInfo.cmdId = 36;
        localCmdInfo.tagType = 0;
        localCmdInfo.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = localCmdInfo.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        localCmdInfo.dstIp.append(paramString);
        localCmdInfo.port = 6889;
        // Bytes 13 to 17 are a fixed prefix, and the four snapshot id bytes are placed at offsets
        // 18 to 21.
        byte[] idBytes = ByteUtils.intToBytes(snapshotId);
        byte[] data = localCmdInfo.data;
        data[13] = 0;
        data[14] = -16;
        data[15] = 26;
        data[16] = 0;
        data[17] = 0;
        System.arraycopy(idBytes, 0, data, 18, 4);
        Log.i(TAG, "sendSnapshotCmd() data =   " + Arrays.toString(localCmdInfo.data));
        // This sends cmdId 36 through sendCommand, and localCmdInfo is neither queued nor recycled
        // here. The bytes written above reach the packet only if sendCommand reads this same data
        // buffer.
        sendCommand((short) 36, paramString, 6889);
    }

    /**
     * Blocks while cmdQueue is full. An interrupted put returns the command to the pool.
     */
    public final void enqueueCommand(short cmdId, int tagType, String ip, int port) {
        CmdInfo localCmdInfo = CmdPool.obtain();
        localCmdInfo.cmdId = cmdId;
        localCmdInfo.tagType = tagType;
        localCmdInfo.cmdIndex = nextCmdIndex();
        StringBuilder localStringBuilder = localCmdInfo.dstIp;
        localStringBuilder.delete(0, localStringBuilder.length());
        localCmdInfo.dstIp.append(ip);
        localCmdInfo.port = port;
        try {
            cmdQueue.put(localCmdInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
            CmdPool.recycle(localCmdInfo);
        }
    }
}
