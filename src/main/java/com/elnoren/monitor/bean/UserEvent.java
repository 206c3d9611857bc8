package com.elnoren.monitor.bean;

/**
 * One recorded user event, kept per user (UserEventStore) and sent in MonitorUserEventData. The
 * recorder that fills its content is not in the tree, so it carries no fields of its own yet.
 */
public class UserEvent {
}
