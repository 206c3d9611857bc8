/*
 * Reports whether the app runs in a vendor magic-window multi-window mode by searching the
 * Configuration's string form for three marker substrings.
 */
package multiwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.elnoren.android.log.LogFacade;

/**
 * 根据系统配置检测是否处于magic window多窗口模式
 */
public class MultiWindowDetector {
    public static String TAG = "a";

    public static boolean isMagicWindow(Context context) {
        boolean hwMagicWindows = false;
        // Any exception is printed and the result stays false.
        try {
            Resources res = context.getResources();
            if (res != null) {
                Configuration configuration = res.getConfiguration();
                if (configuration != null) {
                    String configStr = configuration.toString();
                    // A plain substring test, so a marker anywhere in the text counts, and the
                    // check depends on how Configuration formats itself.
                    if (configStr.contains("hwMultiwindow-magic") ||
                            configStr.contains("miui-magic-windows") ||
                            configStr.contains("hw-magic-windows")) {
                        hwMagicWindows = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is logged on every call.
        LogFacade.createWriter().d(TAG, "hwMagicWindows:" + hwMagicWindows);
        return hwMagicWindows;
    }

}
