/*
 * Wraps the Android WifiManager so callers can turn Wi‑Fi on and off, hold a Wi‑Fi lock, scan, and
 * find, build, add, enable and remove saved network configurations. Saved networks are matched by
 * SSID with or without surrounding double quotes, because findConfigurationBySsid compares both
 * forms. A typical connect path is createConfiguration, which returns either an existing saved
 * entry or a new unsaved WifiConfiguration, followed by connectWithTopPriority, which lifts its
 * priority above every saved network and enables it. The cached fields are shared between calls:
 * scan or getScanResult fill the lists, and getBssid, getIpAddress and getSsid refresh the
 * mWifiInfo that the other getters read.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.feituutils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

/**
 * Wifi管理
 */
public class WifiAdmin {
    //wifi锁
    public WifiManager.WifiLock mWifiLock;
    //定义WifiManager对象
    public WifiManager mWifiManager;
    //定义WifiInfo对象
    public WifiInfo mWifiInfo;
    //扫描出的网络连接列表
    public List<ScanResult> mScanResults;
    //网络连接列表
    public List<WifiConfiguration> mConfigureNetworks;
    /**
     * Log tag used by every Log.e call in the class.
     */
    public String TAG = "WifiAdmin";

    //构造器
    public WifiAdmin(Context context) {
        //取得WifiManager对象
        mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        //取得WifiInfo对象
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    //打开wifi
    public void enableWifi() {
        // The check turns the call into a no-op when Wi‑Fi is already on, so setWifiEnabled is
        // only requested when the state would change.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    //关闭wifi
    public void disableWifi() {
        // Mirror of enableWifi: setWifiEnabled(false) is only requested when Wi‑Fi is currently
        // on.
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    //创建wifi锁
    public void createWifiLock() {
        // Must run before acquireWifiLock or renewWifiLock, which use mWifiLock without a null
        // check; each call replaces the reference held in this field.
        mWifiLock = mWifiManager.createWifiLock("Test");
    }

    //获取wifi锁
    public void acquireWifiLock() {
        // Precondition: createWifiLock has already run, otherwise mWifiLock is null here.
        mWifiLock.acquire();
    }

    //已持有wifi锁时再次获取
    public void renewWifiLock() {
        // Acquires again only when the lock is already held; a lock that is not held is left
        // untouched.
        if (mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }

    //断开指定ID的网络
    public void disconnectNetwork(int netId) {
        // The saved entry is disabled first, then disconnect drops the current association.
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    //启动wifi扫描功能
    public void scan() {
        // startScan only requests a scan, so the results read on the next line are whatever the
        // system holds at this moment and may come from an earlier scan.
        mWifiManager.startScan();
        //得到扫描结果
        mScanResults = mWifiManager.getScanResults();
        //得到配置好的网络连接
        mConfigureNetworks = mWifiManager.getConfiguredNetworks();
    }

    //将扫描结果整理为文本
    public StringBuilder describeScanResults() {
        // Needs mScanResults set beforehand by scan or getScanResult. Numbering is 1-based: two
        // results give "Index_1:<first>\nIndex_2:<second>\n".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mScanResults.size(); i++) {
            builder.append("Index_" + new Integer(i + 1).toString()
                    + ":");
            builder.append(mScanResults.get(i).toString());
            // Entries are separated by line breaks.
            builder.append("\n");
        }
        return builder;
    }

    /**
     * Returns the list cached by the last scan call rather than querying again; null until scan
     * has run.
     */
    public List<WifiConfiguration> getConfiguredNetworks() {
        return mConfigureNetworks;
    }

    /**
     * Finds the entry by both quoted and unquoted SSID, then removes it by networkId; returns
     * false when nothing matches, otherwise WifiManager's own result.
     */
    public boolean removeNetwork(String ssid) {
        WifiConfiguration tempConfig = findConfigurationForSsid(ssid);
        if (tempConfig != null) {
            return mWifiManager.removeNetwork(tempConfig.networkId);
        }
        return false;
    }

    //先按带引号的名字查找，找不到再按原名查找
    public WifiConfiguration findConfigurationForSsid(String ssid) {
        WifiConfiguration tempConfig = null;
        // The quoted form is tried first. Because findConfigurationBySsid also accepts its
        // argument wrapped in quotes, ssid Lab matches a saved "\"Lab\"" here, and the second
        // lookup matches a saved "Lab".
        tempConfig = findConfigurationBySsid("\"" + ssid + "\"");
        if (tempConfig != null) {
            Log.e(TAG, "wifi已保存，直接返回：tempConfig.networkId = " + tempConfig.networkId + ", enableNetwork = " + ssid);
            return tempConfig;
        }
        tempConfig = findConfigurationBySsid(ssid);
        if (tempConfig != null) {
            Log.e(TAG, "wifi已保存，直接返回：tempConfig.networkId = " + tempConfig.networkId + ", enableNetwork = " + ssid);
            return tempConfig;
        }
        return null;
    }

    /**
     * i is a position in the list cached by scan, not a network id; positions at or past the end
     * are ignored.
     */
    public void enableConfiguredNetwork(int i) {
        if (i >= mConfigureNetworks.size()) {
            return;
        }
        //连接配置好的指定ID的网络
        mWifiManager.enableNetwork(mConfigureNetworks.get(i).networkId, true);
    }

    //连接指定的已保存网络
    public boolean enableNetwork(WifiConfiguration config) {
        // Passing true asks WifiManager to disable the other saved networks so this one is tried.
        return mWifiManager.enableNetwork(config.networkId, true);
    }

    /**
     * Removes each saved network in turn; the outcome of every removal is only logged, not
     * reported to the caller.
     */
    public final WifiConfiguration removeAllNetworks() {
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return null;
        }
        for (WifiConfiguration wifiConfiguration : configuredNetworks) {
            boolean isRemoved = mWifiManager.removeNetwork(wifiConfiguration.networkId);
            Log.e(TAG, "remove exist network, ssid = " + wifiConfiguration.SSID + " , isRemoved = " + isRemoved);
        }
        return null;
    }

    //在已保存的网络中查找名字相同（带或不带引号）的配置
    public final WifiConfiguration findConfigurationBySsid(String param_ssid) {
        // Returns the first saved entry whose SSID equals param_ssid or param_ssid wrapped in
        // quotes, or null when nothing matches or the system list is null.
        WifiConfiguration result = null;

        Log.e(TAG, "start check IsExsits  param_ssid = " + param_ssid);
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        if (list == null) {
            return result;
        }
        for (WifiConfiguration i : list) {
            if (i.SSID.equals(param_ssid) || i.SSID.equals("\"" + param_ssid + "\"")) {
                result = i;
                Log.e(TAG, "IsExsits  ssid = " + i.SSID);
                break;
            }
        }
        return result;
    }

    /**
     * wifi Security
     * 1：开放
     * 2：WEP加密
     * 3：wpa/wpa2加密
     *
     * @param param_ssid              名字
     * @param Password                密码
     * @param Type                    type
     * @param isNeedQuotesForSsidName 是否需要添加引号
     * @return 已保存的配置，或新建的配置
     */
    public WifiConfiguration createConfiguration(String param_ssid,
                                                 String Password, int Type, boolean isNeedQuotesForSsidName) {
        // With quoting on, Lab becomes "\"Lab\"", the quoted form used for the lookup and for the
        // new entry's SSID.
        if (isNeedQuotesForSsidName) {
            param_ssid = "\"" + param_ssid + "\"";
        }
        // An already saved entry is returned unchanged, so Password and Type are ignored in that
        // case.
        WifiConfiguration tempConfig = findConfigurationBySsid(param_ssid);
        if (tempConfig != null) {
            Log.e(TAG, "wifi已保存，直接返回：tempConfig.networkId = " + tempConfig.networkId + ", enableNetwork = " + param_ssid);
            return tempConfig;
        } else {
            Log.e(TAG, "未保存 , ssid = " + param_ssid);
        }

        // Each bitset is cleared so the new configuration starts with no security bits and only
        // those set below for the chosen Type apply.
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();

        wifiConfig.SSID = param_ssid;

        //开放
        if (Type == 1) {
            // Open network: no key management and an empty first WEP key slot.
            wifiConfig.wepKeys[0] = "";
            wifiConfig.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        }

        //WEP
        if (Type == 2) {
            // WEP: the password is quoted into key slot 0, and slot 0 is used for transmit.
            wifiConfig.hiddenSSID = true;
            wifiConfig.wepKeys[0] = "\"" + Password + "\"";
            wifiConfig.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        }

        //WPA/WPA2
        if (Type == 3) {
            // WPA/WPA2: the passphrase is quoted as the pre-shared key, and both TKIP and CCMP are
            // allowed as group and pairwise ciphers.
            wifiConfig.preSharedKey = "\"" + Password + "\"";
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }

        // A Type other than 1, 2 or 3 yields a configuration with only the SSID set. A new
        // configuration is not added to WifiManager here; connectWithTopPriority does that.
        return wifiConfig;
    }

    //以最高优先级添加一个网络并连接
    public boolean connectWithTopPriority(WifiConfiguration config) {
        int wcgID;
        boolean connected;

        int history_priority = config.priority;
        // Example: saved priorities 3, 7 and 0 give a maximum of 7, so topPriority is 8 and this
        // network outranks them all.
        int topPriority = getMaxPriority(mWifiManager, config) + 1;
        config.priority = topPriority;
        Log.e(TAG, "设置优先级为最高， wcg.priority = " + config.priority + ",  topPriority = " + topPriority);
        mWifiManager.getWifiState();
        //检测配置好的网络中是否已有该网络的配置
        WifiConfiguration tempConfig = findConfigurationBySsid(config.SSID);
        // If the network is already saved, the raised priority is applied to the saved entry
        // before it is enabled.
        if (tempConfig != null) {
            // For a saved network the stored entry, not config, gets the raised priority and is
            // written back with updateNetwork before it is enabled.
            tempConfig.priority = topPriority;
            mWifiManager.updateNetwork(tempConfig);
            //链接之前配置好的网络
            connected = mWifiManager.enableNetwork(tempConfig.networkId, true);
            Log.e(TAG, "wifi已保存：tempConfig.networkId = " + tempConfig.networkId + ", enableNetwork = " + connected);
        } else {
            // addNetwork returns the new network id or -1; on -1 the method returns false without
            // saving.
            wcgID = mWifiManager.addNetwork(config);
            Log.e(TAG, "WifiManager addNetwork = " + wcgID);
            if (wcgID == -1) {
                return false;
            }
            connected = mWifiManager.enableNetwork(wcgID, true);
            Log.e(TAG, "wifi新加入：wcgID = " + wcgID + ", enableNetwork = " + connected);
        }

        // Persists the saved network list after either branch.
        mWifiManager.saveConfiguration();
        boolean isBefore_O;
        int version_code = Build.VERSION.SDK_INT;
        if (version_code < Build.VERSION_CODES.O) {
            isBefore_O = true;
        } else {
            isBefore_O = false;
        }
        Log.e(TAG, "Build.VERSION.SDK_INT =  " + version_code + " , isBefore_O = " + isBefore_O);
        // Below API 26 reassociate is also called, and its result replaces the enableNetwork
        // result as the return value.
        if (isBefore_O) {
            connected = mWifiManager.reassociate();
        }
        return connected;
    }

    /**
     * Returns the largest priority among saved networks, starting from 0, so an empty, null or
     * all-negative list gives 0.
     */
    public final int getMaxPriority(WifiManager wifiManager, WifiConfiguration targetWcg) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return 0;
        }

        int max_priority = 0;
        for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
            Log.e(TAG, "wifiConfiguration.ssid = " + wifiConfiguration.SSID + ",  priority = " + wifiConfiguration.priority);
            if (wifiConfiguration.priority > max_priority) {
                max_priority = wifiConfiguration.priority;
            }
        }
        return max_priority;
    }

