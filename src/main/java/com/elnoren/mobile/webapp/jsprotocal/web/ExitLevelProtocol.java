/*
 * Leaves the current web page for CLIENT_EXIT_LEVEL and reports how many more levels should close.
 * When the hosting fragment sits inside a HubFragment, the hub's back handling is used and level
 * is ignored. Otherwise the activity finishes with RESULT_OK, adding a level extra when more than
 * one level was requested.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.android.app.HubFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 退出到指定节点K层
 */
@Protocol(name = "CLIENT_EXIT_LEVEL")
public class ExitLevelProtocol extends BaseJsExecutor {

    public ExitLevelProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public void handleExitLevel(String args) {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        int level = 0;
        try {
            if(!StringUtils3.isEmpty(args)){
                JSONObject jsonObject = new JSONObject(args);
                level = jsonObject.optInt("level", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed argument still closes one level, just as a level of 1 would.
            if(getFragment().getParentFragment() instanceof HubFragment){
                ((HubFragment)getFragment().getParentFragment()).onBackPressed();
            }else {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
            return;
        }
        if(getFragment().getParentFragment() instanceof HubFragment){
            ((HubFragment)getFragment().getParentFragment()).onBackPressed();
        }else {
            // For example, level 3 puts 2 in the extra. A level of 1, 0, a negative value or a
            // missing key finishes with no extra.
            if(level > 1){
                //显示第K层，应该是 K-1层
                Intent intent = new Intent();
                intent.putExtra("level", level - 1);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }else{
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

    }

    @Override
    public void execute(String args) {
        handleExitLevel(args);
    }
}
