/*
 * Finds the OkHttp version at runtime by reading its user agent string through reflection and
 * parsing the numbers after the slash. Three sources are tried in turn: a userAgent() method and a
 * userAgent field on okhttp3.internal.Version, then a userAgent field on okhttp3.internal.Util.
 * The first non-empty result is used.
 */
package app.netmonitor;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * okhttp 的版本号检测
 */
public class OkHttpVersionDetector {
    /**
     * Parsed version; fields that could not be parsed stay 0, so okhttp/3.12 still yields major 3
     * and minor 12, with patch 0.
     */
    public static class VersionInfo {
        public int major;
        public int minor;
        public int patch;
        public String userAgent;
    }

    public static VersionInfo detectVersion() {
        VersionInfo versionInfo = null;
        try {
            String userAgent = readUserAgentMethod();
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = readUserAgentField();
            }
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = readUtilUserAgentField();
            }
            if (TextUtils.isEmpty(userAgent)) {
                // Returns null when no source gives a string, which isApmEnabled treats as
                // unsupported.
                return versionInfo;
            }
            versionInfo = new VersionInfo();
            try {
                versionInfo.userAgent = userAgent;
                // Parsing stops at the first failure, but the object is still returned with
                // userAgent set. For example, okhttp/3.14.9 gives 3, 14, 9, while a string without
                // a slash leaves all three numbers 0.
                String verions = userAgent.split("/")[1];
                String[] splits = verions.split("\\.");
                versionInfo.major = Integer.parseInt(splits[0]);
                versionInfo.minor = Integer.parseInt(splits[1]);
                versionInfo.patch = Integer.parseInt(splits[2]);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {

        }
        return versionInfo;
    }


    public static String readUserAgentMethod() {
        try {
            Class<?> versionCls = Class.forName("okhttp3.internal.Version");
            Method methodUserAgent = versionCls.getMethod("userAgent");
            // invoke receives the Class as its target; for a static method that target is ignored,
            // and the same holds for the static field reads below.
            return (String) methodUserAgent.invoke(versionCls);
        } catch (Throwable e) {
            // Any failure, such as the class or member being absent in this OkHttp version, yields
            // null so the next source is tried.
            return null;
        }
    }

    public static String readUserAgentField() {
        try {
            Class<?> versionCls = Class.forName("okhttp3.internal.Version");
            Field fieldUserAgent = versionCls.getField("userAgent");
            return (String) fieldUserAgent.get(versionCls);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String readUtilUserAgentField() {
        try {
            Class<?> versionCls = Class.forName("okhttp3.internal.Util");
            Field fieldUserAgent = versionCls.getField("userAgent");
            return (String) fieldUserAgent.get(versionCls);
        } catch (Throwable e) {
            return null;
        }
    }
}
