package com.elnoren.library.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.helper.WeakReferenceHandler;
import com.elnoren.library.app.swipeback.SwipeBackActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the app's screens: gives every screen the same status bar (blended with the eye
 * protection colour while that mode is on), closing by a swipe from the left edge (SwipeBackHelper)
 * and lets other screens send it coded messages.
 */
public class BaseActivity extends AppCompatActivity implements MessageHost, SwipeBackActivity {

    public final CopyOnWriteArrayList<MessageReceiver> messageReceivers = new CopyOnWriteArrayList<>();

    public WeakReferenceHandler<BaseActivity> weakHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackHelper.onCreate(this);
        setStatusBarColor();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    /** The colour the status bar has with eye protection off; white unless a screen says else. */
    public int getBaseStatusBarColor() {
        return Color.WHITE;
    }

    /** Applied once in onCreate; screens override it to keep their own status bar. */
    public void setStatusBarColor() {
        AppLifecycleManager manager = AppLifecycleManager.getInstance();
        if (manager != null && manager.isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(getWindow(), manager.getProtectionLevel(), getBaseStatusBarColor(), true);
        } else {
            StatusBarUtils.applyStatusBarStyle(getWindow(), getBaseStatusBarColor(), true);
        }
    }

    /** Called before a swipe gesture closes the screen. */
    @Override
    public void onSwipeToCloseBefore() {
    }

    @Override
    public void addMessageReceiver(MessageReceiver receiver) {
        if (receiver != null && !messageReceivers.contains(receiver)) {
            messageReceivers.add(receiver);
        }
    }

    @Override
    public void removeMessageReceiver(MessageReceiver receiver) {
        messageReceivers.remove(receiver);
    }

    /**
     * The screen sees the message first (onReceiveMessage); when it doesn't consume it, every
     * registered receiver gets it.
     */
    @Override
    public void sendMessage(int messageCode, Bundle params) {
        if (onReceiveMessage(messageCode, params)) {
            return;
        }
        for (MessageReceiver receiver : messageReceivers) {
            receiver.deliver(this, messageCode, params);
        }
    }

    /** Returns true when the screen has consumed the message. */
    public boolean onReceiveMessage(int messageCode, Bundle params) {
        return false;
    }

    @Override
    public Activity previousActivity() {
        AppLifecycleManager manager = AppLifecycleManager.getInstance();
        return manager != null ? manager.getPreviousActivity(this) : null;
    }

    /** A main-thread handler that passes its messages to handleMessage while the screen lives. */
    public WeakReferenceHandler<BaseActivity> getWeakHandler() {
        if (weakHandler == null) {
            weakHandler = new WeakReferenceHandler<BaseActivity>(this) {
                @Override
                public void handleMessage(BaseActivity activity, Message msg) {
                    activity.handleMessage(msg);
                }
            };
        }
        return weakHandler;
    }

    public void handleMessage(Message msg) {
    }

    @Override
    public void onDestroy() {
        if (weakHandler != null) {
            weakHandler.removeCallbacksAndMessages(null);
        }
        SwipeBackHelper.onDestroy(this);
        super.onDestroy();
    }
}
