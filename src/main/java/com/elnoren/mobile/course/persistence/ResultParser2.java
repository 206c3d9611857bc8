/*
 * Interprets server responses that carry a numeric "result" flag into Result objects. parseResult
 * builds a new Result from a raw string and, on success, also fills it with the "coursedata" list
 * mapped to Resource objects. applyResultStatus updates an existing Result from its stored raw
 * data through Gson and SimpleData, setting only status and message.
 */
package com.elnoren.mobile.course.persistence;

import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.StringUtils3;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.GsonHolder;
import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;

public class ResultParser2 {

    public Result parseResult(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);

        try {
            // Blank input returns a Result holding only the raw data, with status and message left
            // unset.
            if (StringUtils3.isBlank(rawData)) {
                return result;
            }

            JSONObject jObject = new JSONObject(rawData);
            // optInt gives 0 when "result" is absent or not numeric, so such responses take the
            // failure branch. For example, {"result":2,"errorMsg":"x"} yields status 0 and message
            // "x".
            int state = jObject.optInt("result");
            if (state == 1) {
                String msg = jObject.optString("msg");
                result.setStatus(1);
                result.setMessage(msg);

                // With result 1, a missing "data" object or "coursedata" array leaves the data
                // unset.
                JSONObject jObjectData = jObject.optJSONObject("data");
                JSONArray tempStr = jObjectData == null ? null : jObjectData.optJSONArray("coursedata");
                if (tempStr != null) {
                    List<Resource> instances = JsonUtils.fromJsonType(tempStr.toString(), new TypeToken<List<Resource>>() {
                    }.getType());
                    result.setData(instances);
                }
            } else {
                // Status is 0 on failure; the message comes from "errorMsg" here.
                result.setStatus(0);
                result.setMessage(jObject.optString("errorMsg"));
            }

        } catch (JSONException e) {
            // Malformed JSON ends here with a Result holding only the raw data, since the status
            // is set only after parsing succeeds.
            e.printStackTrace();
        }

        return result;
    }

    public void applyResultStatus(Result result){
        try {
            // Gson returns null for a null or empty string, which leaves the Result unchanged.
            // Malformed JSON throws and is caught below, which sets status 0 with the exception
            // message.
            SimpleData simpleData = GsonHolder.gson().fromJson(result.getRawData(), SimpleData.class);
            if (simpleData == null) {
                return;
            }

            if (simpleData.getResult() == 1) {
                result.setStatus(1);
                result.setMessage(simpleData.getMsg());
            } else {
                result.setStatus(0);
                result.setMessage(simpleData.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }
}
