/*
 * Flattens the chapter tree in a JSON response into one list in depth-first order. Top-level
 * entries are marked layer 1, and every deeper entry at any depth is marked layer 2. Example: list
 * [A with child B whose child is C, then D] yields A(1), B(2), C(2), D(1).
 */
package subject.chapter;

import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;
import com.elnoren.mobile.resource.Resource;

import app.json.JsonUtils;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterParser {
    /**
     * Recurses into each child's own "children" array right after adding that child, which gives
     * the pre-order; a JSONException here propagates up to parseChapters.
     */
    public final void addChildren(List<SubjectChapterItem> subjectChapterItems, JSONObject jsonParent) throws JSONException {
        JSONArray childrenArray = jsonParent.optJSONArray("children");
        if (null != childrenArray && childrenArray.length() > 0) {
            for (int k = 0; k < childrenArray.length(); k++) {
                JSONObject jsonChild = (JSONObject) childrenArray.get(k);
                Resource resource = JsonUtils.fromJson(jsonChild.toString(), Resource.class);
                SubjectChapterItem item = new SubjectChapterItem();
                item.setLayer(2);
                item.setResource(resource);
                subjectChapterItems.add(item);
                addChildren(subjectChapterItems, jsonChild);
            }
        }
    }

    public List<SubjectChapterItem> parseChapters(String responseBody) {
        List<SubjectChapterItem> subjectChapterItems = new ArrayList<>();
        // Besides empty bodies, a missing or non-1 result also yields an empty list, since optInt
        // defaults to 0.
        if (CommonUtils2.isEmpty(responseBody))
            return subjectChapterItems;
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            int result = jsonObject.optInt("result");
            if (result == 1) {
                JSONObject jsonData = jsonObject.optJSONObject("data");
                // When result is 1 but "data" or "list" is absent, nothing is added and the
                // list stays empty.
                JSONArray array = null != jsonData ? jsonData.optJSONArray("list") : null;
                for (int j = 0; null != array && j < array.length(); j++) {
                    JSONObject jsonItem = (JSONObject) array.get(j);
                    Resource resource = JsonUtils.fromJson(jsonItem.toString(), Resource.class);
                    SubjectChapterItem item = new SubjectChapterItem();
                    item.setLayer(1);
                    item.setResource(resource);
                    subjectChapterItems.add(item);
                    addChildren(subjectChapterItems, jsonItem);
                }
            }
        } catch (JSONException e) {
            // A JSON error stops parsing but keeps the items already added, so a malformed
            // response can yield a partial list.
            e.printStackTrace();
        }
        return subjectChapterItems;
    }
}
