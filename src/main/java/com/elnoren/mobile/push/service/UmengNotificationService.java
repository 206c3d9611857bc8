/*
 * Receives custom push messages through UmengMessageService, takes the intent's "body" extra and
 * hands any non-empty text to the shared PushMessageListener instance.
 */
package com.elnoren.mobile.push.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.push.PushListener;
import com.elnoren.mobile.push.PushMessageListener;
import com.umeng.message.UmengMessageService;

/**
 * 自定义服务继承UmengMessageService，用来处理自定义消息
 */

public class UmengNotificationService extends UmengMessageService {
    public static final String TAG = "MyCustomMessageService";
    /**
     * Reassigned from PushMessageListener.getInstance() on each non-empty message rather than
     * fixed when the service is created.
     */
    public PushListener pushListener;
    /**
     * 透传消息处理
     */
    public final void handlePassThroughMessage(Context context, String customContent) {
        LogFacade.createWriter().i("AppApplication","透传=消息服务：-------->  " + customContent);
        // Null or empty content is logged but not forwarded.
        if(!TextUtils.isEmpty(customContent)){
            pushListener = PushMessageListener.getInstance();
            if(pushListener != null) {
                pushListener.onMessage(context, customContent);
            }
        }
    }


    @Override
    public void onMessage(Context context, Intent intent) {
        LogFacade.createWriter().i(TAG,"onMessage");
        // Any exception, whether from a null intent or from the listener, is printed and swallowed
        // here, so it does not leave onMessage.
        try {
            handlePassThroughMessage(context, intent.getStringExtra("body"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
