/*
 * Small static helpers: a camera-feature check and a generator of call IDs built from the user ID,
 * the current time and a rolling counter.
 */
package com.calvodor.av.util;

import android.content.pm.PackageManager;

import com.calvodor.sdkbase.ZalveTo;

import java.util.Locale;

public class Util {
    private static int callIdIndex = 0;

    public static boolean checkCameraHardware() {
        if (ZalveTo.getContext() != null
                && ZalveTo.getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized static String createNewCallId() {
        // The counter runs from 1 to 99 and then wraps to 0, and it is always printed with two
        // digits: after 99 the next ID ends in -00, and after 4 it ends in -05.
        callIdIndex = (++callIdIndex) >= 100 ? 0 : callIdIndex;

        if (callIdIndex < 10) {
            return String.format(Locale.US, "%s-%s-0%d", ZalveTo.getUid(), System.currentTimeMillis(), callIdIndex);
        } else {
            return String.format(Locale.US,  "%s-%s-%d", ZalveTo.getUid(), System.currentTimeMillis(), callIdIndex);
        }
    }
}
