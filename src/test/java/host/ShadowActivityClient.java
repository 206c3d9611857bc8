package host;

import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's side of Activity.finishActivity(requestCode) on the Robolectric host, which does nothing with it: the
 * call is kept (the asker's token and the request code), and host.Start finishes the activity that asker started with
 * that code, as the system does.
 */
@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false, minSdk = 31)
public class ShadowActivityClient {
    static final List<Object[]> finished = new ArrayList<>();

    @Implementation
    protected void finishSubActivity(IBinder token, String resultWho, int requestCode) {
        finished.add(new Object[]{token, requestCode});
    }
}
