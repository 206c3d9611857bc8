/*
 * Fragment base that gives each instance one Handler, a LifecycleAwareHandler created with this
 * fragment.
 */
package com.elnoren.android.app;

import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.elnoren.android.os.LifecycleAwareHandler;

public class BaseFragment extends Fragment {

    public final Handler handler = new LifecycleAwareHandler(this);

    public Handler getHandler() {
        return this.handler;
    }
}
