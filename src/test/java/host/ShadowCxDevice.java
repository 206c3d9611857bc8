package host;

import android.content.Context;

import com.elnoren.securitylib.CxDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, on the Robolectric host, for the native device-fingerprint library (libsecuritylib) that
 * com.elnoren.securitylib.CxDevice loads: the library isn't loaded, and no fingerprint is made, so
 * the sign-in sends none (AccountManager leaves its "data" out) and no client id is decrypted.
 */
@Implements(CxDevice.class)
public class ShadowCxDevice {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String getDeviceInfo(Context context, String deviceId, String cachedOAid, String oAid) {
        return null;
    }

    @Implementation
    protected static String decryptDeviceInfo(String encryptDeviceInfo) {
        return null;
    }
}
