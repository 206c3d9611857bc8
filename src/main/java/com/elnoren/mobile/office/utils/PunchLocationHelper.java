/*
 * Wraps a single Baidu LocationClient for attendance punching. getInstance builds it once with a
 * fixed high-accuracy option set and registers a PunchLocationReceiver. Callers install a
 * PunchLocatedListener and call startLocating, and the receiver sorts each result into failed,
 * offline or located before logging it. The listener field is the state that caller and receiver
 * share: after each delivered result the receiver asks listener.isFinished(). If that is true,
 * stopLocating stops the client and clears the listener, so a later round must call setListener
 * again before startLocating.
 */
package com.elnoren.mobile.office.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elnoren.android.log.LogFacade;

import app.json.JsonUtils;

/**
 * 考勤定位工具类
 */
public class PunchLocationHelper {

    public static final String TAG = "PunchLocationHelper";

    public static final boolean DEBUG_MODE = false;

    /**
     * 单例模式
     */
    public static volatile PunchLocationHelper instance;

    /**
     * 百度locationClient 定位工具
     */
    public LocationClient locationClient;

    /**
     * 定位结果回调
     */
    public PunchLocatedListener listener;

    /**
     * Exceptions during setup are printed and swallowed, so an instance can exist with a null or
     * partly configured client; startLocating and stopLocating skip work when the client is null.
     */
    public PunchLocationHelper(Context context) {

        try {
            // The application context is used because the static singleton outlives any single
            // Activity.
            locationClient = new LocationClient(context.getApplicationContext());
            initLocationOption();
            // The receiver is an inner class that reads the outer listener at delivery time, so a
            // listener swapped between results takes effect on the next result.
            locationClient.registerLocationListener(new PunchLocationReceiver());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static PunchLocatedListener getListener(PunchLocationHelper instance) {
        return instance.listener;
    }

    /**
     * Double-checked locking on the volatile field creates the helper once; the context argument
     * is read only on that first call and ignored afterwards.
     */
    public static PunchLocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PunchLocationHelper.class) {
                if (instance == null) {
                    instance = new PunchLocationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Must run after locationClient is assigned, because it ends by installing the option on that
     * client; the constructor calls it right after creation.
     */
    public final void initLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //bd09ll：百度经纬度坐标
        option.setCoorType("bd09ll");

        //发起定位请求的间隔，单位ms
        option.setScanSpan(1000);

        option.setIsNeedAddress(true);

        option.setOpenGps(true);

        option.setLocationNotify(true);

        option.setIsNeedLocationDescribe(true);

        option.setIsNeedLocationPoiList(true);

        option.setIgnoreKillProcess(true);

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);

        option.setIsNeedAltitude(true);

        option.setWifiCacheTimeOut(10 * 1000);

        option.disableCache(true);

        locationClient.setLocOption(option);
    }

    /**
     * 设置打卡定位回调
     */
    public void setListener(PunchLocatedListener listener) {
        this.listener = listener;
    }

    /**
     * 发起定位请求
     */
    public void startLocating() {
        // start() is skipped when the client is already running, and a request is issued only if
        // the client reports itself started afterwards, so a failed start sends no request.
        if (locationClient != null) {
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
            if (locationClient.isStarted()) {
                locationClient.requestLocation();
            }
        }
    }

    /**
     * 停止定位请求
     */
    public void stopLocating() {
        // Clearing the listener here means any result delivered after this point reaches no
        // callback, and the next round needs setListener again.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        setListener(null);
    }

    /**
     * isFinished is polled after every failed or successful result to decide whether locating
     * stops; returning false keeps the client running.
     */
    public interface PunchLocatedListener {

        /**
         * 定位成功
         */
        void onLocated(BDLocation bdLocation);

        void onLocatedOffline(BDLocation bdLocation, boolean isMockLocation);

        /**
         * 定位失败
         */
        void onLocateFailed(BDLocation bdLocation);

        /**
         * 定位是否结束
         */
        boolean isFinished();

    }

    public class PunchLocationReceiver extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result, or location type 167 or 67, counts as a failure and is passed,
            // possibly null, to onLocateFailed.
            if (location == null || location.getLocType() == 167 || location.getLocType() == 67) {
                //定位失败
                if (listener != null) {
                    listener.onLocateFailed(location);
                    if (listener.isFinished()) {
                        // stopLocating nulls listener, so nothing later in this method may touch
                        // listener without a null check.
                        stopLocating();
                    }
                }
            } else if (listener != null) {
                // Location type 62 goes to onLocatedOffline with the mock flag set to true; every
                // other non-failure type goes to onLocated.
                if (location.getLocType() == 62) {
                    listener.onLocatedOffline(location, true);
                } else {
                    listener.onLocated(location);
                }
                if (listener.isFinished()) {
                    stopLocating();
                }
            }


            // Logging runs for every non-null result, failures included, whether or not a listener
            // was set.
            if (location != null) {
                LogFacade.createWriter()
                        .t()
                        .i("TAGLocation:", JsonUtils.toJson(location));
            }
            if (NullCheckUtils.isNotNull(location)) {
                StringBuilder sb = new StringBuilder(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\nerror code : ");
                //获取定位类型、定位错误返回码
                sb.append(location.getLocType());
                sb.append("\naltitude : ");
                //获取海拔高度信息
                sb.append(location.getAltitude());
                sb.append("\nlatitude : ");
                //获取纬度信息
                sb.append(location.getLatitude());
                sb.append("\nlontitude : ");
                //获取经度信息
                sb.append(location.getLongitude());
                sb.append("\nradius : ");
                //获取定位精度
                sb.append(location.getRadius());
                sb.append("\ncity : ");
                sb.append(location.getCity());
                sb.append("\nadCode:");
                sb.append(location.getAdCode());

                // Speed and satellite count are added only for GPS fixes, and the address only for
                // network fixes.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    //获取当前速度
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());
                    //获取卫星数；
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    //获取地址信息
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());
                }
                LogFacade.createWriter()
                        .t()
                        .i("TAGLocation:", sb.toString());
            }
        }

        /**
         * Both overrides only delegate to the base listener.
         */
        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
            super.onConnectHotSpotMessage(connectWifiMac, hotSpotState);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
        }
    }

}
