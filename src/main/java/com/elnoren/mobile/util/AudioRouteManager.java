/*
 * Keeps audio output on a connected Bluetooth or wired headset and tells registered listeners when
 * a headset appears or goes away. While no receiver is registered, addListener registers a
 * broadcast receiver for Bluetooth and headset-plug events. On API 23 and up it also registers an
 * audio device callback, whose add and remove events go through scheduleRefresh. scheduleRefresh
 * folds bursts of events into one main-thread message, which RouteRefreshHandler turns into
 * refreshRoute. refreshRoute compares the shared static headsetConnected flag with a fresh device
 * scan, routes audio or resets the mode, then notifies the listeners. All state is static and
 * shared by every caller.
 */
package com.elnoren.mobile.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.common.receiver.HeadsetReceiver;

import java.util.HashSet;
import java.util.Set;

public class AudioRouteManager {

    /**
     * Message code shared with RouteRefreshHandler; scheduleRefresh removes pending messages of
     * this code before sending, so it leaves only one of its own refreshes queued.
     */
    public static final int MSG_REFRESH_ROUTE = 1;

    /**
     * Listeners notified by refreshRoute; being a HashSet, adding an equal listener twice keeps
     * one entry, so it is called once per change.
     */
    public static Set<RouteListener> listeners = new HashSet<>();

    /**
     * Last known headset state; refreshRoute compares it with a new scan to spot a disconnect, and
     * removeListener resets it to false when the last listener leaves.
     */
    public static boolean headsetConnected = false;

    /**
     * Non-null while the broadcast receiver is registered; addListener and removeListener test it
     * to decide whether to register or unregister.
     */
    public static HeadsetReceiver headsetReceiver;

    /**
     * Created once on API 23 and up and kept after removeListener unregisters it, so a later
     * addListener registers the same instance again.
     */
    public static AudioDeviceCallback audioDeviceCallback;

    /**
     * Bound to the main looper, so refreshes dispatched through it, and the listener calls they
     * make, run on the main thread.
     */
    public static Handler refreshHandler = new RouteRefreshHandler(Looper.getMainLooper());

