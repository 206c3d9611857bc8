/*
 * Runs one screen recording through a single shared instance. requestCapture keeps the application
 * context and the video name and opens the system capture prompt; the activity then passes the
 * prompt's result to grantProjection, which binds ScreenRecordService and, once it is connected,
 * names the file, shows the notification, hands over the grant and starts recording. The notify
 * methods pass each event to every registered callback, and release stops the recording and
 * unbinds so a later grant can bind again.
 */
package com.elnoren.mobile.course.screenRecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One screen recording at a time: asks the user for the screen capture, runs ScreenRecordService
 * with the grant and tells the callbacks what the recording does (started, time, finished with
 * its file, failed).
 */
public class ScreenCaptureManager {

    public interface Callback {
        void onStart();

        void onTick(String timeTip);

        void onFinished(String filePath);

        void onError(String errorMsg);
    }

    public static ScreenCaptureManager instance;

    /**
     * Iterating over a snapshot lets a callback remove itself during a notify loop without a
     * ConcurrentModificationException.
     */
    public final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    public Context context;
    public String videoName;
    public ScreenRecordService service;
    public ServiceConnection connection;

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized ScreenCaptureManager getInstance() {
        if (instance == null) {
            instance = new ScreenCaptureManager();
        }
        return instance;
    }

    /** Screen capture needs MediaProjection (Android 5). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** A recording session holds the recording service. */
    public boolean isActive() {
        return service != null;
    }

    public boolean isRecording() {
        return service != null && service.isRecording();
    }

    public String getVideoName() {
        return videoName;
    }

    /** Asks for the screen capture; the answer comes to the activity under requestCode, then grantProjection. */
    public void requestCapture(Activity activity, String name, int requestCode) {
        // Keeps the application context, not the activity, because the binding can outlive the
        // activity.
        context = activity.getApplicationContext();
        videoName = name;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    /** Starts recording with the user's grant, in the recording service. */
    public void grantProjection(final int resultCode, final Intent data) {
        // Does nothing before requestCapture has set the context, or while a binding is already
        // held; release clears the connection.
        if (context == null || connection != null) {
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The service is set only once binding completes, so isActive stays false between
                // bindService and this callback.
                service = ((ScreenRecordService.LocalBinder) binder).getService();
                service.setFileNamePrefix(videoName);
                service.showNotification();
                service.initProjection(resultCode, data);
                // If recording cannot start, callbacks get onError, but the service stays bound
                // until release is called.
                if (!service.startRecording()) {
                    notifyRecordFailed("ScreenRecorder start fail");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The connection is kept here, so grantProjection keeps returning early until
                // release clears it.
                service = null;
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running.
        context.bindService(new Intent(context, ScreenRecordService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void stopRecording() {
        if (service != null) {
            service.stopRecording();
        }
    }

    public void addCallback(Callback callback) {
        // Ignores null and callbacks already registered, compared with equals, so a callback is
        // never told about the same event twice.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Ends the session: stops a recording still running and lets the service go. */
    public void release() {
        stopRecording();
        // Unbinds only when a binding was made; context is kept, so a new grant can bind without
        // another requestCapture.
        if (connection != null && context != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
    }

    public void notifyRecordStarted() {
        for (Callback callback : callbacks) {
            callback.onStart();
        }
    }

    public void notifyTimeUpdate(String timeTip) {
        for (Callback callback : callbacks) {
            callback.onTick(timeTip);
        }
    }

    public void notifyRecordStopped(String filePath) {
        for (Callback callback : callbacks) {
            callback.onFinished(filePath);
        }
    }

    public void notifyRecordFailed(String errorMsg) {
        for (Callback callback : callbacks) {
            callback.onError(errorMsg);
        }
    }
}
