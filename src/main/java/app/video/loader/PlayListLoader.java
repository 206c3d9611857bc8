/*
 * Fetches JSON text with HttpUtil2.get and turns each object in the response into an
 * ObdeNiaPlayListBean; the three static methods share no state. loadAudioList returns a new list,
 * while loadAudioPage and loadVideoList append to a list the caller passes in and return page data
 * or a status. Each method prints a JSONException and swallows it, so any beans added before the
 * failure stay in the result.
 */
package app.video.loader;

import com.elnoren.video.database.ObdeNiaPlayListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gartetor.util.HttpUtil2;
import page.PageInfo2;

public class PlayListLoader {

    /**
     * Returns null only when the fetch gives no text; otherwise returns a list, which is empty if
     * the body has no "audioItemList" array or fails to parse.
     */
    public static List<ObdeNiaPlayListBean> loadAudioList(String url) {
        String json = HttpUtil2.get(url);
        if (json == null) {
            return null;
        }
        List<ObdeNiaPlayListBean> playList = new ArrayList<ObdeNiaPlayListBean>();
        try {
            JSONObject object = new JSONObject(json);
            // optJSONArray and optString give null and "" for absent keys instead of throwing, so
            // missing fields yield beans with empty strings.
            JSONArray array = object.optJSONArray("audioItemList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that are not JSON objects are skipped silently.
                    if (item != null) {
                        ObdeNiaPlayListBean bean = new ObdeNiaPlayListBean();
                        bean.setStrSeriesId(item.optString("audioDxid"));
                        bean.setStrVideoId(item.optString("dxid"));
                        bean.setStrVideoRemoteUrl(item.optString("audioAddr"));
                        bean.setnVideoType(1);
                        playList.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playList;
    }

    /**
     * Always returns a PageInfo2, which keeps its default fields if the fetch fails or "pageInfo"
     * is absent.
     */
    public static PageInfo2 loadAudioPage(String url, List<ObdeNiaPlayListBean> playList) {
        PageInfo2 data = new PageInfo2();
        String json = HttpUtil2.get(url);
        if (json == null) {
            return data;
        }
        try {
            JSONObject response = new JSONObject(json);
            JSONArray array = response.optJSONArray("audioItemList");
            JSONObject pageInfo = response.optJSONObject("pageInfo");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        ObdeNiaPlayListBean bean = new ObdeNiaPlayListBean();
                        bean.setStrSeriesId(item.optString("audioDxid"));
                        bean.setStrVideoId(item.optString("dxid"));
                        bean.setStrVideoRemoteUrl(item.optString("audioAddr"));
                        // optInt returns 0 for a missing "item", so the name becomes "0"; unlike
                        // the other methods, nVideoType is not set here.
                        bean.setStrVideoName("" + item.optInt("item"));
                        playList.add(bean);
                    }
                }
            }
            // Page fields are read only after the items, so a parse failure in the items also
            // leaves them unset.
            if (pageInfo != null) {
                data.setPageCount(pageInfo.optInt("pages"));
                data.setTotalCount(pageInfo.optInt("count"));
                data.setCurrentPage(pageInfo.optInt("cpage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Expects the body to be a top-level JSON array rather than an object.
     */
    public static int loadVideoList(String url, List<ObdeNiaPlayListBean> playList) {
        String json = HttpUtil2.get(url);
        if (json == null) {
            return 0;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ObdeNiaPlayListBean bean = new ObdeNiaPlayListBean();
                bean.setStrSeriesId(item.optString("videoDxid"));
                bean.setStrVideoId(item.optString("dxid"));
                bean.setStrVideoRemoteUrl(item.optString("movAddre"));
                bean.setStrM3u8Url(item.optString("m3u8Addre"));
                bean.setnVideoType(1);
                playList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns 1 even when parsing failed, so 0 only means the fetch returned null.
        return 1;
    }
}
