/*
 * Sends the user to the personal email and phone edit screen, either directly or after a
 * confirmation dialog saying the phone must be bound before continuing. The screen receives the
 * current account as a Parcelable under "userInfo", inside a Bundle stored as the "args" extra.
 */
package com.elnoren.mobile.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.study.account.AccountManager;

public class BindPhoneHelper {
    public static final int NO_VALUE = -1;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BOUND = 1;
    /**
     * Process-wide static state that every caller sees; currentStatus holds NO_VALUE until some
     * code assigns it.
     */
    public static String boundPhone;
    public static int currentStatus = NO_VALUE;

    public static void openBindPage(Context context) {
        openEmailPhoneEdit(context);
    }

    public static void promptBindPhone(final Context context) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.addMessage("应国家法规对于账号实名的要求，进行下一步操作前，请先绑定手机。");
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accepting the dialog leads to the same screen as calling openEmailPhoneEdit
                // directly.
                openBindPage(context);
            }
        });

        dialog.show();
    }
    

    /**
     * 个人邮箱手机编辑页
     * @param context
     */
    public static void openEmailPhoneEdit (Context context){
        Intent intent = new Intent(context, PersonEmailPhoneEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        intent.putExtra("args", bundle);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, such as the application context, and throws without it.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
