package message;

import org.json.JSONObject;

/**
 * A custom message the LPS (MQTT push) connection received (type "CUSTOM"): who it was addressed to (its "dst") and the message as it came, for the room's listener
 * to read.
 */
public class CustomMessage {
    public final String receiver;
    public final JSONObject rawJson;

    public CustomMessage(String receiver, JSONObject rawJson) {
        this.receiver = receiver;
        this.rawJson = rawJson;
    }

    /** Null when there is no message to carry. */
    public static CustomMessage parse(String receiver, JSONObject msg) {
        return msg == null ? null : new CustomMessage(receiver, msg);
    }
}
