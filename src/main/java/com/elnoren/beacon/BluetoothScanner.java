/*
 * Runs one time-limited Bluetooth LE scan session and reports the outcome to a
 * BluetoothScanListener. startScan reads an optional JSON sign config into scanStage, starts a
 * filtered scan and posts pollRunnable, which advances scanCount once per second. In stage 0 the
 * callbacks collect named devices and hand them over through onDevicesFound. In stage 1 they look
 * for a MAC from deviceMap and report true or false through onScanStateChanged. Every report is
 * preceded by stopScan, which sets stopped so that later callbacks are dropped.
 */
package com.elnoren.beacon;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BluetoothScanner implements LifecycleOwner {

    /**
     * Moving this registry to DESTROYED fires ON_DESTROY, which the observer added in the
     * constructor turns into a stopScan call.
     */
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public static final String TAG = BluetoothScanner.class.getSimpleName();

    @SuppressLint("RestrictedApi")
    public BluetoothScanner(Context context) {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        this.context = context;
        lifecycleRegistry.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    onDestroy();
                }
            }
        });
    }

    public final Context context;
    // 1: check the scanned devices against the configured device map
    public int scanStage;
    /**
     * Named devices from the current stage-0 session, deduplicated by MAC. buildDeviceList
     * rebuilds it, and the same list object is passed to onDevicesFound.
     */
    public final List<BluetoothDeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * Expected devices for stage 1, keyed by MAC address. Only parseSignConfig fills it, with a
     * type-1 config, and it persists across sessions until the next such config.
     */
    public final HashMap<String, BluetoothDevices> deviceMap = new HashMap<>();
    /**
     * Gates the stage-0 stop checks. startScan sets it true; clearing it through setRunning stops
     * stage-0 results from ending the session.
     */
    public boolean running;
    /**
     * Set by stopScan and cleared by startScan. While it is true, both scan callbacks return at
     * once and the poll tick reports nothing.
     */
    public boolean stopped;

    /**
     * These limits count ticks at one per second, with tick 1 near 0 s. Stage 0 may end on found
     * devices from tick 3 (about 2 s) and gives up empty from tick 10. Stage 1 gives up at about
     * tick 10. The poll forces an end at tick 14 (about 13 s). All checks except the poll's run
     * only when a result arrives.
     */
    public static final int FIRST_STAGE_MIN = 3;
    public static final int RETRY_LIMIT = 10;
    public static final int STOP_COUNT_LIMIT = 13;
    public static final int MATCH_COUNT_LIMIT = 10;
    public int scanCount = 0;
    /**
     * The default Handler binds to the Looper of the thread that constructs the scanner, so the
     * ticks run on that thread; constructing on a thread without a Looper throws.
     */
    public final Handler handler = new Handler();

    public BluetoothScanListener listener;

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Returns true at the first result whose device address maps to a non-null entry in deviceMap.
     * Results without a device are skipped, and an empty list gives false.
     */
    public final boolean containsTargetDevice(List<ScanResult> results) {
        boolean contains = false;
        for (ScanResult scanResult : results) {
            if (isNotNull(scanResult.getDevice())) {
                contains = (deviceMap.get(scanResult.getDevice().getAddress()) != null);
                if (contains) {
                    break;
                }
            }
        }
        return contains;
    }

    public void onDestroy() {
        stopScan();
    }

    @SuppressLint("MissingPermission")
    public final void buildDeviceList(List<ScanResult> results) {
        deviceEntities.clear();
        BluetoothDeviceEntity deviceEntity;
        for (ScanResult scanResult : results) {
            BluetoothDevice device = scanResult.getDevice();
            if (device == null) {
                continue;
            }
            if (TextUtils.isEmpty(device.getName()) || device.getName().equalsIgnoreCase("N/A")) {
                continue;
            }
            deviceEntity = new BluetoothDeviceEntity();
            deviceEntity.setName(device.getName());
            deviceEntity.setMacAddress(device.getAddress());
            boolean contains = deviceEntities.contains(deviceEntity);
            if (!contains) {
                deviceEntities.add(deviceEntity);
            }
        }
    }

    /**
     * All stage-0 results of the session: onScanResult appends to it, onBatchScanResults replaces
     * it, and both startScan and stopScan clear it.
     */
    public final List<ScanResult> scanResults = new ArrayList<>();
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (stopped) {
                return;
            }
            if (scanStage == 0) {
                // Each single result is appended and the whole list is parsed again, so
                // deviceEntities covers every result seen since the session began.
                scanResults.add(result);
                buildDeviceList(scanResults);
                if (running) {
                    // Before tick 3 results are only collected. From then on, any result that
                    // leaves at least one named device ends the session with the list.
                    if (scanCount >= FIRST_STAGE_MIN) {
                        if (!CollectionUtils.isEmpty(deviceEntities)) {
                            // 扫描到设备，停止扫描
                            stopScan();
                            if (isNotNull(listener)) {
                                listener.onDevicesFound(deviceEntities);
                            }
                            return;
                        }
                        // From tick 10, with still no named device, the session ends and the
                        // listener receives the empty list.
                        if (scanCount >= RETRY_LIMIT) {
                            // 扫描不到设备，停止扫描
                            stopScan();
                            if (isNotNull(listener)) {
                                listener.onDevicesFound(deviceEntities);
                            }
                        }
                    }
                }
            } else if (scanStage == 1) {
                List<ScanResult> scanResultList = new ArrayList<>();
                scanResultList.add(result);
                boolean contains = containsTargetDevice(scanResultList);
                // A match ends the session only when a listener is set; without one the scan keeps
                // running.
                if (isNotNull(listener) && contains) {
                    stopScan();
                    listener.onScanStateChanged(true);
                    return;
                }
                // When there is no match by tick 10, the session ends with false, but only once
                // the next result arrives; silent periods are left to pollRunnable.
                if (isNotNull(listener) && scanCount >= MATCH_COUNT_LIMIT) {
                    stopScan();
                    listener.onScanStateChanged(false);
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            if (stopped) {
                return;
            }
            if (scanStage == 0) {
                // A batch replaces the earlier results instead of adding to them, so
                // deviceEntities reflects only the latest batch.
                scanResults.clear();
                scanResults.addAll(results);
                buildDeviceList(scanResults);
                if (running) {
                    if (scanCount >= FIRST_STAGE_MIN) {
                        if (!CollectionUtils.isEmpty(deviceEntities)) {
                            // 扫描到设备，停止扫描
                            stopScan();
                            if (isNotNull(listener)) {
                                listener.onDevicesFound(deviceEntities);
                            }
                            return;
                        }
                        if (scanCount >= RETRY_LIMIT) {
                            // 扫描不到设备，停止扫描
                            stopScan();
                            if (isNotNull(listener)) {
                                listener.onDevicesFound(deviceEntities);
                            }
                        }
                    }
                }
            } else if (scanStage == 1) {
                boolean contains = containsTargetDevice(results);
                if (isNotNull(listener) && contains) {
                    stopScan();
                    listener.onScanStateChanged(true);
                    return;
                }
                if (isNotNull(listener) && scanCount > MATCH_COUNT_LIMIT) {
                    stopScan();
                    listener.onScanStateChanged(false);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // A failure is only logged. A listener still gets its report when pollRunnable passes
            // its limit.
            Log.i("onScanFailed", "" + errorCode);
        }
    };

    public final boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * Runs once per second during a session. Past STOP_COUNT_LIMIT it ends the session, reporting
     * false in stage 1 and the current device list in any other stage.
     */
    public final Runnable pollRunnable = new Runnable() {

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            scanCount++;
            // Rescheduling before the stop check matters: stopScan then removes the post just
            // queued, whereas a post made after stopScan would keep ticking after the session
            // ended.
            handler.postDelayed(this, 1000);
            if (!stopped && scanCount > STOP_COUNT_LIMIT && isNotNull(listener)) {
                stopScan();
                if (scanStage == 1) {
                    listener.onScanStateChanged(false);
                } else {
                    listener.onDevicesFound(deviceEntities);
                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    /**
     * Copies the config's type into scanStage. For type 1 it also rebuilds deviceMap keyed by MAC,
     * where a later duplicate MAC overwrites an earlier one. An empty config or a JSON parse
     * failure leaves scanStage and deviceMap as they were.
     */
    public final void parseSignConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            // 没有校验配置，直接返回
            return;
        }
        try {
            BluetoothSignEntity bluetoothSignEntity = JSON.parseObject(config,
                    BluetoothSignEntity.class);
            if (isNotNull(bluetoothSignEntity)) {
                scanStage = bluetoothSignEntity.getType();
                if (scanStage == 1) {
                    // 校验模式，保存设备 Map
                    deviceMap.clear();
                    // getData returns an empty list rather than null when the config has no data,
                    // so the map simply ends up empty.
                    for (BluetoothDevices devices : bluetoothSignEntity.getData()) {
                        deviceMap.put(devices.getMacAddress(), devices);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void setListener(BluetoothScanListener listener) {
        this.listener = listener;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @SuppressLint("MissingPermission")
    public void startScan(String sign, BluetoothScanListener listener) {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        // 解析校验参数
        parseSignConfig(sign);
        // Only stopScan resets scanCount, so a new session counts from 0 only if the previous one
        // ended through stopScan or none has run yet.
        stopped = false;
        setRunning(true);
        scanResults.clear();
        setListener(listener);
        BluetoothManager manager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            if (isNotNull(manager.getAdapter())) {
                BluetoothLeScanner bluetoothLeScanner = manager.getAdapter().getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    List<ScanFilter> scanFilterList = new ArrayList<>();
                    // Each filter requires service data under one UUID; passing null as the data
                    // accepts any payload for that UUID.
                    ScanFilter scanFilter = new ScanFilter.Builder().setServiceData(
                            ParcelUuid.fromString("00001802-0000-1000-8000-00805f9b34fb"),
                            null).build();
                    ScanFilter scanFilter1 = new ScanFilter.Builder().setServiceData(
                            ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                            null).build();
                    ScanFilter scanFilter2 = new ScanFilter.Builder().setServiceData(
                            ParcelUuid.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
                            null).build();
                    ScanFilter scanFilter3 = new ScanFilter.Builder().setServiceData(
                            ParcelUuid.fromString("0000fda5-0000-1000-8000-00805f9b34fb"),
                            null).build();
                    ScanFilter scanFilter4 = new ScanFilter.Builder().setServiceData(
                            ParcelUuid.fromString("0000ab81-0000-1000-8000-00805f9b34fb"),
                            null).build();
                    ScanFilter scanFilter5 = new ScanFilter.Builder().setServiceData(
                            ParcelUuid.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                            null).build();
                    ScanFilter scanFilter6 = new ScanFilter.Builder().setServiceData(
                            ParcelUuid.fromString("0000ffd1-0000-1000-8000-00805f9b34fb"),
                            null).build();
                    scanFilterList.add(scanFilter);
                    scanFilterList.add(scanFilter1);
                    scanFilterList.add(scanFilter2);
                    scanFilterList.add(scanFilter3);
                    scanFilterList.add(scanFilter4);
                    scanFilterList.add(scanFilter5);
                    scanFilterList.add(scanFilter6);
                    ScanSettings.Builder builder = new ScanSettings.Builder();
                    builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                    // A report delay of 0 asks for results one at a time through onScanResult
                    // instead of in batches.
                    builder.setReportDelay(0);
                    bluetoothLeScanner.startScan(scanFilterList, builder.build(), scanCallback);
                }
            }
        }
        handler.post(pollRunnable);
    }

    @SuppressLint("MissingPermission")
    public void stopScan() {
        stopped = true;
        scanCount = 0;
        scanResults.clear();
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        BluetoothManager manager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            if (isNotNull(manager.getAdapter())) {
                BluetoothLeScanner bluetoothLeScanner = manager.getAdapter().getBluetoothLeScanner();
                if (isNotNull(bluetoothLeScanner)) {
                    bluetoothLeScanner.stopScan(scanCallback);
                }
            }
        }
        handler.removeCallbacks(pollRunnable);
        // A null token removes every pending callback and message on this handler, not only the
        // poll.
        handler.removeCallbacksAndMessages(null);
    }
}
