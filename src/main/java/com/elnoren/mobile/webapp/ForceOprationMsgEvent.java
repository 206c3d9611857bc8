package com.elnoren.mobile.webapp;

/**
 * A message a page forces on the user (CLIENT_SHOW_MESSAGE shows it, CLIENT_DISMISS_MESSAGE takes it away),
 * posted on the EventBus.
 */
public class ForceOprationMsgEvent {

    public static final int TYPE_SHOW = 1;
    public static final int TYPE_DISMISS = 2;

    private final int type;
    private final String message;

    public ForceOprationMsgEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
