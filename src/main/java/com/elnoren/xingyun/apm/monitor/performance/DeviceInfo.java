package com.elnoren.xingyun.apm.monitor.performance;

/**
 * The device a report comes from: its id, model and whether it is rooted.
 */
public class DeviceInfo {
    private String deviceId;
    private String model;
    private boolean root;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }
}