    /**
     * Returns WifiManager's state constant directly.
     */
    public int getWifiState() {
        return mWifiManager.getWifiState();
    }

    //得到MAC地址
    public String getMacAddress() {
        // Unlike getBssid, getSsid and getIpAddress, this uses the WifiInfo read at construction
        // or by the last of those calls, so it may be stale.
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
    }

    //得到接入点的BSSID
    public String getBssid() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
    }

    //得到IP地址
    public int getIpAddress() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        // The IP address comes back as an int, and 0 when there is no connection info.
        return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
    }

    //得到ssid
    public String getSsid() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getSSID();
    }

    //得到连入点的NetworkId
    public int getNetworkId() {
        // Reads the cached mWifiInfo without refreshing it; call getSsid, getBssid or getIpAddress
        // first for current data. Gives 0 when the info is null.
        return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
    }

    //得到WifiInfo的所有信息
    public String getInfoString() {
        // Also uses the cached mWifiInfo, so it reflects the last refresh only.
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.toString();
    }

    //得到网络列表
    public List<ScanResult> getScanResults() {
        // Cached list from scan or getScanResult; null if neither has run.
        return mScanResults;
    }

    /**
     * Unlike findConfigurationBySsid this matches only the exact string, so an entry saved as
     * "\"Lab\"" is found only when the quoted form is passed.
     */
    public final boolean configExists(String param_ssid) {
        boolean result = false;
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        if (list == null) {
            return result;
        }
        for (WifiConfiguration i : list) {
            if (i.SSID.equals(param_ssid)) {
                result = true;
                Log.e(TAG, "ConfigExsits已存在  ssid = " + i.SSID);
                break;
            }
        }
        return result;
    }

    /**
     * Each call replaces the cached mScanResults with the system's current list, then returns the
     * first result whose SSID equals param_ssid exactly, or null.
     */
    public final ScanResult getScanResult(String param_ssid) {

        Log.e(TAG, "start   getScanResult,   param_ssid = " + param_ssid);
        List<ScanResult> list = mWifiManager.getScanResults();
        mScanResults = list;
        ScanResult result = null;
        if (list != null) {
            Log.e(TAG, "WifiManager.getScanResults  is  not NULL, mWifiList.size = " + mScanResults.size());
            for (ScanResult i : mScanResults) {
                Log.e(TAG, "getScanResult  ssid = " + i.SSID);
                if (i.SSID.equals(param_ssid)) {
                    result = i;
                    break;
                }
            }
        } else {
            Log.e(TAG, "WifiManager.getScanResults  is  NULL !! ");
        }
        return result;
    }
}
