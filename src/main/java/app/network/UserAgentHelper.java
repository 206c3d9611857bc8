/*
 * Builds the app's HTTP user agent. init composes a descriptive string from package, locale, build
 * and device data and encrypts it through SecurityLib. It then stores both the encrypted form and
 * a header-ready version that puts the system agent in front. Until init runs, getUserAgent
 * returns the raw system agent and getSecureUserAgent returns an empty string.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.elnoren.securitylib.SecurityLib;
import com.gartetor.util.AppConfig;

import app.zenvario.DeviceIdentity;
import appinfo.AppInfo2;
import app.launch.LanguageUtils;
import app.net2.NetworkManager;
import app.util4.CommonUtils2;

public class UserAgentHelper {
    public static String USER_AGENT = System.getProperty("http.agent", "");
    public static String SECURE_USER_AGENT = "";

    public static String encodeUserAgent(String agent) {
        StringBuilder builder = new StringBuilder();
        int len = agent.length();
        for (int i = 0; i < len; i++) {
            char code = agent.charAt(i);
            if (code > 0x1F && code < 0x7F) {
                builder.append(code);
            } else {
                builder.append(String.format("\\u%04x", (int) code));
            }
        }
        return builder.toString();
    }

    public static String getUserAgent() {
        return USER_AGENT;
    }

    /**
     * Returns an empty string if anything in the try throws, such as a failed package lookup. The
     * saved locale falls back to the network default language when it is blank.
     */
    public static String buildUserAgent(Context context) {
        String packageId = "";
        int versionCode = 1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageId = pi.packageName;
            versionCode = pi.versionCode;
            String language = LanguageUtils.getSavedLocale(context).toString();
            if (CommonUtils2.isBlank(language)) {
                language = NetworkManager.getDefaultAcceptLanguage();
            }
            return String.format(
                    " (device:%s) %s %s/%s_%s_%s_android_phone_%s_%s (%s)_%s",
                    Build.MODEL, "Language/" + language, packageId, "SampleLearning", AppConfig.APP_ID + "", "6.2.7", versionCode + "",
                    AppInfo2.getBuildCode(), AppInfo2.isTestBuild() || AppInfo2.isStaging() ? "@Azeroth" : "@Kalimdor",
                    DeviceIdentity.getUniqueId() + ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSecureUserAgent() {
        return SECURE_USER_AGENT;
    }

    /**
     * Order matters here. The descriptive string is encrypted first, then joined with a space to
     * the system agent and escaped, while SECURE_USER_AGENT keeps only the encrypted part.
     */
    public static void init(Context context) {
        String ua = buildUserAgent(context);
        String secureUserAgent = SecurityLib.cryptUserAgent(ua, false);
        USER_AGENT = encodeUserAgent(System.getProperty("http.agent", "") + " " + secureUserAgent);
        SECURE_USER_AGENT = secureUserAgent;
    }
}
