/*
 * Routes Android Handler messages between components, keyed by the hash code of a Class object. A
 * caller gets its key from registerCallerClass, which finds a class on the call stack and records
 * its short name, and then pairs that key with a Handler through register. The send methods
 * deliver to the Handler under one key, and the broadcast methods deliver to every registered
 * Handler. unregister drops a Handler by identity. One shared instance comes from getInstance, and
 * findClassName turns a key back into a readable name for logging.
 */
package com.torsavel.mobile.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.torsavel.mobile.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class HandlerManager {

    public static final String TAG = "HandlerManager";

    /**
     * The holder class is loaded only on the first getInstance call, so the shared instance is
     * created lazily without explicit locking.
     */
    private static class SingletonHolder {

        static final HandlerManager INSTANCE = new HandlerManager();
    }

    public static HandlerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Maps a class hash key to its Handler, with at most one Handler per key.
     */
    public SparseArray<Handler> handlers = new SparseArray<>();

    /**
     * Maps a short class name to its hash key. findClassName reads it in reverse to turn a key
     * into a name.
     */
    public HashMap<String, Integer> classHashes = new HashMap<>();

    public HandlerManager() {
    }

    public void register(int clsHashCode, Handler h) {
        // put replaces any Handler already registered under the same key.
        handlers.put(clsHashCode, h);
        LogHelper.logMessageWithCaller("Holder=" + findClassName(clsHashCode));
    }

    /**
     * Returns the hash code of the Class object for the stack frame at index level. Index 0 is
     * this method's own frame, so level 1 is its direct caller. On ClassNotFoundException the
     * trace is printed, nothing is recorded and 0 is returned.
     */
    public int registerCallerClass(int level) {
        int clsHashCode = 0;
        String callerClassName = new Throwable().getStackTrace()[level].getClassName();
        try {
            clsHashCode = Class.forName(callerClassName).hashCode();
            int idx = callerClassName.lastIndexOf(".");
            // Drops the package part. For a.b.Foo the last dot is found and the name becomes Foo.
            // A name with no dot keeps start index 0 and stays whole.
            categoryClass(clsHashCode, callerClassName.substring(idx < 0 ? 0 : idx + 1));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clsHashCode;
    }

    private void categoryClass(int clsHashCode, String shortClassName) {
        // A later class with the same short name replaces the earlier entry.
        classHashes.put(shortClassName, clsHashCode);
        LogHelper.logFormattedWithCaller("className=%s,hashCode=%s", shortClassName, clsHashCode);
    }

    /**
     * Linear scan of classHashes. If two names share a hash, whichever comes first in HashMap
     * order wins. An unknown hash comes back as its decimal text, so 12345 gives "12345".
     */
    public String findClassName(int clsHashCode) {
        for (Map.Entry<String, Integer> entry : classHashes.entrySet()) {
            if (clsHashCode == entry.getValue()) {
                return entry.getKey();
            }
        }
        return clsHashCode + "";
    }

    public void unregister(Handler handler) {
        LogHelper.logCaller();

        // SparseArray.indexOfValue compares references, so only this exact Handler instance
        // matches. Only its first occurrence is removed if it was registered under several keys.
        int index = handlers.indexOfValue(handler);
        if (index >= 0) {
            handlers.removeAt(index);
        }
    }

    /**
     * Cancels the pending messages with this what code on every registered Handler.
     */
    public void removeMessages(int what) {
        for (int index = 0; index < handlers.size(); index++) {
            Handler handler = handlers.valueAt(index);
            if (handler != null) {
                handler.removeMessages(what);
            }
        }
    }

    public void broadcastEmptyMessage(int what) {
        broadcastEmptyMessageDelayed(what, 0);
    }

    public void sendEmptyMessage(int clsHashCode, int what) {
        sendEmptyMessageDelayed(clsHashCode, what, 0);
    }

    public void sendEmptyMessageDelayed(int clsHashCode, int what, long delayMillis) {
        // When no Handler is registered for the key, nothing is logged or sent. The delay is in
        // milliseconds, and 0 queues the message at once.
        int index = handlers.indexOfKey(clsHashCode);
        if (index >= 0) {
            Log.d(TAG, "sendEmptyMessageDelayed : clsHashCode = " + clsHashCode + ", what = " + what);
            Handler handler = handlers.get(clsHashCode);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(what, delayMillis);
            }
        }
    }

    public void broadcastEmptyMessageDelayed(int what, long delayMillis) {
        for (int index = 0; index < handlers.size(); index++) {
            Handler handler = handlers.valueAt(index);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(what, delayMillis);
            }
        }
    }

    public void sendMessageWithObject(int clsHashCode, int what, Object content) {
        // Takes a Message from the system pool. It goes to a single Handler, so no copy is needed.
        Message message = Message.obtain();
        message.what = what;
        message.obj = content;
        sendMessage(clsHashCode, message);
    }

    public void sendMessage(int clsHashCode, Message message) {
        sendMessageDelayed(clsHashCode, message, 0);
    }

    public void broadcastMessageWithObject(int what, Object content) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = content;
        broadcastMessage(message);
    }

    public void broadcastMessage(Message message) {
        broadcastMessageDelayed(message, 0);
    }

    public void sendMessageDelayed(int clsHashCode, Message message, long delayMillis) {
        int index = handlers.indexOfKey(clsHashCode);
        if (index >= 0) {
            Log.d(TAG, "sendMessageDelayed : clsHashCode = " + clsHashCode + ", message.what = " + message.what);
            Handler handler = handlers.get(clsHashCode);
            if (handler != null) {
                handler.sendMessageDelayed(message, delayMillis);
            }
        }
    }

    public void broadcastMessageDelayed(Message message, long delayMillis) {
        Log.d(TAG, "sendMessageDelayed : message.what = " + message.what);
        for (int index = 0; index < handlers.size(); index++) {
            Handler handler = handlers.valueAt(index);
            if (handler != null) {
                // Each Handler gets its own copy from Message.obtain(message), because a Message
                // can sit in only one queue at a time. The message passed in is never queued here.
                handler.sendMessageDelayed(Message.obtain(message), delayMillis);
            }
        }
    }
}
