package show;

import android.provider.Settings;

import com.elnoren.library.app.AppLifecycleManager;

/** The id the passport server is given for this device on one-tap sign-in (the Android id). */
public class DeviceInfo {

    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppLifecycleManager.getInstance().getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
