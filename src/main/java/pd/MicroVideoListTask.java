/*
 * Loads one page of micro videos from a URL on a background thread. doInBackground calls
 * parseVideoList, which does an HTTP GET, reads the JSON envelope into a PageInfo2 via
 * parsePageInfo and fills a list with MicroVideoInfo items. Each item is then published as
 * progress and handed to the TaskListener one at a time, and the page info goes to the listener
 * when the task finishes. The listener must be set before execution to receive onPreExecute.
 */
package pd;

import com.elnoren.mobile.microvideo.MicroVideoInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.HttpUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import page.PageInfo2;

public class MicroVideoListTask extends MyAsyncTask<String, MicroVideoInfo, PageInfo2> {
    public TaskListener listener;

    /**
     * Returns null only when the GET yields no body, and a result other than 1 gives an empty
     * PageInfo2 with nothing added. A parse failure is printed and swallowed, so the returned page
     * info and videoList keep whatever was filled before it; for example, page fields are set but
     * no items are added when msg lacks list.
     */
    public static PageInfo2 parseVideoList(String url, List<MicroVideoInfo> videoList) {
        String resultString = HttpUtil2.get(url);
        if (resultString == null) {
            return null;
        }
        PageInfo2 pageInfo = new PageInfo2();
        try {
            JSONObject resultObj = new JSONObject(resultString);
            int result = resultObj.optInt("result", 0);
            if (result == 1) {
                JSONObject msgObj = resultObj.getJSONObject("msg");
                parsePageInfo(pageInfo, msgObj);
                JSONArray listArr = msgObj.getJSONArray("list");
                for (int i = 0; i < listArr.length(); i++) {
                    JSONObject videoObj = listArr.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, and missing fields fall back
                    // to the opt defaults instead of failing.
                    if (videoObj != null) {
                        MicroVideoInfo videoInfo = new MicroVideoInfo();
                        videoInfo.setAuthor(videoObj.optString("author"));
                        videoInfo.setAuthorIntroductor(videoObj.optString("auIntroductor"));
                        videoInfo.setKeyword(videoObj.optString("keyword"));
                        videoInfo.setCover(videoObj.optString("cover"));
                        videoInfo.setDownloadTimes(videoObj.optInt("downloadTimes"));
                        videoInfo.setInserttime(videoObj.optLong("inserttime"));
                        videoInfo.setIphoneAddr(videoObj.optString("iphoneAddr"));
                        videoInfo.setLonger(videoObj.optString("longer"));
                        videoInfo.setPath(videoObj.optString("path"));
                        videoInfo.setPlaytimes(videoObj.optInt("playtimes"));
                        videoInfo.setSource(videoObj.optString("source"));
                        videoInfo.setSummary(videoObj.optString("summary"));
                        videoInfo.setUnit(videoObj.optString("unit"));
                        videoInfo.setVideoName(videoObj.optString("videoName"));
                        videoInfo.setVideodxid(videoObj.optString("videodxid"));
                        videoList.add(videoInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageInfo;
    }

    public static void parsePageInfo(PageInfo2 pageInfo, JSONObject msgObj) {
        pageInfo.setAllCount(msgObj.optInt("allCount"));
        pageInfo.setPage(msgObj.optInt("page"));
        pageInfo.setPageSize(msgObj.optInt("pageSize"));
        pageInfo.setPageCount(msgObj.optInt("pageCount"));
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public void setAsyncTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public PageInfo2 doInBackground(String... params) {
        // Items are collected first and published only after the whole page is parsed, so no
        // progress arrives while the request is running.
        List<MicroVideoInfo> videoList = new ArrayList<MicroVideoInfo>();
        PageInfo2 pageInfo = parseVideoList(params[0], videoList);
        for (MicroVideoInfo videoInfo : videoList) {
            publishProgress(videoInfo);
        }
        return pageInfo;
    }

    @Override
    public void onPostExecute(PageInfo2 result) {
        super.onPostExecute(result);
        // result is null when the GET returned nothing, so the listener receives null in that
        // case.
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
    public void onProgressUpdate(MicroVideoInfo... values) {
        // Drops queued items once the task is cancelled; only values[0] is used because each
        // publishProgress call passes a single item.
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }

}
