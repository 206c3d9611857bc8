/*
 * Process-wide static access point for network settings. init stores the Application and a
 * NetworkConfig. Until a config is set, every getter builds a fresh default from the system user
 * agent, the first system locale, DefaultHeaderInterceptorFactory and CookieHandlerImpl. Setters
 * never edit the config in place; they replace it with a modified copy, which readers see on their
 * next call.
 */
package app.net2;

import android.app.Application;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import app.util4.CommonUtils2;
import app.util4.SpUtils;
import app.net3.CookieHandler;

import java.util.Objects;

public class NetworkManager {

    public static Application application;
    public static final String PREFS_NAME = "_app_network";
    public static final String KEY_ACCEPT_LANGUAGE = "accept_language";

    public static NetworkConfig configuration;

    public static NetworkConfig getConfiguration2() {
        // The default is not stored, so while no config is set each call creates new factory and
        // cookie handler objects.
        return configuration == null ? createDefaultConfiguration() : configuration;
    }

    public static NetworkConfig createDefaultConfiguration() {
        return new NetworkConfig.Builder()
                .setUserAgent(getDefaultUserAgent())
                .setAcceptLanguage(getDefaultAcceptLanguage())
                .setHeaderInterceptorFactory(new DefaultHeaderInterceptorFactory())
                .setCookieHandler(new CookieHandlerImpl())
                .build();
    }


    public static void init(Application application, NetworkConfig configuration) {
        NetworkManager.application = application;
        NetworkManager.configuration = configuration;
    }


    public static String getDefaultUserAgent() {
        return System.getProperty("http.agent");
    }

    public static String getDefaultAcceptLanguage() {
        // Locale.toString form, such as en_US with an underscore.
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).toString();
    }

    public static HeaderInterceptorFactory getHeaderInterceptorFactory() {
        return getConfiguration2().getHeaderInterceptorFactoryValue();
    }

    public static CookieHandler getCookieHandler() {
        return getConfiguration2().getCookieHandlerValue();
    }

    public static String getUserAgent() {
        return getConfiguration2().getUserAgentValue();
    }

    public static String getAcceptLanguage() {
        return getConfiguration2().getAcceptLanguageValue();
    }

    public static void setAcceptLanguage(String acceptLanguage) {
        setAcceptLanguageWithPersistence(acceptLanguage, false);
    }

    /**
     * Does nothing before init, or for a blank or unchanged value. With persistence the value is
     * saved to preferences and applied. Without it, the value applies only if nothing has been
     * saved, so a persisted choice wins: after a persistent "fr", a later non-persistent "de"
     * leaves the configuration as it is.
     */
    public static void setAcceptLanguageWithPersistence(String acceptLanguage, boolean persistence) {
        if (application == null) {
            return;
        }
        if (CommonUtils2.isNotBlank(acceptLanguage)) {
            if (!Objects.equals(getConfiguration2().getAcceptLanguageValue(), acceptLanguage)) {
                if (persistence) {
                    SpUtils.putStringInSp(application, PREFS_NAME, KEY_ACCEPT_LANGUAGE, acceptLanguage);
                }
                String oldLanguage = SpUtils.getString8(application, PREFS_NAME,
                        KEY_ACCEPT_LANGUAGE, null);
                if (persistence || CommonUtils2.isBlank(oldLanguage)) {
                    configuration = getConfiguration2().toBuilder()
                            .setAcceptLanguage(acceptLanguage)
                            .build();
                }
            }
        }
    }

    public static void setUserAgent(String userAgent) {
        // Replaces the whole configuration, building one from defaults first if none was set; null
        // is accepted.
        configuration = getConfiguration2().toBuilder()
                .setUserAgent(userAgent)
                .build();
    }


    public static boolean isTrustServerCertificate() {
        return getConfiguration2().isTrustServerCertificateValue();
    }
}
