/*
 * Handles the CLIENT_OPEN_ABOUTUSER_GROUPS call from a web page. It reads a user's id, name and
 * sex from a JSON string and picks a screen title from them. It then opens AddedGroupFragment
 * inside FragmentContainerActivity for that user. execute does the parsing and the title choice,
 * and hands an Account built from the same fields to openAddedGroupFragment, which packs
 * everything into intent extras.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.login.personalInfo.AddedGroupFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * JavaScript协议，角色：与某人有关的小组
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_GROUPS")
public class AboutUserGroupsProtocol extends BaseJsExecutor {

    public AboutUserGroupsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * The "fragment" extra names the class for the container to show. A separate bundle carries
     * the user, the count under "addedGroupCount" and the title, and all of it reaches the new
     * activity as extras.
     */
    public final void openAddedGroupFragment(Activity activity, int aff, String title, Account targetUserInfo) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", AddedGroupFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", targetUserInfo);
        bundle.putInt("addedGroupCount",aff);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(params);
            // optInt gives 0 when "puid" is absent or not numeric, so a missing id becomes "0"
            // below instead of failing.
            int id = jObject.optInt("puid");
            String name = jObject.optString("realname");
            int gender = jObject.optInt("sex");
            String title;
            // The viewer's own id wins over sex: a match with the logged-in puid always gives the
            // "my" title. For another user, sex 0 picks her and 1 picks his. A missing sex also
            // reads as 0 and picks her, and any other value, such as 2 or -1, picks ta.
            if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), id + "")) {
                title = activity.getString(R.string.something_xuexitong_myAddedGroup);
            } else if (gender == 0) {
                title = activity.getString(R.string.something_xuexitong_herAddedGroup);
            } else if (gender == 1) {
                title = activity.getString(R.string.something_xuexitong_hisAddedGroup);
            } else {
                title = activity.getString(R.string.something_xuexitong_taAddedGroup);
            }
            Account userInfo = new Account();
            userInfo.setPuid(id + "");
            userInfo.setName(name);
            userInfo.setSex(gender);
            // The added-group count passed from here is always 0.
            openAddedGroupFragment(activity, 0, title, userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
