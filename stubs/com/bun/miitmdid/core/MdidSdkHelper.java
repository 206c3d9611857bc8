// Stand-in for the MSA OAID SDK (com.bun.miitmdid, native device ids); this device is reported as not supported: set-up answers 1008612 (device not supported) and the
// listener is not called, as the SDK does for such a device.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static boolean InitCert(Context context, String cert) {
        return cert != null && !cert.isEmpty();
    }

    public static void setGlobalTimeout(long timeoutMs) {
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isOaidAvailable, boolean isVaidAvailable,
                              boolean isAaidAvailable, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
