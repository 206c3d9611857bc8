// Stand-in for the Baidu location SDK (com.baidu.location): each request is answered on the main thread with the device's position
// as its location providers last found it (Android's LocationManager, GPS first, then the network's; TypeGpsLocation /
// TypeNetWorkLocation), or, with none found, a result of type TypeServerError (no position could be worked out).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static boolean agreePrivacy;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("LocationClient.setAgreePrivacy(true) was not called");
        }
        this.context = context.getApplicationContext();
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            report();
        }
    }

    public void stop() {
        started = false;
        main.removeCallbacksAndMessages(null);
    }

    /** 0 = request taken, 1 = not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        report();
        return 0;
    }

    private void report() {
        main.post(() -> {
            if (!started) {
                return;
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            Location at = devicePosition();
            BDLocation result = at != null ? new BDLocation(at, now, option.isNeedAddress)
                    : new BDLocation(BDLocation.TypeServerError, "no location service", now);
            for (BDAbstractLocationListener l : listeners) {
                l.onReceiveLocation(result);
            }
        });
    }

    /** The last position the device's GPS, else its network provider found; null when neither is on, allowed or has one. */
    private Location devicePosition() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location at = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
                if (at != null) {
                    return at;
                }
            } catch (SecurityException e) {
                // the app may not read the position
            }
        }
        return null;
    }
}
