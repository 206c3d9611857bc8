package com.elnoren.mobile.study.account;

import android.net.Uri;

import app.sso.QueryParser;
import app.util4.CommonUtils2;
import app.util4.ResultCallable;
import app.util4.SafeRunner;

import java.util.Map;

public class CxStudyLoginUri {
    public static boolean isCxStudyLoginUri(final Uri uri) {
        return getLoginQuery(uri) != null;
    }

    public static String getLoginQuery(final Uri loginUri) {
        return SafeRunner.runOrDefault(null, new ResultCallable<String>() {
            @Override
            public String run() throws Throwable {
                if (loginUri == null) return null;
                String scheme = loginUri.getScheme();
                String uriString = loginUri.toString();
                if (CommonUtils2.isNotBlank(scheme)) {
                    // Only the "cxstudy" scheme is matched; any other scheme, or a cxstudy URI
                    // with another host or path, falls through to null.
                    switch (scheme) {
                        case "cxstudy":
                            if (uriString.startsWith("cxstudy://cxstudy/login?")) {
                                return uriString.substring(24);
                            }
                            break;
                    }
                }
                return null;
            }
        });
    }

    public static Map<String, String> parseLoginParams(final Uri uri) {
        return SafeRunner.runOrDefault(null, new ResultCallable<Map<String, String>>() {
            @Override
            public Map<String, String> run() throws Throwable {
                String loginQuery = getLoginQuery(uri);
                if (CommonUtils2.isNotBlank(loginQuery)) {
                    return QueryParser.parseQuery(loginQuery);
                }
                return null;
            }
        });
    }
}
