package com.torsavel.mobile.component.net;

import android.app.Service;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.receiver.VolumeChangeReceiver;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogHelper;
import command.CmdInfo;
import java.net.DatagramSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import app.state.CmdPool;
import app.state.DeviceManager;

@NBSInstrumented
public class UdpService extends Service {

    public static final String TAG;

    public enum EnumMovieType {
        nothing(0),
        video(1),
        music(2),
        photo(3);

        EnumMovieType(int value) {
            this.value = value;
        }
        public int value;
    }

    public DatagramSocket cmdSocket;
    public DatagramSocket ackSocket;
    public DatagramSocket broadcastSocket;
    public DatagramSocket heartbeatSocket;
    public DatagramSocket broadcastIpSocket;
    public DatagramSocket audioSocket;
    public DatagramSocket photoSocket;

    public static volatile long lastActiveTime;

    public Lock stateLock;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager.LayoutParams overlayLayoutParams;
    public TextView overlayText;
    public float scaleX, scaleY;
    public int frameWidth, frameHeight;

    public String clientName;

    public static BlockingQueue<CmdInfo> pendingQueue;
    public static BlockingQueue<CmdInfo> replyQueue;
    public static BlockingQueue<CmdInfo> notifyCmdQueue;
    public static BlockingQueue<CmdInfo> mainCmdQueue;
    public static BlockingQueue<CmdInfo> sendCmdQueue;
    public static BlockingQueue<CmdInfo> devConnectCmdQueue;
    public static BlockingQueue<CmdInfo> dataQueue;
    public static Lock cmdLock2;
    public static Lock cmdLock;

    public int castMode;
    public String movieUrl;
    public String deviceVersion;
    public String deviceId;
    public String startAppPackage;

    public VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();// 系统音量监听广播

    public byte[] buffer;
    public boolean running = true;
    public short cmdCode102 = 0x66;

    // 向电视端发送启动应用命令，包名写入命令数据区
    public void sendStartApp(String ip, String packageName) {
        Log.i(TAG, "sendStartApp() info:dst_ip=" + ip + ",cmdId=38 , pkgName = " + packageName);
        startAppPackage = packageName;
        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 38;
        cmdInfo.movieType = 0;
        cmdInfo.cmdIndex = nextCmdIndex();
        cmdInfo.ip.delete(0, cmdInfo.ip.length());
        cmdInfo.ip.append(ip);
        cmdInfo.port = 6889;
        byte[] nameBytes = ByteUtils.stringToFixedBytes(startAppPackage, 256);
        // The length is the byte count of the name in the platform default charset, not its
        // character count, so a non-ASCII name gives a larger number than name.length().
        byte[] lengthBytes = ByteUtils.intToBytes(startAppPackage.getBytes().length);
        byte[] data = cmdInfo.data;
        data[13] = 0;
        System.arraycopy(lengthBytes, 0, data, 14, 4);
        // The package name occupies a fixed 256-byte field at offset 18, right after its 4-byte
        // length at offset 14, so a name longer than 256 bytes is cut to that field while the
        // length field still holds its full byte count.
        System.arraycopy(nameBytes, 0, cmdInfo.data, 18, 256);
        enqueueCmd(cmdInfo);
    }

