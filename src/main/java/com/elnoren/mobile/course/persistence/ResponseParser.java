/*
 * Converts raw response bodies into Result objects, each of which keeps the raw text in rawData
 * and starts at status 0. The discussion-detail parsers reach "data" with org.json and build the
 * DiscussionDetail with JsonUtils. The simple parsers map the result flag and messages of a
 * Gson-read SimpleData. parseClassTask goes through fillResultData, which rereads the stored
 * rawData into a Data1 wrapper typed by a ParameterizedType.
 */
package com.elnoren.mobile.course.persistence;

import com.elnoren.mobile.course.bean.DiscussionDetail;
import com.elnoren.mobile.fanya.ClassTask;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.GsonHolder;
import app.json.JsonUtils;
import app.util4.CommonUtils2;

public class ResponseParser {

    /**
     * Parses result.getRawData(), so callers must store the raw text first, as parseClassTask
     * does. Status 1 needs Data1 result 1 and non-null data: for example,
     * {"result":1,"data":{},"msg":"ok"} sets the data and message "ok". Any other result copies
     * the error message, and a null Data1 leaves the Result unchanged.
     */
    public static void fillResultData(Result result, Class clazz) {
        try {
            // Passing clazz as the type argument makes Gson build "data" as that class rather than
            // a generic map.
            ParameterizedType type = parameterizedType(Data1.class, clazz);
            Data1 dataModel = GsonHolder.gson().fromJson(result.getRawData(), type);
            if (dataModel != null) {
                if (dataModel.getResult() == 1) {
                    if (dataModel.getData() != null) {
                        result.setStatus(1);
                        result.setData(dataModel.getData());
                        result.setMessage(dataModel.getMsg());
                    } else {
                        result.setStatus(0);
                    }
                } else {
                    result.setStatus(0);
                    result.setMessage(dataModel.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
    }

    /**
     * 创建ParameterizedType参数类型数据
     */
    public static ParameterizedType parameterizedType(final Class rawType, final Type... typeArguments) {
        // Same helper as CourseJsonParser.parameterizedType: it returns the given raw type and
        // arguments with a null owner type.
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
     * Expects {"result":1,"data":{...}}. When result is 1 but "data" is missing, getJSONObject
     * throws a JSONException, which this catch handles, so failure is returned.
     */
    public Result parseDiscussionDetail(String rs) {
        Result result = new Result();
        result.setRawData(rs);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(rs)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(rs);
            // optInt gives 0 when "result" is missing, so such bodies keep the failure status.
            int resultInt = jsonObject.optInt("result");
            if (resultInt == 1) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                DiscussionDetail discussionDetail = JsonUtils.fromJson(dataObject.toString(), DiscussionDetail.class);
                result.setStatus(1);
                result.setData(discussionDetail);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same logic as parseDiscussionDetail, including the missing "data" case.
     */
    public Result parseDiscussionDetailAlt(String rs) {
        Result result = new Result();
        result.setRawData(rs);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(rs)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(rs);
            int resultInt = jsonObject.optInt("result");
            if (resultInt == 1) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                DiscussionDetail discussionDetail = JsonUtils.fromJson(dataObject.toString(), DiscussionDetail.class);
                result.setStatus(1);
                result.setData(discussionDetail);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A SimpleData result of 1 yields status 1 with its msg; any other value yields status 0 with
     * its error message. Gson errors are caught as Exception and leave status 0.
     */
    public Result parseSimpleResult(String rs) {
        Result result = new Result();
        result.setRawData(rs);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(rs)) {
            return result;
        }
        try {
            SimpleData simpleData = GsonHolder.gson().fromJson(result.getRawData(), SimpleData.class);
            if (simpleData != null) {
                if (simpleData.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(simpleData.getMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(simpleData.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * Same mapping as parseSimpleResult, for callers that only need the success flag and message.
     */
    public Result parseSimpleStatus(String rs) {
        Result result = new Result();
        result.setRawData(rs);
        result.setStatus(0);
        if (CommonUtils2.isEmpty(rs)) {
            return result;
        }
        try {
            SimpleData simpleData = GsonHolder.gson().fromJson(result.getRawData(), SimpleData.class);
            if (simpleData != null) {
                if (simpleData.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(simpleData.getMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(simpleData.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * rawData must be set before fillResultData, because that helper parses the stored text rather
     * than a parameter. The data comes out typed as ClassTask.
     */
    public Result parseClassTask(String rs) {
        final Result result = new Result();
        result.setRawData(rs);
        result.setStatus(0);

        if (CommonUtils2.isEmpty(rs)) {
            return result;
        }

        fillResultData(result, ClassTask.class);

        return result;
    }
}
