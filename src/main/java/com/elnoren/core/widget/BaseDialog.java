package com.elnoren.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class BaseDialog extends Dialog implements LifecycleObserver {
    public  Context hostContext;

    public BaseDialog(@NonNull Context context) {
        super(context);
        initContext(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initContext(context);
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initContext(context);
    }

    private void initContext(Context context) {
        this.hostContext = context;
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).getLifecycle().addObserver(this);
        }
    }

    public void dismiss() {
        // Dismiss is skipped when the host is not an Activity or is already destroyed, so the window
        // is not touched after the Activity has gone away.
        if (hostContext instanceof Activity && !((Activity) hostContext).isDestroyed()) {
            super.dismiss();
            if (hostContext instanceof FragmentActivity) {
                ((FragmentActivity) hostContext).getLifecycle().removeObserver(this);
            }
        }
    }

    /**
     * Called through the lifecycle registration for FragmentActivity hosts; dismisses directly,
     * bypassing the host-state check in dismiss().
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void show() {
        // Showing is skipped for non-Activity hosts and finishing Activities.
        if (hostContext instanceof Activity && !((Activity) hostContext).isFinishing()) {
            super.show();
            if (hostContext instanceof FragmentActivity) {
                ((FragmentActivity) hostContext).getLifecycle().addObserver(this);
            }
        }
    }
}
