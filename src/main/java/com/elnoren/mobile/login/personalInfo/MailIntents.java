/*
 * Builds an ACTION_SEND mail intent aimed first at the stock email composer and then at Gmail. If
 * neither resolves, the component is left unset so the system chooses a handler by MIME type.
 * canResolve asks the PackageManager whether any activity matches the intent as it currently
 * stands.
 */
package com.elnoren.mobile.login.personalInfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class MailIntents {
    /**
     * 创建发送邮件的Intent，优先使用系统邮件APP，其次Gmail
     */
    public static Intent createMailIntent(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setComponent(new ComponentName(
                "com.android.email",
                "com.android.email.activity.MessageCompose"));
        if (!canResolve(context, i)) {
            i.setComponent(new ComponentName(
                    "com.google.android.gm",
                    "com.google.android.gm.ComposeActivityGmail"));
            if (!canResolve(context, i)) {
                // Clearing the component turns this into an implicit intent.
                i.setComponent(null);
            }
        }
        i.setType("message/rfc822");
        return i;
    }

    public static boolean canResolve(Context context, Intent i) {
        PackageManager pm = context.getPackageManager();
        return pm.resolveActivity(i, 0) != null;
    }
}
