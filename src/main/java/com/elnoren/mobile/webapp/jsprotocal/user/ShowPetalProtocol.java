/*
 * Shows a native dialog with flower statistics for either a user or a group, chosen by the
 * request's "type" field. For type 1, a signed-in user gets a user dialog built from the
 * "petalInfo" string, and guests are sent to login instead. Type 2 reads "petalInfo" as a nested
 * object and shows the group dialog. Failures are caught and logged, so a bad request simply shows
 * nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.resource.flower.FlowerDetailDialog;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerDetailDialog;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import org.json.JSONObject;

/**
 * 显示花（课程花和用户花）
 *
 */
@Protocol(name = "CLIENT_SHOW_PETAL")
public class ShowPetalProtocol extends BaseJsExecutor {
    /*1用户2小组*/
    public static final int TYPE_USER_PETAL = 1;
    public static final int TYPE_SUB_PETAL = 2;

    public ShowPetalProtocol(Activity activity, WebClient webApp) {
        super(activity, webApp);
    }

    /**
     * 解析小组状态信息
     */
    public final SubFlowerData parseSubFlowerData(JSONObject jsonObject) {
        // If "count" is missing, optJSONObject returns null and the first getter call throws. The
        // catch turns that into a null result, which execute treats as nothing to show.
        SubFlowerData subFlowerData = null;
        try {
            subFlowerData = new SubFlowerData();
            JSONObject countJsopnObject = jsonObject.optJSONObject("count");
            subFlowerData.setSubCount(countJsopnObject.optInt("subCount"));
            subFlowerData.setPraiseCount(countJsopnObject.optInt("praiseCount"));
            subFlowerData.setTopicCount(countJsopnObject.optInt("topicCount"));
            subFlowerData.setReadCount(countJsopnObject.optInt("readCount"));
        } catch (Exception e) {
            e.printStackTrace();
            subFlowerData = null;
        }
        return subFlowerData;
    }

    public final void handlePetalUser(JSONObject paramsObj) {
        try {
            // For users, petalInfo is a JSON string, parsed both by Gson into UserFlower for the
            // counts and by org.json for the user fields.
            String strPetalInfo = paramsObj.optString("petalInfo");
            if (StringUtils3.isEmpty(strPetalInfo))
                return;
            UserFlower userFlower = GsonHolder.gson().fromJson(strPetalInfo, UserFlower.class);
            JSONObject userInfoJsonObject = new JSONObject(strPetalInfo).optJSONObject("userInfo");
            Account user = new Account();
            // uid and puid are read as numbers and stored as strings, so a missing value becomes
            // "0". puid comes from the top level of petalInfo, not from userInfo. A missing
            // userInfo object makes these calls throw, which the catch below absorbs.
            user.setUid("" + userInfoJsonObject.optInt("uid"));
            user.setPuid("" + new JSONObject(strPetalInfo).optInt("puid"));
            user.setName(userInfoJsonObject.optString("name"));
            user.setRights(userInfoJsonObject.optInt("right"));
            // sex defaults to -1 when absent.
            user.setSex(userInfoJsonObject.optInt("sex", -1));
            int isFriend = -1;// 默认撒花显示是否加我好友
            // isNull is true both for an absent key and for JSON null, so isFriend stays -1 in
            // both cases.
            if (!userInfoJsonObject.isNull("isFriend")) {
                isFriend = userInfoJsonObject.optInt("isFriend");
            }
            // The user dialog always gets an empty title.
            showUserFlowerDialog("", userFlower.getCount(), user, isFriend);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示小组的撒花状态详情对话框
     */
    public final void showSubFlowerDialog(String title, SubFlowerData subStatisData) {
        FlowerDetailDialog flowerDetailDialog = new FlowerDetailDialog(activity);
        flowerDetailDialog.setCanceledOnTouchOutside(true);
        flowerDetailDialog.setFlowerData(title, subStatisData);
        flowerDetailDialog.show();
        // The dialog is registered with PopupManager only after it is shown.
        PopupManager.getInstance().add(flowerDetailDialog);
    }

    public final void showUserFlowerDialog(String title, UserFlowerData userFlowerData, Account user, int isFriend) {
        UserFlowerDetailDialog userFlowerDetailDialog = new UserFlowerDetailDialog(activity);
        userFlowerDetailDialog.setCanceledOnTouchOutside(true);
        userFlowerDetailDialog.showFlowerDataWithStatus(title, userFlowerData, user, isFriend);
        userFlowerDetailDialog.show();
        PopupManager.getInstance().add(userFlowerDetailDialog);
    }

    @Override
    public void execute(String jsonValue) {
        if (StringUtils3.isEmpty(jsonValue)) {
            return;
        }
        try {
            JSONObject paramsObj = new JSONObject(jsonValue);
            // A missing type reads as 0 and matches neither branch, so nothing is shown.
            final int type = paramsObj.optInt("type");
            if (type == TYPE_USER_PETAL) {
                if (!AccountManager.getInstance().isGuest()) {
                    handlePetalUser(paramsObj);
                } else {
                    AccountManager.getInstance().goToLogin();
                }
            } else if (type == TYPE_SUB_PETAL) {
                // For groups, petalInfo is read as a nested object; if it is absent, the optString
                // call throws and the outer catch absorbs it.
                JSONObject jsonObject = paramsObj.optJSONObject("petalInfo");
                String title = jsonObject.optString("title");
                SubFlowerData subStatisData = parseSubFlowerData(jsonObject);
                if (subStatisData == null)
                    return;
                showSubFlowerDialog(title, subStatisData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
