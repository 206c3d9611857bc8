/*
 * Opens the report screen for content named by the page. execute passes the raw argument to
 * parseAndOpenReport, which reads type, sourceId, sourceIdstr and sourceContent. openReportPage
 * puts these, plus the current account's uid and puid, into an "args" bundle and starts
 * GroupReportActivity from the fragment. A blank argument or invalid JSON opens nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_REPORT_PAGE")
public class OpenReportPageProtocol extends BaseJsExecutor {

    public OpenReportPageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * 解析参数打开
     */
    public final void parseAndOpenReport(String value) {
        if (StringUtils3.isBlank(value)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(value);
            String type = json.optString("type");
            // A missing or non-numeric sourceId becomes 0, and missing strings become "".
            long sourceId = json.optLong("sourceId", 0);
            String sourceIdstr = json.optString("sourceIdstr");
            String sourceContent = json.optString("sourceContent");
            openReportPage(type, sourceId, sourceIdstr, sourceContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void openReportPage(String type, long sourceId, String sourceIdstr, String sourceContent) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        bundle.putString("sourceIdstr", sourceIdstr);
        bundle.putString("sourceContent", sourceContent);
        intent.putExtra("args", bundle);
        // Started from the fragment with no result expected back.
        getFragment().startActivity(intent);
    }

    @Override
    public void execute(String arg) {
        parseAndOpenReport(arg);
    }
}
