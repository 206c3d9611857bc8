/*
 * Handles CLIENT_OPEN_USERINFO by opening a user's profile screen from the passport ID or user ID
 * in the page's JSON. Empty input and guest users are ignored. When both IDs are empty a toast is
 * shown instead.
 */
package com.elnoren.mobile.study.home.mainpage.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

public class OpenUserInfoJsProtocal extends BaseJsProtocol {

    public OpenUserInfoJsProtocal(Activity activity, WebView vWeb) {
        super(activity, vWeb);
        protocolName = "CLIENT_OPEN_USERINFO";
    }

    @Override
    public void execute(String paramsJson) {
        if(StringUtils3.isEmpty(paramsJson)){
            return;
        }
        // 未登录时不处理
        if(AccountManager.getInstance().isGuest()){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            String puid = jsonObject.optString("passportID");
            String source = jsonObject.optString("source");
            String uid = jsonObject.optString("UserID");
            // optString returns "" for absent keys, so either ID alone is enough to open the
            // profile.
            if (StringUtils3.isEmpty(puid) && StringUtils3.isEmpty(uid)) {
                CxToast.makeText(activity, "puid和uid不能同时为空").show();
                return;
            }
            Intent intent;
            intent = ProfileIntents.createIntentWithUid(activity, puid, uid);
            // Only the exact source "zhuanti" gives 1; any other value, including a missing one,
            // gives 0.
            intent.putExtra("showUnit", StringUtils3.isEqual(source, "zhuanti") ? 1 : 0);//1从专题过来的人
            activity.startActivity(intent);
        } catch (Exception e) {
            // A malformed JSON string is swallowed here, so nothing opens and no error is shown.
            e.printStackTrace();
        }
    }

}
