/*
 * Serializable holder of one playback record: the series id, a name, the video name, its episode
 * number, how far it was played, its total length and a cover reference. It has no logic beyond
 * getters, setters and a toString that prints every field.
 */
package com.elnoren.video.document;

import java.io.Serializable;

public class VideoPlayRecordInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
    private String seriesId;
    private String name;
    private String videoName;
	private int videoEpisode;
    private int playLength;
    /**
     * Like playLength, a plain int that defaults to 0; the code fixes no unit and does not check
     * that playLength stays at or below this value.
     */
    private int totlaLength;
    private String videoCover;

	public String getName() {
		return name;
	}


	public int getPlayLength() {
		return playLength;
	}

	public String getSeriesId() {
		return seriesId;
	}


	public int getTotlaLength() {
		return totlaLength;
	}


	public String getVideoCover() {
		return videoCover;
	}

	public int getVideoEpisode() {
		return videoEpisode;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlayLength(int playLength) {
		this.playLength = playLength;
	}

	/**
	 * Despite the parameter name, the value is stored as seriesId.
	 */
	public void setSeriesId(String videoId) {
		this.seriesId = videoId;
	}

	public void setTotlaLength(int totlaLength) {
		this.totlaLength = totlaLength;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}

	public void setVideoEpisode(int videoEpisode) {
		this.videoEpisode = videoEpisode;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	@Override
	public String toString() {
		// All seven fields are printed; unset strings appear as "null" and unset ints as 0, for
		// example "VideoPlayRecordInfo [seriesId=null, ... videoEpisode=0, ...]".
		return "VideoPlayRecordInfo [seriesId=" + seriesId + ", name=" + name + ", videoName=" + videoName
				+ ", videoEpisode=" + videoEpisode + ", playLength=" + playLength + ", totlaLength=" + totlaLength
				+ ", videoCover=" + videoCover + "]";
	}

}
