package message;

import org.json.JSONObject;

/**
 * A message ("MSG" type, a plain report) the LPS (MQTT push) connection received: who it was addressed to (its "dst") and the message as it came, for the room's listener
 * to read.
 */
public class MsgMessage {
    public final String receiver;
    public final JSONObject rawJson;

    public MsgMessage(String receiver, JSONObject rawJson) {
        this.receiver = receiver;
        this.rawJson = rawJson;
    }

    /** Null when there is no message to carry. */
    public static MsgMessage parse(String receiver, JSONObject msg) {
        return msg == null ? null : new MsgMessage(receiver, msg);
    }
}
