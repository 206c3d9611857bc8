/*
 * Serializable record for one video courseware item: display data, report and job identifiers, a
 * playback window and fast-forward flag, a list of video lines, the WebView to play in, and
 * progress counters. The getters and setters carry no logic. Identity rests on knowledgeId and
 * objectid alone: equals and hashCode ignore every other field, so two beans that differ only in
 * title, url or progress are equal and hash alike.
 */
package com.elnoren.fanya.common.model;

import android.webkit.WebView;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频课件
 */
public class VideoBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as this value
     * is unchanged, even after compatible edits to other members.
     */
    private static final long serialVersionUID = 8614652275162450429L;

    private String title;
    private String url;
    private String jsonStr;
    private String knowledgeId;
    private String screenshot;
    private String reportUrl;
    private String jobid;
    private String objectid;
    private String otherInfo;
    private boolean fastforward;
    private int vbegin;
    private int vend;

    /**
     * The setter stores the caller's list itself, so later changes to that list show here.
     */
    private List<VideoLineBean> videoLines;//视频线路列表

    private WebView webView;//当前要播放的webView

    private int reportTimeInterval;

    private int playTime;//已播放时长

    private int duration;//视频总时长

    private int headOffset;//用于记录用户已经看到视频内容的位置

    public int getDuration() {
        return duration;
    }

    public int getHeadOffset() {
        return headOffset;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeadOffset(int headOffset) {
        this.headOffset = headOffset;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setReportTimeInterval(int reportTimeInterval) {
        this.reportTimeInterval = reportTimeInterval;
    }

    public int getReportTimeInterval() {
        return reportTimeInterval;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public List<VideoLineBean> getVideoLines() {
        return videoLines;
    }

    public void setVideoLines(List<VideoLineBean> videoLines) {
        this.videoLines = videoLines;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public String getJobid() {
        return jobid;
    }

    public String getObjectid() {
        return objectid;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public int getVbegin() {
        return vbegin;
    }

    public void setVbegin(int vbegin) {
        this.vbegin = vbegin;
    }

    public int getVend() {
        return vend;
    }

    public void setVend(int vend) {
        this.vend = vend;
    }

    public boolean isFastforward() {
        return fastforward;
    }

    public void setFastforward(boolean fastforward) {
        this.fastforward = fastforward;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {

        return url;
    }

    /**
     * Combines the two identity fields with prime 31, counting a null as 0. Example: knowledgeId
     * null and objectid "a" give 31 * (31 * 1 + 0) + 97 = 1058.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((knowledgeId == null) ? 0 : knowledgeId.hashCode());
        result = prime * result
                + ((objectid == null) ? 0 : objectid.hashCode());
        return result;
    }

    /**
     * Compares the same two fields that hashCode uses, so equal beans get equal hashes and work as
     * HashMap keys and HashSet members.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // VideoBean, even with matching ids.
        if (getClass() != obj.getClass())
            return false;
        VideoBean other = (VideoBean) obj;
        // Two null knowledgeIds count as equal; a null on only one side does not.
        if (knowledgeId == null) {
            if (other.knowledgeId != null)
                return false;
        } else if (!knowledgeId.equals(other.knowledgeId))
            return false;
        // objectid follows the same null rule.
        if (objectid == null) {
            if (other.objectid != null)
                return false;
        } else if (!objectid.equals(other.objectid))
            return false;
        return true;
    }

}
