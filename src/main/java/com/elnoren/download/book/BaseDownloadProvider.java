package com.elnoren.download.book;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the download service named by getActionName (in this app's package) and tells whether it
 * is connected; release unbinds it.
 */
public abstract class BaseDownloadProvider implements ServiceConnection {
    public Context context;
    public boolean bound;
    public boolean connected;

    /** The intent action the download service answers to. */
    public abstract String getActionName();

    public void attach(Context context) {
        this.context = context;
        Intent intent = new Intent(getActionName());
        intent.setPackage(context.getPackageName());
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isBound() {
        return bound;
    }

    /** Binds the service again with the context attached before, when it is not bound. */
    public void connect() {
        if (!bound && context != null) {
            attach(context);
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        connected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        connected = false;
    }

    public void release() {
        if (bound && context != null) {
            context.unbindService(this);
        }
        bound = false;
        connected = false;
    }
}
