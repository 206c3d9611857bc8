package com.torsavel.mobile.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screen-cast client's screens: its handler is registered with HandlerManager under the
 * screen's class, so the cast service's messages reach dispatchMessage; initViews runs once the content
 * view is set; resumed/stopped tell whether the screen is in front; a loading dialog and toasts.
 */
public class BaseActivity extends AppCompatActivity {
    public boolean resumed;
    public boolean stopped;
    public ActivityHandler handler;
    public ProgressDialog loadingDialog;
    public Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHandler();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    /** Binds the screen's views; called once the content view is set. */
    public void initViews() {
    }

    /** Screens with no views of their own (dialog screens) keep their window without a title. */
    public void initDefaultViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new ActivityHandler(this);
        }
        return handler;
    }

    public void setHandler() {
        HandlerManager.getInstance().register(getClass().hashCode(), getHandler());
    }

    /** A message for this screen, with its code; subclasses handle the codes they know. */
    public void dispatchMessage(Message msg, int what) {
    }

    public void sendEmptyMessage(int what) {
        getHandler().sendEmptyMessage(what);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(true);
        }
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /** The loading dialog with a message (what the screen waits for). */
    public void showProgressDialog(int messageRes) {
        showLoadingDialog();
        loadingDialog.setMessage(getString(messageRes));
    }

    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Clears the loading dialog and toasts before a new file is played. */
    public void prepareMediaPlay() {
        hideDialog();
        clearToasts();
    }

    public void showToastRes(int resId) {
        showToastText(getString(resId));
    }

    public void showToastText(String text) {
        clearToasts();
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void clearToasts() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        stopped = false;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        hideDialog();
        HandlerManager.getInstance().unregister(getHandler());
        getHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
