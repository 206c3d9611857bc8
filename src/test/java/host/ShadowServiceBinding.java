package host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start host's service binding, as a device does it: binding to a service the manifest declares creates the service
 * once and hands the binder its onBind returns to the connection (Robolectric alone hands a null binder).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceBinding extends ShadowContextImpl {
    private static final Map<ComponentName, IBinder> bound = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        ComponentName component = service.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(service, 0);
            if (info != null) component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        if (component != null && !bound.containsKey(component)) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                IBinder binder = Robolectric.buildService(type, service).create().get().onBind(service);
                bound.put(component, binder);
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component, binder);
            } catch (ClassNotFoundException e) {
                bound.put(component, null);
            }
        }
        return super.bindService(service, conn, flags);
    }
}
