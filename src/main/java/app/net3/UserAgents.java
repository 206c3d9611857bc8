/*
 * Static helpers for the device locale string and for the user agent, which prefers CReader's
 * value and falls back to the system http.agent property.
 */
package app.net3;

import android.os.Build;
import android.os.LocaleList;

import com.elnoren.reader.CReader;

import java.util.Locale;

public class UserAgents {
    public static final String systemUserAgent = System.getProperty("http.agent");

    public static String getLocale() {
        String locale;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上系统的国际化语言
            // Takes the first entry of the adjusted default locale list, giving a string such as
            // "en_US".
            locale = LocaleList.getAdjustedDefault().get(0).toString();
        } else {
            locale = Locale.getDefault().toString();
        }
        return locale;
    }

    public static String getUserAgent2() {
        return CReader.get().getUserAgent() != null ? CReader.get().getUserAgent() : systemUserAgent;
    }
}
