package fn;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id as the monitor's device data carries it (an int): the hash of the Android id,
 * 0 when the system gives none.
 */
public final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    public static int getAid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id.hashCode() : 0;
    }
}
