/*
 * Handles department Wi-Fi through the attendance API, using the current fid and 50-second connect
 * and read timeouts. uploadWifiList requests the department's Wi-Fi list, and its response
 * converter turns the reply into beans for the scanned networks the server does not list;
 * buildResponse and toWifiBeans do that filtering. uploadWifi and uploadWifiToMediator send Wi-Fi
 * JSON together with a checksum string.
 */
package app.attendance;

import android.content.Context;
import android.net.wifi.ScanResult;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.office.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.office.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.mobile.office.bean.WiFiListBean;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import app.common.CurrentFidHelper;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import attendance.api.AttendanceApi;
import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * WiFi扫描
 */
public class WifiScanRepository {
    public static final String LOG_TAG = "b";
    /**
     * Lazy singleton using double-checked locking. volatile lets other threads see the fully built
     * instance after the first null check.
     */
    public static volatile WifiScanRepository instance;

    public static WifiScanRepository getInstance() {
        if (instance == null) {
            synchronized (WifiScanRepository.class) {
                if (instance == null) {
                    instance = new WifiScanRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 获取部门wifi列表，返回其中未登记的扫描结果
     */
    public LiveData<Resource2<WiFiListBeanResponse>> uploadWifiList(final Context context, String dateTime, String enc, final List<ScanResult> scanResults) {
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<WiFiListBeanResponse>() {
            @Override
            public WiFiListBeanResponse convert(ResponseBody body) throws IOException {
                // The whole body is read into a string once, then parsed only after the scan list
                // has been chosen.
                String json = body.string();

                List<ScanResult> tmpList = null;
                // A null or empty caller list falls back to a fresh scan list read through
                // PunchUtils with the given context.
                if (CollectionUtils.isEmpty(scanResults)) {
                    tmpList = PunchUtils.getScanResults(context);
                } else {
                    tmpList = scanResults;
                }
                return buildResponse(GsonHolder.gson().fromJson(json, WiFiListBeanResponse.class).getData().getWifiList(), tmpList);
            }
        }).setConnectTimeoutMillis(50 * 1000).setReadTimeoutMillis(50 * 1000)
                .build("https://office-api.example")
                .create(AttendanceApi.class)
                .listDeptWifi(CurrentFidHelper.getCurrentWfwfid(), dateTime, "officeApp", enc);
    }

    public final WiFiListBeanResponse buildResponse(List<WiFiBean> oriList, List<ScanResult> scanResults) {
        List<WiFiBean> wiFiBeanList = toWifiBeans(oriList, scanResults);
        WiFiListBeanResponse response = new WiFiListBeanResponse();
        WiFiListBean listBean = new WiFiListBean();
        listBean.setWifiList(wiFiBeanList);
        response.setData(listBean);

        return response;
    }

    /**
     * Keeps the scan results whose formatted BSSID matches no server MAC (case-insensitive) and
     * whose SSID is not blank. Each kept result becomes a WiFiBean holding the raw SSID and BSSID.
     * Example: of three scans, one matching a listed MAC and one with a blank SSID, one bean
     * remains. Matched entries are removed from the passed scanResults list itself, so the
     * caller's list changes. An exception is logged and the beans built so far are returned.
     */
    public final List<WiFiBean> toWifiBeans(List<WiFiBean> oriList, List<ScanResult> scanResults) {
        List<WiFiBean> list = new ArrayList<>();
        List<ScanResult> tmpList = new ArrayList<>();
        try {
            if (!CollectionUtils.isEmpty(scanResults)) {
                if (!CollectionUtils.isEmpty(oriList)) {
                    // A scan that matches several server entries is added to tmpList once per
                    // match; removeAll still drops it.
                    for (int i = 0; i < scanResults.size(); i++) {
                        for (int j = 0; j < oriList.size(); j++) {
                            if (oriList.get(j).getWifiMacAddressString().equalsIgnoreCase(PunchUtils.formatMacPlain(scanResults.get(i).BSSID))) {
                                tmpList.add(scanResults.get(i));
                            }
                        }
                    }
                }
                if (!CollectionUtils.isEmpty(tmpList)) {
                    scanResults.removeAll(tmpList);
                }
                for (int i = 0; i < scanResults.size(); i++) {
                    ScanResult scanResult = scanResults.get(i);
                    WiFiBean wiFiBean = new WiFiBean();
                    if (!StringUtils3.isBlank(scanResult.SSID)) {
                        wiFiBean.setWifiName(scanResult.SSID);
                        wiFiBean.setWifiMacAddress(scanResult.BSSID);
                        list.add(wiFiBean);
                    }
                }
            }
        } catch (Exception e) {
            LogFacade.createWriter().e(LOG_TAG, null, e);
        }
        return list;
    }

    /**
     * 上传wifi信息
     */
    public LiveData<Resource2<WiFiBaseResponse>> uploadWifi(String dateTime, String wifiJson, String md5Str) {
        // Sends wifiJson and md5Str along with the current fid as a string and the logged-in
        // account's puid. The LiveData comes straight from the API interface.
        return RetrofitProvider.createRetrofitBuilder()
                .setConnectTimeoutMillis(50 * 1000)
                .setReadTimeoutMillis(50 * 1000)
                .build("https://office-api.example")
                .create(AttendanceApi.class)
                .addDeptWifi(dateTime, String.valueOf(CurrentFidHelper.getCurrentWfwfid()), "officeApp", AccountManager.getInstance().getAccount().getPuid(), wifiJson, md5Str
                );
    }

    /**
     * 上传wifi信息，结果转发到MediatorLiveData
     */
    public MediatorLiveData<Resource2<WiFiBaseResponse>> uploadWifiToMediator(String dateTime, String wifiJson, String md5Str) {
        MediatorLiveData<Resource2<WiFiBaseResponse>> result = new MediatorLiveData<>();

        // The mediator pulls from the request LiveData only while it has an active observer.
        // postValue hands each value to the main thread, and values posted in quick succession may
        // collapse into the last one.
        result.addSource( RetrofitProvider.createRetrofitBuilder()
                .setConnectTimeoutMillis(50 * 1000)
                .setReadTimeoutMillis(50 * 1000)
                .build("https://office-api.example")
                .create(AttendanceApi.class)
                .addDeptWifi(dateTime, String.valueOf(CurrentFidHelper.getCurrentWfwfid()), "officeApp", AccountManager.getInstance().getAccount().getPuid(), wifiJson, md5Str
                ),result::postValue);
        return result;
    }
}
