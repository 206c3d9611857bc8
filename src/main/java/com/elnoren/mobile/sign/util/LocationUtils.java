package com.elnoren.mobile.sign.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one locator (Baidu, bd09ll coordinates with address): screens bind a listener to
 * their lifecycle, start and stop monitoring, and read the last location.
 */
public class LocationUtils {
    private static LocationUtils instance;

    private final LocationClient client;
    private final List<LocationListener2> listeners = new CopyOnWriteArrayList<>();
    private BDLocation location;

    /**
     * A listener of the locator. Each location goes to onLocationFailed when it is a fix, or when
     * no fix could be made for the device's location settings (type 62); to onLocationReceived when
     * the locator failed (network or server error). Once shouldStop answers true the listener
     * hears no more.
     */
    public interface LocationListener2 {
        void onLocationReceived(BDLocation location);

        default void onLocationFailed(BDLocation location) {
        }

        boolean shouldStop();
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context.getApplicationContext());
        }
        return instance;
    }

    private LocationUtils(Context context) {
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation received) {
                dispatch(received);
            }
        });
    }

    public void startMonitoring() {
        if (!client.isStarted()) {
            client.start();
        }
        client.requestLocation();
    }

    public void stopMonitoring() {
        if (client.isStarted()) {
            client.stop();
        }
    }

    /** The last fix, null before the first one. */
    public BDLocation getLocation() {
        return location;
    }

    /** The listener hears locations until it asks to stop or the owner is destroyed. */
    public void bindToLifecycle(LifecycleOwner owner, final LocationListener2 listener) {
        listeners.add(listener);
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner source) {
                listeners.remove(listener);
            }
        });
    }

    private void dispatch(BDLocation received) {
        if (received == null) {
            return;
        }
        int type = received.getLocType();
        boolean fix = type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation;
        if (fix) {
            location = received;
        }
        for (LocationListener2 listener : listeners) {
            if (fix || type == BDLocation.TypeCriteriaException) {
                listener.onLocationFailed(received);
            } else {
                listener.onLocationReceived(received);
            }
            if (listener.shouldStop()) {
                listeners.remove(listener);
            }
        }
    }
}
