/*
 * Wraps one request from the room server: its method, request id and data object, with getters
 * that each read one key out of data. A null data becomes an empty object, so no getter
 * dereferences null.
 */
package signal;

import org.json.JSONObject;

/**
 * A request the room server sends to this peer (e.g. "newConsumer"); the getters read its data.
 */
public class Request2 {
    public final String method;
    public final String requestId;
    public final JSONObject data;

    public Request2(String method, String requestId, JSONObject data) {
        this.method = method;
        this.requestId = requestId;
        this.data = data != null ? data : new JSONObject();
    }

    public String getMethod() {
        return method;
    }

    public String getRequestId() {
        return requestId;
    }

    public JSONObject getData() {
        return data;
    }

    public String getPeerId() {
        // optString yields an empty string, not null, when the key is absent; the other string
        // getters behave the same way.
        return data.optString("peerId");
    }

    public String getConsumerId() {
        return data.optString("id");
    }

    public String getProducerId() {
        return data.optString("producerId");
    }

    public String getKind() {
        return data.optString("kind");
    }

    public String getType() {
        return data.optString("type");
    }

    public JSONObject getRtpParameters() {
        // Unlike getAppData, this returns null when rtpParameters is missing.
        return data.optJSONObject("rtpParameters");
    }

    public JSONObject getAppData() {
        JSONObject appData = data.optJSONObject("appData");
        return appData != null ? appData : new JSONObject();
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", id=" + requestId + ", data=" + data + "}";
    }
}
