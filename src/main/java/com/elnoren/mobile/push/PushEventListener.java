/*
 * Callback contract the dispatcher invokes for each push event: raw message, new token,
 * notification with optional custom payload, and error code.
 */
package com.elnoren.mobile.push;

import android.content.Context;

/**
 * 抽象接口，负责接收外部消息推送，不需要关心消息推送具体的sdk供应商
 */
public interface PushEventListener
{
    /**
     * 推送处理：
     * 作为推送入口，统一接口，向下层处理推送
     * 通知栏和自定义消息的处理
     */
    void onMessage2(Context context, String message);
    void onToken(Context context, String token);
    void onNotification(Context context, String title, String message, String customerMessage);
    void onError(Context context, int errorCode);

}
