/*
 * Turns server JSON replies into Result objects. parseChannelResult parses a channel list reply
 * into Resources owned by the current account, and narrows the list through filterTeacherCourses
 * for one channel type. parseSimpleResult fills the status and message of an existing Result from
 * its raw JSON via Gson. In both, a result field of 1 gives status 1 with the msg text, and any
 * other value gives status 0 with the errorMsg text.
 */
package com.elnoren.mobile.course.persistence;

import app.content.GsonHolder;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceJsonParser;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDataParser {

    /**
     * Keeps, in their original order, the non-null items whose contents is a Course with roletype
     * 1, and drops all others. The list itself must be non-null.
     */
    public final List<Resource> filterTeacherCourses(List<Resource> list) {
        List<Resource> targetList = new ArrayList<>();
        for (Resource item : list) {
            if (item != null) {
                Object content = item.getContents();
                if (content instanceof com.elnoren.fanya.common.model.Course) {
                    com.elnoren.fanya.common.model.Course course = (com.elnoren.fanya.common.model.Course) content;
                    if (course.roletype == 1) {
                        targetList.add(item);
                    }
                }
            }
        }
        return targetList;
    }

    public Result parseChannelResult(String rawData, int channelType) {
        Result result = new Result();
        result.setRawData(rawData);
        try {
            // Empty input returns a Result holding only the raw data; status, message and data are
            // not set.
            if (StringUtils3.isEmpty(rawData)) {
                return result;
            }
            JSONObject jsonObject = new JSONObject(rawData);
            int status = jsonObject.optInt("result");
            if (status == 1) {
                status = 1;
                String message = jsonObject.optString("msg");
                result.setStatus(status);
                result.setMessage(message);
                List<Resource> list = new ArrayList<Resource>();
                // A missing channelList yields an empty list rather than null data. Each element
                // is stamped with the current account's uid as its owner.
                JSONArray array = jsonObject.optJSONArray("channelList");
                if (array != null) {
                    for (int i = 0, len = array.length(); i < len; i++) {
                        Resource resource = ResourceJsonParser.toResource(array.optJSONObject(i));
                        resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                        list.add(resource);
                    }
                }
                // Only for channel type 26929 is the list narrowed by filterTeacherCourses; for
                // example, three course resources with roletype 1, 3 and 1 leave two.
                if (channelType == 26929) {
                    result.setData(this.filterTeacherCourses(list));
                } else {
                    result.setData(list);
                }
            } else {
                // The failure branch sets status 0; the message comes from "errorMsg" instead
                // of "msg".
                status = 0;
                String message = jsonObject.optString("errorMsg");
                result.setStatus(status);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and the Result keeps whatever was set before the
            // failure.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Works in place on a Result whose raw data is already set, such as one from
     * parseChannelResult. If Gson yields null, the Result is left unchanged; any exception sets
     * status 0 and uses the exception message.
     */
    public void parseSimpleResult(Result result) {
        try {
            SimpleData simpleData = GsonHolder.gson().fromJson(result.getRawData(), SimpleData.class);
            if (simpleData != null) {
               if(simpleData.getResult()==1){
                   result.setStatus(1);
                   result.setMessage(simpleData.getMsg());
               }else {
                   result.setStatus(0);
                   result.setMessage(simpleData.getErrorMsg());
               }
            }
        }catch (Exception e){
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }
}
