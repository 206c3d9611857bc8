package com.torsavel.mobile.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base of the cast client's media pages: its handler, registered with HandlerManager under the page's
 * class, passes the cast service's messages to dispatchMessage; initViews runs once the view is made.
 */
public class BaseFragment extends Fragment {
    public Handler handler;
    public Toast toast;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void initViews() {
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (isAdded()) {
                        BaseFragment.this.dispatchMessage(msg, msg.what);
                    }
                }
            };
            HandlerManager.getInstance().register(getClass().hashCode(), handler);
        }
        return handler;
    }

    /** A message for this page, with its code; subclasses handle the codes they know. */
    public void dispatchMessage(Message msg, int what) {
    }

    public void showToastRes(int resId) {
        if (getContext() == null) {
            return;
        }
        showToastText(getString(resId));
    }

    public void showToast(int resId) {
        showToastRes(resId);
    }

    public void showToastMessage(String text) {
        showToastText(text);
    }

    public void showToastText(String text) {
        if (getContext() == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            HandlerManager.getInstance().unregister(handler);
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
