/*
 * Builds a CommonLogList with three server endpoints, three group tabs and type 9, then opens
 * ShareCommonLogListActivity with that list passed as the "commonLogList" extra.
 */
package com.elnoren.mobile.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShareCommonLogListActivity;

import java.util.ArrayList;
import java.util.List;

public class ResourceParser {
    public static void launch(Context context) {
        CommonLogList logList = new CommonLogList();
        logList.setLogListMethod("https://log.example/interface/backnoteids");
        logList.setManagerMethod("https://log.example/usercontact/touserpage?proId=1");
        logList.setNoteSyncMethod("https://log.example/interface/addnote");

        // Each tab pairs a label with the ids "1", "2" or "3", in display order.
        List<CommonLog> groupList = new ArrayList<>();
        CommonLog commonLog = new CommonLog("全部", "1");
        CommonLog commonLog1 = new CommonLog("我的", "2");
        CommonLog commonLog2 = new CommonLog("我能看的", "3");
        groupList.add(commonLog);
        groupList.add(commonLog1);
        groupList.add(commonLog2);


        logList.setGroupList(groupList);
        logList.setType(9);
        Intent intent = new Intent(context, ShareCommonLogListActivity.class);
        intent.putExtra("commonLogList", logList);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, such as an application or service context.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
