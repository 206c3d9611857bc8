/*
 * Opens the followers list from a user's profile web page. execute parses "puid", "realname" and a
 * sex value from JSON and builds a partial Account from them. It hands that Account to
 * openPersonFollowers, which starts PersonAttentionActivity. Whether the viewed user is the
 * logged-in one is decided by comparing the current account's puid with the parsed puid as text.
 * Any exception during parsing or launch is caught and printed, and the page gets no result.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.PersonAttentionActivity;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 打开个人主页中用户关注者页面
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_FOCUSON")
public class OpenUserFocusOnProtocol extends BaseJsExecutor {

    public OpenUserFocusOnProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * 打开个人关注者界面
     *
     * @param mActivity
     * @param isCurrentUser 是否是当前登陆人
     * @param userInfo
     */
    public final void openPersonFollowers(Activity mActivity, Boolean isCurrentUser,Account userInfo) {
        // The bundle carries isCurrentUser, user and attentionType to PersonAttentionActivity.
        // This class passes attentionType 2, while OpenUserFocusProtocol passes 1 to the same
        // activity.
        Intent intent = new Intent(mActivity, PersonAttentionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCurrentUser", isCurrentUser);
        bundle.putParcelable("user", userInfo);
        bundle.putInt("attentionType", 2);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    @Override
    public void execute(String value) {
        if (StringUtils3.isEmpty(value)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(value);
            // optInt yields 0 when "puid" is absent or not numeric, so both the comparison and the
            // Account then use "0".
            int puid = data.optInt("puid");//用户puid
            String mRealName = data.optString("realname");//用户真实姓名
            int sex = data.optInt("");
            // Puids are compared as strings, so the int is turned into text first. For example,
            // 12345 becomes "12345" before it is matched against the account's puid.
            boolean isCurrentUser = StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(),"" + puid);//是否为当前登录人
            Account mAccount=new Account();
            mAccount.setPuid("" + puid);
            mAccount.setName(mRealName);
            mAccount.setSex(sex);
            openPersonFollowers(activity, isCurrentUser,mAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
