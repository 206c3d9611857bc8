/*
 * Holds the outcome of one HTTP request. The requester ID and caller-supplied extra data are given
 * at construction, and the HTTP status and response body are set afterwards. setResponseString
 * parses the body as a JSON envelope, filling resultCode, errMsg and the nested data object.
 * toString renders all of these for logging.
 */
package app.http3;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.log.Logger2;

public class HttpResult {
    public Map<String, Object> extraData = new HashMap<>();
    public String requesterId;              //请求的ID
    public int httpCode = -1;               //Http CODE
    public int resultCode = -1;               //返回内容的结果CODE
    public String responseString;           //Http返回的字符串
    public String errMsg = null;            //错误信息
    public JSONObject respJsonObj;           //Http返回的Json格式的数据

    /**
     * Replaces the default empty map, so extraData is whatever the caller passes, possibly null;
     * toString checks for null before reading it.
     */
    public HttpResult(Map<String, Object> extraData, String requesterId) {
        this.extraData = extraData;
        this.requesterId = requesterId;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
        try {
            JSONObject root = new JSONObject(responseString);
            // A missing or non-numeric errcode throws and jumps to the catch, leaving resultCode
            // and errMsg at their earlier values.
            this.resultCode = root.getInt("errcode");
            this.errMsg = root.optString("errmsg","");
            // If data is present but is not an object, getJSONObject throws; resultCode and errMsg
            // are already set, and the catch nulls respJsonObj.
            if(root.has("data")) {
                JSONObject respJson = root.getJSONObject("data");
                this.respJsonObj = respJson;
            } else {
                this.respJsonObj = null;

            }
        } catch (JSONException e) {
            Logger2.log(6, "RKHttpResult", String.format("setHttpResponseString--execute failed, failed info: parse json string error, json string: %s---exception info: %s", responseString, e.getMessage()));
            this.respJsonObj = null;

        }

    }

    public JSONObject getRespJsonObj() {
        return respJsonObj;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getRequesterId() {
        return this.requesterId;
    }

    @Override
    public String toString() {
        StringBuffer extraDataBuffer = new StringBuffer();
        if (extraData != null && extraData.size() > 0) {
            extraDataBuffer.append(", extraData[");
            for (String key : extraData.keySet()) {
                extraDataBuffer.append(key).append("=").append(extraData.get(key)).append(",");
            }
            // Drops the comma after the last entry, so a single entry a=1 yields ",
            // extraData[a=1]".
            extraDataBuffer.deleteCharAt(extraDataBuffer.length() - 1).append("]");
        }
        StringBuffer desc = new StringBuffer();
        desc.append("RKHttpResult").append("{")
                .append("requesterId=").append(requesterId)
                .append(", httpCode=").append(httpCode)
                .append(", resultCode=").append(resultCode)
                .append(", errMsg=").append(errMsg)
                .append(", respJsonObj=").append(respJsonObj)
                .append(extraDataBuffer).append("}");
        return desc.toString();
    }
}
