/*
 * Handles a web page's request to bind a student account. execute reads bindUrl and ignoreUrl from
 * the request JSON and passes them to StudentIdBindHelper, which shows a bind dialog on the
 * current fragment.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;

import com.elnoren.mobile.study.account.StudentIdBindHelper;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_BIND_XUEHAO")
public class BindAccountProtocol extends BaseJsExecutor {

    public BindAccountProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * The parameters arrive as ignoreUrl then bindUrl, but the helper takes bindUrl first, so they
     * swap places on the way through.
     */
    public final void bindAccount(String ignoreUrl, String bindUrl) {
        StudentIdBindHelper.showBindDialogForFragment(getFragment(),bindUrl, ignoreUrl);
    }


    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optString gives an empty string for a missing key.
            String bindUrl = jsonObject.optString("bindUrl");
            String ignoreUrl = jsonObject.optString("ignoreUrl");
            bindAccount(ignoreUrl, bindUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
