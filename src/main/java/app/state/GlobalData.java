/*
 * Holds a second set of process-wide statics: a map of discovered devices that getDeviceList
 * returns in itemIndex order, the selected mode and the active state behind their own locks, and a
 * list of live activities. The network helpers derive the Wi-Fi broadcast address from DHCP data,
 * test whether an IP belongs to one of this phone's interfaces, and validate dotted IPv4 text.
 * DeviceManager reads getSelectedMode to decide whether to query device info and how to set its
 * TCP flag.
 */
package app.state;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.torsavel.mobile.smallball.PapaDevice;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalData {
    /**
     * Entries are listed by getDeviceList according to their itemIndex, not by key order.
     */
    public static ConcurrentHashMap<String, PapaDevice> deviceMap = new ConcurrentHashMap<>();
    public static Lock deviceLock = new ReentrantLock();

    public static int counter;


    public static int sessionCount = 0;
    public static int retryCount = 0;

    public static int pendingCount = 0;

    public static int activeState = 0;
    public static Lock stateLock = new ReentrantLock();

    /**
     * Read and written only through getSelectedMode and setSelectedMode, which hold modeLock.
     */
    public static int selectedMode = 0;
    public static Lock modeLock = new ReentrantLock();

    public static String wifiIp;
    public static String lastIp;
    public static int timeoutMs = 0;
    public static int retryLimit = 0;
    public static int maxSize = 0;
    public static Lock sendLock = new ReentrantLock();
    public static List<Activity> activityStack = new ArrayList<Activity>();
    public static int countDevices() {
        GlobalData.deviceLock.lock();
        int size = GlobalData.deviceMap.size();
        GlobalData.deviceLock.unlock();
        return size;
    }
    /**
     * Finishes each listed activity whose local class name differs from tActivity's, so instances
     * of the same class survive. It removes nothing from the list itself and returns the list size
     * taken before the loop.
     */
    public static int finishOtherActivities(Activity tActivity) {
        int i = 0;
        int stackSize = activityStack.size();
        while (i < activityStack.size()) {
            Activity activity = activityStack.get(i);
            Log.e("activity_stack", "finishAllActivity() activity=" + activity.getLocalClassName() + ",t_activity=" + tActivity.getLocalClassName());
            if (!activity.getLocalClassName().equals(tActivity.getLocalClassName())) {
                activity.finish();
            }
            i++;
        }
        return stackSize;
    }

    /**
     * Without DHCP info it returns the limited broadcast address 255.255.255.255. DhcpInfo stores
     * addresses with the first octet in the lowest byte, so both branches emit the bytes lowest
     * first.
     */
    public static InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        DhcpInfo dhcpInfo = ((WifiManager) context.getSystemService("wifi")).getDhcpInfo();
        if (dhcpInfo == null) {
            return InetAddress.getByName("255.255.255.255");
        }
        int b_add;
        if (dhcpInfo.gateway == 0) {
            int ipAddress = (dhcpInfo.ipAddress & 16777215) | 0xff000000;
            return InetAddress.getByName((ipAddress & 255) + "." + ((ipAddress >> 8) & 255) + "." + ((ipAddress >> 16) & 255) + "." + ((ipAddress >> 24) & 255));
        }
        int ipAddress2 = dhcpInfo.ipAddress;
        int netmask = dhcpInfo.netmask;
        b_add = (ipAddress2 & netmask) | (netmask ^ -1);
        byte[] bArr = new byte[4];
        for (int idx = 0; idx < 4; idx++) {
            bArr[idx] = (byte) ((b_add >> (idx * 8)) & 255);
        }
        return InetAddress.getByAddress(bArr);
    }


    /**
     * For each index from 0 to size-1, it scans the map for an entry with that itemIndex and takes
     * the first match. With itemIndex values 0, 2 and 5, the result holds only the entries for 0
     * and 2.
     */
    public static List<PapaDevice> getDeviceList() {
        ArrayList devices = new ArrayList();
        deviceLock.lock();
        int size = deviceMap.size();
        int i;
        Iterator iterator;
        PapaDevice papaDevice;
        for (i = 0; i < size; i++) {
            iterator = deviceMap.entrySet().iterator();
            while (iterator.hasNext()) {
                papaDevice = (PapaDevice) ((Map.Entry) iterator.next()).getValue();
                if (i == papaDevice.itemIndex) {
                    devices.add(papaDevice);
                    break;
                }
            }
        }
        deviceLock.unlock();
        return devices;
    }


    /**
     * Taking and releasing sendLock at once makes the caller wait until any thread holding it lets
     * go.
     */
    public static void waitForSend(int code) {
        sendLock.lock();
        sendLock.unlock();
    }

    public static int getActiveState() {
        stateLock.lock();
        int i = activeState;
        stateLock.unlock();
        return i;
    }

    public static int getSelectedMode() {
        modeLock.lock();
        int i = selectedMode;
        modeLock.unlock();
        return i;
    }


    public static void setSelectedMode(int mode) {
        modeLock.lock();
        selectedMode = mode;
        modeLock.unlock();
    }


    public static void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void popActivity(Activity activity) {
        activityStack.remove(activity);
    }



    /**
     * Compares the IP case-insensitively with one address per interface, and an exception ends the
     * search with the result found so far.
     */
    public static boolean isLocalAddress(String ipAddress) {
        boolean result = false;
        if (!TextUtils.isEmpty(ipAddress)) {
            try {
                Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
                while (ifaces.hasMoreElements()) {

                    NetworkInterface iface = ifaces.nextElement();
                    String ifaceName = iface.getName();
                    // First non-loopback IPv4 address of this interface, if any
                    String addrString = null;
                    if (ifaceName != null) {
                        try {


                            NetworkInterface currentNic;

                            currentNic = NetworkInterface.getByName(ifaceName);
                            if (currentNic != null) {

                                Enumeration<InetAddress> addrs = currentNic.getInetAddresses();
                                while (addrs.hasMoreElements()) {
                                    InetAddress addr = addrs.nextElement();
                                    if (addr instanceof Inet4Address) {

                                        addrString = addr.getHostAddress();
                                        if (!"127.0.0.1".equals(addrString)) {
                                            break;
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (ipAddress.equalsIgnoreCase(addrString)) {
                        result = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    public static boolean isValidIpv4(String ipAddress) {
        Pattern p = Pattern.compile("^(([0-9]|[1-9][0-9]|1[0-9]{2}|[2][0-4][0-9]|[2][5][0-5])[.]){3}([0-9]|[1-9][0-9]|1[0-9]{2}|[2][0-4][0-9]|[2][5][0-5])$");//正则表达式
        if (ipAddress != null && !ipAddress.equals("")) {
            Matcher m = p.matcher(ipAddress);//基于p，构造匹配器
            return m.matches();//依据p验证ipAddress
        }
        return false;
    }
}
