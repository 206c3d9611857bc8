/*
 * Keeps process-wide static state for finding receivers and mirroring to one of them: a map from
 * IP to device metadata guarded by deviceLock, the selected IP, a TCP-support flag and a wrapping
 * sequence counter. Discovery replies enter through updateDeviceInfo, and removeOldDevices evicts
 * entries that have stopped answering. Lookups such as getCompatibleId and getReceiverType read
 * the entry for currentIp. setCurrentSelectedIp saves the selection and a short recent-IP list in
 * preferences; refreshConnectedIpList parses that list into connectedIpList, which ranks devices.
 * Many plain public fields hold screen, scan and play state for other code.
 */
package app.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.control.ClientApplication;
import app.model.PinCodeStore;

import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceManager {
    /**
     * IP of the selected receiver; getCompatibleId, getReceiverType, getDeviceName and
     * removeOldDevices all key off it, and setCurrentSelectedIp writes it.
     */
    public static String currentIp;
    /**
     * canPlayWithoutPinCode forces this to 0 whenever the across-IP play preference is 1.
     */
    public static int transportMode = 1;
    public static boolean connecting;
    public static Context appContext;

    static {
        new ReentrantLock();
    }

    // Device list and device metadata
    public static ConcurrentHashMap<String, DeviceInfo> deviceMap = new ConcurrentHashMap<>();
    public static Lock deviceLock = new ReentrantLock();

    public static Bitmap iconBitmap = null;

    // Sequence number
    public static int sequenceNumber = 0;
    public static Lock sequenceLock = new ReentrantLock();

    // TCP support flag
    public static byte tcpSupportFlag = 0x01;
    public static Lock tcpFlagLock = new ReentrantLock();

    public static String defaultIpStr = "0.0.0.0";
    public static String defaultIp = defaultIpStr;
    public static int pendingCount = 0;
    public static int pendingState = 0;
    public static String defaultDevName;
    public static byte sendFlags = 0;

    /**
     * Stays null until refreshConnectedIpList first runs; holds the oldest IP first.
     * updateDeviceInfo stores each IP's index here as sortFlag, so a more recent IP gets a higher
     * value and an unlisted IP gets -1.
     */
    public static List<String> connectedIpList = null;
    public static List<String> lastIpList = new ArrayList<>();
    public static List<String> connectedIpPool = null;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that initializes
     * this class, and throws if that thread has none.
     */
    public static Handler gHandler = new MessageHandler();
    /**
     * Serializes getMobileDeviceName.
     */
    public static Lock devNameLock = new ReentrantLock();

    public static int scanCount = 0;
    public static int scanMax;
    public static int scanLimit;

    public static PinCodeStore pinCodeStore = new PinCodeStore();
    public static int cacheB = 0;
    public static int cacheC = 0;
    public static byte flagF = 0;
    public static byte flagG = 0;
    public static byte flagH = 0;
    public static byte flagI = 0;
    public static int cacheD = 0;
    public static int cacheP = 0;
    public static int cacheQ = 0;
    public static int cacheR = 0;
    public static int cacheS = 0;
    public static int cacheT = 0;
    public static int cacheU = 0;
    public static int cacheE = 0;
    public static int cacheO = 0;
    public static String tempText;
    public static String wifiName;
    public static int retryM;
    public static int retryK;
    public static int retryL;
    public static int retryJ;
    public static boolean scanning;
    public static String localIp;
    public static boolean connectedSuccessfully;
    public static int scanIndex;
    public static int scanStep;
    public static boolean isPlaying;
    public static boolean optionX;
    public static boolean optionY;
    public static boolean optionZ;
    public static String lastTipDevName;
    public static String lastDevName;
    public static String tipText;
    public static int scanTick;
    public static int scanTotal;
    public static int localIpSuffix;
    /** Set when the receiver appoints the mirror width and height (retryJ x retryK). */
    public static int retryI;
    public static int receiverScreenWidth;
    public static int receiverScreenHeight;
    public static int screenWidth;
    public static int screenHeight;
    /** Size and state the receiver last reported in its play-status reply. */
    public static int width;
    public static int height;
    public static int lastWidth;
    public static int lastHeight;
    public static int initialWidth;
    public static int initialHeight;
    public static int sizeChanged;
    public static int playState;
    public static int extraState;
    public static int statusMode;
    public static int playEnabled;
    public static int paintFlag;
    public static byte usePinCode;
    public static byte cameraStopFlag;
    public static boolean isReceiver;
    /** The mirror view of the receiver's screen: shown, playing, and the activity's own state. */
    public static int serverScreenViewState;
    public static int serverScreenPlayState;
    public static int serverScreenState;
    public static boolean serverScreenShowing;
    public static boolean keepAliveOnPause;
    public static boolean isGiveupDialogShowing;
    public static boolean hostDialogRequested;
    public static long lastCommandTime;
    public static int segId;


    /**
     * Falls back to 7 when currentIp has no entry, which makes isHighCompatibleId false for an
     * unknown device.
     */
    public static byte getCompatibleId() {
        DeviceInfo info = getDeviceInfo(currentIp);
        return info != null ? info.compatibleId : (byte) 7;
    }

    /**
     * Masks to unsigned before shifting, so the result is 0 to 3: (byte) 0xC5 gives 0xC5 >> 6 = 3,
     * where a signed shift would give -1.
     */
    public static byte getHighTwoBits(byte value) {
        return (byte) ((value & 0xff) >> 6);
    }

    /**
     * Returns bit index (0 is least significant) as 0 or 1; for example value 0x05 and index 2
     * give (5 >> 2) & 1 = 1. An index outside 0 to 7 gives 0.
     */
    public static byte getBit(byte value, int index) {
        if (index <= 7 && index >= 0) {
            return (byte) (value >> index & 1);
        }
        return 0;
    }

    /**
     * Maps index 0 to 31 onto bytes[0] to bytes[3] of the array from ByteUtils.emptyBytes: index
     * 12 selects bytes[1] and bit 4 within it. Any other index returns 0.
     */
    public static byte getIntBit(int value, int index) {
        // Pick the byte that holds the bit, then the bit inside that byte
        byte[] bytes = ByteUtils.emptyBytes(value);
        byte selected;
        if (index >= 0 && index < 8) {
            selected = bytes[0];
        } else if (index >= 8 && index < 16) {
            selected = bytes[1];
            index -= 8;
        } else if (index >= 16 && index < 24) {
            selected = bytes[2];
            index -= 16;
        } else {
            // Reached for a negative index or one of 24 and above; only 24 to 31 go on to
            // bytes[3].
            if (index < 24 || index >= 32) {
                return 0;
            }
            selected = bytes[3];
            index -= 24;
        }
        return getBit(selected, index);
    }

    /**
     * Returns 1 when the overlay permission is missing on API 23 or later, and 0 otherwise,
     * including on older APIs. The preference stores the inverse (missing ^ 1), so it holds 1 when
     * the permission is available.
     */
    public static int checkFloatPermission() {
        int missing;
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(ClientApplication.getInstance().getApplicationContext())) {
            missing = 1;
        } else {
            missing = 0;
        }
        PreferenceStore.put("spkey_has_float_permission", missing ^ 1);
        return missing;
    }

    /**
     * Returns null for a null or empty ip, for an empty map, or when the IP has no entry. The size
     * check and the lookup take the lock separately.
     */
    public static DeviceInfo getDeviceInfo(String ip) {
        DeviceInfo info = null;
        if (ip != null && !ip.isEmpty()) {
            deviceLock.lock();
            int size = deviceMap.size();
            deviceLock.unlock();
            if (size > 0) {
                deviceLock.lock();
                info = deviceMap.get(ip);
                deviceLock.unlock();
            }
        }
        return info;
    }

    /**
     * Uses the saved name, or else "BRAND MODEL". If its encoded form is longer than 48 bytes, it
     * keeps the first 48 bytes decoded and trimmed, and then it caps the name at 16 characters, so
     * a 20-character name returns its first 16.
     */
    public static String getMobileDeviceName() {
        byte[] buffer = new byte[48];
        devNameLock.lock();
        String name = PreferenceStore.getString("spkey_mobile_devname");
        if (TextUtils.isEmpty(name)) {
            name = Build.BRAND + " " + Build.MODEL;
        }
        byte[] bytes = name.getBytes();
        if (bytes.length > 48) {
            System.arraycopy(bytes, 0, buffer, 0, 48);
            name = new String(buffer).trim();
        }
        String result = name.length() > 16 ? name.substring(0, 16) : name;
        devNameLock.unlock();
        return result;
    }

    /**
     * Builds "name(ip)", using defaultDevName when no name is known. The device-info request for
     * currentIp is sent only when this label differs from the previous one and the selected mode
     * is 1, so repeated calls for the same device send nothing.
     */
    public static String getDeviceName(String ip) {
        DeviceInfo info = getDeviceInfo(ip);
        String devName;
        if (info != null && info.devname != null) {
            devName = info.devname + "(" + ip + ")";
        } else {
            devName = defaultDevName + "(" + ip + ")";
        }
        if (!devName.equals(lastTipDevName)) {
            lastTipDevName = devName;
            if (ClientApplication.getInstance().udpService != null && 1 == GlobalData.getSelectedMode()) {
                Log.e("broadcast_debug",
                        "getDeviceName() before call udpService.sendGetDeviceInfoCmd() lastTipDevName=" + lastTipDevName
                        + ",devname=" + devName + ",CURRENT_SELECTED_IP=" + currentIp);
                ClientApplication.getInstance().udpService.sendGetDeviceInfoCmd(currentIp);
            }
        }
        return devName;
    }

    /**
     * Returns the map's live values view, not a copy: later puts and removes show through it, and
     * iterating it does not hold deviceLock.
     */
    public static Collection<DeviceInfo> getDeviceInfos() {
        deviceLock.lock();
        Collection<DeviceInfo> devices = deviceMap.values();
        deviceLock.unlock();
        return devices;
    }

    public static void clearDevices() {
        deviceLock.lock();
        deviceMap.clear();
        deviceLock.unlock();
    }

    /**
     * The IP is stored as "" + ip, so a null IP is saved as the text "null". The recent list and
     * the TCP flag below are handled after that.
     */
    public static void setCurrentSelectedIp(String ip) {
        currentIp = ip;
        PreferenceStore.put("spkey_last_selected_ip", "" + ip);
        if (!TextUtils.isEmpty(ip)) {
            // Recently connected IPs are stored as one string, each entry followed by "a"
            String ipList = PreferenceStore.getValue("spkey_connected_ip_list", "");
            String newList;
            if (TextUtils.isEmpty(ipList)) {
                newList = ip + "a";
            } else {
                String rest = ("a" + ipList).replace("a" + ip + "a", "a").substring(1);
                // With 4 or more entries left, the oldest one is dropped, so the stored list never
                // holds more than 4 IPs after the append.
                if (rest.split("a").length >= 4) {
                    rest = rest.substring(rest.indexOf("a") + 1);
                }
                newList = rest + ip + "a";
            }
            PreferenceStore.put("spkey_connected_ip_list", newList);
            // Re-parses at once so that connectedIpList and the next sortFlag values reflect the
            // new order.
            refreshConnectedIpList();
        }
        // Every selection resets the flag to 1; updateByNewIp may lower it later.
        tcpFlagLock.lock();
        tcpSupportFlag = 1;
        tcpFlagLock.unlock();
        Log.e("GlobalData",
                "after setCurrentSelectedIp --  ip = " + ip + " , m_tag_support_tcp = 1, who="
                + LogHelper.getCallerName(2));
    }

    /**
     * Updates the entry for ip, or creates one, reusing and changing an existing DeviceInfo in
     * place before putting it back under deviceLock.
     */
    public static void updateDeviceInfo(String devname, String ip, long responseTime, byte isUsePinCode, byte receiverConfig,
            byte receiverType, byte compatibleId, byte connectTimeOut, int protocolConfig, byte[] pincodeBytes, int isSupportAuth) {
        deviceLock.lock();
        DeviceInfo info = deviceMap.get(ip);
        deviceLock.unlock();
        if (info == null) {
            info = new DeviceInfo(ip, responseTime);
        }
        // An empty name becomes null so that getDeviceName falls back to defaultDevName.
        if (devname == null || devname.isEmpty()) {
            devname = null;
        }
        // Loaded on first use so that indexOf below has a list to search.
        if (connectedIpList == null) {
            refreshConnectedIpList();
        }
        byte timeOut = connectTimeOut <= 4000 ? (byte) 10 : connectTimeOut;
        info.responseTime = responseTime;
        info.devname = devname;
        info.isUsePinCode = isUsePinCode;
        info.receiverConfig = receiverConfig;
        // A device that uses no PIN gets PINCODE 0; otherwise PINCODE copies the entry's
        // INI_PINCODE.
        info.PINCODE = isUsePinCode == 0 ? 0 : info.INI_PINCODE;
        info.receiverType = receiverType;
        info.compatibleId = compatibleId;
        info.androidDeviceConnectTimeOut = timeOut;
        info.protocolConfig = protocolConfig;
        info.sortFlag = connectedIpList.indexOf(ip);
        info.pincodeBytes = pincodeBytes;
        info.isSupportAuth = isSupportAuth;
        deviceLock.lock();
        deviceMap.put(ip, info);
        deviceLock.unlock();
    }

    /**
     * A signed comparison: the fallback value 7 gives false, and any negative id also gives false.
     */
    public static boolean isHighCompatibleId() {
        return getCompatibleId() > 7;
    }

    /**
     * info must not be null. Returns true when the device uses no PIN, its PINCODE is 0, or
     * across-IP play is on. The last case also switches transportMode to 0 as a side effect.
     */
    public static boolean canPlayWithoutPinCode(DeviceInfo info) {
        int acrossIpPlay = PreferenceStore.getValue("spkey_support_acrossip_play", 0).intValue();
        if (acrossIpPlay == 1 && transportMode != 0) {
            transportMode = 0;
        }
        return info.isUsePinCode == 0 || info.PINCODE == 0 || acrossIpPlay == 1;
    }

    /**
     * Returns 0 when currentIp has no entry.
     */
    public static byte getReceiverType() {
        DeviceInfo info = getDeviceInfo(currentIp);
        return info != null ? info.receiverType : (byte) 0;
    }

    public static int getDeviceCount() {
        deviceLock.lock();
        int size = deviceMap.size();
        deviceLock.unlock();
        return size;
    }

    public static void refreshConnectedIpList() {
        List<String> strings;
        String ip_list_str = PreferenceStore.getValue("spkey_connected_ip_list", "");

        if (!TextUtils.isEmpty(ip_list_str)) {

            String[] ip_list = ip_list_str.split("a");

            strings = Arrays.asList(ip_list);

        } else {
            strings = new ArrayList<>();
        }

        connectedIpList = strings;
        Log.e("GlobalData", "updateConnectedIpList --  ipListStr = " + ip_list_str + ", connectedIpList.size = " + connectedIpList.size());
    }

    /**
     * In mode 1 the flag stays 1. In any other mode it is bit 0 of the device's protocolConfig, or
     * 0 when the IP has no entry.
     */
    public static void updateByNewIp(String ip) {
        int mode = GlobalData.getSelectedMode();
        byte flag = 1;
        if (1 != mode) {
            DeviceInfo info = getDeviceInfo(ip);
            flag = 0;
            if (info != null) {
                flag = getIntBit(info.protocolConfig, 0);
            }
        }
        Log.e("GlobalData", "after updateByNewIp --  ip = " + ip + " , m_tag_support_tcp = " + (int) flag);
        tcpFlagLock.lock();
        tcpSupportFlag = flag;
        tcpFlagLock.unlock();
    }

    public static byte getTcpSupportFlag() {
        tcpFlagLock.lock();
        byte flag = tcpSupportFlag;
        tcpFlagLock.unlock();
        return flag;
    }

    /**
     * Starting from 0, calls return 1, 2, … 1000; the next call increments to 1001, which resets
     * the value to 0 and returns 0, and the cycle then begins again at 1.
     */
    public static int nextSequenceNumber() {
        sequenceLock.lock();
        if (1000 < ++sequenceNumber) {
            sequenceNumber = 0;
        }
        int value = sequenceNumber;
        sequenceLock.unlock();
        return value;
    }

    /**
     * The effective timeout in seconds is the stored value, or 12 when it is 0, with a floor of 4,
     * so a negative byte also becomes 4. With timeout 10, a device last heard from 10.5 s ago is
     * removed. Returns 1 if the selected IP was among those removed, and 0 otherwise.
     */
    public static int removeOldDevices() {
        long now = System.currentTimeMillis();
        deviceLock.lock();
        Collection<DeviceInfo> devices = deviceMap.values();
        deviceLock.unlock();
        int currentRemoved = 0;
        if (devices == null) {
            return 0;
        }
        // Iterating the live view while removing is allowed because the iterators of
        // ConcurrentHashMap are weakly consistent and do not throw
        // ConcurrentModificationException.
        for (DeviceInfo info : devices) {
            long diff = now - info.responseTime;
            byte timeOut = info.androidDeviceConnectTimeOut;
            if (timeOut == 0) {
                timeOut = 12;
            }
            if (4 > timeOut) {
                timeOut = 4;
            }
            if (diff > timeOut * 1000) {
                Log.e("devconn",
                        "removeOldDevice(" + info.ip + ") difftime=" + diff + ",androidDeviceConnectTimeOut="
                        + (int) timeOut + ", device.androidDeviceConnectTimeOut="
                        + (int) info.androidDeviceConnectTimeOut);
                deviceLock.lock();
                deviceMap.remove(info.ip);
                deviceLock.unlock();
                String selectedIp = currentIp;
                if (selectedIp != null) {
                    String ip = info.ip;
                    if (ip != null && ip.equals(selectedIp)) {
                        currentRemoved = 1;
                    }
                }
            }
        }
        return currentRemoved;
    }

    /**
     * Wall-clock milliseconds of the most recent command sent.
     */
    public static void updateLastCommandTime() {
        lastCommandTime = System.currentTimeMillis();
    }

    /** A key sent from the remote control counts as a command too. */
    public static void onKeyEventSent() {
        updateLastCommandTime();
    }

    /** The id of the next file-open segment sent to the receiver; never 0. */
    public static synchronized int nextSegId() {
        // After Integer.MAX_VALUE the increment wraps to a negative value, which this resets to 1.
        if (++segId <= 0) {
            segId = 1;
        }
        return segId;
    }
}
