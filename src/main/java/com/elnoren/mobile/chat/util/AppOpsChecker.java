/*
 * Asks the app-ops service through reflection whether this package may draw overlays, calling its
 * checkOp(int, int, String) with the caller's uid and this package's name. Any failure along the
 * way yields false: a missing service, a missing method or an exception from the call. Only a
 * result of 0, the allowed mode, counts as granted.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

public class AppOpsChecker {

    public static boolean hasOverlayPermission(Context context) {
        boolean ok = false;
        try {
            Object appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return false;
            }
            Class localClass = appOpsManager.getClass();
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            Method method = localClass.getMethod("checkOp", arrayOfClass);
            if (method == null) {
                return false;
            }
            // Op 24 is the system alert window op.
            Object[] arrayOfObject = new Object[3];
            arrayOfObject[0] = Integer.valueOf(24);
            // Binder.getCallingUid returns this process's own uid when the call is not serving an
            // IPC request.
            arrayOfObject[1] = Integer.valueOf(Binder.getCallingUid());
            arrayOfObject[2] = context.getPackageName();
            int m = (Integer) method.invoke(appOpsManager, arrayOfObject);
            ok = (m == 0);
        } catch (Exception e) {
        }
        return ok;
    }
}
