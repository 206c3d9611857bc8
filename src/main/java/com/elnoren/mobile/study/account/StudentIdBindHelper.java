/*
 * Shows a non-cancelable dialog asking the user to bind a student ID, hosted by either an Activity
 * or a Fragment. Confirming opens the given url in the web app viewer from that same host;
 * declining opens the login page with ignoreUrl. The two typed wrappers pass their host straight
 * to showBindStudentIdDialog.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.study.account.AccountManager;

public class StudentIdBindHelper {
    public static void showBindStudentIdDialog(Object object, final String url, final String ignoreUrl){
        // object is expected to be an Activity or a Fragment; for anything else context stays null
        // when the dialog is built.
        Context context = null;
        if(object instanceof Activity){
            context = (Context) object;
        }else if(object instanceof Fragment){
            context = ((Fragment) object).getContext();
        }
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitle(R.string.string_account_bind_student_id_title);
        dialog.addMessage(R.string.string_account_bind_student_id_message);
        // With cancel disabled, back or an outside tap does not close it, so the user has to
        // choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.string_account_bind_student_id_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                AccountManager.getInstance().openLoginPageWithType(ignoreUrl, 2);
            }
        });
        dialog.setPositiveButton(R.string.string_account_bind_student_id_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The launch goes through the original host instead of context, so a Fragment host
                // uses the Fragment overload of launchWithTitle.
                if(object instanceof Activity){
                    WebAppLauncher.launchWithTitle((Activity) object, null, url);
                }else if(object instanceof Fragment){
                    WebAppLauncher.launchWithTitle((Fragment) object, null, url);
                }
            }
        });
        dialog.show();
    }

    public static void showBindDialogForActivity(Activity activity, final String url,
                                                 final String ignoreUrl){
        StudentIdBindHelper.showBindStudentIdDialog(activity, url, ignoreUrl);
    }

    public static void showBindDialogForFragment(Fragment fragment, final String url,
                                                 final String ignoreUrl){
        StudentIdBindHelper.showBindStudentIdDialog(fragment, url, ignoreUrl);
    }
}
