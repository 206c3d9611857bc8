/*
 * Opens GroupReportActivity with the puid, type, source id string and source content packed into a
 * Bundle stored under the extra key args.
 */
package group.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.GroupReportActivity;

public class GroupReportLauncher {
    public static void openReport(Context context, String puid, String type, String idStr, String content) {
        Intent intent = new Intent(context, GroupReportActivity.class);
        Bundle args = new Bundle();
        args.putString("puid", puid);
        args.putString("type", type);
        args.putString("sourceIdstr", idStr);
        args.putString("sourceContent", content);
        intent.putExtra("args", args);
        // Non-Activity contexts need FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
