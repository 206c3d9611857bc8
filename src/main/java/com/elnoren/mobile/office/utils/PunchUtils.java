/*
 * Helpers for the Wi-Fi attendance punch. They read the connected Wi-Fi's SSID and BSSID, require
 * Wi-Fi without mobile data before reporting them, and turn BDLocation results into address and
 * coordinate strings. They also build the bracketed sign string for punch records and open
 * WiFiPunchMainActivity or forward a punch record as a chat attachment. getCurrentWifi feeds
 * isCurrentWifiInList, and isWifiPunchAvailable gates both it and isAutoPunchEnabled. Duty-window
 * and last-punch checks read OfficePrefs, while the two public static auto-punch flags are state
 * shared with callers.
 */
package com.elnoren.mobile.office.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.office.LastPunchTimeManager;
import com.elnoren.mobile.office.WiFiPunchMainActivity;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.mobile.resource.WfwUnitConfig;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;

import app.zenvario.DeviceIdentity;
import app.cloudlog.WifiClockPageLogger;
import app.common.CurrentFidHelper;
import app.common.WfwUnitHolder;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class PunchUtils {
    /**
     * Plain static flags that callers read and write; no method in this class changes them.
     */
    public static boolean autoPunching = false;
    public static boolean autoPunchQueued = false;
    public static final String UNKNOWN_SSID = "<unknown ssid>";
    public static final String ACTION_STATE_CHANGE = "com.elnoren.office.statechange";
    /**
     * SIGN_SOURCE is written as the "sign" field of cards and record signatures. SIGN_KEY is
     * appended last by buildPunchRecordSign (through getSignTag) and by SignUtils.signParams.
     */
    public static final String SIGN_SOURCE = "officeApp";
    public static final String SIGN_KEY = "Ou3xsbXu8_yir2ekEP";
    public static boolean needLocationSettingsHint(Context context) {
        // From API 28 the platform hands out Wi-Fi SSID and BSSID only with location services on.
        // This checks the GPS provider alone.
        return Build.VERSION.SDK_INT >= 28 && !isGpsEnabled(context);
    }

    public static boolean isWifiEnabled(Context context) {
        // Any exception while reaching the Wi-Fi service reports Wi-Fi as off.
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return manager != null && manager.isWifiEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isWifiPunchAvailable(Context context) {
        // Both conditions must hold: Wi-Fi connected and mobile data not connected. If the device
        // has both links up, Wi-Fi punching is unavailable.
        return CommonUtils2.isWifiConnected(context.getApplicationContext()) && !isMobileConnected(context.getApplicationContext());
    }

    public static void sendWifiPunchRecord(Context context, Account account, String clockinDate) {
        // A null account or empty date sends nothing at all.
        if (account != null && !StringUtils3.isEmpty(clockinDate)) {
            AttWifiCard clockIn = new AttWifiCard();
            clockIn.setClockinDate(clockinDate);
            clockIn.setDeptId(String.valueOf(CurrentFidHelper.getCurrentWfwfid()));
            clockIn.setUid(account.getPuid());
            clockIn.setDatetime(DateTimeUtils.formatHourKey(System.currentTimeMillis()));
            clockIn.setIconUrl(account.getPic());
            clockIn.setUser(account.getName());
            clockIn.setSign(SIGN_SOURCE);
            // The same localized text, filled with the user's name, serves as both the subject
            // title and the title.
            clockIn.setSubjectTitle(String.format(context.getResources().getString(R.string.whose_punch_wifi_record), account.getName()));
            clockIn.setMd5key(SIGN_KEY); //约定key值
            clockIn.setTitle(String.format(context.getResources().getString(R.string.whose_punch_wifi_record), account.getName()));
            clockIn.setSubjectContent(clockinDate);

            Attachment mAttachment = new Attachment();
            mAttachment.setAtt_ClockIn(clockIn);
            SourceData sourceData = new SourceData();
            sourceData.setChatAttachment(mAttachment);
            // The single value 43 is set as attachment type, source type and the request code
            // passed to startForwardSingleForResult; keep the three together.
            mAttachment.setAttachmentType(43);
            sourceData.setSourceType(43);
            ForwardAttachmentFactory.startForwardSingleForResult(context, sourceData, 43);
        }
    }

    public static void openWifiPunchWithConfig(Context context, WfwUnitConfig config) {
        WifiClockPageLogger.logWifiClockInPage();
        // The config goes into the shared WfwUnitHolder before the activity starts so the activity
        // can read it. openWifiPunch clears it with null instead.
        WfwUnitHolder.getInstance().setConfig(config);
        Intent intent = new Intent(context, WiFiPunchMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openWifiPunch(Context context) {
        WifiClockPageLogger.logWifiClockInPage();
        WfwUnitHolder.getInstance().setConfig(null);
        Intent intent = new Intent(context, WiFiPunchMainActivity.class);
        // The caller's activity is finished right after the start, so the punch screen takes its
        // place. A non-activity context needs NEW_TASK to start an activity at all.
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity)
            ((Activity)context).finish();
    }

    public static void openWifiPunchRecord(Context context, AttWifiCard wifiCard) {
        WifiClockPageLogger.logWifiClockInPage();
        Intent intent = new Intent(context, WiFiPunchMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These extras open the screen in record-viewing mode. WfwUnitHolder is not touched here,
        // so it keeps whatever an earlier open stored.
        intent.putExtra("viewRecord", 1);
        intent.putExtra("wifiCard", wifiCard);
        context.startActivity(intent);
    }

    public static String getSignTag() {
        // The key in square brackets, which closes the string built by buildPunchRecordSign.
        return "[" + SIGN_KEY + "]";
    }

    public static boolean isCacheExpired() {
        // Expired when the stored last punch time is more than 30 000 ms away in either direction.
        // For example, a gap of 31 s gives 31000 > 30000, so the cache is expired.
        return Math.abs(System.currentTimeMillis() - LastPunchTimeManager.getInstance().getLastPunchTime()) > 30 * 1000;
    }

    public static boolean isCurrentWifiInList(Context context, List<WiFiBean> wifiList) {
        // Matches on the MAC string ignoring case; SSIDs are not compared. An empty list returns
        // false.
        WiFiBean currentWifi = getCurrentWifi(context);
        for (WiFiBean wiFiBean : wifiList) {
            if (wiFiBean.getWifiMacAddressString().equalsIgnoreCase(currentWifi.getWifiMacAddressString()))
                return true;
        }
        return false;
    }
    
    /**
     * The address and the first POI name are joined with no separator. For example, an address "A
     * St" and a POI "B" give "A StB". A missing address gives "".
     */
    public static String getLocationDescription(BDLocation location) {
        if (location == null || StringUtils3.isEmpty(location.getAddrStr())) {
            return "";
        }
        StringBuilder ret = new StringBuilder(location.getAddrStr());
        if (!CollectionUtils.isEmpty(location.getPoiList())) {
            ret.append(location.getPoiList().get(0).getName());
        }
        return ret.toString();
    }

    /**
     * A missing address gives the localized failure text. Otherwise the first POI name is
     * preferred, falling back to the address.
     */
    public static String getLocationName(BDLocation location, Context context) {
        if (location == null || StringUtils3.isEmpty(location.getAddrStr())) {
            return context.getApplicationContext().getResources().getString(R.string.punch_location_failed);
        }
        if (CollectionUtils.isEmpty(location.getPoiList())) {
            return location.getAddrStr();
        }
        return location.getPoiList().get(0).getName();
    }

    public static boolean hasAddress(BDLocation location) {
        return location != null && !StringUtils3.isEmpty(location.getAddrStr());
    }

    /**
     * Always three entries: the unique id (or "" when empty), the model, and the OS release.
     */
    public static String[] getDeviceInfo() {
        String phoneId = DeviceIdentity.getUniqueId();
        if (StringUtils3.isEmpty(phoneId)) {
            phoneId = "";
        }
        return new String[]{phoneId, Build.MODEL, Build.VERSION.RELEASE};
    }

    /**
     * Returns "latitude,longitude" only when an address string exists; coordinates without an
     * address still give "".
     */
    public static String getLatLngString(BDLocation location) {
        if (location == null || StringUtils3.isEmpty(location.getAddrStr())) {
            return "";
        }
        return location.getLatitude() + "," + location.getLongitude();
    }

    public static String getPoiLatLng(PoiInfo poiInfo) {
        if (poiInfo == null) {
            return "";
        }
        return poiInfo.location.latitude + "," + poiInfo.location.longitude;
    }

    /**
     * Same choice as getLocationName, but a missing address gives "" instead of the failure text.
     */
    public static String getLocationAddress(BDLocation location) {
        if (location == null || StringUtils3.isEmpty(location.getAddrStr())) {
            return "";
        }
        if (CollectionUtils.isEmpty(location.getPoiList())) {
            return location.getAddrStr();
        }
        return location.getPoiList().get(0).getName();
    }

    /**
     * Returns an empty list when the Wi-Fi service is unavailable.
     */
    public static List<ScanResult> getScanResults(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        if (manager != null) {
            try {
                results = manager.getScanResults();
            } catch (Exception e) {
                results = manager.getScanResults();
            }
        }
        return results;
    }

    /**
     * The SSID comes from WifiInfo with quotes stripped. When it is blank or the platform
     * placeholder, the Wi-Fi NetworkInfo's extra info is used instead.
     */
    public static WiFiBean getCurrentWifi(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = null;
        String mac = null;
        if (manager != null) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            if (wifiInfo != null) {
                mac = wifiInfo.getBSSID();
                ssid = wifiInfo.getSSID();
                ssid = stripQuotes(ssid);
            }
        }
        if (StringUtils3.isBlank(ssid) || ssid.equals("<unknown ssid>")) {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager != null ? connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
            if (networkInfo != null) {
                ssid = networkInfo.getExtraInfo();
            }
        }
        // Empty, all-zero and 02:00:00:00:00:00 BSSIDs (the value the platform reports when the
        // real one is withheld) all become "".
        if (StringUtils3.isEmpty(mac) || mac.equals("02:00:00:00:00:00") || mac.equals("00:00:00:00:00:00")) {
            mac = "";
        }
        WiFiBean bean = new WiFiBean();
        // MAC and name are filled only while Wi-Fi punching is available; otherwise both are ""
        // even if Wi-Fi is connected.
        if (isWifiPunchAvailable(context)) {
            bean.setWifiMacAddress(formatMacWithDash(mac));
            if (!TextUtils.isEmpty(ssid)) {
                // Stripped again because the NetworkInfo fallback can still carry surrounding
                // quotes.
                ssid = stripQuotes(ssid);
                bean.setWifiName(ssid);
            }
        } else {
            bean.setWifiMacAddress("");
            bean.setWifiName("");
        }
        return bean;
    }

    /**
     * Null-safe: a null bean gives "".
     */
    public static String getWifiMacOf(WiFiBean wiFiBean) {
        if (wiFiBean == null) {
            return "";
        }
        return wiFiBean.getWifiMacAddress();
    }

    public static String getWifiNameOf(WiFiBean wiFiBean) {
        if (wiFiBean == null) {
            return "";
        }
        return wiFiBean.getWifiName();
    }

    /**
     * Fields appear in fixed alphabetical key order, each as [key=value], followed by the
     * bracketed key. Null fields print as "null" through string concatenation, and any change to
     * order or format changes the string.
     */
    public static String buildPunchRecordSign(PunchRecord record) {
        return "[address=" + record.getClockinAddress()
                + "][automatic=" + record.getAutomatic()
                + "][datetime=" + record.getDatetime()
                + "][deptId=" + record.getDeptId()
                + "][device=" + record.getDevice()
                + "][duty=" + record.getDuty()
                + "][lngLat=" + record.getClockinLngLat()
                + "][msign=" + record.getMsign()
                + "][seq=" + record.getSeq()
                + "][sign=" + SIGN_SOURCE
                + "][uid=" + record.getUid()
                + "][wifiMac=" + record.getWifiMac()
                + "][wifiName=" + record.getWifiName()
                + "]" + getSignTag();
    }

    /**
     * For example, "aa:bb:cc:dd:ee:ff" becomes "aa-bb-cc-dd-ee-ff". Input with no colon returns
     * "", including a MAC that is already dash-separated.
     */
    public static String formatMacWithDash(String mac) {
        if (StringUtils3.isEmpty(mac)) {
            return "";
        }
        if (mac.contains(":")) {
            mac = mac.replaceAll(":", "-");
        } else {
            return "";
        }
        return mac;
    }

    /**
     * Accepts colon or dash separators and lower-cases the result, so "AA-BB-CC-DD-EE-FF" becomes
     * "aabbccddeeff". A string with neither separator returns "".
     */
    public static String formatMacPlain(String mac) {
        if (StringUtils3.isEmpty(mac)) {
            return "";
        }
        if (mac.contains(":")) {
            mac = mac.replaceAll(":", "");
        } else if (mac.contains("-")) {
            mac = mac.replaceAll("-", "");
        } else {
            return "";
        }
        return mac.toLowerCase();
    }

    public static String stripQuotes(String ssid) {
        if (StringUtils3.isEmpty(ssid)) {
            return ssid;
        }
        // ssid 若不包含双引号，则不进行处理
        if (!ssid.contains("\"")) {
            return ssid;
        }
        // Removes every double quote anywhere in the string, not only the surrounding pair; null
        // and empty input come back unchanged.
        return ssid.replaceAll("\"", "");
    }

    public static String getCurrentSsid(Context context) {
        // Only API 27 takes the else branch, where the SSID is read from the active network's
        // extra info. If that network is not connected or has no extra info, the platform
        // placeholder is returned.
        if (Build.VERSION.SDK_INT <= 26 || Build.VERSION.SDK_INT >= 28) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected() && info.getExtraInfo() != null) {
                    return info.getExtraInfo().replace("\"", "");
                }
            }
            return "<unknown ssid>";
        }
    }

    public static boolean isMobileConnected(Context context) {
        return CommonUtils2.isMobileConnected(context.getApplicationContext());
    }

    public static boolean isLocationEnabled(Context context) {
        // Returns CommonUtils2's network-availability result for the given context.
        return CommonUtils2.isNetworkAvailable(context);
    }

    public static boolean isAndroid12Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isAndroid9Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Looks only at the top running task. It returns true when that task's top activity belongs to
     * another package; a missing ActivityManager or an empty task list gives false.
     */
    public static boolean isAppInBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (!taskList.isEmpty()) {
                ComponentName topActivity = taskList.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the GPS provider only; a missing LocationManager or any exception gives false.
     */
    public static boolean isGpsEnabled(Context context)
    {
        try {
            LocationManager locationManager
                    = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Auto punch goes through the attendance Wi-Fi, so it runs only while Wi-Fi (not mobile data) is connected.
     */
    public static boolean isAutoPunchEnabled(Context context) {
        return isWifiPunchAvailable(context);
    }

    /**
     * True when the user has set the on-duty or off-duty window of the auto punch; then the punch keeps to them.
     */
    public static boolean isAutoPunchAllowed() {
        // Uses the application held by AppLifecycleManager, so the result is false until that
        // application is available.
        Context context = AppLifecycleManager.getInstance().getApplication();
        return context != null && (!StringUtils3.isEmpty(OfficePrefs.getWorkCardTimeStart(context))
                || !StringUtils3.isEmpty(OfficePrefs.getOffWorkCardTimeStart(context)));
    }

    /**
     * True when no punch was made today since the off-duty window opened ("hour,minute", 18:00 when not set).
     */
    public static boolean isPunchAfterWorkTime(Context context) {
        // For example, an off-duty start of "17,30" is 1050 minutes. A punch today at 12:10 (730)
        // is before it and returns true, while one at 17:45 (1065) returns false. A last punch
        // from another day always returns true.
        long last = OfficePrefs.getLastPunchTime(context);
        if (!DateTimeUtils.isSameDay(last)) {
            return true;
        }
        int[] start = {18, 0};
        String time = OfficePrefs.getOffWorkCardTimeStart(context);
        // A stored value without a comma keeps the 18:00 default. Non-numeric parts make parseInt
        // throw.
        if (!StringUtils3.isEmpty(time) && time.contains(",")) {
            String[] parts = time.split(",");
            start[0] = Integer.parseInt(parts[0]);
            start[1] = Integer.parseInt(parts[1]);
        }
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(last);
        return calendar.get(java.util.Calendar.HOUR_OF_DAY) * 60 + calendar.get(java.util.Calendar.MINUTE) < start[0] * 60 + start[1];
    }

    /** Narrow screens (320-359dp wide) take the punch button's middle text size. */
    public static boolean needsMediumTextSize(Context context) {
        int width = context.getResources().getConfiguration().screenWidthDp;
        // A width of exactly 360 dp or more takes neither the medium nor the small size.
        return width >= 320 && width < 360;
    }

    /** Screens under 320dp wide take the small text size. */
    public static boolean needsSmallTextSize(Context context) {
        return context.getResources().getConfiguration().screenWidthDp < 320;
    }
}
