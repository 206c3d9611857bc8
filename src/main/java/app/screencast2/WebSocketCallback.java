package app.screencast2;

import stomp.StompFrame;

/**
 * Takes both raw text messages and parsed STOMP frames.
 */
public interface WebSocketCallback {
    void onMessage(String message);

    void onReceive(StompFrame stompFrame);

    /** The frame was sent. */
    void onSuccess(StompFrame stompFrame);

    /** Sending failed, or there was no connection to send on. */
    void onError(String message);
}
