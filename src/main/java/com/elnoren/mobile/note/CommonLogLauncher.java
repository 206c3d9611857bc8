package com.elnoren.mobile.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShareCommonLogListActivity;

/** Opens the work-log list (the work-log app of the home page, the page's log list protocol). */
public class CommonLogLauncher {

    public static void launch(Context context) {
        Intent intent = new Intent(context, ShareCommonLogListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
