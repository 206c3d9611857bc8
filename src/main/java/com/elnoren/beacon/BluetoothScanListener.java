/*
 * Declares callbacks for a Bluetooth scan's running state and the device lists it finds.
 */
package com.elnoren.beacon;

import java.util.List;

public interface BluetoothScanListener {

    void onScanStateChanged(boolean isScanning);
    void onDevicesFound(List<BluetoothDeviceEntity> list);
}
