package com.zalveto.conferenceengine.common.lps.constants;

/**
 * Missing from the first commit (the conference engine's LPS connection-state enum): the states
 * app.lps.LpsConnection moves through and reports to listener.LpsListener.
 */
public enum ConnectState {
    DISCONNECT,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
