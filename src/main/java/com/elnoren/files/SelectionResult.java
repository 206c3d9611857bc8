package com.elnoren.files;

/**
 * Whether a file may be added to the selection, and the message shown when it may not.
 */
public class SelectionResult {
    private final boolean success;
    private final String message;

    public SelectionResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
