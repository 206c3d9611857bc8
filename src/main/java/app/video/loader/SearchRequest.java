package app.video.loader;

import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One video search: fetches the search url and reads the videos found ("videolist", in the form
 * PlayListLoader reads) and the total count ("pageInfo" / "count"). loadData returns 0 on success,
 * -1 when no url was set, 1 when the fetch failed, 2 for an empty body, 3 when it does not parse.
 */
public class SearchRequest {
    private String url;
    private final List<ObdeNiaPlayListBean> results = new ArrayList<>();
    private int totalCount;

    public void setUrl(String url) {
        this.url = url;
    }

    public int loadData() {
        if (StringUtils3.isBlank(url)) {
            return -1;
        }
        String json = HttpUtil2.get(url);
        if (json == null) {
            return 1;
        }
        if (json.trim().length() == 0) {
            return 2;
        }
        try {
            JSONObject response = new JSONObject(json);
            JSONArray array = response.optJSONArray("videolist");
            if (array != null) {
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
                    results.add(bean);
                }
            }
            JSONObject pageInfo = response.optJSONObject("pageInfo");
            totalCount = pageInfo != null ? pageInfo.optInt("count") : results.size();
            return 0;
        } catch (JSONException e) {
            return 3;
        }
    }

    public List<ObdeNiaPlayListBean> getResults() {
        return results;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
