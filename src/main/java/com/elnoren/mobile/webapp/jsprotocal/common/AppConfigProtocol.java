/*
 * Builds a JSON object of the installed package's version name and code, the fixed platform
 * "android", the OS release and the default locale's language, and sends it to the page as one
 * callback.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Answers the page the app's configuration: version, build, system and language.
 */
@Protocol(name = "CLIENT_APP_CONFIG")
public class AppConfigProtocol extends BaseJsExecutor {

    public AppConfigProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        try {
            JSONObject config = new JSONObject();
            // Looks up this app's own package with no extra flags; if the lookup or any put
            // throws, the error is only printed and the page gets no answer.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            config.put("version", info.versionName);
            config.put("build", info.versionCode);
            config.put("platform", "android");
            config.put("systemVersion", Build.VERSION.RELEASE);
            config.put("language", Locale.getDefault().getLanguage());
            triggerCallback(config.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
