/*
 * Handles a tap on a Mi push notification by parsing the message content as JSON, copying four
 * string fields into a Bundle and opening the splash screen with them as extras.
 */
package com.elnoren.mobile.chat.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.activity.SplashActivity;
import com.hyphenate.push.platform.mi.EMMiMsgReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CXEMMiMsgReceiver extends EMMiMsgReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {

        String content = message.getContent();
        String t, f, m, g;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // optString gives an empty string for a missing key, so all four extras are always
            // set.
            t = jsonObject.optString("t");
            f = jsonObject.optString("f");
            m = jsonObject.optString("m");
            g = jsonObject.optString("g");
            Bundle bundle = new Bundle();
            bundle.putString("t", t);
            bundle.putString("f", f);
            bundle.putString("m", m);
            bundle.putString("g", g);
            Intent splashIntent = new Intent();
            splashIntent.putExtras(bundle);
            splashIntent.setClass(context, SplashActivity.class);
            // Starting an activity from a context that is not an activity needs a new task.
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(splashIntent);
        } catch (JSONException e) {
            // Content that is not valid JSON only prints the trace, and no screen is opened.
            e.printStackTrace();
        }
    }
}
