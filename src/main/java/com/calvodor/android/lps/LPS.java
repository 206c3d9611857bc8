package com.calvodor.android.lps;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The long-lived push connection (LPS) of one service type: an MQTT connection to the broker the
 * server named at sign-in. What the connection hears reaches RKPushNotifyService, which hands it
 * to the listener registered for the type.
 */
public class LPS {
    private static Context sContext;
    private static final Map<String, RKPushMessageListener> listeners = new HashMap<String, RKPushMessageListener>();

    private final String type;
    private NPSConnect connect;

    public LPS(String type) {
        this.type = type;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void setDebug(boolean debug) {
        com.calvodor.sdkbase.ZalveToLog.setDebug(debug);
    }

    public static void registerNPSMessageListener(String type, RKPushMessageListener listener) {
        synchronized (listeners) {
            listeners.put(type, listener);
        }
    }

    static RKPushMessageListener getListener(String type) {
        synchronized (listeners) {
            return listeners.get(type);
        }
    }

    /** Makes this type's connection (dropping an earlier one); startLPS then connects it. */
    public synchronized void init(Context context, String clientId, String ip, String port, String password, String topic) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
        if (connect != null) {
            connect.disconnect();
        }
        connect = new NPSConnect(sContext, type);
        connect.setOnRemoveListener(new NPSConnect.OnRemoveListener() {
            @Override
            public void onRemove(NPSConnect removed) {
                synchronized (LPS.this) {
                    if (connect == removed) {
                        connect = null;
                    }
                }
            }
        });
    }

    public synchronized void startLPS(String clientId, String ip, String port, String password, String topic) {
        if (connect == null) {
            init(sContext, clientId, ip, port, password, topic);
        }
        connect.connect(ip, port, clientId, password, topic);
    }

    public synchronized void unInit() {
        if (connect != null) {
            connect.disconnect();
            connect = null;
        }
    }
}
