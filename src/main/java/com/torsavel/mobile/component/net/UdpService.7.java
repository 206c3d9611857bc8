package com.torsavel.mobile.component.net;

import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.AppDataInfo;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.component.play.MirrorScreenController;
import com.torsavel.mobile.receiver.VolumeChangeReceiver;
import com.torsavel.mobile.ui.activity.MainActivityNew;
import com.torsavel.mobile.ui.activity.PlayVideoActivity;
import com.torsavel.mobile.ui.activity.ScreenCaptureActivity;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.ThreadPool;
import app.control.ClientApplication;
import app.state.CmdPool;
import app.state.DeviceManager;
import app.state.GlobalData;
import protocol.CmdInfo;
import protocol.TouchPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;

@NBSInstrumented
public class UdpService extends Service {
    public static final String TAG;
    public int frameWidth;
    public float accelX;
    public float accelY;
    public float accelZ;
    public String deviceVersion;
    public String movieUrl;
    public DatagramSocket controlSocket;
    public static BlockingQueue<CmdInfo> sendCmdQueue;
    public static BlockingQueue<CmdInfo> replyQueue;
    public static BlockingQueue<CmdInfo> dataQueue;
    public static Lock cmdLock;
    public static BlockingQueue<CmdInfo> pendingQueue;
    public DatagramSocket heartbeatSocket;
    public DatagramSocket cmdSocket;
    public Intent projectionIntent;
    public MediaProjectionManager projectionManager;
    public int brightnessLevel;
    public static Lock cmdLock2;
    public byte audioFlag;
    public DatagramSocket ackSocket;
    public byte photoFlag;
    public static volatile long lastActiveTime;
    public ClientCmdTcpManager cmdTcpManager;
    public HeartbeatConnection heartbeatTcpManager;
    public String cmdIp, cmdPort;
    public DatagramSocket broadcastSocket;
    public boolean running = true;
    public DatagramSocket broadcastIpSocket;
    public static BlockingQueue<TouchPacket> eventQueue;
    public int castMode;
    public DatagramSocket cmdReceiveSocket;
    public DatagramSocket audioSocket;
    public DatagramSocket extraSocket;
    public long lastHeartbeatTime;
    public short cmdAudio = 102;
    public short cmdVideo = 104;
    public short cmdPhoto = 105;
    public short cmdDocument = 106;
    public short cmdCurrent = 105;
    public DatagramSocket heartBeatSocket;
    public DatagramSocket photoSocket;
    public VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();
    public MirrorScreenController playController = new MirrorScreenController();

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

    public enum EnumMovieType {
        nothing(0), video(1), music(2), photo(3);
        public int value;

        EnumMovieType(int value) {
            this.value = value;
        }
    }

    public class AppListThread extends Thread {
        Socket appSocket = null;
        InputStream appInputStream = null;
        int fetchCount = 0;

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
            }
        }

    }

    public class LocalBinder extends Binder {}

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

    public void startConnectCheck() {
        if (GlobalData.getSelectedMode() == 0) {
            DeviceManager.removeOldDevices();
            ThreadPool.getInstance().execute(new UdpBroadcastTask(this));
            HandlerManager.getInstance().broadcastEmptyMessageDelayed(4209, 2000L);
        }
    }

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
                DeviceManager.messageHandler.sendMessage(msg);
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
                DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(cmdInfo.ip.toString());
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
                if (cmdInfo.length > 13) {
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
                                .nextSequence());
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

    public void sendUiEvent(byte eventCode, int param1, int param2, int param3, int param4) {
        sendSmallBallUiEventCmd2(eventCode, param1, param2, param3, param4, 0, 0);
    }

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
                DeviceManager.messageHandler.sendMessage(msg);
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
                DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(cmdInfo.ip.toString());
                if (deviceInfo != null && deviceInfo.isUsePinCode == 1) {
                    deviceInfo.INI_PINCODE = 0;
                    deviceInfo.PINCODE = 0;
                    deviceInfo.isUsePinCode = 0;
                    DeviceManager.transportMode = 0;
                }
                CmdPool.recycle(cmdInfo);
        }
    }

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

    public void enqueueCmd(CmdInfo cmdInfo) {
        try {
            sendCmdQueue.put(cmdInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
            CmdPool.recycle(cmdInfo);
        }
    }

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
        cmdInfo.targetCount = 0;
        cmdInfo.cmdIndex = nextCmdIndex();
        cmdInfo.ip.delete(0, cmdInfo.ip.length());
        cmdInfo.ip.append(DeviceManager.currentIp);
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

    public byte photoIndex;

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
        sendCommandToQueue((short) 22, mediaType, reserve, AppStatusManager
                .getIpAddress(), 6889);

    }

    public void sendPullplayDialog2(int reserve) {
        Log.i(TAG, "sendPullplayDialog() to receiver, reserve=" + reserve);
        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 12;
        cmdInfo.targetCount = DeviceManager.pendingCount;
        cmdInfo.cmdIndex = nextCmdIndex();
        cmdInfo.ip.delete(0, cmdInfo.ip.length());
        cmdInfo.ip.append(AppStatusManager.getIpAddress());
        cmdInfo.port = 6889;
        cmdInfo.reserve = (byte) reserve;
        enqueueCmd(cmdInfo);
    }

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
                DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(cmdInfo.ip.toString());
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

    public void setProjectionIntent(Intent mediaProjectionIntent) {
        this.projectionIntent = mediaProjectionIntent;
        if (mediaProjectionIntent != null) {
            this.acquireMediaProjection();
        }
    }

    public void sendMirrorPlay2(final String receiverIp) {
        Log.i(TAG, "sendMirrorPlay() info:dst_ip=" + receiverIp + ",cmdId=4");
        if ((DeviceManager.sendFlags = DeviceManager.getCompatibleId()) > 1) {
            ClientApplication.getInstance().setResolution();
        }
        this.sendCommand((short) 4, receiverIp, 6889);
    }

}
