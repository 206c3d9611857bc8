/*
 * Immutable holder of a single read-or-unread flag.
 */
package com.elnoren.mobile.office;

public class ReadStatus {
    public final boolean read;

    public ReadStatus(boolean isRead) {
        this.read = isRead;
    }

    public boolean isRead() {
        return read;
    }
}
