/*
 * Serializable record of one locally stored video: descriptive text, category, speaker and series,
 * remote URLs, local file paths, and download status and progress. Identity rests on videoId
 * alone, because equals and hashCode both use only that field, so two beans with the same videoId
 * are equal even if every other field differs. A bean is built either by copying a
 * ObdeNiaPlayListBean in the constructor or empty and then filled through setters, and videoId
 * must be set before the bean is compared or put into a hash-based collection.
 */
package com.elnoren.video.database;

import java.io.Serializable;

 /**
  * 本地视频信息bean
  */
public class ObdeNiaLocalVideoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes stored in downloadStatus; DOWNLOAD_STATUS_NULL (-1) is the value every new bean starts
	 * with, before any setter runs.
	 */
	public static final int DOWNLOAD_STATUS_COMPLETE = 0;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;
    public static final int DOWNLOAD_STATUS_NULL = -1;
    public static final int DOWNLOAD_STATUS_PAUSED = 2;
    public static final int DOWNLOAD_STATUS_WAITING = 3;

	/**视频描述*/
    private String abstracts;
    /**分类id*/
    private String cateId;
    /**分类名称*/
    private String cateName;
    /**本地视频封面图地址*/
    private String coverName;
    /**下载进度*/
    private Integer downloadProgress;
    /**下载状态 -1没有下载或删除下载 1下载中 2暂停 3等待 0完成*/
    private Integer downloadStatus = DOWNLOAD_STATUS_NULL;
    /**视频文件长度*/
    private Integer videoFileLength;
    /**本地视频文件地址*/
    private String fileName;
    /**视频本地存放地址*/
    private String videoLocalPath;
    /**远程封面图地址*/
    private String remoteCoverUrl;
    /**视频远程下载地址*/
    private String remoteFileUrl;
    /**讲师*/
    private String speaker;
    /**视频系列id*/
    private String seriesId;
    /**视频id*/
    private String videoId;
    /**视频名称*/
    private String videoName;
    /**
     * Primitive int, so it reads 0 when never set; neither constructor assigns it.
     */
    private int moduleId;

    /**
     * 判断是否相同，判断videoId方式
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false; subclasses also pass the
        // check. A null videoId on this object throws NullPointerException here.
        if (o instanceof ObdeNiaLocalVideoBean) {
            ObdeNiaLocalVideoBean cc = (ObdeNiaLocalVideoBean) o;
            return videoId.equals(cc.getVideoId());
        } else {
            return false;
        }
    }
    
    public String getAbstracts() {
        return abstracts;
    }




    public String getCateId() {
        return cateId;
    }




    public String getCateName() {
        return cateName;
    }




    public String getCoverName() {
        return coverName;
    }




    /**
     * Stays null until setDownloadProgress is called, so a caller that unboxes the result to int
     * gets a NullPointerException on a fresh bean.
     */
    public Integer getDownloadProgress() {
        return downloadProgress;
    }




    public Integer getDownloadStatus() {
		return downloadStatus;
	}




	/**
	 * Returns the videoFileLength field; the accessor names drop the "video" prefix.
	 */
	public Integer getFileLength() {
        return videoFileLength;
    }




    public String getFileName() {
        return fileName;
    }




    public String getLocalPath() {
        return videoLocalPath;
    }




    public int getModuleId() {
		return moduleId;
	}




	public String getRemoteCoverUrl() {
        return remoteCoverUrl;
    }


    public String getRemoteFileUrl() {
        return remoteFileUrl;
    }

    public String getSeriesId() {
        return seriesId;
    }


    public String getSpeaker() {
        return speaker;
    }


    public String getVideoId() {
        return videoId;
    }


    public String getVideoName() {
        return videoName;
    }




    /**
     * Kept consistent with equals by hashing the same single field; changing videoId after the
     * bean is in a HashSet or HashMap leaves it under the old hash, where lookups no longer find
     * it.
     */
    @Override
    public int hashCode() {
        return videoId.hashCode();
    }




    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }




    public void setCateId(String cateId) {
        this.cateId = cateId;
    }




    public void setCateName(String cateName) {
        this.cateName = cateName;
    }




    public void setCoverName(String strCoverName) {
        this.coverName = strCoverName;
    }




    /**
     * Takes an int that is autoboxed into the Integer field, so no setter can put progress, status
     * or file length back to null.
     */
    public void setDownloadProgress(int videoDownloadProgress) {
        this.downloadProgress = videoDownloadProgress;
    }




    public void setDownloadStatus(int videoDownloadStatus) {
        this.downloadStatus = videoDownloadStatus;
    }




    public void setFileLength(int videoFileLength) {
        this.videoFileLength = videoFileLength;
    }




    public void setFileName(String videoFileName) {
        this.fileName = videoFileName;
    }




    public void setLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }




    public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}




	public void setRemoteCoverUrl(String videoDownloadRemoteCoverUrl) {
        this.remoteCoverUrl = videoDownloadRemoteCoverUrl;
    }




    public void setRemoteFileUrl(String videoDownloadRemoteFileUrl) {
        this.remoteFileUrl = videoDownloadRemoteFileUrl;
    }




    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }




    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }


    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }




    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }




	/**
	 * Each string field is taken from fileBean only when the source is non-null, otherwise it
	 * keeps its default of null; seriesId is copied as is, even when null. Mapping is not name for
	 * name: getStrVideoFileName goes to fileName, getStrVideoRemoteUrl to remoteFileUrl,
	 * getStrAbstract to abstracts. Download status stays -1, while progress and file length stay
	 * null and moduleId stays 0. A null fileBean throws NullPointerException on the first call.
	 */
	public ObdeNiaLocalVideoBean( ObdeNiaPlayListBean fileBean ) {
		if (null != fileBean.getStrVideoId()) {
			videoId = fileBean.getStrVideoId();
		}
        if (null != fileBean.getStrVideoName()) {
			videoName = fileBean.getStrVideoName();
		}
        if (null != fileBean.getStrSpeaker()) {
			speaker = fileBean.getStrSpeaker();
		}
        if (null != fileBean.getStrCateId()) {
			cateId = fileBean.getStrCateId();
		}
        if (null != fileBean.getStrCateName()) {
			cateName = fileBean.getStrCateName();
		}
        if (null != fileBean.getStrCoverName()) {
			coverName = fileBean.getStrCoverName();
		}
        if (null != fileBean.getStrVideoFileName()) {
			fileName = fileBean.getStrVideoFileName();
		}
        if (null != fileBean.getStrVideoLocalPath()) {
			videoLocalPath = fileBean.getStrVideoLocalPath();
		}
        if (null != fileBean.getStrRemoteCoverUrl()) {
			remoteCoverUrl = fileBean.getStrRemoteCoverUrl();
		}
        if (null != fileBean.getStrVideoRemoteUrl()) {
			remoteFileUrl = fileBean.getStrVideoRemoteUrl();
		}
        if (null != fileBean.getStrAbstract()) {
			abstracts = fileBean.getStrAbstract();
		}
        seriesId = fileBean.getStrSeriesId();
	}




	/**
	 * Leaves every reference field null except downloadStatus (-1), so setVideoId must be called
	 * before equals or hashCode.
	 */
	public ObdeNiaLocalVideoBean(){
		
	}
}
