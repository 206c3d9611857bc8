/*
 * Activity that sets screen orientation from the orientation sensor and the system auto-rotate
 * setting, and forwards connectivity broadcasts to an overridable onNetworkChanged hook.
 * OrientationListener turns sensor angles into calls to lockPortrait, lockLandscape or
 * lockReverseLandscape, steered by SensorState flags that its request methods set for
 * button-driven changes. The lock methods record the request in LockState, call
 * setRequestedOrientation and fire the empty on...Entered hooks. autoRotateEnabled gates the
 * listener. onCreate builds the helpers and registers the receiver, onResume and onPause attach
 * and detach the observer and listener, and onDestroy releases the listener and receiver.
 */
package com.elnoren.mobile.rklive;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;

import app.permission.BroadcastPermissions;
import app.util4.CommonUtils2;
import com.elnoren.library.app.BaseActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class RkBaseLiveActivity extends BaseActivity {
    public static final String LIVE_PARAMS_KEY = "live_params";
    public static final String RK_PARAMS_KEY = "rk_params";
    public static final String TITLE_KEY = "title";
    /**
     * While this is false, OrientationListener ignores readings. It starts from the system setting
     * in onCreate, follows it through RotationObserver and through each handled reading, and the
     * SensorState request methods force it true so the next reading is handled even when
     * auto-rotate is off.
     */
    public boolean autoRotateEnabled = false;
    public ConnectivityReceiver connectivityReceiver;
    public final LockState lockState = new LockState();
    public OrientationListener orientationListener;
    public RotationObserver rotationObserver;
    public final SensorState sensorState = new SensorState();
    public NBSTraceUnit traceUnit;

    public class ConnectivityReceiver extends BroadcastReceiver {
        public ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity changes reach onNetworkChanged; the wifi STATE_CHANGE action that
            // onCreate also registers passes through without effect. Both flags are computed from
            // the context when the broadcast is delivered.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                onNetworkChanged(CommonUtils2.isNetworkAvailable(context), CommonUtils2.isMobileConnected(context));
            }
        }
    }

    /** Orientation currently requested from the system. */
    public class LockState {
        public boolean landscapeLocked;
        public boolean portraitLocked;
        public boolean reverseLandscapeLocked;

        public LockState() {
            this.portraitLocked = false;
            this.landscapeLocked = false;
            this.reverseLandscapeLocked = false;
        }
    }

    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Angles arrive as 0 to 359 degrees, or -1 when the device lies flat. A reading of -1,
            // 45, 315 or anything from 135 to 225 falls in none of the three bands below and
            // changes nothing.
            if (RkBaseLiveActivity.this.autoRotateEnabled) {
                // The setting is re-read before the reading is classified, so the reading that
                // discovers auto-rotate is off is still acted on; only later readings are dropped.
                RkBaseLiveActivity.this.autoRotateEnabled = RkBaseLiveActivity.this.readSystemAutoRotate();
                // device held upright
                if ((orientation >= 0 && orientation < 45) || orientation > 315) {
                    // An upright reading clears the side flags. If a reverse-landscape request is
                    // pending, the screen goes to plain landscape and reverseLocked is set, which
                    // keeps later upright readings from switching to portrait until a sideways
                    // reading clears it.
                    RkBaseLiveActivity.this.sensorState.portrait = false;
                    RkBaseLiveActivity.this.sensorState.landscape = false;
                    if (RkBaseLiveActivity.this.sensorState.reverseLandscape) {
                        RkBaseLiveActivity.this.lockLandscape();
                        RkBaseLiveActivity.this.sensorState.reverseLandscape = false;
                        RkBaseLiveActivity.this.sensorState.reverseLocked = true;
                    } else if (!RkBaseLiveActivity.this.sensorState.reverseLocked) {
                        RkBaseLiveActivity.this.lockPortrait();
                    } else {
                        return;
                    }
                // device turned to the left
                } else if (orientation > 225 && orientation < 315) {
                    // A pending portrait request is consumed by keeping portrait and setting
                    // landscape, which makes later readings in this band do nothing until an
                    // upright reading clears it. Example: with landscape locked, a toggle locks
                    // portrait and sets the portrait flag; a reading of 270 sets landscape, 280 is
                    // ignored, 10 clears the flag, and the next 270 locks landscape again.
                    RkBaseLiveActivity.this.sensorState.reverseLandscape = false;
                    RkBaseLiveActivity.this.sensorState.reverseLocked = false;
                    if (RkBaseLiveActivity.this.sensorState.portrait) {
                        RkBaseLiveActivity.this.lockPortrait();
                        RkBaseLiveActivity.this.sensorState.portrait = false;
                        RkBaseLiveActivity.this.sensorState.landscape = true;
                    } else if (!RkBaseLiveActivity.this.sensorState.landscape) {
                        RkBaseLiveActivity.this.lockLandscape();
                    } else {
                        return;
                    }
                // device turned to the right
                } else if (orientation > 45 && orientation < 135) {
                    // Follows the same steps as the band above, except that a fresh turn locks
                    // reverse landscape.
                    RkBaseLiveActivity.this.sensorState.reverseLandscape = false;
                    RkBaseLiveActivity.this.sensorState.reverseLocked = false;
                    if (RkBaseLiveActivity.this.sensorState.portrait) {
                        RkBaseLiveActivity.this.lockPortrait();
                        RkBaseLiveActivity.this.sensorState.portrait = false;
                        RkBaseLiveActivity.this.sensorState.landscape = true;
                    } else if (!RkBaseLiveActivity.this.sensorState.landscape) {
                        RkBaseLiveActivity.this.lockReverseLandscape();
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /** Tracks changes of the system auto-rotate setting. */
    public class RotationObserver extends ContentObserver {
        public ContentResolver contentResolver = RkBaseLiveActivity.this.getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        public void registerObserver() {
            try {
                // Watches only the exact auto-rotate setting URI (notifyForDescendants false). A
                // failure is printed and swallowed, and this observer then sends no updates.
                this.contentResolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), false, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void unregisterObserver() {
            this.contentResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            RkBaseLiveActivity.this.autoRotateEnabled = RkBaseLiveActivity.this.readSystemAutoRotate();
        }
    }

    /**
     * Flags shared between button actions and OrientationListener. portrait and reverseLandscape
     * mark pending requests that the listener consumes on the next matching reading, landscape
     * marks that a portrait request was already honoured while the device was sideways, and
     * reverseLocked holds landscape against upright readings.
     */
    public class SensorState {
        public boolean landscape;
        public boolean portrait;
        public boolean reverseLandscape;
        public boolean reverseLocked;

        public SensorState() {
            this.portrait = false;
            this.landscape = false;
            this.reverseLandscape = false;
            this.reverseLocked = false;
        }

        /**
         * Each request method also forces autoRotateEnabled true so the listener handles the next
         * reading, which then re-reads the real setting.
         */
        public void requestPortrait() {
            this.portrait = true;
            this.reverseLandscape = false;
            RkBaseLiveActivity.this.autoRotateEnabled = true;
        }

        public void requestLandscape() {
            this.reverseLandscape = false;
            this.reverseLocked = false;
            RkBaseLiveActivity.this.autoRotateEnabled = true;
        }

        public void requestReverseLandscape() {
            this.reverseLandscape = true;
            this.portrait = false;
            RkBaseLiveActivity.this.autoRotateEnabled = true;
        }

        public boolean isLandscape() {
            return this.landscape;
        }

        public boolean isReverseLocked() {
            return this.reverseLocked;
        }

        /** The full-screen button: portrait goes to landscape, either landscape back to portrait. */
        public void toggleOrientation() {
            // portraitLocked is the only test, so a press from reverse landscape goes to portrait,
            // not to plain landscape.
            if (RkBaseLiveActivity.this.lockState.portraitLocked) {
                requestLandscape();
                RkBaseLiveActivity.this.lockLandscape();
            } else {
                switchToPortrait();
            }
        }

        /** True while the screen is held in reverse landscape. */
        public boolean isLandscapeLocked() {
            return RkBaseLiveActivity.this.lockState.reverseLandscapeLocked;
        }

        /** Reverse landscape back to plain landscape. */
        public void unlockLandscape() {
            requestLandscape();
            RkBaseLiveActivity.this.lockLandscape();
        }

        public void switchToPortrait() {
            requestPortrait();
            RkBaseLiveActivity.this.lockPortrait();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private boolean readSystemAutoRotate() {
        // The getInt overload without a default throws when the setting is absent; that case, like
        // any other exception, yields false. Only the value 1 counts as enabled.
        boolean autoRotate = false;
        try {
            if (Settings.System.getInt(getContentResolver(), "accelerometer_rotation") == 1) {
                autoRotate = true;
            }
            return autoRotate;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void lockPortrait() {
        // Clears the other two flags first, then acts only on a real change, so a repeat call
        // issues no new setRequestedOrientation and fires no hook. LockState starts with every
        // flag false, so the first lock call after creation fires its hook.
        this.lockState.landscapeLocked = false;
        this.lockState.reverseLandscapeLocked = false;
        if (!this.lockState.portraitLocked) {
            this.lockState.portraitLocked = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            onPortraitEntered();
        }
    }

    private void lockLandscape() {
        this.lockState.portraitLocked = false;
        this.lockState.reverseLandscapeLocked = false;
        if (!this.lockState.landscapeLocked) {
            this.lockState.landscapeLocked = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            onLandscapeEntered();
        }
    }

    public final void lockReverseLandscape() {
        this.lockState.portraitLocked = false;
        this.lockState.landscapeLocked = false;
        if (!this.lockState.reverseLandscapeLocked) {
            this.lockState.reverseLandscapeLocked = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            onReverseLandscapeEntered();
        }
    }

    /**
     * These empty hooks for subclasses fire once per change of the locked orientation, right after
     * setRequestedOrientation.
     */
    public void onPortraitEntered() {
    }

    public void onLandscapeEntered() {
    }

    public void onReverseLandscapeEntered() {
    }

    public void onNetworkChanged(boolean connected, boolean isMobile) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // The observer is built here but registered only in onResume. The listener is enabled here
        // and again in onResume; OrientationEventListener.enable does nothing when the listener is
        // already enabled.
        this.rotationObserver = new RotationObserver(new Handler());
        this.autoRotateEnabled = readSystemAutoRotate();
        this.orientationListener = new OrientationListener(this);
        this.orientationListener.enable();
        if (this.connectivityReceiver == null) {
            this.connectivityReceiver = new ConnectivityReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Passing a broadcast permission limits delivery to senders that hold it, and the null
        // scheduler runs onReceive on the main thread. The matching unregisterReceiver call is in
        // onDestroy.
        registerReceiver(this.connectivityReceiver, filter, BroadcastPermissions.getBroadcastPermission(this), null);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.orientationListener != null) {
            this.orientationListener.disable();
        }
        if (this.connectivityReceiver != null) {
            unregisterReceiver(this.connectivityReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers both again but does not re-read the setting, so autoRotateEnabled
        // keeps the value it had before the pause.
        this.rotationObserver.unregisterObserver();
        this.orientationListener.disable();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        this.rotationObserver.registerObserver();
        this.orientationListener.enable();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