    // 填充命令头
    public final void fillCmdHeader(short cmdId, int cmdIndex, byte[] header)
    {
        // Byte 0 is always 0xFF, only the low byte of cmdIndex is written, and cmdId is stored low
        // byte first.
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

    public final void sendCommand(short cmdCode, String sendToIp, int timeoutInMillis)
    {
        enqueueCommand(cmdCode, EnumMovieType.nothing.value, sendToIp, timeoutInMillis);
    }



    //向电视端发送继续播放命令
    public void sendMovieResume2() {
        Log.i(TAG, "sendMovieResume() AppStatus=" + AppStatusManager.getStatus());
        sendMovieCommand((short) 0x18);
    }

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

        // The size is recorded as changed (1) or unchanged (0) relative to the previous packet
        // before the last size is overwritten, so this comparison must come first.
        DeviceManager.sizeChanged = (DeviceManager.lastWidth == newWidth && DeviceManager.lastHeight == newHeight) ? 0 : 1;

        DeviceManager.lastWidth = newWidth;
        DeviceManager.lastHeight = newHeight;

        // The play status at offset 41 is optional; packets of 41 bytes or fewer read it as 0.
        byte playStatus = (byte) (buffer.length > 41 ? buffer[41] : 0);
        // With statusMode other than 1, a play status of 2 or having played nothing ends the call
        // here, and lastActiveTime is left untouched.
        if ((playStatus == 2 && DeviceManager.statusMode != 1) || (!AppStatusManager.isPlayedAny() && DeviceManager.statusMode != 1)) {
            return;
        }

        if (AppStatusManager.isPlayedAny()) {
            DeviceManager.playState = buffer[0x11];
            DeviceManager.extraState = 0;
            // The extra state at offset 0x23 is read only when the value at offset 7 is at least
            // 23 and the packet is long enough; otherwise it stays 0.
            if (originX >= 23 && buffer.length > 0x23) {
                DeviceManager.extraState = buffer[0x23];
            }

            DeviceManager.width = newWidth;
            DeviceManager.height = newHeight;
            // The initial size is taken from the first packet that reports a playing state and is
            // kept until a width or height is zero again.
            if (DeviceManager.initialWidth == 0 || DeviceManager.initialHeight == 0) {
                DeviceManager.initialWidth = newWidth;
                DeviceManager.initialHeight = newHeight;
            }
        } else if (DeviceManager.statusMode != 1) {
            return;
        }

        lastActiveTime = System.currentTimeMillis();
    }




    /*************************************************
     * 处理投影仪要求输入pincode命令
     *************************************************/
    public void dealGetPincodeStatus(CmdInfo cmd) {
        Log.i(TAG, "dealGetPincodeStatusCmd()  cmdId = " + cmd.cmdId);
        String ip = cmd.ip.toString();
        // A null reply means no answer came back, so the connect reply is sent with 1; a positive
        // result is a pincode length, sent on to the UI with message 4252.
        CmdInfo cmdInfo = sendCmdAndWait(cmd, replyQueue);
        Log.i(TAG, "dealGetPincodeStatusCmd block3SecondsAfterSendCmd  cmdInfo = null is " + (cmdInfo == null));
        if (cmdInfo == null) {
            sendConnectNeedReply(ip, 1);
            CmdPool.recycle(cmdInfo);
            return;
        }
        byte len = cmdInfo.result;
        Log.i(TAG, "dealGetPincodeStatusCmd blockTakeAfterSendCmd  cmdInfo = " + cmdInfo.cmdId + " , cmdInfo.result = " + cmdInfo.result + ", pincodeLength = " + len);
        Message msg2 = Message.obtain();
        if (len > 0) {
            msg2.what = 4252;
            msg2.arg1 = len;
            msg2.obj = ip;
            HandlerManager.getInstance().broadcastMessageDelayed(msg2, 0L);
        } else {
            sendConnectNeedReply(ip, 0);
        }
        CmdPool.recycle(cmdInfo);
    }

