package com.elnoren.mobile.office;

/** Posted when the settings' red dot has been seen (read), so the punch page hides its own. */
public class RedDotEvent {
    private final boolean read;

    public RedDotEvent(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }
}
