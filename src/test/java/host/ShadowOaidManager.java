package host;

import oaid.OaidManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, on the Robolectric host, for loading the MSA OAID SDK's native library (libmsaoaidsec)
 * that oaid.OaidManager loads when first touched: nothing is loaded; the SDK's Java side is the
 * com.bun.miitmdid stand-in (device not supported), so no OAID is found.
 */
@Implements(OaidManager.class)
public class ShadowOaidManager {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
