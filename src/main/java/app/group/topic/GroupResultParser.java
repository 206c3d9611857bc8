/*
 * Turns the raw JSON text of a group-creation reply into a Result holding a Group. Empty input
 * returns a Result with nothing set. A top-level result of 1 fills a Group from the data object
 * and sets status 1 with msg; any other value, including a missing one read as 0, sets status 0
 * with errorMsg. A JSONException is printed, and the Result is returned as filled so far.
 */
package app.group.topic;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupImage;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;
import app.format.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupResultParser {
    public static Result<Group> parseGroupResult(String json) {
        Result<Group> groupResult = new Result<Group>();
        if (StringUtils3.isEmpty(json)) {
            return groupResult;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            int result = jsonObj.optInt("result");
            if (result == 1) {
                JSONObject dataJsonObj = jsonObj.optJSONObject("data");
                Group group = new Group();
                group.setBbsid(dataJsonObj.optString("bbsid"));
                group.setName(dataJsonObj.optString("name"));
                group.setId(dataJsonObj.optString("id"));
                group.setMem_count(dataJsonObj.optInt("allMemCount"));
                // logo_img and photoList are read as strings and parsed a second time, by Gson and
                // JsonUtil, so each must itself hold JSON text.
                group.setLogo_img(GsonHolder.gson().fromJson(dataJsonObj.optString("logo_img"), GroupImage.class));
                group.setPhotoList(JsonUtil.listFromJson(dataJsonObj.optString("photoList"), String.class));
                groupResult.setMessage(jsonObj.optString("msg"));
                groupResult.setData(group);
                groupResult.setStatus(1);
            } else {
                groupResult.setStatus(0);
                groupResult.setMessage(jsonObj.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupResult;
    }

}
