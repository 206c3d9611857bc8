/*
 * Gates features on the account's real-name certification status, read from AccountManager, and
 * offers a dialog that opens the certification web page when that status is missing.
 * checkCertified picks its rule by type. TYPE_CERTIFY accepts only status 1, TYPE_LIVE accepts
 * status 1 or 4 through isCertifyPassed, and status 2 shows a toast and cancels in both cases. Any
 * other type does nothing. The convenience methods fix the type, message or request code and then
 * delegate to checkCertified.
 */
package com.elnoren.mobile.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.elnoren.study.account.AccountManager;

public class RealNameHelper {
    public static final int TYPE_NONE = 0;
    /**
     * TYPE_CERTIFY is a check type passed to checkCertified, while TYPE_CERTIFY_FLAG is compared
     * with the account's status value; both are 1. TYPE_LIVE, which is 4, serves in both roles.
     */
    public static final int TYPE_CERTIFY = 1;
    public static final int TYPE_CERTIFY_FLAG = 1;
    public static final int TYPE_LIVE = 4;
    public static final int NO_VALUE = -1;

    public static void startRealNameAuth(Context context, int type, int requestCode) {
        openRealNameWebPage(context, type,requestCode);
    }

    public static void checkCertifyWithNotice(final Context context, RealNameCallback callback) {
        // This passes no cancel callback and request code -1, so accepting the dialog starts the
        // page without expecting a result.
        checkCertified(context, TYPE_CERTIFY,
                "当前账号暂未实名认证，根据法律法规规定，使用直播功能时，需要您上传身份信息完成实名认证。", callback, null,-1);
    }
    /**
     * callbacks runs only when the account is already certified, and cancelCallbacks runs for
     * status 2 or when the dialog is declined. Accepting the dialog runs neither, so the caller
     * learns the outcome only through requestCode, if one is given.
     */
    public static void checkCertified(Context context,int type,String message,RealNameCallback callbacks,CancelCallback cancelCallbacks,int requestCode){
        if (type == TYPE_CERTIFY) {
            if (AccountManager.getInstance().getAccount().getIsCertify() != RealNameHelper.NO_VALUE&&AccountManager.getInstance().getAccount().getIsCertify() == RealNameHelper.TYPE_CERTIFY_FLAG) {
                // 已实名认证
                if (callbacks != null) {
                    callbacks.onSuccess();
                }
            }
            else if(AccountManager.getInstance().getAccount().getIsCertify() == 2){
                CxToast.makeText(context,context.getResources().getString(R.string.live_status_unauthory_doing)).show();
                if (cancelCallbacks != null) {
                    cancelCallbacks.onCancel();
                }
            }
            else {
                // 未实名认证，进行实名认证
                showCertifyDialog( context,type, message,cancelCallbacks, requestCode);
            }
        }
        else if (type == TYPE_LIVE) {
            if (isCertifyPassed()) {
                // 已实名认证
                if (callbacks != null) {
                    callbacks.onSuccess();
                }
            }
            else if(AccountManager.getInstance().getAccount().getIsCertify() == 2){
                CxToast.makeText(context,context.getResources().getString(R.string.live_status_unauthory_doing)).show();
                if (cancelCallbacks != null) {
                    cancelCallbacks.onCancel();
                }
            }
            else {
                // 未实名认证，进行实名认证
                showCertifyDialog( context,type, message,cancelCallbacks, requestCode);
            }
        }
    }

    /**
     * 带requestCode的版本
     */
    public static void checkLiveCertifyForResult(Context context,String message,RealNameCallback callbacks,CancelCallback cancelCallbacks,int requestCode){
        checkCertified(context, TYPE_LIVE,message, callbacks, cancelCallbacks, requestCode);

    }

    public static void checkLiveCertify(Context context,String message, RealNameCallback callbacks,CancelCallback cancelCallbacks) {
        checkCertified(context, TYPE_LIVE,message, callbacks, cancelCallbacks, -1);
    }


    /**
     * 跳转实名认证页
     */
    public static void openRealNameWebPage(Context context,int type,int requestCode) {
        Intent intent;
        intent = new Intent(context, WebAppViewerShowSoftKeyActivity.class);
        WebViewerParams params = new WebViewerParams();
        // The page URL varies with type through ApiUrls.authSignUrl.
        params.setUrl(ApiUrls.authSignUrl(type));
        params.setTitle("实名认证");
        params.setUseClientTool(1);
        params.setScalability(false);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A requestCode of -1 means no result is wanted. With any other code, the page opens for a
        // result only when the context is a BaseActivity; otherwise nothing is started.
        if (requestCode == -1) {
            context.startActivity(intent);
        }
        else {
            if (context instanceof BaseActivity) {
                ((Activity)context).startActivityForResult(intent, requestCode);
            }
        }

    }

    /**
     * Example: status 1 or 4 returns true, while 0, 2 or -1 (NO_VALUE) returns false.
     */
    public static boolean isCertifyPassed() {
        if ((AccountManager.getInstance().getAccount().getIsCertify() != RealNameHelper.NO_VALUE&&AccountManager.getInstance().getAccount().getIsCertify() == RealNameHelper.TYPE_LIVE)
                ||AccountManager.getInstance().getAccount().getIsCertify() != RealNameHelper.NO_VALUE&&AccountManager.getInstance().getAccount().getIsCertify() == RealNameHelper.TYPE_CERTIFY_FLAG) {
            return true;
        }
        return false;
    }


    public static void showCertifyDialog( final Context context, final int type, String message,final CancelCallback cancelCallback,final int requestCode) {

        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitleText("实名认证");
        dialog.addMessage(message);
        // Declining only reports cancellation, while accepting opens the web page with the same
        // type and requestCode.
        dialog.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            }
        });
        dialog.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startRealNameAuth(context, type, requestCode);
            }
        });
        dialog.show();
    }

    /**
     * Called only when the status already passes the check, not after certification finishes on
     * the web page.
     */
    public interface RealNameCallback {
        void onSuccess();
    }

    public interface CancelCallback {
        void onCancel();
    }
}
