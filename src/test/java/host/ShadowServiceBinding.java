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

import java.util.HashMap;
import java.util.Map;

/**
 * The device's side of bindService, on the Robolectric host: as Android does for a service the manifest declares, the
 * service is created on the first bind (one instance while the app runs), its onBind answers the binder, and the
 * connection gets it on the main thread. Robolectric alone hands every connection a null binder.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceBinding extends ShadowContextImpl {
    private static final Map<ComponentName, Service> RUNNING = new HashMap<>();

    @RealObject
    private Context context;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo found = context.getPackageManager().resolveService(intent, 0);
            name = found == null ? null : new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
        }
        if (name == null) return super.bindService(intent, connection, flags);
        Service service;
        try {
            context.getPackageManager().getServiceInfo(name, 0);
            service = RUNNING.get(name);
            if (service == null || service.getApplication() != RuntimeEnvironment.getApplication()) {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get();
                RUNNING.put(name, service);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return super.bindService(intent, connection, flags);
        }
        IBinder binder = service.onBind(intent);
        ComponentName bound = name;
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(bound, binder));
        return true;
    }
}
