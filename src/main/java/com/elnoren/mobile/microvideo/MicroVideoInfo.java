/*
 * Holds the details of one micro video as a mutable bean that can travel inside Android Bundles as
 * a Parcelable. writeToParcel and the Parcel constructor work as a pair: they must handle the same
 * fields in the same order and with the same types, because a Parcel carries no field names.
 * CREATOR is what the framework calls to rebuild an instance, for example when ImageScrollFragment
 * reads the video back with getParcelable under the "videoInfo" key.
 */
package com.elnoren.mobile.microvideo;

import android.os.Parcel;
import android.os.Parcelable;

public class MicroVideoInfo implements Parcelable {
	
	/** 作者 */
	private String author;
	/** 作者介绍 */
	private String authorIntroductor;
	/** 手机客户端播放视频地址 */
	private String iphoneAddr;
	/** 关键词 */
	private String keyword;
	/** 微视频封面地址 */
	private String cover;
	/** 视频下载次数 */
	private int downloadTimes;
	/** 插入时间 */
	private long inserttime;
	/** 长度 */
	private String longer;
	/** 视频路径 */
	private String path;
	/** 视频源地址 */
	private String source;
	/** 视频简介 */
	private String summary;
	/** 视频播放次数 */
	private int playtimes;

	/** 视频名字 */
	private String videoName;
	
	private String unit;
	
	private String videodxid;
	
	public String getAuthor() {
		return author;
	}

	public String getAuthorIntroductor() {
		return authorIntroductor;
	}

	public String getCover() {
		return cover;
	}

	public int getDownloadTimes() {
		return downloadTimes;
	}

	public long getInserttime() {
		return inserttime;
	}

	public String getIphoneAddr() {
		return iphoneAddr;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getLonger() {
		return longer;
	}

	public String getPath() {
		return path;
	}

	public int getPlaytimes() {
		return playtimes;
	}

	public String getSource() {
		return source;
	}

	public String getSummary() {
		return summary;
	}

	public String getVideoName() {
		return videoName;
	}

	
	public String getUnit() {
		return unit;
	}

	public String getVideodxid() {
		return videodxid;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorIntroductor(String authorIntroductor) {
		this.authorIntroductor = authorIntroductor;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDownloadTimes(int downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public void setInserttime(long inserttime) {
		this.inserttime = inserttime;
	}

	public void setIphoneAddr(String iphoneAddr) {
		this.iphoneAddr = iphoneAddr;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setLonger(String longer) {
		this.longer = longer;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPlaytimes(int playtimes) {
		this.playtimes = playtimes;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public void setVideodxid(String videodxid) {
		this.videodxid = videodxid;
	}

	/**
	 * The framework finds this field by the exact name CREATOR, so it must stay public, static and
	 * named as is; createFromParcel only delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<MicroVideoInfo> CREATOR = new Creator<MicroVideoInfo>() {
		
		public MicroVideoInfo createFromParcel(Parcel source) {
			return new MicroVideoInfo(source);
		}
		
		public MicroVideoInfo[] newArray(int size) {
			return new MicroVideoInfo[size];
		}
		
	};
	
	/**
	 * Reads the fifteen fields in exactly the order writeToParcel writes them; for example
	 * downloadTimes is the sixth value and is read with readInt, so moving or retyping any line
	 * here without the matching change there shifts every later field.
	 */
	public MicroVideoInfo(Parcel source) {
		author = source.readString();
		authorIntroductor = source.readString();
		iphoneAddr = source.readString();
		keyword = source.readString();
		cover = source.readString();
		downloadTimes = source.readInt();
		inserttime = source.readLong();
		longer = source.readString();
		path = source.readString();
		// this.source is required because the Parcel parameter shares the field's name; a plain
		// source here would mean the Parcel, not the String field.
		this.source = source.readString();
		summary = source.readString();
		playtimes = source.readInt();
		videoName = source.readString();
		unit = source.readString();
		videodxid = source.readString();
	}
	
	/**
	 * Leaves every String null and the numbers 0 until setters run; Parcel.writeString accepts
	 * null and readString returns it again, so an unfilled instance still round-trips.
	 */
	public MicroVideoInfo() {
	}

	@Override
	public int describeContents() {
		// No field is a file descriptor, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(author);
		dest.writeString(authorIntroductor);
		dest.writeString(iphoneAddr);
		dest.writeString(keyword);
		dest.writeString(cover);
		dest.writeInt(downloadTimes);
		dest.writeLong(inserttime);
		dest.writeString(longer);
		dest.writeString(path);
		dest.writeString(source);
		dest.writeString(summary);
		dest.writeInt(playtimes);
		dest.writeString(videoName);
		dest.writeString(unit);
		dest.writeString(videodxid);
	}
	
}
