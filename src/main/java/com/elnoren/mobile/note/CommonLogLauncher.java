package com.elnoren.mobile.note;

import android.content.Context;

/** Opens the work-log list (the work-log app of the home page, the page's log list protocol). */
public class CommonLogLauncher {

    public static void launch(Context context) {
        ResourceParser.launch(context);
    }
}
