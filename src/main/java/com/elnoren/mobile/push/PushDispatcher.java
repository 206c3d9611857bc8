/*
 * Singleton relay that forwards push events to one PushEventListener. Whoever calls setListener
 * receives each later error, token, message and notification; PushHandler does so from
 * startPushIfNetworkReady. Until a listener is set, each notify call is dropped silently.
 */
package com.elnoren.mobile.push;

import android.content.Context;

/**
 * 推送分发器
 */
public class PushDispatcher
{

    public static PushDispatcher instance = new PushDispatcher();

    /**
     * Holds one listener at a time; setListener replaces any earlier one rather than adding to it.
     */
    public PushEventListener listener;

    public PushDispatcher()
    {
    }

    public static PushDispatcher getInstance()
    {
        return instance;
    }

    public void init(Context context)
    {

    }

    public PushEventListener getListener()
    {
        return listener;
    }

    public void notifyError(Context context, int errorCode)
    {
        if (listener != null)
        {
            listener.onError(context, errorCode);
        }
    }

    public void notifyToken(Context context, String token)
    {
        if (listener != null)
        {
            listener.onToken(context, token);
        }
    }

    public void notifyMessage(Context context, String message)
    {
        if (listener != null)
        {
            listener.onMessage2(context, message);
        }
    }

    /**
     * customMessage is passed on unchanged; PushHandler treats a non-empty value as a custom
     * notification.
     */
    public void notifyNotification(Context context, String title, String body, String customMessage)
    {
        if (listener != null)
        {
            listener.onNotification(context, title, body, customMessage);
        }
    }

    public void setListener(PushEventListener listener)
    {
        this.listener = listener;
    }

    public void start(Context context)
    {

    }
}
