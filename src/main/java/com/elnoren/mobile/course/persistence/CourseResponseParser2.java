/*
 * Turns raw JSON strings from course endpoints into model objects: a course with its classes, a
 * list of course authorities, a course QR code and a generic Result. The first three read the
 * top-level "data" array with org.json and map entries with the shared Gson from GsonHolder. Each
 * of them catches JSONException, logs it and returns its fallback. parseResult instead leaves
 * status handling to DataParser.parseResultStatus. The class holds no fields, so one instance can
 * serve any number of calls.
 */
package com.elnoren.mobile.course.persistence;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import app.content.GsonHolder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.reflect.TypeToken;

public class CourseResponseParser2 {

    public Data<Course> parseCourse(String rawData) {
        // Returns null here and when an "error" key is present, but a response without a usable
        // course gives a Data with result 0, so callers must handle both null and result 0.
        if (StringUtils3.isEmpty(rawData)) {
            return null;
        }

        Data<Course> data = new Data<>();
        data.setResult(0);

        try {
            JSONObject jObject = new JSONObject(rawData);
            if (jObject.has("error")) {
                return null;
            }

            JSONArray jsonArray = jObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Only the first element is read, and it is taken twice: once as a JSONObject to
                // reach "clazz" and once as text for Gson.
                JSONObject courseJson = (JSONObject) jsonArray.get(0);
                Course course = GsonHolder.gson().fromJson(jsonArray.get(0).toString(), Course.class);
                if (course != null) {
                    // the class list is nested as a JSON string under "clazz" -> "data"
                    JSONObject clazzJson = courseJson.optJSONObject("clazz");
                    if (clazzJson != null) {
                        List<Clazz> clazzs = GsonHolder.gson().fromJson(clazzJson.optString("data"), new TypeToken<List<Clazz>>() {
                        }.getType());
                        // optString returns an empty string when "data" is missing, and Gson maps
                        // that to null, which becomes an empty list. So clazzList is never null
                        // once "clazz" exists; without "clazz", it keeps whatever Gson set from
                        // the course JSON.
                        if (clazzs == null)
                            clazzs = new ArrayList<>();
                        course.clazzList = new ArrayList<>();
                        course.clazzList.addAll(clazzs);
                    }
                    // Result 1 is set only after the course parsed as non-null; for example,
                    // {"data":[]} returns a Data with result 0 and no course.
                    data.setResult(1);
                    data.setData(course);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    public List<CourseAuthority> parseCourseAuthorities(String rawData) {
        // Starts as an empty list, so blank input, a missing "data" array or a JSON parse error
        // all return an empty list rather than null.
        List<CourseAuthority> authorities = new ArrayList<>();
        if (StringUtils3.isEmpty(rawData)) {
            return authorities;
        }

        try {
            JSONObject jObject = new JSONObject(rawData);
            JSONArray jsonArray = jObject.optJSONArray("data");
            if (jsonArray != null) {
                authorities = GsonHolder.gson().fromJson(jsonArray.toString(), new TypeToken<List<CourseAuthority>>() {
                }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return authorities;
    }

    public CourseQrCode parseCourseQrCode(String rawData) {
        if (StringUtils3.isEmpty(rawData)) {
            return null;
        }

        try {
            JSONObject jObject = new JSONObject(rawData);
            JSONArray jsonArray = jObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Only the first array element becomes the QR code; an empty or missing array and
                // a parse error both give null.
                return GsonHolder.gson().fromJson(jsonArray.get(0).toString(), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Result parseResult(String rawData) {
        Result result = new Result();
        result.setRawData(rawData);
        // The raw data is set before this call, so the Result passed in already carries the body,
        // and the application context is taken from AppLifecycleManager.
        DataParser.parseResultStatus(AppLifecycleManager.getInstance().getApplication(), result);
        return result;
    }
}
