package com.torsavel.mobile.component.net;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.component.play.MirrorScreenController;
import com.torsavel.mobile.component.play.VideoRecordThread;
import com.torsavel.mobile.receiver.VolumeChangeReceiver;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.PreferenceStore;
import app.state.CmdPool;
import app.state.DeviceManager;
import protocol.CmdInfo;
import protocol.TouchPacket;
import java.net.DatagramSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

@NBSInstrumented
public class UdpService extends Service {
    public static final String TAG;
    public static BlockingQueue<CmdInfo> sendCmdQueue;
    public static BlockingQueue<CmdInfo> pendingQueue;
    public static BlockingQueue<CmdInfo> notifyCmdQueue;
    public static BlockingQueue<CmdInfo> mainCmdQueue;
    public static BlockingQueue<TouchPacket> eventQueue;
    public static BlockingQueue<CmdInfo> cmd21Queue;
    public static BlockingQueue<CmdInfo> devConnectCmdQueue;
    public static BlockingQueue<CmdInfo> dataQueue;
    public static BlockingQueue<CmdInfo> replyQueue;
    public static volatile long lastActiveTime;
    public int cameraCmdValue;
    public int cameraStatus;
    public LinearLayout controlLayout;
    public MediaProjectionManager projectionManager;
    public WindowManager.LayoutParams overlayLayoutParams;
    public WindowManager windowManager2;
    public Intent projectionIntent;
    public VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();
    public boolean running = true;
    public DatagramSocket audioSocket;
    public DatagramSocket broadcastSocket, broadcastSendSocket, broadcastIpSocket, cmdSocket, heartbeatSocket, ackSocket;
    public DatagramSocket discoverSocket, heartBeatSocket, photoSocket;
    public  short cmdCode102 = 102;
    public  short cmdCode103 = 103;
    public  short cmdAudio = 104;
    public  short cmdCode106 = 106;
    public  short cmdCode105 = 105;
    public MirrorScreenController playController = new MirrorScreenController();
    public VideoRecordThread videoRecordThread = new VideoRecordThread();
    public ClientCmdTcpManager cmdTcpManager;
    public HeartbeatConnection heartbeatTcpManager;
    public String photoData, movieUrl;
    public int frameWidth;
    public long lastCmdTime;
    public Lock stateLock;

    public class LocalBinder extends Binder {
    }

    /**
     * The values are the media type codes carried in cmdValue, so they must match the receiver's
     * numbering.
     */
    public enum EnumMovieType{
        nothing(0),
        video(1),
        music(2),
        photo(3);
        public int value;
        EnumMovieType(int value) {
            this.value = value;
        }
    }

