/*
 * Parses a JSON series description into a series info object plus a list of video items, then
 * hands both to a listener on the main thread. Each load call starts a new background thread.
 * loadSeriesWithExtra reads the series metadata from a nested "extraInfo" object, and loadSeries
 * reads it from the top level. Both replace a blank series id with DocumentNameUtils.md5 of the
 * raw input. When "videolist" is absent, both fetch it with HttpUtil2.get from "videoItemUrl".
 * Both then share parseVideoItems, and any exception is printed without calling the listener.
 */
package com.elnoren.mobile.player.web;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.player.web.model.VideoSeriesExtendInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.videoplayer.model.ClarityItem;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSeriesLoader {
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though parsing
     * happens on a worker thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns at once; the work runs on a fresh thread per call, and nothing here cancels it, so
     * the listener can fire after the caller has moved on.
     */
    public void loadSeriesWithExtra(String rawData, OnSeriesLoadedListener completeListener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    VideoSeriesExtendInfo seriesData = new VideoSeriesExtendInfo();
                    // Input that is not a JSON object throws here and ends in the catch block, so
                    // the listener is not called.
                    JSONObject json = new JSONObject(rawData);

                    // Input without "extraInfo" is read as an empty object, so its fields are blank.
                    JSONObject extraObj = json.optJSONObject("extraInfo");
                    if (extraObj == null) {
                        extraObj = new JSONObject();
                    }

                    // optString yields an empty string for absent keys, so missing metadata ends
                    // up as "" rather than null.
                    seriesData.setTitle(extraObj.optString("title"));
                    seriesData.setSeriesid(extraObj.optString("seriesid"));
                    seriesData.setChapterId(extraObj.optString("chapterId"));
                    seriesData.setSummary(extraObj.optString("introduction"));
                    seriesData.setFrom(extraObj.optString("from"));
                    // Hashing the whole raw string means identical input always gives the same
                    // fallback id, which parseVideoItems then copies onto every item.
                    if (StringUtils3.isBlank(seriesData.getSeriesid())) {
                        seriesData.setSeriesid(DocumentNameUtils.md5(rawData));
                    }
                    // optInt gives 0 for absent keys, so a missing playPosition selects the first
                    // item.
                    seriesData.setType(json.optInt("type"));
                    seriesData.setPlayPosition(json.optInt("playPosition"));

                    // The list is read from the top-level object, not from "extraInfo".
                    JSONArray array = json.optJSONArray("videolist");
                    if (array == null) {
                        // The fallback request runs synchronously on this worker thread; its body
                        // must parse as a JSON object or the whole load fails in the catch block.
                        String itemUrl = json.optString("videoItemUrl");
                        if (!StringUtils3.isBlank(itemUrl)) {
                            String data = HttpUtil2.get(itemUrl);
                            JSONObject dataObj = new JSONObject(data);
                            // If the fetched object has no "videolist", array stays null and
                            // parseVideoItems returns an empty list.
                            array = dataObj.optJSONArray("videolist");
                        }
                    }
                    List<VideoSeriesItem> videoList = parseVideoItems(array, seriesData);

                    // seriesData and videoList are handed over only after parsing completes, so
                    // the main thread never sees a partly built result.
                    mainHandler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            // A null listener is allowed; the parsing and any network fetch still
                            // happen.
                            if (completeListener != null) {
                                completeListener.onSeriesLoaded(seriesData, videoList);
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same flow as loadSeriesWithExtra, but it builds the base VideoSeriesInfo from top-level keys
     * and also reads the download flag.
     */
    public void loadSeries(String rawData, OnSeriesLoadedListener completeListener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    VideoSeriesInfo seriesData = new VideoSeriesInfo();
                    JSONObject json = new JSONObject(rawData);

                    seriesData.setTitle(json.optString("title"));
                    seriesData.setSeriesid(json.optString("seriesid"));
                    if (StringUtils3.isBlank(seriesData.getSeriesid())) {
                        seriesData.setSeriesid(DocumentNameUtils.md5(rawData));
                    }
                    // Only the exact value 1 enables download; a missing key gives 0, so false.
                    seriesData.setCanDownLoad(json.optInt("candownload") == 1);
                    seriesData.setPlayPosition(json.optInt("playPosition"));
                    seriesData.setSummary(json.optString("introduction"));

                    JSONArray array = json.optJSONArray("videolist");
                    if (array == null) {
                        String itemUrl = json.optString("videoItemUrl");
                        if (!StringUtils3.isBlank(itemUrl)) {
                            String data = HttpUtil2.get(itemUrl);
                            JSONObject dataObj = new JSONObject(data);
                            array = dataObj.optJSONArray("videolist");
                        }
                    }
                    List<VideoSeriesItem> videoList = parseVideoItems(array, seriesData);

                    mainHandler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (completeListener != null) {
                                completeListener.onSeriesLoaded(seriesData, videoList);
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Never returns null: a null array gives an empty list. Entries that are not objects are
     * skipped, so positions can shift; for example, [obj, 5, obj] yields two items at positions 0
     * and 1.
     */
    public final List<VideoSeriesItem> parseVideoItems(JSONArray videolist, VideoSeriesInfo seriesData) {
        List<VideoSeriesItem> videoList = new ArrayList<>();
        if (videolist != null) {
            for (int i = 0; i < videolist.length(); i++) {
                JSONObject videoObj = videolist.optJSONObject(i);
                if (videoObj == null) {
                    continue;
                }
                VideoSeriesItem videoInfo = new VideoSeriesItem();
                videoInfo.setVideoUrl(videoObj.optString("videopathmp4"));
                videoInfo.setM3u8Url(videoObj.optString("videopathm3u8"));
                JSONArray clarityArray = videoObj.optJSONArray("clarityList");
                videoInfo.setVideoId(videoObj.optString("videoid"));
                List<ClarityItem> clarityList = new ArrayList<>();
                // setClarityList is called only for a non-empty array; otherwise the item keeps
                // whatever clarity list it was constructed with.
                if (clarityArray != null && clarityArray.length() > 0) {
                    for (int j = 0; j < clarityArray.length(); j++) {
                        JSONObject clarityObj = clarityArray.optJSONObject(j);
                        ClarityItem clarityItem = new ClarityItem();
                        clarityItem.setType(clarityObj.optString("type"));
                        clarityItem.setClarityString(clarityObj.optString("clarityString"));
                        clarityItem.setUrl(clarityObj.optString("url"));
                        clarityList.add(clarityItem);
                    }
                    videoInfo.setClarityList(clarityList);
                }
                videoInfo.setVideoName(videoObj.optString("title"));
                // Every item carries the series id resolved by the caller, including the hashed
                // fallback.
                videoInfo.setSeriesId(seriesData.getSeriesid());
                videoInfo.setSubtitleUrl(videoObj.optString("subtitleUrl"));
                videoList.add(videoInfo);
            }
        }
        return videoList;
    }

    /**
     * In loadSeriesWithExtra the info passed here is a VideoSeriesExtendInfo, so a listener may
     * cast it.
     */
    public interface OnSeriesLoadedListener {
        void onSeriesLoaded(VideoSeriesInfo seriesInfo, List<VideoSeriesItem> videoList);
    }
}
