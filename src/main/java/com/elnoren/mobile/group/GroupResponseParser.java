package com.elnoren.mobile.group;

import org.json.JSONObject;

/**
 * Reads a group API answer ({result, msg or errorMsg, data}) into a Response; null when the text is
 * empty or no JSON object.
 */
public class GroupResponseParser {

    public static Response<String> parseGroupDetail(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Response<String> response = new Response<>();
            // The servers send result either as 1/0 or as true/false.
            Object result = object.opt("result");
            response.setResult(Boolean.TRUE.equals(result) || (result instanceof Number && ((Number) result).intValue() == 1));
            String msg = object.optString("msg", null);
            if (!response.isResult() && object.has("errorMsg")) {
                msg = object.optString("errorMsg");
            }
            response.setMsg(msg);
            Object data = object.opt("data");
            response.setData(data == null || data == JSONObject.NULL ? null : data.toString());
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
