/*
 * Describes one course video as a data holder: the playback source, the time window, the
 * progress-report settings, course identifiers and attached note and mark data, with a getter and
 * setter for each field. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, ending with the two nested Parcelables and danmu. videoLines is neither written nor
 * read, and webView is also skipped, so both are null on a copy rebuilt from a Parcel. The two
 * static strings belong to the class, not to any instance, and are not parceled.
 */
package com.elnoren.mobile.player.course.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public class CourseVideo implements Parcelable {
    private String url; // 视频地址
    private String screenshot; // 封面图片
    /**
     * duration is an int here, while CoursePlayRecord stores times as long, so a value copied from
     * a record into this field must fit in int range.
     */
    private int duration; // 视频时长
    /**
     * vbegin and vend are plain ints, and nothing here checks that vbegin is below vend or that
     * either falls within duration.
     */
    private int vbegin; // 开始时间
    private int vend; // 结束时间
    /**
     * Parceled as one byte, 1 for true and 0 for false. Any non-zero byte reads back as true.
     */
    private boolean fastforward; // 是否允许快进
    private String objectid;
    private String jobid;
    /**
     * Left out of writeToParcel and the Parcel constructor, so it must be set again after a Parcel
     * round trip.
     */
    private List<VideoLineBean> videoLines; // 视频线路
    /**
     * Stored as given; a value of 0 or below is not rejected here.
     */
    private int reportTimeInterval; // 提交学习进度的间隔时间
    private String reportUrl; // 提交播放进度的接口地址
    /**
     * playTime is an int like duration, and nothing here keeps it at or below duration.
     */
    private int playTime; // 视频播放的最大时间
    private int headOffset; // 第一次播放视频的偏移量
    // 统计相关参数
    private int headOffsetVersion = 0;
    private String courseId;
    private String clazzId;
    private String knowledgeId;
    private String title; // 视频的标题
    private String jsonStr;
    private String otherInfo;
    private String mid;
    private MarkData markData;
    private String initDataUrl;
    private double rt;
    private String doubleSpeed;
    private String captureConfig;
    private String faceRecConfig;
    private String chapterVideoTranslate; // 视频翻译
    private String cardId;
    private String cpi;
    private String aid;
    private int videoAutoPlay;
    /**
     * Nested Parcelable. writeParcelable allows null, so a missing attachment is written and read
     * back as null.
     */
    private Attachment videoNoteAttachment; //用于存放视频笔记的附件
    private int danmu;


    /**
     * Reads fields in the same order as writeToParcel. The nested objects are read with their own
     * classes' loaders so that their CREATORs can be found.
     */
    public CourseVideo(Parcel in) {
        url = in.readString();
        screenshot = in.readString();
        duration = in.readInt();
        vbegin = in.readInt();
        vend = in.readInt();
        fastforward = in.readByte() != 0;
        objectid = in.readString();
        jobid = in.readString();
        reportTimeInterval = in.readInt();
        reportUrl = in.readString();
        playTime = in.readInt();
        headOffset = in.readInt();
        // headOffsetVersion defaults to 0 in its declaration for the no-arg constructor. Here it
        // is replaced by the stored value, which sits between headOffset and courseId in both read
        // and write order.
        headOffsetVersion = in.readInt();
        courseId = in.readString();
        clazzId = in.readString();
        knowledgeId = in.readString();
        title = in.readString();
        jsonStr = in.readString();
        otherInfo = in.readString();
        mid = in.readString();
        initDataUrl = in.readString();
        rt = in.readDouble();
        doubleSpeed = in.readString();
        captureConfig = in.readString();
        faceRecConfig = in.readString();
        chapterVideoTranslate = in.readString();
        cardId = in.readString();
        cpi = in.readString();
        aid = in.readString();
        // videoAutoPlay travels as an int, not a boolean, and its value is carried unchanged.
        videoAutoPlay = in.readInt();
        // markData comes before videoNoteAttachment, mirroring writeToParcel, and danmu is read
        // last.
        markData = in.readParcelable(MarkData.class.getClassLoader());
        videoNoteAttachment = in.readParcelable(Attachment.class.getClassLoader());
        danmu = in.readInt();
    }

    public CourseVideo() {

    }

    /**
     * These two strings are shared by all instances and are never written to the Parcel.
     */
    public static String SP_NAME_COURSE_VIDEO = "course_video";
    public static String SP_KEY_OFFSET_VERSION = "offset_version";

    public static final Creator<CourseVideo> CREATOR = new Creator<CourseVideo>() {
        @Override
        public CourseVideo createFromParcel(Parcel in) {
            return new CourseVideo(in);
        }

        @Override
        public CourseVideo[] newArray(int size) {
            return new CourseVideo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    /**
     * Returns the stored list reference itself, so changes the caller makes show up in this
     * object.
     */
    public List<VideoLineBean> getVideoLines() {
        return videoLines;
    }

    public void setVideoLines(List<VideoLineBean> videoLines) {
        this.videoLines = videoLines;
    }

    public int getReportTimeInterval() {
        return reportTimeInterval;
    }

    public void setReportTimeInterval(int reportTimeInterval) {
        this.reportTimeInterval = reportTimeInterval;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getHeadOffset() {
        return headOffset;
    }

    public void setHeadOffset(int headOffset) {
        this.headOffset = headOffset;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public int getHeadOffsetVersion() {
        return headOffsetVersion;
    }

    public void setHeadOffsetVersion(int headOffsetVersion) {
        this.headOffsetVersion = headOffsetVersion;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    /**
     * transient has no effect on Parcel, which writes only what writeToParcel lists. The view is
     * not listed there either, so copies have no view.
     */
    private transient WebView webView;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    /**
     * Returns the view attached with setWebView on this instance, or null if none was attached or
     * the object came from a Parcel.
     */
    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }


    public double getRt() {
        return rt;
    }

    public void setRt(double rt) {
        this.rt = rt;
    }

    public String getInitDataUrl() {
        return initDataUrl;
    }

    public void setInitDataUrl(String initDataUrl) {
        this.initDataUrl = initDataUrl;
    }

    public String getDoubleSpeed() {
        return doubleSpeed;
    }

    public void setDoubleSpeed(String doubleSpeed) {
        this.doubleSpeed = doubleSpeed;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getCaptureConfig() {
        return captureConfig;
    }

    public void setCaptureConfig(String captureConfig) {
        this.captureConfig = captureConfig;
    }

    public String getFaceRecConfig() {
        return faceRecConfig;
    }

    public void setFaceRecConfig(String faceRecConfig) {
        this.faceRecConfig = faceRecConfig;
    }

    public String getChapterVideoTranslate() {
        return chapterVideoTranslate;
    }

    public void setChapterVideoTranslate(String chapterVideoTranslate) {
        this.chapterVideoTranslate = chapterVideoTranslate;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCpi() {
        return cpi;
    }

    public void setCpi(String cpi) {
        this.cpi = cpi;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getVideoAutoPlay() {
        return videoAutoPlay;
    }

    public void setVideoAutoPlay(int videoAutoPlay) {
        this.videoAutoPlay = videoAutoPlay;
    }

    public Attachment getVideoNoteAttachment() {
        return videoNoteAttachment;
    }

    public void setVideoNoteAttachment(Attachment videoNoteAttachment) {
        this.videoNoteAttachment = videoNoteAttachment;
    }

    public MarkData getMarkData() {
        return markData;
    }

    public void setMarkData(MarkData markData) {
        this.markData = markData;
    }

    public int getDanmu() {
        return danmu;
    }

    public void setDanmu(int danmu) {
        this.danmu = danmu;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is passed on to the two nested Parcelables; every other field is written as a
     * primitive or a string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(screenshot);
        dest.writeInt(duration);
        dest.writeInt(vbegin);
        dest.writeInt(vend);
        // fastforward is encoded as a byte here to match readByte in the constructor.
        dest.writeByte((byte) (fastforward ? 1 : 0));
        dest.writeString(objectid);
        dest.writeString(jobid);
        dest.writeInt(reportTimeInterval);
        dest.writeString(reportUrl);
        dest.writeInt(playTime);
        dest.writeInt(headOffset);
        dest.writeInt(headOffsetVersion);
        dest.writeString(courseId);
        dest.writeString(clazzId);
        dest.writeString(knowledgeId);
        dest.writeString(title);
        dest.writeString(jsonStr);
        dest.writeString(otherInfo);
        dest.writeString(mid);
        dest.writeString(initDataUrl);
        dest.writeDouble(rt);
        dest.writeString(doubleSpeed);
        dest.writeString(captureConfig);
        dest.writeString(faceRecConfig);
        dest.writeString(chapterVideoTranslate);
        dest.writeString(cardId);
        dest.writeString(cpi);
        dest.writeString(aid);
        dest.writeInt(videoAutoPlay);
        // Either nested object may be null.
        dest.writeParcelable(markData,flags);
        dest.writeParcelable(videoNoteAttachment,flags);
        // danmu is written last, so any field added after it must also be read after the
        // attachment in the constructor.
        dest.writeInt(danmu);
    }
}
