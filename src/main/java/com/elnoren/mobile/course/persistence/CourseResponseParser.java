/*
 * Turns raw response strings into Result objects for mission, save, group-activity and status
 * replies. Each parse method first stores the raw text and status 0 and returns at once on empty
 * input. It then judges success from the body, through an int "result", an int "status", a boolean
 * "status" or a non-null Gson object, and only success sets status 1 with data or message.
 * Exceptions a method catches are printed, and the partly filled Result is still returned. The
 * static parameterizedType helper builds the generic Type that parseTData gives Gson, and no state
 * is kept between calls.
 */
package com.elnoren.mobile.course.persistence;

import com.elnoren.libhtmleditor.bean.EditorDataInfo;
import com.elnoren.mobile.fanya.GroupActiveData;
import com.elnoren.mobile.fanya.MissionTask;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;
import app.content.GsonHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseResponseParser {
    /**
     * Anonymous ParameterizedType with the given raw type, the given arguments and a null owner.
     * It describes a generic type at run time, which a plain class literal cannot, because a class
     * literal carries no type arguments.
     */
    public static ParameterizedType parameterizedType(final Class rawType,final Type... typeArguments){
        return new ParameterizedType() {

            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }

    /**
     * Status 1 only when Gson yields a non-null object. Empty input, a null result or any thrown
     * exception all leave status 0.
     */
    public Result parseTData(String rawData){
        Result<TData<EditorDataInfo>> result = new Result<>();
        try {
            result.setRawData(rawData);
            result.setStatus(0);
            if(CommonUtils2.isEmpty(rawData)) {
                return result;
            }

            // The Type handed to Gson is TData parameterized by ArrayList<EditorDataInfo>.
            ParameterizedType type = parameterizedType(TData.class,new com.google.gson.reflect.TypeToken<ArrayList<EditorDataInfo>>() {
            }.getType());
            TData<EditorDataInfo> data = GsonHolder.gson().fromJson(rawData,type);
            if (data != null) {
                result.setData(data);
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * flag 1 expects a body with result, msg and data, and deserializes only the nested "data"
     * object. Any other flag expects status and messages, and maps the whole body onto
     * MissionTask.
     */
    public Result parseMissionResult(int flag,String rawData){
        Result<MissionTask> result = new Result<>();
        MissionTask mission = null;
        result.setRawData(rawData);
        result.setStatus(0);
        if(CommonUtils2.isEmpty(rawData)){
            return result;
        }

        if(flag==1){
            try {
                JSONObject object = new JSONObject(rawData);
                // optInt yields 0 when "result" is missing or not numeric, which counts as
                // failure.
                int res = object.optInt("result");
                String msg = object.optString("msg");
                JSONObject jsonObject = object.optJSONObject("data");

                // If "data" is absent or not an object, jsonObject is null and the failure
                // branch is taken.
                if(res==1 && jsonObject != null){
                    mission = GsonHolder.gson().fromJson(jsonObject.toString(),MissionTask.class);
                    result.setStatus(1);
                    result.setMessage(msg);
                    result.setData(mission);
                }else {
                    result.setStatus(0);
                    result.setMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            try {
                JSONObject object = new JSONObject(rawData);
                int status = object.optInt("status");
                String msg = object.optString("messages");

                if(status==1){

                    // The whole body, not a nested object, is mapped onto MissionTask in this
                    // branch.
                    mission = GsonHolder.gson().fromJson(rawData,MissionTask.class);
                    result.setStatus(1);
                    result.setMessage(msg);
                    result.setData(mission);
                }else {
                    result.setStatus(0);
                    result.setMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Success needs result 1 and a non-blank "data" text. With result 1 and blank data, status
     * stays 0 and no message is set.
     */
    public Result parseMissionTask(String rawData) {
        MissionTask task;
        Result<MissionTask> result = new Result<>();
        result.setRawData(rawData);
        result.setStatus(0);

        if(CommonUtils2.isEmpty(rawData))
            return result;
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            if(jsonObject.optInt("result")==1){
                // optString returns the nested object's JSON text, which Gson then parses into
                // MissionTask.
                String taskData = jsonObject.optString("data");
                if(!StringUtils3.isBlank(taskData)){
                    task = GsonHolder.gson().fromJson(taskData,MissionTask.class);
                    result.setData(task);
                    result.setStatus(1);
                }
            }else{
                String errorMsg = jsonObject.optString("errorMsg");
                // The fallback message is set only when the server sends no errorMsg. A non-blank
                // errorMsg is copied into the Result as is.
                if(StringUtils3.isBlank(errorMsg)){
                    errorMsg = "获取任务出错";
                }
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same status/messages handling as parseMissionResult with a flag other than 1.
     */
    public Result parseMissionStatus(String rawData){
        Result<MissionTask> result = new Result<>();
        result.setRawData(rawData);
        result.setStatus(0);

        if(CommonUtils2.isEmpty(rawData)){
            return result;
        }
        try {
            JSONObject object = new JSONObject(rawData);
            int status = object.optInt("status");
            String msg = object.optString("messages");
            if(status==1){
                MissionTask task = GsonHolder.gson().fromJson(rawData,MissionTask.class);
                result.setStatus(1);
                result.setMessage(msg);
                result.setData(task);
            }else {
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Result parseSaveResult(String rawData) {
        Result<String> result = new Result<>();
        result.setRawData(rawData);
        result.setStatus(0);

        if(CommonUtils2.isEmpty(rawData)){
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(rawData);
            // Reads "status" as a boolean, defaulting to false when it is absent.
            boolean status = jsonObject.optBoolean("status",false);
            String msg = jsonObject.optString("msg");
            if(StringUtils3.isBlank(msg)){
                msg="保存失败";
            }
            // On success the fixed success text replaces the server's msg. The server msg, or its
            // fallback when blank, is used only on failure.
            if(status){
                result.setMessage("保存成功");
                result.setStatus(1);
            }else {
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Result parseGroupActive(String rawData){
        Result<GroupActiveData> result = new Result<>();
        result.setRawData(rawData);
        result.setStatus(0);

        if(CommonUtils2.isEmpty(rawData)){
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(rawData);
            int res = jsonObject.optInt("result");
            String msg = jsonObject.optString("msg");
            JSONObject groupJson = jsonObject.optJSONObject("data");
            if(res==1){
                // A missing "data" object makes groupJson null and so the Gson result null. A null
                // Gson result is replaced by an empty object carrying a fixed success message.
                GroupActiveData group = GsonHolder.gson().fromJson(groupJson == null ? null : groupJson.toString(),GroupActiveData.class);
                if(group==null){
                    group = new GroupActiveData();
                    group.setMessage("保存成功");
                }

                result.setStatus(1);
                result.setMessage(msg);
                result.setData(group);
            }else {
                // Failure reads "errorMsg", while success reads "msg".
                String errorMsg = jsonObject.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Result parseSimpleData(String rawData){
        Result<SimpleData> result = new Result<>();
        result.setRawData(rawData);
        result.setStatus(0);

        if(CommonUtils2.isEmpty(rawData)){
            return result;
        }

        try {
            // Maps the body onto SimpleData and takes msg when result is 1, errorMsg otherwise.
            SimpleData data  = GsonHolder.gson().fromJson(result.getRawData(), SimpleData.class);
            // A null SimpleData skips both branches, leaving status 0 and no message.
            if(data !=null){
                if(data.getResult()==1){
                    result.setStatus(1);
                    result.setMessage(data.getMsg());
                }else{
                    result.setStatus(0);
                    result.setMessage(data.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }

        return result;
    }

    public Result parseStatusMessage(String rawData){
        Result<String> result = new Result<>();
        result.setRawData(rawData);
        result.setStatus(0);

        if(CommonUtils2.isEmpty(rawData))
            return result;

        try {
            // Both branches copy "messages"; only the status differs. A missing or non-numeric
            // "status" reads as 0 and so counts as failure.
            JSONObject jsonObject = new JSONObject(rawData);
            int status =jsonObject.optInt("status");
            String message = jsonObject.optString("messages");
            if(status==1){
                result.setStatus(1);
                result.setMessage(message);
            }else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
