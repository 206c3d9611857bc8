/*
 * Turns raw JSON responses held in a Result into status, message and data fields, and parses
 * course authority lists, all on one lazily created shared instance that also keeps the last
 * folder list set on it. Each Result-based method reads the response text from the Result's raw
 * data and writes its outcome back into that same Result. The caller must set the raw data first
 * and read the fields afterwards. Blank or malformed input leaves the Result's fields as they
 * were, except that parseSimpleData sets status 0 when parsing throws.
 */
package com.elnoren.mobile.course.persistence;

import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.GsonHolder;
import com.google.gson.reflect.TypeToken;

public class AttachmentUtil {

    public static AttachmentUtil instance;

    /** The folders of the course data last listed (the move screen's folder tree). */
    public List<Resource> folders = new ArrayList<>();

    /**
     * Synchronized on the class, so two threads making the first call at once cannot create two
     * instances.
     */
    public static synchronized AttachmentUtil getInstance() {
        if (instance == null) {
            instance = new AttachmentUtil();
        }
        return instance;
    }

    public void setFolders(List<Resource> folders) {
        // Keeps the given list itself, not a copy, so later changes made through the caller's
        // reference show up in folders.
        this.folders = folders;
    }

    public void parseStatusBool(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isBlank(json)) return;
        try {
            JSONObject object = new JSONObject(json);
            // A missing or non-boolean status reads as false and gives status 0, while true gives
            // 1.
            boolean status = object.optBoolean("status");
            String msg = object.optString("msg");
            result.setStatus(status ? 1 : 0);
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseResultCode(Result result){
        String json = result.getRawData();
        if (StringUtils3.isBlank(json)) return;
        try {
            JSONObject object = new JSONObject(json);
            int rs = object.optInt("result");
            // The server's result code is stored unchanged. A code of 2 gives status 2, with
            // errorMsg as the message and no data, and only code 1 reads data as an int.
            result.setStatus(rs);
            if (rs == 1) {
                int redPoint = object.optInt("data");
                result.setData(redPoint);
            } else {
                String msg = object.optString("errorMsg");
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<CourseAuthority> parseAuthorities(String json) {
        List<CourseAuthority> data = new ArrayList<>();
        // Empty input, input that is not a JSON object, and a missing data array all return an
        // empty list rather than null.
        if (StringUtils3.isEmpty(json)) return data;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                Gson gson = GsonHolder.gson();
                String dataJson = jsonArray.toString();
                // The anonymous TypeToken subclass keeps the List<CourseAuthority> element type,
                // so Gson builds CourseAuthority objects instead of generic maps.
                TypeToken token = new TypeToken<List<CourseAuthority>>() {
                };
                data = gson.fromJson(dataJson, token.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void parseActivityMode(Result result){
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int rs = jsonObject.optInt("result");
            String msg = jsonObject.optString("msg");
            JSONObject object = jsonObject.optJSONObject("data");
            // Without a data object the mode defaults to 0, and it is stored as data only when
            // result is 1.
            int mode = object != null ? object.optInt("activityTranMode") : 0;
            if (rs == 1) {
                result.setStatus(1);
                result.setMessage(msg);
                result.setData(mode);
            } else {
                String errorMsg = jsonObject.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseSimpleData(Result result) {
        try {
            Gson g = GsonHolder.gson();
            // Gson returns null for null or empty text, and then the Result is left unchanged.
            // Malformed text throws and lands in the catch below.
            SimpleData data = g.fromJson(result.getRawData(), SimpleData.class);
            if (data != null) {
                if (data.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(data.getMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(data.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }
}
