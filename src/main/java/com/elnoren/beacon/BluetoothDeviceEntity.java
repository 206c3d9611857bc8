/*
 * Carries one scanned Bluetooth device's identifiers, signal, distance, battery, flags and
 * timestamp between components as a Parcelable. Identity is the MAC address alone: equals and
 * hashCode read only macAddress. List lookups such as contains therefore treat two entries with
 * the same address as one device, even when every other field differs.
 */
package com.elnoren.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class BluetoothDeviceEntity implements Parcelable {

    private String uuid;
    private String major;
    private String minor;
    private String name;
    private String txpower;
    private String deviceId;

    private String rssi;
    private float distance;
    private int battery;

    private boolean inRange;
    private boolean connectable;

    private String macAddress;

    private String serviceData;

    private long addTime;

    /**
     * Empty constructor used by the scanner, which fills only name and macAddress; every other
     * field keeps its default of null, 0 or false.
     */
    public BluetoothDeviceEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        BluetoothDeviceEntity that = (BluetoothDeviceEntity) obj;
        // Two entities with null addresses compare equal, since Objects.equals(null, null) is
        // true, so a list deduplicated by contains keeps at most one entry without an address.
        return Objects.equals(macAddress, that.macAddress);
    }

    public long getAddTime() {
        return addTime;
    }

    public int getBattery() {
        return battery;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public float getDistance() {
        return distance;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getName() {
        return name;
    }

    public String getRssi() {
        return rssi;
    }

    public String getServiceData() {
        return serviceData;
    }

    public String getTxpower() {
        return txpower;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // Hashes only macAddress to stay consistent with equals; a null address gives
        // Objects.hash(null), which is 31 for every such entity.
        return Objects.hash(macAddress);
    }

    public boolean isConnectable() {
        return connectable;
    }

    public boolean isInRange() {
        return inRange;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setServiceData(String serviceData) {
        this.serviceData = serviceData;
    }

    public void setTxpower(String txpower) {
        this.txpower = txpower;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format. Any field added, removed or reordered must
        // change the Parcel constructor in the same way, or every later read gets the wrong value.
        dest.writeString(this.uuid);
        dest.writeString(this.major);
        dest.writeString(this.minor);
        dest.writeString(this.name);
        dest.writeString(this.txpower);
        dest.writeString(this.deviceId);
        dest.writeString(this.rssi);
        dest.writeFloat(this.distance);
        dest.writeInt(this.battery);
        // Each boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.inRange ? 1 : 0));
        dest.writeByte((byte) (this.connectable ? 1 : 0));
        dest.writeString(this.macAddress);
        dest.writeString(this.serviceData);
        dest.writeLong(this.addTime);
    }

    /**
     * Rebuilds an entity from a Parcel written by writeToParcel. It reads values in the same
     * sequence: seven strings, a float, an int, two flag bytes, two more strings and a long.
     */
    public BluetoothDeviceEntity(Parcel in) {
        this.uuid = in.readString();
        this.major = in.readString();
        this.minor = in.readString();
        this.name = in.readString();
        this.txpower = in.readString();
        this.deviceId = in.readString();
        this.rssi = in.readString();
        this.distance = in.readFloat();
        this.battery = in.readInt();
        this.inRange = in.readByte() != 0;
        this.connectable = in.readByte() != 0;
        this.macAddress = in.readString();
        this.serviceData = in.readString();
        this.addTime = in.readLong();
    }

    /**
     * Lets Android recreate single entities, and typed arrays of them, when unpacking a Parcel.
     */
    public static final Creator<BluetoothDeviceEntity> CREATOR = new Creator<BluetoothDeviceEntity>() {
        @Override
        public BluetoothDeviceEntity createFromParcel(Parcel source) {
            return new BluetoothDeviceEntity(source);
        }

        @Override
        public BluetoothDeviceEntity[] newArray(int size) {
            return new BluetoothDeviceEntity[size];
        }
    };
}
