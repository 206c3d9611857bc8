package signal;

import org.json.JSONObject;

/**
 * A failed answer to one of our requests: the server's error code and reason plus the request as
 * it was sent (extData).
 */
public class RequestError {
    public final String method;
    public final String responseId;
    public final int errorCode;
    public final String errorReason;
    public final JSONObject extData;

    public RequestError(String method, String responseId, int errorCode, String errorReason, JSONObject extData) {
        this.method = method;
        this.responseId = responseId;
        this.errorCode = errorCode;
        this.errorReason = errorReason;
        this.extData = extData != null ? extData : new JSONObject();
    }

    public String getMethod() {
        return method;
    }

    public String getResponseId() {
        return responseId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public JSONObject getExtData() {
        return extData;
    }
}
