package host;

import com.elnoren.mobile.util.ImageUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, on the Robolectric host, for the device's GPU that ImageUtils asks through EGL for the largest texture it
 * draws (the host has no EGL): a phone's common limit, 4096 pixels a side.
 */
@Implements(ImageUtils.class)
public class ShadowGpu {

    @Implementation
    protected static int queryMaxTextureSizeFromEgl() {
        return 4096;
    }
}
