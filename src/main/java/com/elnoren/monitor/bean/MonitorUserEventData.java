package com.elnoren.monitor.bean;

import com.elnoren.xingyun.apm.monitor.performance.DeviceInfo;

import java.util.List;

/**
 * One user's events as the monitor server takes them: who, which app version, which device.
 */
public class MonitorUserEventData {
    public UserInfo userInfo;
    public APPInfo appInfo;
    public DeviceInfo deviceInfo;
    public List<UserEvent> userEvents;

    public MonitorUserEventData(UserInfo userInfo, APPInfo appInfo, DeviceInfo deviceInfo) {
        this.userInfo = userInfo;
        this.appInfo = appInfo;
        this.deviceInfo = deviceInfo;
    }

    public void setUserEvents(List<UserEvent> userEvents) {
        this.userEvents = userEvents;
    }
}
