package com.calvodor.android.lps;

/** State of an LPS connection; value() is the number carried in the state-change intent. */
public enum ConnectState {
    DISCONNECT(0), CONNECTING(1), CONNECTED(2), DISCONNECTING(3);

    private final int value;

    ConnectState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ConnectState valueOf(int value) {
        for (ConnectState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return DISCONNECT;
    }
}
