package com.elnoren.mobile.player.course.model;

import com.android.common.utils.UnicodeUtil;
import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.attachment.Attachment;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.google.gson.reflect.TypeToken;

import app.json.JsonUtils;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseVideoParser {
    /**
     * Uses only the first array element's "url". An empty array or unparsable text leaves status
     * at its default, which callers treat as not found.
     */
    public static Result parseResult(String rawData) {
        Result result = new Result();
        if (StringUtils3.isEmpty(rawData))
            return result;
        try {
            JSONArray array = new JSONArray(rawData);
            if (array.length() > 0) {
                JSONObject obj = array.optJSONObject(0);
                String url = obj.optString("url");
                result.setStatus(1);
                result.setData(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static Result parseTestItems(String rawData) {
        Result result = new Result();
        if (StringUtils3.isBlank(rawData))
            return result;
        try {
            JSONArray array = new JSONArray(rawData);
            ArrayList<TestItem> testItems = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                String style = obj.optString("style");
                // Only these styles are collected; items of any other style are skipped. Each item
                // takes its parent's style, since it is set on the item here.
                if ("QUIZ".equals(style)
                    || "IMG".equals(style)
                        || "WEB".equals(style)
                        || "FACE".equals(style)
                        || Objects.equals(TestItem.STYLE.PPT.name(), style)
                        || Objects.equals(TestItem.STYLE.ANNOTATION.name(), style)) {
                    ArrayList<TestItem> items = JsonUtils.fromJsonType(obj.optString("datas"),
                            new TypeToken<List<TestItem>>() {}.getType());
                    for (TestItem ti : items) {
                        ti.setStyle(style);
                    }
                    testItems.addAll(items);
                }

            }
            result.setData(testItems);
            result.setStatus(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Any parse error is printed and a partly filled CourseVideo is returned, never null.
     */
    public static CourseVideo parseCourseVideo(String rawData, String title) {
        CourseVideo video = new CourseVideo();
        try {
            JSONObject obj = new JSONObject(rawData);
            String url = obj.optString("http");
            // The _rd timestamp makes every play URL unique, joined with & or ? depending on
            // whether a query already exists.
            if (url.indexOf("?") >= 0) {
                url += "&_rd=" + System.currentTimeMillis();
            } else {
                url += "?_rd=" + System.currentTimeMillis();
            }

            String videoName = obj.optString("videoName");
            if (!CommonUtils2.isBlank(videoName)) {
                video.setTitle(videoName);
            } else {
                video.setTitle(title);
            }
            video.setUrl(url);
            video.setDuration(obj.optInt("duration"));
            video.setOtherInfo(obj.optString("otherInfo"));
            video.setObjectid(obj.optString("objectid"));
            video.setJobid(obj.optString("jobid"));
            video.setFastforward(obj.optBoolean("fastforward"));
            video.setVbegin(obj.optInt("vbegin"));
            video.setVend(obj.optInt("vend"));
            video.setScreenshot(obj.optString("screenshot"));
            // -2 marks a missing key. Mapping: missing to 0, a server 0 to -1, any other value
            // kept, e.g. 30 stays 30.
            int ctrlDrag = obj.optInt("headOffset", -2);
            int vno = obj.optInt("headOffsetVersion", 0);
            video.setHeadOffsetVersion(vno);
            if (ctrlDrag == -2) {
                // 没有 headOffset 字段
                video.setHeadOffset(0);
            } else if (ctrlDrag == 0) {
                video.setHeadOffset(-1);
            } else {
                video.setHeadOffset(ctrlDrag);
            }
            video.setPlayTime(obj.optInt("playTime"));
            int reportTimeInterval = obj.optInt("reportTimeInterval");
            // Zero, negative or missing intervals fall back to 60.
            video.setReportTimeInterval(reportTimeInterval > 0 ? reportTimeInterval : 60);
            video.setReportUrl(obj.optString("reportUrl"));
            video.setKnowledgeId(obj.optString("knowledgeid"));
            video.setCourseId(obj.optString("courseid"));
            video.setClazzId(obj.optString("clazzId"));
            video.setMid(obj.optString("mid"));
            video.setInitDataUrl(obj.optString("initDataUrl"));
            video.setRt(obj.optDouble("rt"));
            video.setCardId(obj.optString("cardid"));
            video.setCpi(obj.optString("cpi"));
            video.setAid(obj.optString("aid"));
            video.setVideoAutoPlay(obj.optInt("videoAutoPlay"));
            video.setMarkData(JsonUtils.fromJson(obj.optString("markData"), MarkData.class));
            video.setDoubleSpeed(obj.optString("doublespeed"));
            video.setCaptureConfig(obj.optString("captureConfig"));
            video.setFaceRecConfig(obj.optString("faceRecConfig"));
            video.setChapterVideoTranslate(obj.optString("chapterVideoTranslate"));
            video.setVideoNoteAttachment(JsonUtils.fromJson(obj.optString("videoNoteAttachment"), Attachment.class));
            video.setDanmu(obj.optInt("danmu"));
            video.setVideoLines(parseVideoLines(obj.optJSONArray("cdn")));
            video.setJsonStr(rawData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return video;
    }

    /**
     * Returns null rather than an empty list when there are no lines, so callers must check for
     * null.
     */
    public static List<VideoLineBean> parseVideoLines(JSONArray array) throws JSONException {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<VideoLineBean> videoLineList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            VideoLineBean videoLineBean = new VideoLineBean();
            videoLineBean.setNetworkType(object.optInt("networkType", -1));
            videoLineBean.setResolution(object.optInt("resolution", -1));
            String name = object.optString("name");
            // Names that start with "/u" are passed through the unicode decoder; if decoding
            // fails, the raw name is kept.
            if (name.startsWith("/u")) {
                try {
                    name = UnicodeUtil.decodeUnicode(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            videoLineBean.setLineName(name);
            videoLineBean.setLineUrl(object.optString("url"));
            videoLineBean.setLine(object.optString("line"));
            videoLineBean.setPx(object.optString("px"));
            videoLineBean.setSourcetype(object.optInt("sourcetype", 0));
            videoLineList.add(videoLineBean);
        }
        return videoLineList;
    }
}
