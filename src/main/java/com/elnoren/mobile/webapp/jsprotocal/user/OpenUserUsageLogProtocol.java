/*
 * Opens the usage-log screen of a profile page. execute parses "puid" and a sex value, chooses a
 * title string, and starts SelfActionFragment with that title and the puid as text. Parsing errors
 * are caught and printed, and nothing opens.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.ui.SelfActionFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 打开个人主页中用户使用记录页面
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_USAGELOG")
public class OpenUserUsageLogProtocol extends BaseJsExecutor {

    public OpenUserUsageLogProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        if (StringUtils3.isEmpty(value)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(value);
            int puid = data.optInt("puid");//用户puid
            int sex = data.optInt("");
            boolean isCurrentUser = StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), puid + "");//是否为当前登录人
            String privacyString;
            // The logged-in user always gets the myAction string, whatever sex holds. Otherwise
            // sex 0 picks herAction, 1 picks hisAction, and any other value, for example 2, picks
            // taAction.
            if (isCurrentUser) {
                privacyString = activity.getString(R.string.something_xuexitong_myAction);
            } else if (sex == 0) {
                privacyString = activity.getString(R.string.something_xuexitong_herAction);
            } else if (sex == 1) {
                privacyString = activity.getString(R.string.something_xuexitong_hisAction);
            } else {
                privacyString = activity.getString(R.string.something_xuexitong_taAction);
            }
            // The third argument is passed as null. The puid goes as a string, so 678 becomes
            // "678".
            SelfActionFragment.start(activity, privacyString, null, puid + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
