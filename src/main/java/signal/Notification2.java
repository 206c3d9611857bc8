package signal;

import org.json.JSONObject;

/**
 * A notification from the room server; it keeps the whole message, getData gives its "data"
 * object (or the message itself when it has none).
 */
public class Notification2 {
    public final String method;
    public final JSONObject message;

    public Notification2(String method, JSONObject message) {
        this.method = method;
        this.message = message != null ? message : new JSONObject();
    }

    public String getMethod() {
        return method;
    }

    public JSONObject getData() {
        JSONObject data = message.optJSONObject("data");
        return data != null ? data : message;
    }
}
