package host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The device's shared storage for host.Start, as on a phone: mounted (Robolectric's reads "removed"), with its public
 * folders (Download, Pictures, DCIM ...) under its root, where the app's file browsers start (Robolectric keeps the
 * root in another folder than the public ones).
 */
@Implements(Environment.class)
public class ShadowDeviceStorage extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }

    @Implementation
    protected static File getExternalStorageDirectory() {
        return ShadowEnvironment.getExternalStoragePublicDirectory(null);
    }
}
