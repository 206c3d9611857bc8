/*
 * Sends error reports as GET requests built from format templates, adding the signed-in account's
 * puid, and builds short log lines. Reporting runs synchronously through HttpHelper.getText and
 * ignores the reply. Any exception, including one from a missing account, is printed and
 * swallowed, so callers never see a failure. getInstance hands out one lazily created shared
 * instance.
 */
package com.elnoren.study.contacts;

import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;

import app.sso.HttpHelper;

import java.net.URLEncoder;

public class ErrorReporter {

    public static ErrorReporter instance;
    public String errorUrlTemplate = "https://contacts-report.example?url=%s&error=%s&puid=%s";
    public String tableErrorUrlTemplate = "https://contacts-report.example?table=%s&id=%s&error=%s&puid=%s";

    public static ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }


    public void reportTableError(String tableName, String tableId, String errorMsg) {
        try {
            if (!TextUtils.isEmpty(errorMsg)) {
                // Only the error text is URL-encoded; table name and id go into the template
                // as they are.
                errorMsg = URLEncoder.encode(errorMsg, "utf-8");
            } else {
                // An empty or null message becomes "", so the template never receives the text
                // "null".
                errorMsg = "";
            }
            String url = String.format(tableErrorUrlTemplate, tableName, tableId, errorMsg, AccountManager.getInstance().getAccount().getPuid());
            HttpHelper.getText(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportUrlError(String url, String errorMsg) {
        try {
            if (!TextUtils.isEmpty(errorMsg)) {
                errorMsg = URLEncoder.encode(errorMsg, "utf-8");
            } else {
                errorMsg = "";
            }
            if (!TextUtils.isEmpty(url)) {
                // The failing URL is encoded so its own query characters don't split the report's
                // query string.
                url = URLEncoder.encode(url, "utf-8");
            }
            url = String.format(errorUrlTemplate, url, errorMsg, AccountManager.getInstance().getAccount().getPuid());
            HttpHelper.getText(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String buildLogMessage(String logTag, String action, String details) {
        // Details longer than 500 characters are cut to the first 500; null details appear as
        // "null" in the result.
        if(!TextUtils.isEmpty(details) && details.length()>500){
            details = details.substring(0,500);
        }
        return logTag + "::" + action + "::" + details;

    }
}
