package listener;

import com.zalveto.conferenceengine.common.lps.constants.ConnectState;
import com.zalveto.conferenceengine.common.lps.entity.RKLPSNotification;

import message.CustomMessage;
import message.MsgMessage;

/**
 * What the LPS (MQTT push) connection reports to the room: connection state changes, the result
 * of authentication, and each notification, custom message and chat message that arrives.
 */
public interface LpsListener {
    void onConnectionChanged(ConnectState state);

    void onAuthResult(boolean authSuccess);

    void onNotification(RKLPSNotification notification);

    void onCustomMessage(CustomMessage customMessage);

    void onMsgMessage(MsgMessage msgMessage);
}