    // 支持TCP时先建立命令与心跳TCP连接,再发送连接命令
    public int openTcpSocketAndTryConnect2(String ip, String pincode) {
        int ret = 0;
        if (null == ip || ip.equals("") || ip.equals("0.0.0.0")) {
            ret = 1;
            return ret;
        }
        Log.e(TAG, "openTcpSocketAndTryConnect() "
                + "ip=" + ip + ", pincode = " + pincode + ", supportTcp = " + (int) DeviceManager.getTcpSupport());
        if (!ip.equals("") && !ip.equals("0.0.0.0")) {
            if (1 == DeviceManager.getTcpSupport()) {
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
            // An empty pin code first asks the receiver for its pin code status (command 179). A
            // given pin code is sent together with the connect request.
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
        // The stop is sent only while a mirror is playing. Otherwise it is logged and dropped, so
        // stray stops do not reach the receiver.
        if(AppStatusManager.isPlayedMirror()) {
            String dst_ip = AppStatusManager.getIpAddress();
            sendCommandToQueue((short) 5, EnumMovieType.nothing.value, stop_type, dst_ip,
                    6889);
        } else {
            LogHelper.logMessageWithCaller("refuse send stop because AppStatus=" + AppStatusManager.getStatus());
        }
    }

    public void sendServerScreenStop2(String dst_ip) {
        Log.i(TAG, "sendServerScreenStop() info:dst_ip="
                + dst_ip + ",cmdId=9");
        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 9;
        cmdInfo.cmdValue = 0;
        cmdInfo.cmdIndex = nextCmdIndex();
        cmdInfo.dstIp.delete(0, cmdInfo.dstIp.length());
        cmdInfo.dstIp.append(dst_ip);
        cmdInfo.dstPort = 6889;
        enqueueCmd(cmdInfo);
    }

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
            // Result codes map to broadcasts: 4 to 4211, 18 to 4237, 19 to 4224, 5 to 4229 and 6
            // to 4230. Result 10 sends 4256 with a text. Any other result counts as success.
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
                    // Pin code fields are reset only when the device was connected with a pin
                    // code, and transport mode goes back to 0 with them.
                    if (deviceManager.isUsePinCode == 1) {
                        deviceManager.INI_PINCODE = 0;
                        deviceManager.PINCODE = 0;
                        deviceManager.isUsePinCode = 0;
                        DeviceManager.transportMode = 0;
                    }
                }
                // Message 4250 is sent only when the stored camera status is 13.
                if (cameraStatus == 13) {
                    HandlerManager.getInstance().broadcastEmptyMessage(4250);
                }
            }
            CmdPool.recycle(cmdInfo);
        }
    }

    //更新心跳时间
    public void updateLastActiveTime() {
        // lastActiveTime is static and volatile because heartbeat code on other threads reads it
        // to judge whether the link is alive.
        lastActiveTime = System.currentTimeMillis();
    }

    public void sendGetApps2(String dst_ip) {
        Log.i(TAG, "sendGetApps() info:dst_ip="
                + dst_ip + ",cmdId=37");
        sendCommand((short) 37, dst_ip,
                6889);
    }

    // 发送连接命令并等待回复,结果通过消息通知
    public void blockTakeAfterSendConnectCmd2(CmdInfo connectCmd) {
        CmdInfo pendingCmd = connectCmd;
        // notifyArg is read before the command is queued because the command object belongs to the
        // queue after put. It is echoed back as arg1 of the failure message 4240.
        int messageWhat = connectCmd.notifyArg;
        String connectedIp = connectCmd.dstIp.toString();
        BlockingQueue<CmdInfo> dataQueue = UdpService.dataQueue;
        int expectIndex = connectCmd.cmdIndex;
        // 命令发出后等命令执行后返回结果
        CmdInfo cmdInfo = null;
        int tag_cmd_execute = 1;
        try {
            // Once put succeeds, the queue consumer owns connectCmd. pendingCmd is cleared so the
            // recycle after the try block runs only when put was interrupted, and the same pooled
            // object is never recycled twice.
            devConnectCmdQueue.put(connectCmd);
            pendingCmd = null;
            LogHelper.logWarningFormat(TAG, "blockTakeAfterSendConnectCmd() info:"
                    + " block-start: block until received reply or "
                    + " deal_cmd_queue.poll timeout ------");
            // The whole wait is capped at 1000 ms, however many replies with the wrong index
            // arrive.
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
                // Replies are matched by cmdIndex only. A reply to an earlier request is returned
                // to the pool and the loop keeps waiting.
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
                    // Tag values: 1 means nothing was ever received, 4 means only mismatched
                    // replies arrived before the time ran out, and 0 means a matching reply with
                    // result 1 arrived.
                    tag_cmd_execute = 4;
                    continue;
                }
                // A matching reply with any result other than 1 ends the wait at once but leaves
                // the tag non-zero, so it is reported as a failed connect.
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
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if (pendingCmd != null) {
            CmdPool.recycle(pendingCmd);
        }
        // Only tag 0 counts as connected. Every other outcome takes the failure branch below.
        if (tag_cmd_execute != 0) {
            cmdInfo = null;
        }
        Message message = Message.obtain();
        if (cmdInfo != null) {
            lastActiveTime = System.currentTimeMillis();
            Log.i(TAG, "sendClientInfo() to receiver");
            {
                // After a successful connect, client info (command 68, carrying pendingCount) is
                // queued to the address AppStatusManager currently holds, not to connectedIp.
                CmdInfo cmdInfoTemp = CmdPool.obtain();
                cmdInfoTemp.cmdId = 68;
                cmdInfoTemp.cmdValue = DeviceManager.pendingCount;
                cmdInfoTemp.cmdIndex = nextCmdIndex();
                cmdInfoTemp.dstIp.delete(0, cmdInfoTemp.dstIp.length());
                cmdInfoTemp.dstIp.append(AppStatusManager.getIpAddress());
                cmdInfoTemp.dstPort = 6889;
                cmdInfoTemp.extraFlag = 0;
                enqueueCmd(cmdInfoTemp);
            }
            long start = System.currentTimeMillis();
            message.what = 4239;
			message.arg1 = 1;
			message.obj = connectedIp;
			HandlerManager.getInstance().broadcastMessageDelayed(message, 0L);

            // clear pin code connect flag
            DeviceInfo device = DeviceManager.getDeviceInfo(connectedIp);
            // Pin code state is cleared only once the connect has succeeded, so a failed attempt
            // keeps the entered code for a retry.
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

    public void sendStartApp2(String dstIp, int cmdValue) {
        Log.i(TAG, "sendStartApp() info:dst_ip=" + dstIp + ",cmdId=38 , rotation = " + cmdValue);
        // The rotation is kept in cameraCmdValue as well as sent, so later camera handling can
        // read the last value requested.
        cameraCmdValue = cmdValue;
        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 40;
        cmdInfo.cmdValue = 0;
        cmdInfo.cmdIndex = nextCmdIndex();
        cmdInfo.dstIp.delete(0, cmdInfo.dstIp.length());
        cmdInfo.dstIp.append(dstIp);
        cmdInfo.dstPort = 6889;
        // 旋转值写入负载第14~17字节
        byte[] bytes = ByteUtils.emptyBytes(cameraCmdValue);
        cmdInfo.payload[13] = 0x00;
        System.arraycopy(bytes, 0, cmdInfo.payload, 13 + 1, 4);
        enqueueCmd(cmdInfo);
    }

    //停止所有的应用
    public void sendStopAllNotify2(String dstIp) {
        Log.e(TAG, "sendStopAllNotify() dst_ip=" + dstIp + ", who=" + LogHelper.getCallerName(2));
        if(null != videoRecordThread) {
            // Local mirror recording is stopped before the stop commands are sent. Then command 5
            // is sent, plus command 22 once for each media type, so every kind of playback on the
            // receiver is told to stop.
            videoRecordThread.stopPlayMirror2();
        }
        sendStopNotify2((short) 5, EnumMovieType.nothing.value, dstIp);
        sendStopNotify2((short) 22, EnumMovieType.video.value, dstIp);
        sendStopNotify2((short) 22, EnumMovieType.music.value, dstIp);
        sendStopNotify2((short) 22, EnumMovieType.photo.value, dstIp);
        DeviceManager.pinCodeStore.clear();
        AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
    }

    public void sendCameraPhotoPlay2(String dst_ip, String photoName) {
        if(TextUtils.isEmpty(photoName)) {
            Log.i(TAG, "sendCameraPhotoPlay() falied, photoName is empty");
            return ;
        }
        int len = photoName.getBytes().length;
        Log.i(TAG, "sendCameraPhotoPlay() info: "
                + " dst_ip=" + dst_ip
                + ", photoName="+photoName+"; len="+len);
        // The limit counts bytes in the platform default charset, not characters. For example, 100
        // three-byte characters make 300 bytes, which is rejected with message 4301.
        if (len < 256) {
            // The name is parked in photoData before command 199 is sent, so whatever builds the
            // command payload must find it there. A later call overwrites it.
            photoData = photoName;
            sendCommand((short) 199, dst_ip,
                    6889);
        } else {
            HandlerManager.getInstance().broadcastEmptyMessage(
                    4301);
        }
    }

    /**
     * May return null if playController has been cleared.
     */
    public MirrorScreenController getPlayController() {
        if(null == playController) {
            return null;
        } else {
            return playController;
        }
    }

    //更新最后锁状态时间
    public void updateLastLockTime() {
        // stateLock must be set before this is called. lastCmdTime is written under that lock.
        stateLock.lock();
        lastCmdTime = System.currentTimeMillis();
        stateLock.unlock();
    }

    // 发送完TCP命令后,取回执数据
    public void dealMoviePlay(CmdInfo requestCmd) {
        // Any cmdValue outside 1 to 3 leaves the status as free and the movie type as 0. In that
        // case none of the stoping_* states below are set.
        AppStatusManager.EnumAppStatus nStatus = AppStatusManager.EnumAppStatus.free; // 无
        int nStatusNS = requestCmd.cmdValue;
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
        // The status is set to playing before the blocking wait, so other code sees a play in
        // progress while the reply is pending.
        AppStatusManager.setStatusAndIp(nStatus, requestCmd.dstIp.toString());
        Log.e(TAG, "dealMoviePlay enter,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        CmdInfo cmdInfo = blockTakeAfterSendCmd2(requestCmd, replyQueue);
        // A null reply means a timeout. The status goes to the matching stoping_* state, the file
        // server is stopped, and the app returns to free with no address.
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
            DeviceManager.messageHandler.sendMessage(msgTip);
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
            // Only a successful play is stored as the last played address.
            PreferenceStore.put("spkey_last_play_ip", cmdInfo.dstIp.toString());
            // 心跳计数器更新一次
            lastActiveTime = System.currentTimeMillis();
            // The final status comes from the reply's cmdValue. If that value is not 1 to 3,
            // nStatus keeps the playing_* state set from the request.
            if(cmdInfo.cmdValue == EnumMovieType.video.value){
                nStatus = AppStatusManager.EnumAppStatus.played_video;
            } else if(cmdInfo.cmdValue ==EnumMovieType.music.value){
                nStatus = AppStatusManager.EnumAppStatus.played_music;
            } else if(cmdInfo.cmdValue == EnumMovieType.photo.value){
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
        // Blocks until a command arrives. Returns null only if the wait throws, for example on
        // interrupt.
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

        // Adds a 1x1 transparent overlay window. It is neither touchable nor focusable, so it
        // never blocks input, and it keeps the screen on while attached.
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
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays, and addView fails
        // without the overlay permission.
        overlayLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        overlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        overlayLayoutParams.x = 0;
        overlayLayoutParams.y = 0;

        windowManager2.addView(controlLayout, overlayLayoutParams);


    }
}