    /**
     * 添加音频路由监听器
     */
    public static void addListener(RouteListener listener) {
        // Device callbacks need API 23; on older versions no callback is created and only the
        // broadcast receiver is registered.
        if (audioDeviceCallback == null && Build.VERSION.SDK_INT >= 23) {
            audioDeviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    super.onAudioDevicesAdded(addedDevices);
                    // Device changes often arrive in bursts, so each event only reschedules the
                    // refresh instead of running it at once.
                    scheduleRefresh();
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    super.onAudioDevicesRemoved(removedDevices);
                    scheduleRefresh();
                }
            };
        }
        // Registration happens only when no receiver is active, so later listeners just join the
        // set.
        if (headsetReceiver == null) {
            headsetReceiver = new HeadsetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            ContextHelper.getContext().registerReceiver(headsetReceiver, filter);
            // A null handler makes the platform deliver the callbacks on the main looper.
            if (audioDeviceCallback != null && Build.VERSION.SDK_INT >= 23) {
                AudioManager audioManager = (AudioManager) ContextHelper.getContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
            }
        }
        listeners.add(listener);
    }

    /**
     * Removing the pending message before sending restarts the 1200 ms wait: events at 0 ms and
     * 500 ms lead to a single refreshRoute at about 1700 ms.
     */
    public static void scheduleRefresh() {
        refreshHandler.removeMessages(MSG_REFRESH_ROUTE);
        refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_ROUTE, 1200);
    }

    /**
     * A present headset is routed to and reported on every refresh, even if it was already
     * connected, while a missing headset is reported only on the connected-to-disconnected
     * transition; with no headset before or after, nothing happens.
     */
    public static void refreshRoute() {
        // Drops any queued refresh, since this call already does that work.
        refreshHandler.removeMessages(MSG_REFRESH_ROUTE);
        // The old value must be read before updateHeadsetConnected overwrites the shared flag, or
        // the disconnect branch could never be reached.
        boolean oldConnected = headsetConnected;
        headsetConnected = updateHeadsetConnected();
        if (headsetConnected) {
            routeToHeadset();
            notifyListeners(true);
        } else if (oldConnected) {
            // On disconnect the loudspeaker is turned off and communication mode is set before
            // listeners hear about it.
            AudioManager audioManager = (AudioManager) ContextHelper.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            notifyListeners(false);
        }
    }

    /**
     * Calls the matching hook on every listener in HashSet iteration order, which is unspecified;
     * an empty set does nothing.
     */
    public static void notifyListeners(boolean connected) {
        for (RouteListener listener : listeners) {
            if (connected) {
                listener.onHeadsetConnected();
            } else {
                listener.onHeadsetDisconnected();
            }
        }
    }

    /**
     * 移除音频路由监听器，当所有的 listener 均移除时，将自动销毁并置空对应变量（例如：headsetReceiver 及相关监听与广播接收）
     */
    public static void removeListener(RouteListener listener) {
        // Removing a listener that was never added still runs the teardown check, which acts only
        // when the set is empty and a receiver is registered.
        listeners.remove(listener);
        if (listeners.isEmpty() && headsetReceiver != null) {
            ContextHelper.getContext().unregisterReceiver(headsetReceiver);
            // Clearing the receiver lets the next addListener register again, and resetting the
            // flag makes the next refresh start from a disconnected state.
            headsetReceiver = null;
            headsetConnected = false;
            if (audioDeviceCallback != null && Build.VERSION.SDK_INT >= 23) {
                AudioManager audioManager = (AudioManager) ContextHelper.getContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
            }
        }
    }

    /**
     * 音频路由到蓝牙或外接耳机
     */
    public static boolean routeToHeadset() {
        // Speakerphone is switched off first so it does not take the output away from the headset.
        AudioManager audioManager = (AudioManager) ContextHelper.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
        // Bluetooth comes first: when both kinds are present only SCO is started and the wired
        // flag is left untouched.
        if (isBluetoothHeadsetConnected()) {
            // SCO setup is skipped when SCO is already on; any exception while starting it is
            // printed and swallowed.
            if (!audioManager.isBluetoothScoOn()) {
                try {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        } else if (isWiredHeadsetConnected()) {
            audioManager.setWiredHeadsetOn(true);
        }
        // Returns true in every case, whether or not a route change took effect.
        return true;
    }

    /**
     * Assigns the shared flag as well as returning it, so a call on its own changes what
     * refreshRoute later compares against.
     */
    public static boolean updateHeadsetConnected() {
        return headsetConnected = isBluetoothHeadsetConnected() || isWiredHeadsetConnected();
    }

    /**
     * On API 23 and up an output counts if its type is wired headset or its upper-cased product
     * name contains HEADSET, so a name like "usb headset" also matches; older versions fall back
     * to isWiredHeadsetOn.
     */
    public static boolean isWiredHeadsetConnected() {
        AudioManager audioManager = (AudioManager) ContextHelper.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            AudioDeviceInfo[] outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            boolean wiredHeadsetAvailable = false;
            if (outputs != null) {
                for (int i = 0; i < outputs.length; i++) {
                    AudioDeviceInfo output = outputs[i];
                    if (AudioDeviceInfo.TYPE_WIRED_HEADSET == output.getType() ||
                            (output.getProductName() != null && output.getProductName().toString().toUpperCase().contains("HEADSET"))) {
                        wiredHeadsetAvailable = true;
                        break;
                    }
                }
            }
            return wiredHeadsetAvailable;
        } else {
            return audioManager.isWiredHeadsetOn();
        }
    }

    /**
     * On API 23 and up either an SCO or an A2DP output counts; older versions ask the default
     * adapter for the headset profile state and return false when the device has no Bluetooth
     * adapter.
     */
    public static boolean isBluetoothHeadsetConnected() {
        if (Build.VERSION.SDK_INT >= 23) {
            AudioManager audioManager = (AudioManager) ContextHelper.getContext().getSystemService(Context.AUDIO_SERVICE);
            AudioDeviceInfo[] outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            boolean bleHeadsetAvailable = false;
            if (outputs != null) {
                for (int i = 0; i < outputs.length; i++) {
                    AudioDeviceInfo output = outputs[i];
                    if (AudioDeviceInfo.TYPE_BLUETOOTH_SCO == output.getType() || AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == output.getType()) {
                        bleHeadsetAvailable = true;
                        break;
                    }
                }
            }
            return bleHeadsetAvailable;
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && BluetoothAdapter.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        }
    }

    /**
     * onHeadsetConnected can fire repeatedly while a headset stays connected, once per refresh.
     */
    public interface RouteListener {
        void onHeadsetConnected();

        void onHeadsetDisconnected();
    }

}
