package signal;

import org.json.JSONObject;

/**
 * A successful answer to one of our requests: the server's data plus the request as it was sent
 * (extData).
 */
public class Response2 {
    public final String method;
    public final String responseId;
    public final JSONObject data;
    public final JSONObject extData;

    public Response2(String method, String responseId, JSONObject data, JSONObject extData) {
        this.method = method;
        this.responseId = responseId;
        this.data = data != null ? data : new JSONObject();
        this.extData = extData != null ? extData : new JSONObject();
    }

    public String getMethod() {
        return method;
    }

    public String getResponseId() {
        return responseId;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getExtData() {
        return extData;
    }
}
