/*
 * Holds the shared-preferences key under which pending user events are kept as JSON.
 */
package com.elnoren.monitor.utils;

public class SpConstants {

    public static final String USER_EVENTS_KEY = "SP_USEREVENTS_KEY";
}
