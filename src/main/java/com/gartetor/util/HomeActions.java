package com.gartetor.util;

/**
 * The actions of the home screen: HOME_ACTION is the intent action that opens the main tabs (the
 * "home" button of a web viewer starts it, clearing the screens above), HOME_BROADCAST_ACTION the
 * broadcast sent with it so the home screen can react.
 */
public class HomeActions {
    public static final String HOME_ACTION = "com.elnoren.mobile.action.HOME";
    public static final String HOME_BROADCAST_ACTION = "com.elnoren.mobile.action.HOME_BROADCAST";
}
