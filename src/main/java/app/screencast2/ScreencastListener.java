/*
 * Receives a ConnectionState update through onPacket.
 */
package app.screencast2;

import com.elnoren.study.screencast.websocket.core.ConnectionState;

public interface ScreencastListener {
    void onPacket(ConnectionState progress);
}
