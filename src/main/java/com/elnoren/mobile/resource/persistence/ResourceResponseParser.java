/*
 * Turns raw JSON strings and TMsg wrappers from the resource endpoints into Result objects, with
 * status 1 for success and 0 or the Result default otherwise. The three string parsers read the
 * top-level object with org.json and hand nested arrays or objects to Gson or ResourceHelper.
 * toResultFromTMsg works on an already deserialised message. ResourceRepository calls all of these
 * from its response converters and Transformations mappers.
 */
package com.elnoren.mobile.resource.persistence;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.bean.RecommendResourceList;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.google.gson.JsonSyntaxException;

import app.content.GsonHolder;

import app.util4.CommonUtils2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceResponseParser {

    public static Result<RecommendResourceList> parseRecommendResources(String json) {
        Result<RecommendResourceList> result = new Result<>();
        // Blank input returns a new Result with nothing set; an exception is only printed, so if
        // Gson throws after status was set to 1, the Result keeps status 1 with no data.
        if (CommonUtils2.isBlank(json)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only result 1 counts as success; a missing field gives 0 through optInt and takes
            // the error branch, where optString yields an empty message if errorMsg is absent.
            int data = jsonObject.optInt("result");
            if (data == 1) {
                result.setStatus(1);
                RecommendResourceList resourceList = new RecommendResourceList();
                resourceList.setPage(jsonObject.optInt("cpage"));
                resourceList.setCount(jsonObject.optInt("count"));
                JSONArray jsonArray = jsonObject.optJSONArray("channelList");
                if (jsonArray != null) {
                    List<Resource> datas = GsonHolder.gson().fromJson(jsonArray.toString(), new TypeToken<List<Resource>>() {
                    }.getType());
                    resourceList.setResourceList(datas);
                }
                // A missing channelList and a null Gson result both end with an empty list, so a
                // completed success branch never stores a null list.
                if (resourceList.getResourceList() == null) {
                    resourceList.setResourceList(new ArrayList<>());
                }
                result.setData(resourceList);
            } else {
                result.setStatus(0);
                result.setMessage(jsonObject.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only a body with result 1 returns early with status 1, and data is set only when msg is a
     * JSON object, so success can carry null data. Blank input, any other result or a
     * JSONException all fall through to the fixed failure message with status left unset.
     */
    public static Result<Resource> parseResource(String json) {
        Result<Resource> result = new Result<>();
        if (!CommonUtils2.isBlank(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int data = jsonObject.optInt("result");
                if (data == 1) {
                    result.setStatus(1);
                    JSONObject msgJo = jsonObject.optJSONObject("msg");
                    if (msgJo != null) {
                        result.setData(ResourceHelper.parseResource(msgJo.toString()));
                    }
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        result.setMessage("操作失败");
        return result;
    }

    public static Result<List<SubscribePublicCnt>> parseSubscribePublicCnts(String json) {
        Result<List<SubscribePublicCnt>> result = new Result<>();
        if (CommonUtils2.isBlank(json)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Success needs msg to be an array that Gson turns into a non-null list; an empty
            // array still gives status 1 with an empty list, and otherwise status and data stay
            // unset.
            JSONArray jsonArray = jsonObject.optJSONArray("msg");
            if (jsonArray != null) {
                List<SubscribePublicCnt> datas = GsonHolder.gson().fromJson(jsonArray.toString(), new TypeToken<List<SubscribePublicCnt>>() {
                }.getType());
                if (datas != null) {
                    result.setStatus(1);
                    result.setData(datas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null tMsg gives an empty Result. Result 1 with a message gives status 1 with that message
     * as data, and result 1 without one gives status 0 with ImageLoader2's JSON-syntax error text.
     * Any other result copies errorMsg.
     */
    public static Result<Resource> toResultFromTMsg(TMsg<Resource> tMsg) {
        Result<Resource> result = new Result<>();
        if (tMsg != null) {
            if (tMsg.getResult() == 1) {
                if (tMsg.getMsg() != null) {
                    result.setStatus(1);
                    result.setData(tMsg.getMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(ImageLoader2.getErrorMessage(AppLifecycleManager.getInstance().getApplication(), new JsonSyntaxException("")));
                }
            } else {
                result.setStatus(0);
                result.setMessage(tMsg.getErrorMsg());
            }
        }
        return result;
    }

}
