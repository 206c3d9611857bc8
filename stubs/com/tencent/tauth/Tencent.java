// Stand-in for the QQ open SDK (com.tencent.tauth); QQ sign-in/share is never available here.
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
