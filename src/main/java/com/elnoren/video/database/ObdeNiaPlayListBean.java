/*
 * Holds one playable entry as plain fields with getters and setters. It is filled either field by
 * field or in one step from a downloaded video's local record. The player screen reads it to
 * choose what to play: the local path first, then the m3u8 address, then the remote file address.
 * When no series is known, the player uses the file name as the title. It travels between screens
 * by Java serialization, for example as the player's playListBean extra.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * One entry of a video or audio play list: the video's ids, names and addresses (local file,
 * remote file, m3u8 stream, cover), its series, and where playback stands (nCurrentPlay is the
 * episode, nCurrentPlayTime the position). nVideoType 0 is a local file, 1 a remote one.
 */
public class ObdeNiaPlayListBean implements Serializable {
    /**
     * Keeping this value unchanged lets serialized copies be read back after compatible field
     * changes; changing it makes older copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Ids, names, the score and the play counts are all kept as strings, and nothing in this class
     * parses or checks them.
     */
    private String strVideoId;
    private String strVideoName;
    private String strSpeaker;
    private String strCateId;
    private String strCateName;
    private String strCoverName;
    private String strVideoFileName;
    /**
     * The player tries this path before strM3u8Url and strVideoRemoteUrl, so a non-empty local
     * path always wins over the network addresses.
     */
    private String strVideoLocalPath;
    private String strRemoteCoverUrl;
    private String strVideoRemoteUrl;
    /**
     * Second choice for playback, used only when strVideoLocalPath is empty; the local-record
     * constructor does not fill it.
     */
    private String strM3u8Url;
    private String strAbstract;
    private String strSeriesId;
    private String strScore;
    private String strScoreCount;
    private String strPlayTimes;
    /**
     * Both default to 0 for a new entry, and neither constructor sets them.
     */
    private int nCurrentPlay;
    private int nCurrentPlayTime;
    /**
     * Stays 0 with the no-argument constructor, the same value the local-record constructor sets
     * explicitly.
     */
    private int nVideoType;
    private int moduleId;

    public String getStrVideoId() {
        return strVideoId;
    }

    public void setStrVideoId(String strVideoId) {
        this.strVideoId = strVideoId;
    }

    public String getStrVideoName() {
        return strVideoName;
    }

    public void setStrVideoName(String strVideoName) {
        this.strVideoName = strVideoName;
    }

    public String getStrSpeaker() {
        return strSpeaker;
    }

    public void setStrSpeaker(String strSpeaker) {
        this.strSpeaker = strSpeaker;
    }

    public String getStrCateId() {
        return strCateId;
    }

    public void setStrCateId(String strCateId) {
        this.strCateId = strCateId;
    }

    public String getStrCateName() {
        return strCateName;
    }

    public void setStrCateName(String strCateName) {
        this.strCateName = strCateName;
    }

    public String getStrCoverName() {
        return strCoverName;
    }

    public void setStrCoverName(String strCoverName) {
        this.strCoverName = strCoverName;
    }

    public String getStrVideoFileName() {
        return strVideoFileName;
    }

    public void setStrVideoFileName(String strVideoFileName) {
        this.strVideoFileName = strVideoFileName;
    }

    public String getStrVideoLocalPath() {
        return strVideoLocalPath;
    }

    public void setStrVideoLocalPath(String strVideoLocalPath) {
        this.strVideoLocalPath = strVideoLocalPath;
    }

    public String getStrRemoteCoverUrl() {
        return strRemoteCoverUrl;
    }

    public void setStrRemoteCoverUrl(String strRemoteCoverUrl) {
        this.strRemoteCoverUrl = strRemoteCoverUrl;
    }

    public String getStrVideoRemoteUrl() {
        return strVideoRemoteUrl;
    }

    public void setStrVideoRemoteUrl(String strVideoRemoteUrl) {
        this.strVideoRemoteUrl = strVideoRemoteUrl;
    }

    public String getStrM3u8Url() {
        return strM3u8Url;
    }

    public void setStrM3u8Url(String strM3u8Url) {
        this.strM3u8Url = strM3u8Url;
    }

    public String getStrAbstract() {
        return strAbstract;
    }

    public void setStrAbstract(String strAbstract) {
        this.strAbstract = strAbstract;
    }

    public String getStrSeriesId() {
        return strSeriesId;
    }

    public void setStrSeriesId(String strSeriesId) {
        this.strSeriesId = strSeriesId;
    }

    public String getStrScore() {
        return strScore;
    }

    public void setStrScore(String strScore) {
        this.strScore = strScore;
    }

    public String getStrScoreCount() {
        return strScoreCount;
    }

    public void setStrScoreCount(String strScoreCount) {
        this.strScoreCount = strScoreCount;
    }

    public String getStrPlayTimes() {
        return strPlayTimes;
    }

    public void setStrPlayTimes(String strPlayTimes) {
        this.strPlayTimes = strPlayTimes;
    }

    public int getnCurrentPlay() {
        return nCurrentPlay;
    }

    public void setnCurrentPlay(int nCurrentPlay) {
        this.nCurrentPlay = nCurrentPlay;
    }

    public int getnCurrentPlayTime() {
        return nCurrentPlayTime;
    }

    public void setnCurrentPlayTime(int nCurrentPlayTime) {
        this.nCurrentPlayTime = nCurrentPlayTime;
    }

    public int getnVideoType() {
        return nVideoType;
    }

    public void setnVideoType(int nVideoType) {
        this.nVideoType = nVideoType;
    }

    public ObdeNiaPlayListBean() {
    }

    /** A play list entry for a downloaded video, taken from its local record. */
    public ObdeNiaPlayListBean(ObdeNiaLocalVideoBean video) {
        // Copies the downloaded video's fields one by one. strM3u8Url, the score, score count,
        // play count, both playback fields and moduleId are left null or 0, so a caller that needs
        // them must set them afterwards.
        strVideoId = video.getVideoId();
        strVideoName = video.getVideoName();
        strSpeaker = video.getSpeaker();
        strCateId = video.getCateId();
        strCateName = video.getCateName();
        strCoverName = video.getCoverName();
        strVideoFileName = video.getFileName();
        strVideoLocalPath = video.getLocalPath();
        strRemoteCoverUrl = video.getRemoteCoverUrl();
        strVideoRemoteUrl = video.getRemoteFileUrl();
        strAbstract = video.getAbstracts();
        strSeriesId = video.getSeriesId();
        nVideoType = 0;
    }

    /** The module the video belongs to, as the downloaded video's row keeps it. */
    public int getModuleId() {
        // The local-record constructor does not copy this, so it is 0 until setModuleId is called.
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }
}
