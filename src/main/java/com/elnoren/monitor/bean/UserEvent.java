package com.elnoren.monitor.bean;

/**
 * One recorded user event (a page or action id, its name, when it happened and optional extra
 * JSON), kept per user (UserEventStore) and sent in MonitorUserEventData.
 */
public class UserEvent {
    public String eventId;
    public String eventName;
    public long time;
    public String ext;

    public UserEvent(String eventId, String eventName, long time, String ext) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.time = time;
        this.ext = ext;
    }
}
