/*
 * Reports whether the phone is in a call, counting both off-hook and ringing states; any exception
 * from the telephony lookup leaves the answer false.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneCallUtils {

    public static boolean isInCall(Context context) {
        boolean ret = false;
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (TelephonyManager.CALL_STATE_OFFHOOK == telManager.getCallState()
                    || TelephonyManager.CALL_STATE_RINGING == telManager.getCallState()) {
                ret = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

}
