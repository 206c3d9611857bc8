/*
 * Holds one video's title, link, picture url, introduction, subtitles and keyword, along with its
 * catedoc, dxid and other values, as public String fields. Unlike the other document classes it is
 * not Serializable, so it cannot go into a Bundle through putSerializable.
 */
package com.gartetor.scholarship.document;

/** One video of a scholarship search: the fields of an element of the reply's "results" array. */
public class VideoInfo {

    /**
     * The fields are public and there are no getters, so readers take the fields directly; each
     * setter is only another way to write the same field.
     */
    public String catedoc;
    public String dxid;
    public String introduction;
    public String keyword;
    public String other;
    public String picurl;
    public String subtitles;
    public String videolink;
    public String videotitle;

    public void setCatedoc(String catedoc) {
        this.catedoc = catedoc;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setSubtitles(String subtitles) {
        this.subtitles = subtitles;
    }

    public void setVideolink(String videolink) {
        this.videolink = videolink;
    }

    public void setVideotitle(String videotitle) {
        this.videotitle = videotitle;
    }
}
