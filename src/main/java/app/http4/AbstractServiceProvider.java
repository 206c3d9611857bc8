package app.http4;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the connection to one of this app's bound services, named by its action: attach keeps the
 * context to bind from, connect binds, isReady tells whether the service is connected, detach
 * unbinds, and release also lets go of the context.
 */
public abstract class AbstractServiceProvider implements ServiceConnection {
    public Context context;
    public boolean bound;
    public volatile boolean ready;

    /** The intent action the service answers to. */
    public abstract String getServiceName();

    public void attach(Context context) {
        this.context = context;
    }

    public void connect() {
        if (bound || context == null) {
            return;
        }
        Intent intent = new Intent(getServiceName());
        intent.setPackage(context.getPackageName());
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public boolean isReady() {
        return ready;
    }

    public void detach() {
        if (bound && context != null) {
            context.unbindService(this);
        }
        bound = false;
        ready = false;
    }

    public void release() {
        detach();
        context = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ready = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ready = false;
    }
}
