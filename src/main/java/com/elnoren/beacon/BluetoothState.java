/*
 * Bluetooth availability: powered on, powered off, or not supported by the device.
 */
package com.elnoren.beacon;

public enum BluetoothState {
    BluetoothStatePowerOn,
    BluetoothStatePowerOff,
    BluetoothStateNotSupported
}
