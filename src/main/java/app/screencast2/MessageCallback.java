/*
 * Receives a StompFrame through its single event method.
 */
package app.screencast2;

import stomp.StompFrame;

public interface MessageCallback {
    void onEvent(StompFrame frame);
}
