/*
 * Process-wide registry that fans one keyboard-visibility callback out to many listeners. Callers
 * hand getKeyboardListener() to the keyboard source, and each event it receives goes through
 * dispatchVisibility to every registered listener in insertion order.
 */
package com.elnoren.library.app;

import android.app.Activity;

import androidx.annotation.MainThread;

import com.elnoren.library.helper.KeyboardUtils.KeyboardListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * 监听系统输入法： 当键盘弹出的时候给一个状态
 * 多分支
 */
public class KeyboardListenerRegistry {
    /**
     * A copy-on-write list, so a dispatch iterates a snapshot; listeners added or removed during a
     * callback take effect from the next event.
     */
    public CopyOnWriteArrayList<KeyboardListener> listeners = new CopyOnWriteArrayList<>();
    public KeyboardListener keyboardListener = new KeyboardListener() {
        @Override
        public boolean onKeyboardVisibilityChanged(Activity activity, boolean visible, int height) {
            dispatchVisibility(activity, visible, height);
            // Always reports false to its caller, whatever the listeners did.
            return false;
        }
    };


    /**
     * The holder class delays creating the shared instance until getInstance first touches it, and
     * class initialization creates it once.
     */
    public static class SingletonHolder {
        public static final KeyboardListenerRegistry instance = new KeyboardListenerRegistry();
    }

    public KeyboardListenerRegistry() {
    }

    public static KeyboardListenerRegistry getInstance() {
        return SingletonHolder.instance;
    }

    @MainThread
    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    @MainThread
    public void removeListener(KeyboardListener listener) {
        listeners.remove(listener);
    }

    @MainThread
    public void clearListeners() {
        listeners.clear();
    }

    public KeyboardListener getKeyboardListener() {
        return keyboardListener;
    }

    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    public final void dispatchVisibility(Activity activity, boolean visible, int height) {
        Iterator<KeyboardListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            KeyboardListener listener = itr.next();
            // Null entries are skipped, and a Throwable from one listener is printed so the
            // remaining listeners still get the event.
            if (null != listener) {
                try {
                    listener.onKeyboardVisibilityChanged(activity, visible, height);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
