package host;

import com.elnoren.securitylib.SecurityLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, on the Robolectric host, for the native library (libsecuritylib) behind SecurityLib: the library
 * isn't loaded; no user agent is encrypted (the app sends none) and no script signature verifies.
 */
@Implements(SecurityLib.class)
public class ShadowSecurityLib {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String cryptUserAgent(String src, boolean encryptUa) {
        return null;
    }

    @Implementation
    protected static boolean verifyJsSign(byte[] uri, byte[] sign) {
        return false;
    }
}
