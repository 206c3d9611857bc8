/*
 * Turns the play-list JSON text given at construction into one page of play-list beans.
 * parsePlayList reads the series fields and stores the series and the download flag on the loader.
 * It takes the videos from the inline "videolist" array, or fetches them from "videoItemUrl" when
 * that array is absent, and appends one bean per object entry to the caller's list. The url
 * argument is never read.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import page.PageInfo2;

/**
 * The play list a web page hands to the player as text (the videoListString extra): the series'
 * title, id and summary, whether it may be downloaded (candownload 1), and its videos (videolist,
 * or the address of a page that holds them in videoItemUrl). It is all one page.
 */
public class HttpUtils2 extends PlayListLoader {
    public final String videoListString;

    public HttpUtils2(String videoListString) {
        this.videoListString = videoListString;
    }

    @Override
    public String getPageUrl(int page) {
        // There is no per-page address, because the whole list comes from the string held here.
        return null;
    }

    @Override
    public PageInfo2 parsePlayList(String url, List<ObdeNiaPlayListBean> chapters) {
        PageInfo2 pageInfo = new PageInfo2();
        // Blank or null text returns a PageInfo2 with no fields set and leaves chapters untouched.
        if (StringUtils3.isBlank(videoListString)) {
            return pageInfo;
        }
        try {
            JSONObject root = new JSONObject(videoListString);
            VideoSeriesInfo series = new VideoSeriesInfo();
            series.setSerid(root.optString("seriesid"));
            series.setTitle(root.optString("title"));
            series.setAbstracts(root.optString("introduction"));
            setVideoSeries(series);
            // Only the exact number 1 allows download; a missing key reads as 0 through optInt.
            setCanDownload(root.optInt("candownload") == 1);
            JSONArray videos = root.optJSONArray("videolist");
            String itemUrl = root.optString("videoItemUrl");
            // The fetch happens only when "videolist" is missing or not an array; an inline empty
            // array is used as is and no fetch is made.
            if (videos == null && !StringUtils3.isBlank(itemUrl)) {
                String data = HttpUtil2.get(itemUrl);
                if (data != null) {
                    videos = new JSONObject(data).optJSONArray("videolist");
                }
            }
            if (videos != null) {
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject video = videos.optJSONObject(i);
                    // Entries that are not JSON objects are skipped instead of failing the whole
                    // list.
                    if (video == null) {
                        continue;
                    }
                    ObdeNiaPlayListBean bean = new ObdeNiaPlayListBean();
                    bean.setnCurrentPlay(1);
                    bean.setnCurrentPlayTime(0);
                    bean.setnVideoType(1);
                    bean.setStrSeriesId(series.getSerid());
                    bean.setStrVideoId(video.optString("videoid"));
                    bean.setStrVideoName(video.optString("title"));
                    // The title doubles as the file name.
                    bean.setStrVideoFileName(video.optString("title"));
                    bean.setStrVideoRemoteUrl(video.optString("videopathmp4"));
                    bean.setStrM3u8Url(video.optString("videopathm3u8"));
                    bean.setStrAbstract(series.getAbstracts());
                    chapters.add(bean);
                }
            }
            pageInfo.setPage(DEFAULT_PAGE);
            pageInfo.setPageCount(1);
            // The total counts the whole chapters list, including beans the caller put there
            // before; for example, 3 already present plus 5 parsed gives 8.
            pageInfo.setTotalCount(chapters.size());
        } catch (Exception e) {
            // A parse or fetch failure is printed, and the PageInfo2 comes back without page
            // fields; beans added before the failure stay in chapters.
            e.printStackTrace();
        }
        return pageInfo;
    }
}
