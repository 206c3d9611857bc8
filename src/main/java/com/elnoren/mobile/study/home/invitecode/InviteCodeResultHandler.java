/*
 * Turns a server response about an invite code into local effects and UI steps. handleResult
 * branches on the result status, and for status 0 on the error code. Depending on the branch it
 * shows toasts through the application context, saves the code to the account or local store, and
 * reports outcomes through InviteCodeResultCallback. The other public methods are the follow-ups a
 * caller runs from those callbacks: loginWithInviteCode for a login request, openWebViewer for a
 * web page, and openPersonInfo for a validation request. The class holds no state, so a new
 * instance can be made for each response.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.login.ValidateCodeParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.ProfileIntents;

/**
 * 邀请码返回结果处理类
 */
public class InviteCodeResultHandler {
    /**
     * 通过邀请码登录
     *
     * @param activity       环境
     */
    public void loginWithInviteCode(Activity activity, InviteCodeResultData resultData, String invitationCode) {
        // A temporary Account is built from the response's "new" fields so the invite-code manager
        // can validate the code against that identity. The numeric id becomes a string by
        // concatenation with "".
        Account account = new Account();
        account.setUid("" + resultData.getNewfid());
        account.setDxfid(resultData.getNewdxfid());
        account.setSchoolname(resultData.getNewfname());

        InviteCodeManager.getInstance().startValidInvitationCode(
                activity,
                account,
                resultData.getLoginid(),
                invitationCode);
    }

    /**
     * 打开web页面
     *
     * @param activity        环境
     * @param inviteCodeResultData   对象
     */
    public void openWebViewer(Activity activity, InviteCodeResultData inviteCodeResultData) {
        // A null result does nothing: no activity is started and the caller is not finished.
        if (inviteCodeResultData == null) return;
        int toolbarType = inviteCodeResultData.getToolbarType();
        Intent webappIntent = new Intent();
        // Toolbar type 2 picks WebAppCommonViewer, and any other value, including 0, picks
        // WebAppViewerActivity. The same value is then passed on as the client-tool setting.
        if (toolbarType == 2)
            webappIntent.setClass(activity, WebAppCommonViewer.class);
        else
            webappIntent.setClass(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(toolbarType);
        params.setUrl(inviteCodeResultData.getUrl());
        params.setShowCloseBtnOnForwardPage(1);//所有的url加载后一直显示关闭按钮
        // The params travel under the "webViewerParams" extra key, which the viewer activities
        // must read under the same name.
        webappIntent.putExtra("webViewerParams", params);
        activity.startActivity(webappIntent);
        // An abandon flag of 1 finishes the calling activity after the viewer is started, so going
        // back from the web page does not return to it.
        if (inviteCodeResultData.getAbandonFlag() == 1) {
            activity.finish();
        }
    }

    /**
     * 打开个人代功能页面
     *
     * @param activity        环境
     * @param params 参数
     */
    public void openPersonInfo(Activity activity, ValidateCodeParams params) {
        // A zero puid or uid is passed as null rather than "0"; for example puid 0 and uid 42 give
        // (null, "42").
        Intent intent = ProfileIntents.createIntentWithUid(activity,
                params.getPuid() == 0 ? null : ("" + params.getPuid()),
                params.getUid() == 0 ? null : ("" + params.getUid()));
        activity.startActivity(intent);
    }

    /**
     * Outcomes reported by handleResult; which of them are followed by onFinished depends on the
     * branch there.
     */
    public interface InviteCodeResultCallback {

        /**
         * 完成
         */
        void onFinished();

        /**
         * 需要完善信息
         */
        void onRequireRestore(InviteCodeResultData data);

        /**
         * 打开web页面
         */
        void onOpenWebPage(InviteCodeResultData data);

        /**
         * 加入了
         */
        void onJoined(InviteCodeResultData data);

        /**
         * 需要验证码
         */
        void onRequireValidate(ValidateCodeParams params);

        /**
         * 需要登陆
         */
        void onRequireLogin(InviteCodeResultData data);

    }

    /**
     * 处理邀请码返回结果数据
     *
     * @param mInviteCodeResult 结果数据
     */
    public void handleResult(InviteCodeResult mInviteCodeResult, InviteCodeResultCallback callback) {
        // Toasts use the application context, so they need no activity from the caller.
        Application application = AppLifecycleManager.getInstance().getApplication();
        int resultStatus = mInviteCodeResult.getResult();

        // Status 0 is an error, and its error code picks the reaction.
        if (resultStatus == 0) {
            int errorCode = mInviteCodeResult.getErrorCode();
            if (errorCode == -2) { //未登录
                if (callback != null) {
                    callback.onRequireLogin(mInviteCodeResult.getData());
                    callback.onFinished();
                }
            } else if (errorCode == -3) {
                // For error -3 the message is shown, onFinished runs, and only then is the current
                // account logged out.
                CxToast.makeText(application, mInviteCodeResult.getErrorMsg()).show();
                if (callback != null) {
                    callback.onFinished();
                }
                AccountManager.getInstance().logout();
            } else if (errorCode == -4) {
                CxToast.makeText(application, mInviteCodeResult.getErrorMsg()).show();
                if (callback != null) {
                    callback.onFinished();
                }
            } else {
                // Any other error code only shows its message, with null shown as an empty string,
                // and calls no callback, so onFinished is not called.
                String msg = mInviteCodeResult.getErrorMsg();
                CxToast.makeText(application, msg == null ? "" : msg).show();
            }
        } else if (resultStatus == 1) {//保存邀请码到本地
            // For status 1 and 2, nothing is saved or shown when the home config is null, but the
            // callback still runs.
            InviteCode mInviteCode = mInviteCodeResult.getData().getHomeConfig();
            if (mInviteCode != null) {
                //保存邀请码到本地
                AccountManager.getInstance().updateAccount(new AccountMatcher() {
                    @Override
                    public boolean matches(Account acc) {
                        acc.setInvitecode(mInviteCode.getDwcode());
                        return true;
                    }
                });
                CxToast.makeText(application, mInviteCodeResult.getMsg()).show();
            }

            if (callback != null) {
                callback.onFinished();
            }
        } else if (resultStatus == 2) {//加入成功
            InviteCode mInviteCode = mInviteCodeResult.getData().getHomeConfig();
            if (mInviteCode != null) {
                //保存邀请码到本地
                InviteCodeManager.getInstance().saveActiveCode(application, mInviteCode);
                CxToast.makeText(application, mInviteCodeResult.getMsg()).show();
            }
            if (callback != null) {
                callback.onJoined(mInviteCodeResult.getData());
                callback.onFinished();
            }
        } else if (resultStatus == 3) {
            // Status 3 opens the login flow directly and calls no callback.
            AccountManager.getInstance().goToLogin();
        } else if (resultStatus == 4) {//需要登记信息
            if (callback != null) {
                callback.onRequireRestore(mInviteCodeResult.getData());
                callback.onFinished();
            }
        } else if (resultStatus == 5) {//直接打开提交的url
            //打开webViewer
            if (callback != null) {
                // Status 5 reports only onOpenWebPage, with no onFinished; status 6 likewise never
                // calls onFinished.
                callback.onOpenWebPage(mInviteCodeResult.getData());
            }
        } else if (resultStatus == 6) {//个人代功能验证码
            // Only business type 1 is handled; any other type, or an unknown status, does nothing.
            switch (mInviteCodeResult.getData().getBizType()) {
                case 1: //个人代功能
                    if(callback!=null){
                        callback.onRequireValidate(mInviteCodeResult.getData().getParams());
                    }
                    break;
            }
        }
    }
}
