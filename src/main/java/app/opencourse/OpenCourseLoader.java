/*
 * Fetches a JSON page from a URL and turns it into typed items plus paging data. Both loaders
 * follow the same steps. A null HTTP body yields null; otherwise a fresh PageInfo2 is returned.
 * Items are appended to the caller's list only when the top-level result field equals 1, and
 * readPageInfo fills the paging fields from the msg object before the list is read.
 */
package app.opencourse;

import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.gartetor.document.NamedInfo;
import com.gartetor.util.HttpUtil2;

import app.rss.PageInfo2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenCourseLoader {

    /**
     * The caller owns cataInfos. Entries are appended, never cleared, so a reused list accumulates
     * across calls.
     */
    public static PageInfo2 loadCatalogs(String requestURL, List<NamedInfo> cataInfos) {
        String result = HttpUtil2.get(requestURL);
        if (result == null)
            return null;

        PageInfo2 pageInfo = new PageInfo2();
        try {
            JSONObject jsonObject = new JSONObject(result);

            // A missing or non-numeric result field counts as 0, which skips parsing and returns
            // an empty PageInfo2.
            int resultCode = jsonObject.optInt("result", 0);
            if (resultCode == 1) {
                // getJSONObject and getJSONArray throw if msg or list is absent. The catch then
                // returns pageInfo as filled so far: for example, paging is set but no items are
                // added when list is missing.
                JSONObject msg = jsonObject.getJSONObject("msg");
                readPageInfo(pageInfo, msg);

                JSONArray catalogs = msg.getJSONArray("list");
                for (int i = 0; i < catalogs.length(); i++) {
                    JSONObject cata = catalogs.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so one bad entry does not
                    // fail the whole page.
                    if (cata == null)
                        continue;
                    NamedInfo info = new NamedInfo();
                    info.setName(cata.optString("catename"));
                    // Absent keys become 0 for the id and an empty string for the name.
                    info.setId(cata.optInt("cataId"));
                    cataInfos.add(info);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pageInfo;
    }

    public static PageInfo2 loadRecommendations(String requestURL,
                                                List<OpenCourseRecommendInfo> recommendInfos) {
        String result = HttpUtil2.get(requestURL);
        if (result == null)
            return null;

        PageInfo2 pageInfo = new PageInfo2();
        try {
            JSONObject jsonObject = new JSONObject(result);

            int resultCode = jsonObject.optInt("result", 0);
            if (resultCode == 1) {
                JSONObject msg = jsonObject.getJSONObject("msg");
                readPageInfo(pageInfo, msg);

                JSONArray recommends = msg.getJSONArray("list");
                for (int i = 0; i < recommends.length(); i++) {
                    JSONObject recommend = recommends.optJSONObject(i);
                    if (recommend == null)
                        continue;

                    OpenCourseRecommendInfo info = new OpenCourseRecommendInfo();
                    info.setCollege(recommend.optString("college"));
                    info.setKeyword(recommend.optString("keyword"));
                    info.setLecturer(recommend.optString("lecturer"));
                    info.setLecturerCover(recommend.optString("lecturercover"));
                    info.setPeriod(recommend.optInt("period"));
                    info.setPosition(recommend.optString("position"));
                    info.setSearchtag(recommend.optString("searchtag"));
                    info.setSort(recommend.optString("sort"));
                    info.setSource(recommend.optString("source"));
                    info.setSummary(recommend.optString("summary"));
                    info.setVideobigcover(recommend.optString("videobigcover"));
                    info.setVideocover(recommend.optString("videocover"));
                    info.setVideoid(recommend.optInt("videoid"));
                    info.setVideoname(recommend.optString("videoname"));
                    info.setInstructors(recommend.optString("instructors"));
                    recommendInfos.add(info);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pageInfo;
    }


    /**
     * Missing keys default to 0. For example, allCount 25, page 1, pageSize 10 and pageCount 3 set
     * count 25, current page 1, 10 per page and 3 pages.
     */
    public static void readPageInfo(PageInfo2 pageInfo, JSONObject pageJson) {
        pageInfo.setCount(pageJson.optInt("allCount"));
        pageInfo.setCurrentPage(pageJson.optInt("page"));
        pageInfo.setNumPerPage(pageJson.optInt("pageSize"));
        pageInfo.setTotalPage(pageJson.optInt("pageCount"));
    }
}
