// Stand-in for the Baidu map SDK (com.baidu.mapapi); no map tiles are drawn here: the installed Baidu Maps app's version.
package com.baidu.mapapi.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class OpenClientUtil {
    /** Version code of the Baidu Maps app, 0 when it isn't installed. */
    public static int getBaiduMapVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.baidu.BaiduMap", 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
