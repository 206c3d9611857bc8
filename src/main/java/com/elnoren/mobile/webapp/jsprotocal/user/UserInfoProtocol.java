/*
 * Opens a user's profile screen when a web page calls CLIENT_OPEN_USERINFO with a JSON argument.
 * execute quietly ignores empty arguments and guest accounts, then reads passportID, UserID and
 * source. It shows a toast when both IDs are empty. Otherwise it builds the profile intent and
 * starts it from the hosting fragment, and any parse or launch exception is only printed.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 打开用户资料详情
 */
@Protocol(name = "CLIENT_OPEN_USERINFO")
public class UserInfoProtocol extends BaseJsExecutor {
    public UserInfoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String args) {
        if(StringUtils3.isEmpty(args)){
            return;
        }
        // Guests get no feedback at all; the call simply ends.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(args);
            String puid = jsonObject.optString("passportID");
            String source = jsonObject.optString("source");
            String uid = jsonObject.optString("UserID");
            if (StringUtils3.isEmpty(puid) && StringUtils3.isEmpty(uid)) {
                CxToast.makeText(activity, "puid和uid不能同时为空").show();
                return;
            }
            Intent intent = ProfileIntents.createIntentWithUid(getFragment().getContext(), puid, uid);
            // Both IDs are also added as plain extras, so either one may be an empty string when
            // the page sent only the other.
            intent.putExtra("puid", puid);
            intent.putExtra("uid", uid);
            // showUnit is 1 only when source is exactly "zhuanti"; a missing source reads as an
            // empty string and gives 0.
            intent.putExtra("showUnit", StringUtils3.isEqual(source, "zhuanti") ? 1 : 0);
            getFragment().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
