/*
 * Live-broadcast record (title, introduction, stream and pull links, user data, chat room id)
 * passed between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * handle the same twenty fields in the same order, including the nested DownloadUrl and the
 * PullLinks object, so the two must be edited together. liveStatus and livestatus are separate
 * fields that differ only in case. Each has its own getter and setter, and both are parceled.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.reminder.bean.PullLinks;

/**
 * 直播信息类
 */
public class ChatLiveInfo2 implements Parcelable {

	/**
	 * These starting values hold only for objects built with the no-arg constructor. Unparceling
	 * replaces both with whatever was written.
	 */
	private int liveStatus = -1;
	private int chatRoomId = Integer.MIN_VALUE;//直播群ID
	private int zhiboId;
	private String userId;
	private String ViewerName;
	private String iconUrl;
	private String pushUrl;
	private String streamName;
	private String pageNum;
	private String objectId;
	private String fileName;
	private String userName;
	private int livestatus;
	private String thumb;
	private String puid;
	/**
	 * Both nested objects are written with writeParcelable and read back with the matching class
	 * loader; a null value comes back as null.
	 */
	private PullLinks pullUrl;
	private DownloadUrl downUrl;
	private String liveTitle;//直播标题
	private String liveIntroduce;//直播介绍
	private String vdoid;

	//视频信息类
	public static class DownloadUrl implements Parcelable{
		/**
		 * Parceled as m3u8Url then mp4Url, and the Parcel constructor reads them back in that same
		 * order.
		 */
		private String m3u8Url;
		private String mp4Url;

		public String getM3u8Url() {
			return m3u8Url;
		}

		public void setM3u8Url(String m3u8Url) {
			this.m3u8Url = m3u8Url;
		}

		public String getMp4Url() {
			return mp4Url;
		}

		public void setMp4Url(String mp4Url) {
			this.mp4Url = mp4Url;
		}

		/**
		 * Lets readParcelable in the outer class rebuild a DownloadUrl.
		 */
		public static final Creator<DownloadUrl> CREATOR = new Creator<DownloadUrl>() {
			@Override
			public DownloadUrl createFromParcel(Parcel in) {
				return new DownloadUrl(in);
			}

			@Override
			public DownloadUrl[] newArray(int size) {
				return new DownloadUrl[size];
			}
		};

		public DownloadUrl() {
		}

		public DownloadUrl(Parcel in) {
			m3u8Url = in.readString();
			mp4Url = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(m3u8Url);
			dest.writeString(mp4Url);
		}
	}

	public ChatLiveInfo2() {
	}

	/**
	 * chatRoomId is read after downUrl, not next to liveStatus, to match its place in
	 * writeToParcel. Moving it in only one method shifts every later field.
	 */
	public ChatLiveInfo2(Parcel in) {
		liveStatus = in.readInt();
		zhiboId = in.readInt();
		userId = in.readString();
		ViewerName = in.readString();
		iconUrl = in.readString();
		pushUrl = in.readString();
		streamName = in.readString();
		pageNum = in.readString();
		objectId = in.readString();
		fileName = in.readString();
		userName = in.readString();
		livestatus = in.readInt();
		thumb = in.readString();
		puid = in.readString();
		// The class loader tells Android where to find the PullLinks creator.
		pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
		downUrl = in.readParcelable(DownloadUrl.class.getClassLoader());
		chatRoomId = in.readInt();
		liveTitle = in.readString();
		liveIntroduce = in.readString();
		vdoid = in.readString();
	}

	/**
	 * Parcel readers, including ChatLiveList's createTypedArrayList, use this to rebuild
	 * instances.
	 */
	public static final Creator<ChatLiveInfo2> CREATOR = new Creator<ChatLiveInfo2>() {
		@Override
		public ChatLiveInfo2 createFromParcel(Parcel in) {
			return new ChatLiveInfo2(in);
		}

		@Override
		public ChatLiveInfo2[] newArray(int size) {
			return new ChatLiveInfo2[size];
		}
	};

	public DownloadUrl getDownUrl() {
		return downUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getLiveIntroduce() {
		return liveIntroduce;
	}

	public String getLiveTitle() {
		return liveTitle;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getPageNum() {
		return pageNum;
	}

	public String getPuid() {
		return puid;
	}

	public PullLinks getPullUrl() {
		return pullUrl;
	}

	public String getPushUrl() {
		return pushUrl;
	}

	public String getStreamName() {
		return streamName;
	}

	public String getThumb() {
		return thumb;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getViewerName() {
		return ViewerName;
	}

	public int getZhiboId() {
		return zhiboId;
	}

	public void setDownUrl(DownloadUrl downUrl) {
		this.downUrl = downUrl;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setLiveIntroduce(String liveIntroduce) {
		this.liveIntroduce = liveIntroduce;
	}

	public void setLiveTitle(String liveTitle) {
		this.liveTitle = liveTitle;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public void setPullUrl(PullLinks pullUrl) {
		this.pullUrl = pullUrl;
	}

	public void setPushUrl(String pushUrl) {
		this.pushUrl = pushUrl;
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setViewerName(String viewerName) {
		ViewerName = viewerName;
	}

	public void setZhiboId(int zhiboId) {
		this.zhiboId = zhiboId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the layout the Parcel constructor reads, so keep the two lists identical.
		dest.writeInt(liveStatus);
		dest.writeInt(zhiboId);
		dest.writeString(userId);
		dest.writeString(ViewerName);
		dest.writeString(iconUrl);
		dest.writeString(pushUrl);
		dest.writeString(streamName);
		dest.writeString(pageNum);
		dest.writeString(objectId);
		dest.writeString(fileName);
		dest.writeString(userName);
		dest.writeInt(livestatus);
		dest.writeString(thumb);
		dest.writeString(puid);
		// flags are passed on so the nested objects see the same write context.
		dest.writeParcelable(pullUrl, flags);
		dest.writeParcelable(downUrl, flags);
		dest.writeInt(chatRoomId);
		dest.writeString(liveTitle);
		dest.writeString(liveIntroduce);
		dest.writeString(vdoid);
	}

	public int getChatRoomId() {
		return chatRoomId;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public int getLivestatus() {
		return livestatus;
	}

	public String getVdoid() {
		return vdoid;
	}

	public void setChatRoomId(int chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public void setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
	}

	public void setLivestatus(int livestatus) {
		this.livestatus = livestatus;
	}

	public void setVdoid(String vdoid) {
		this.vdoid = vdoid;
	}
}