    /*************************************************
     * UDP命令接收
     *************************************************/
    public void dispatchReceivedCmd(byte[] buffer, int len, String fromIp) {
        // The header is 13 bytes (offsets 0 to 12); shorter packets are dropped before any field
        // is read, and len must not exceed the buffer so the copy below stays in range.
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
        info.movieType = ByteUtils.bytesToShort(bytes);

        info.ip.delete(0, info.ip.length());
        info.ip.append(fromIp);

        info.result = buffer[11];
        info.subResult = buffer[12];

        // The copy is capped at the pooled data array size, so an oversized packet is truncated
        // rather than overflowing it.
        System.arraycopy(buffer, 0, info.data, 0, Math.min(len, info.data.length));

        byte[] ba = new byte[4];
        index = 0;
        ba[index++] = buffer[7];
        ba[index++] = buffer[8];
        ba[index++] = buffer[9];
        ba[index++] = buffer[10];

        info.dataLength = ByteUtils.bytes4ToInt(ba);

        try {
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
                    // A cmdIndex of 100 or more marks a reply to a command this side sent and goes
                    // to replyQueue; lower values are requests started by the other end and go to
                    // mainCmdQueue.
                    if (info.cmdIndex >= 100) {
                        replyQueue.put(info);
                    } else {
                        mainCmdQueue.put(info);
                    }
                    // Setting info to null hands ownership to the queue; any path that leaves it
                    // set makes the packet get recycled below.
                    info = null;
                    break;

                // These ids are only handled when the other end starts them; with cmdIndex 100 or
                // more, info stays non-null and is recycled after the switch.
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

                // For replies of this id, only movieType 0 or 2 is kept; when a type 0 reply
                // arrives while more than 50 entries are waiting, the whole dataQueue is drained
                // and recycled first, so a stalled consumer cannot grow it without bound.
                case 48:
                    Log.e(TAG, "CMD_MOBILEDEV_CONNECT,  cmdInfo.movieType = " + info.movieType);
                    if (info.cmdIndex >= 100) {
                        if (info.movieType == 2 || info.movieType == 0) {
                            if (info.movieType == 0 && dataQueue.size() > 50) {
                                while (dataQueue.size() > 0) {
                                    CmdPool.recycle((CmdInfo) dataQueue.poll());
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

    public void sendDevDisconnectNoReply(String ip) {
        if (ip == null || ip.equals("") || ip.equals("0.0.0.0")) {
            return;
        }

        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 48;
        cmdInfo.movieType = EnumMovieType.video.value;
        cmdInfo.cmdIndex = nextCmdIndex();
        cmdInfo.ip.delete(0, cmdInfo.ip.length());
        cmdInfo.ip.append(ip);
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
    public void handleDeviceNotify(byte[] buffer, String fromIp) {
        // Broadcasts shorter than 64 bytes are dropped; only cmdId 162 is handled.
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
        // index0 starts at 0, so the shift is 0 and the name length is just the unsigned byte at
        // offset 18, from 0 to 255.
        length = (buffer[18] & 0xff) << (index0++ * 8);
        // Byte 1 holds two fields: the top two bits are read by getHighTwoBits and the low six
        // bits are the device status.
        byte projectIndex = DeviceManager.getHighTwoBits(buffer[1]);
        byte devStatus = (byte) (buffer[1] & 0x3f);

        byte flag56 = buffer[59];

        int blackWifirestartflag = ByteUtils.bytesToInt(buffer, 60, 4);

        int flag8 = ByteUtils.bytesToInt(buffer, 7, 4);
        byte[] devmac58 = new byte[8];
        devmac58[0] = 0;
        devmac58[1] = 0;
        devmac58[2] = 0;
        devmac58[3] = 0;
        devmac58[4] = 0;
        devmac58[5] = 0;
        devmac58[6] = 0;
        devmac58[7] = 0;
        // The 8 bytes at offset 64 are copied only when the value at offset 7 is at least 59;
        // otherwise devmac58 stays all zeros.
        if (flag8 >= 59 && buffer.length >= 72) {
            System.arraycopy(buffer, 64, devmac58, 0, 8);
        }

        byte wifiModeFlag = 0;
        if (flag8 >= 60 && buffer.length > 72) {
            wifiModeFlag = buffer[72];
        }
        // This check makes sure the name bytes from offset 19 lie inside the buffer before the
        // copy.
        if (19 + length > buffer.length) {
            return;
        }

        byte[] devname = new byte[length];
        String devName = null;
        try {
            System.arraycopy(buffer, 19, devname, 0, length);
            // The name is decoded with the platform default charset and trimmed; an empty result
            // drops the broadcast before the device list is touched.
            devName = new String(devname).trim();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (TextUtils.isEmpty(devName)) {
            return;
        }

        long timestampLong = System.currentTimeMillis();
        // 更新投影列表
        DeviceManager.updateDevice(devName, fromIp, timestampLong, status, devversion, projectIndex, devStatus, flag56,
                blackWifirestartflag, devmac58, wifiModeFlag);
        // Removing the pending 4208 before posting it again merges a burst of broadcasts into one
        // refresh, sent 100 ms after the last one.
        HandlerManager.getInstance().removeMessages(4208);
        HandlerManager.getInstance().broadcastEmptyMessageDelayed(4208,
                100L);
        // 电视状态变化广播通知
        if (fromIp.equals(DeviceManager.currentIp)) {
            // For the current device, a status above 7 is reported as 0 and any other status as 1.
            if (devStatus > 7) {
                HandlerManager.getInstance().broadcastMessageWithObject(4099, 0);
            } else {
                HandlerManager.getInstance().broadcastMessageWithObject(4099, 1);
            }
        }
    }

    public void startVideoMovie(String url, String name) {

        // The fields from an earlier playback are cleared before a new video play command is sent.
        movieUrl = "";
        deviceVersion = "";
        deviceId = "";

        sendMoviePlay2(EnumMovieType.video.value, url, name);
    }

    //停止电视端的播放动作
    public void sendMovieStop3() {
        Log.i(TAG, "sendMovieStop()");
        sendMovieCommand((short) 0x16);
    }
}
