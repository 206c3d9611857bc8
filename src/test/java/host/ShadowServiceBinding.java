package host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The device's side of bindService and startService, on the Robolectric host: as Android does for a service the manifest
 * declares, the service is created on the first bind or start (one instance while the app runs), its onBind answers the
 * binder, and the connection gets it on the main thread. Each start (startService, startForegroundService, a PendingIntent's
 * send: an alarm's, a notification's) hands its intent to onStartCommand on the main thread; stopService, or stopSelf with
 * the last start's id, ends it (onDestroy), unless a connection keeps it bound. A service the manifest doesn't declare is
 * not started. Robolectric alone hands every connection a null binder and starts nothing.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceBinding extends ShadowContextImpl {
    private static final Map<ComponentName, Service> RUNNING = new HashMap<>();
    private static final Map<Service, Integer> STARTED = new IdentityHashMap<>();  // a started service -> its last start's id
    private static final Set<Service> BOUND = Collections.newSetFromMap(new IdentityHashMap<>());

    @RealObject
    private Context context;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName name = declared(intent);
        if (name == null) return super.bindService(intent, connection, flags);
        Service service = running(name, intent);
        BOUND.add(service);
        IBinder binder = service.onBind(intent);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, binder));
        return true;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = declared(intent);
        if (name == null) return null;
        super.startService(intent);
        Intent sent = new Intent(intent);
        new Handler(Looper.getMainLooper()).post(() -> {
            Service service = running(name, sent);
            int id = STARTED.merge(service, 1, Integer::sum);
            service.onStartCommand(sent, 0, id);
        });
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        ComponentName name = declared(intent);
        super.stopService(intent);
        return name != null && stop(RUNNING.get(name), -1);
    }

    /** The service of this app the manifest declares for the intent, or null. */
    private ComponentName declared(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo found = context.getPackageManager().resolveService(intent, 0);
            name = found == null ? null : new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
        }
        try {
            if (name != null) context.getPackageManager().getServiceInfo(name, 0);
            return name;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The one instance of the service while the app runs, created as it is first bound or started. */
    private static Service running(ComponentName name, Intent intent) {
        Service service = RUNNING.get(name);
        if (service == null || service.getApplication() != RuntimeEnvironment.getApplication()) {
            try {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            RUNNING.put(name, service);
        }
        return service;
    }

    /** A started service stops (onDestroy, on the main thread) when asked with the id of its last start, or with -1; a bound one stays. */
    private static boolean stop(Service service, int id) {
        Integer last = service == null ? null : STARTED.get(service);
        if (last == null || id != -1 && id != last) return false;
        STARTED.remove(service);
        if (!BOUND.contains(service)) {
            RUNNING.values().remove(service);
            new Handler(Looper.getMainLooper()).post(service::onDestroy);
        }
        return true;
    }

    /** A service's own stopSelf, as Android's: it ends the service as stopService does, with the start id given. */
    @Implements(Service.class)
    public static class SelfStop extends ShadowService {
        @RealObject
        private Service service;

        @Implementation
        @Override
        protected void stopSelf() {
            super.stopSelf();
            stop(service, -1);
        }

        @Implementation
        @Override
        protected void stopSelf(int id) {
            super.stopSelf(id);
            stop(service, id);
        }

        @Implementation
        @Override
        protected boolean stopSelfResult(int id) {
            super.stopSelfResult(id);
            return stop(service, id);
        }
    }
}
