/*
 * Describes one video entry as a serializable bean. It holds the id, title, abstract, cover and
 * playback addresses, playtimes, category, series, rating, owner and ssid. Every field is a public
 * String, so callers can skip the getters and setters. Those accessors only read or write the
 * matching field.
 */
package com.elnoren.video.document;

import java.io.Serializable;

public class VideoItem implements Serializable{

	/**
	 * Explicit serialization id, so serialized VideoItem data stays readable only while this value
	 * and a compatible field layout are kept.
	 */
	private static final long serialVersionUID = -8257944499418968489L;
	
	public String id;
	public String title;
	public String abstracts;
	public String coverurl;
	public String url1;//FLV视频下载地址
	/**
	 * Stored apart from url1, so an item can hold both addresses, just one of them, or neither, as
	 * null.
	 */
	public String m3u8;
	/**
	 * Kept as text, like score and scorecount, so numeric sorting or comparison needs parsing by
	 * the caller.
	 */
	public String playtimes;
	public String dxid;
	//课程分类id
	public String cateid;
	//课程分类名称
	public String catename;
	//课程系列描述
	public String series;
	//评分
	public String score;
	//评分人数
	public String scorecount;
	//所属作者
	public String owner;
	//所属专题
	public String ssid;

	public String getAbstracts() {
		return abstracts;
	}

	public String getCateid() {
		return cateid;
	}

	public String getCatename() {
		return catename;
	}

	public String getCoverurl() {
		return coverurl;
	}

	public String getDxid() {
		return dxid;
	}

	public String getId() {
		return id;
	}

	public String getM3u8() {
		return m3u8;
	}

	public String getOwner() {
		return owner;
	}

	public String getPlaytimes() {
		return playtimes;
	}

	public String getScore() {
		return score;
	}

	public String getScorecount() {
		return scorecount;
	}

	public String getSeries() {
		return series;
	}

	public String getSsid() {
		return ssid;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl1() {
		return url1;
	}

	/**
	 * Each setter assigns its argument directly, including null, with no trimming or format
	 * checks.
	 */
	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}

	public void setCoverurl(String coverurl) {
		this.coverurl = coverurl;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setPlaytimes(String playtimes) {
		this.playtimes = playtimes;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setScorecount(String scorecount) {
		this.scorecount = scorecount;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

}
