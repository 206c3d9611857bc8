/*
 * Static helpers that turn raw JSON text from the player endpoints into Result objects and
 * CourseVideo models. parseCourseVideo relies on parseVideoLines for its cdn array. The three
 * helpers that return a Result or CourseVideo catch their own exceptions and return whatever they
 * had built so far. Callers therefore always get a non-null object but must check its status or
 * fields.
 */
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
    public static Result parseResult(String rawData) {
        Result result = new Result();
        if (StringUtils3.isEmpty(rawData))
            return result;
        // A body that is not a JSON array, or whose first element is not an object, throws before
        // status is set, so the Result stays empty. An empty array also leaves it empty.
        try {
            JSONArray array = new JSONArray(rawData);
            if (array.length() > 0) {
                JSONObject first = array.optJSONObject(0);
                String url = first.optString("url");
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
                JSONObject group = array.optJSONObject(i);
                String style = group.optString("style");
                // Only groups whose style is one of these six are kept, and each item of a kept
                // group gets the group's style copied onto it. For example
                // [{"style":"QUIZ","datas":[a,b]},{"style":"X","datas":[c]}] yields a and b, both
                // with style QUIZ.
                if ("QUIZ".equals(style)
                    || "IMG".equals(style)
                        || "WEB".equals(style)
                        || "FACE".equals(style)
                        || Objects.equals(TestItem.STYLE.PPT.name(), style)
                        || Objects.equals(TestItem.STYLE.ANNOTATION.name(), style)) {
                    ArrayList<TestItem> items = JsonUtils.fromJsonType(group.optString("datas"),
                            new TypeToken<List<TestItem>>() {}.getType());
                    for (TestItem ti : items) {
                        ti.setStyle(style);
                    }
                    testItems.addAll(items);
                }

            }
            // Data and status are set only after the whole loop. One bad group, such as a null
            // element or datas that do not decode to a list, therefore discards every item and
            // leaves the Result empty. An empty array gives status 1 with an empty list.
            result.setData(testItems);
            result.setStatus(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static CourseVideo parseCourseVideo(String rawData, String title) {
        CourseVideo video = new CourseVideo();
        try {
            JSONObject json = new JSONObject(rawData);
            String url = json.optString("http");
            // Appends a time-based _rd parameter so each load gets a distinct url, choosing ? or &
            // by whether a query already exists. For example v.mp4 becomes v.mp4?_rd=<millis>, and
            // v.mp4?a=1 becomes v.mp4?a=1&_rd=<millis>.
            if (url.indexOf("?") >= 0) {
                url += "&_rd=" + System.currentTimeMillis();
            } else {
                url += "?_rd=" + System.currentTimeMillis();
            }

            String videoName = json.optString("videoName");
            // A blank videoName falls back to the title passed in by the caller.
            if (!CommonUtils2.isBlank(videoName)) {
                video.setTitle(videoName);
            } else {
                video.setTitle(title);
            }
            video.setUrl(url);
            video.setDuration(json.optInt("duration"));
            video.setOtherInfo(json.optString("otherInfo"));
            video.setObjectid(json.optString("objectid"));
            video.setJobid(json.optString("jobid"));
            video.setFastforward(json.optBoolean("fastforward"));
            video.setVbegin(json.optInt("vbegin"));
            video.setVend(json.optInt("vend"));
            video.setScreenshot(json.optString("screenshot"));
            // headOffset defaults to -2 when absent. The mapping below then gives 0 for absent, -1
            // for an explicit 0, and keeps any other value, so a server value of -2 is treated the
            // same as no field.
            int ctrlDrag = json.optInt("headOffset", -2);
            int vno = json.optInt("headOffsetVersion", 0);
            video.setHeadOffsetVersion(vno);
            if (ctrlDrag == -2) {
                // 没有 headOffset 字段
                video.setHeadOffset(0);
            } else if (ctrlDrag == 0) {
                video.setHeadOffset(-1);
            } else {
                video.setHeadOffset(ctrlDrag);
            }
            video.setPlayTime(json.optInt("playTime"));
            int reportTimeInterval = json.optInt("reportTimeInterval");
            // A missing, zero or negative interval becomes 60.
            video.setReportTimeInterval(reportTimeInterval > 0 ? reportTimeInterval : 60);
            video.setReportUrl(json.optString("reportUrl"));
            video.setKnowledgeId(json.optString("knowledgeid"));
            video.setCourseId(json.optString("courseid"));
            video.setClazzId(json.optString("clazzId"));
            video.setMid(json.optString("mid"));
            video.setInitDataUrl(json.optString("initDataUrl"));
            video.setRt(json.optDouble("rt"));
            video.setCardId(json.optString("cardid"));
            video.setCpi(json.optString("cpi"));
            video.setAid(json.optString("aid"));
            video.setVideoAutoPlay(json.optInt("videoAutoPlay"));
            video.setMarkData(JsonUtils.fromJson(json.optString("markData"), MarkData.class));
            video.setDoubleSpeed(json.optString("doublespeed"));
            video.setCaptureConfig(json.optString("captureConfig"));
            video.setFaceRecConfig(json.optString("faceRecConfig"));
            video.setChapterVideoTranslate(json.optString("chapterVideoTranslate"));
            video.setVideoNoteAttachment(JsonUtils.fromJson(json.optString("videoNoteAttachment"), Attachment.class));
            video.setDanmu(json.optInt("danmu"));
            video.setVideoLines(parseVideoLines(json.optJSONArray("cdn")));
            // The raw JSON is stored last, so it is set only when every step above succeeded. An
            // exception part way through leaves earlier fields filled and later ones at their
            // defaults.
            video.setJsonStr(rawData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return video;
    }

    /**
     * Returns null, not an empty list, for a missing or empty array. A non-object element makes
     * getJSONObject throw, which the caller's catch turns into a partly filled CourseVideo.
     */
    public static List<VideoLineBean> parseVideoLines(JSONArray array) throws JSONException {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<VideoLineBean> videoLineList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            VideoLineBean videoLineBean = new VideoLineBean();
            // networkType and resolution default to -1, and sourcetype to 0, when absent.
            videoLineBean.setNetworkType(object.optInt("networkType", -1));
            videoLineBean.setResolution(object.optInt("resolution", -1));
            String name = object.optString("name");
            // Names beginning with /u are passed through UnicodeUtil.decodeUnicode; if decoding
            // throws, the name is kept as received.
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
