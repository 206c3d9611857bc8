/*
 * Holds one audio attachment (title, remote address, play and file lengths, ids, cloud-drive JSON,
 * local path and mirror settings) and lets it be passed between Android components as a
 * Parcelable. The getters and setters copy fields as given, except the local-path setter, which
 * turns an empty string into null. writeToParcel and the Parcel constructor must visit the same
 * fifteen fields in the same order with the same types, because a Parcel is read back by position.
 * CREATOR is the hook Android uses to rebuild instances from that data.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 音频
 */
public class AttVoice implements Parcelable {

	/**
	 * 标题
	 */
	private String fileTitle;
	/**
	 * 网络地址
	 */
	private String url;
	/**
	 * 播放时长
	 */
	private long voiceLength;
	/**
	 * 文件体积
	 */
	private long fileLength;
	
	/**
	 * 时间戳
	 */
	private long createTime;
	
	/**
	 * 对象ID
	 */
	private String objectId;
	
	private String objectId2;
	
	/**
	 * 云盘对象
	 */
	private String infoJsonStr;
	
	/**
	 * 类型
	 */
	private String type;
	
	/**
	 * 本地文件路径, 空字符串按 null 保存
	 */
	private String local_path;
	
	/**
	 * 文件名是否人为修改过, 0代表否, 1代表是
	 */
	private int titleEdited;
	
	/**
	 * 资源状态
	 */
	private int status;
	
	/**
	 * 目录id
	 */
	private String fid;
	
	/**
	 * 资源是否已经设置镜像
	 */
	private int isMirror;
	
	/**
	 * 资源镜像配置
	 */
	private String mirrorConfig;
	
	public long getCreateTime() {
		return createTime;
	}

	public String getFid() {
		return fid;
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getFileTitle() {
		return fileTitle;
	}

	public String getInfoJsonStr() {
		return infoJsonStr;
	}

	public int getIsMirror() {
		return isMirror;
	}

	/**
	 * Returns the stored value. When it was set through either setter, this is null rather than
	 * "".
	 */
	public String getLocal_Path() {
		return local_path;
	}
	
	/**
	 * Second spelling of the same accessor. Both read the single local_path field.
	 */
	public String getLocal_path() {
		return getLocal_Path();
	}
	
	public String getMirrorConfig() {
		return mirrorConfig;
	}
	
	public String getObjectId() {
		return objectId;
	}

	public String getObjectId2() {
		return objectId2;
	}

	/**
	 * Marked transient and not written by writeToParcel. An instance rebuilt through CREATOR
	 * therefore has it null until setSourceId is called again.
	 */
	private transient String sourceId;

	public String getSourceId() {
		return sourceId;
	}

	public int getStatus() {
		return status;
	}

	public int getTitleEdited() {
		return titleEdited;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public long getVoiceLength() {
		return voiceLength;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}
	
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	public void setInfoJsonStr(String infoJsonStr) {
		this.infoJsonStr = infoJsonStr;
	}

	public void setIsMirror(int isMirror) {
		this.isMirror = isMirror;
	}

	/**
	 * Only the exact empty string is normalized: "" becomes null, null stays null, and a blank
	 * such as " " is kept unchanged. Objects.equals tolerates a null argument without throwing.
	 */
	public void setLocal_Path(String local_path) {
		if (Objects.equals(local_path, "")) {
			this.local_path = null;
		} else {
			this.local_path = local_path;
		}
	}
	
	/**
	 * Delegates so both spellings share the empty-to-null rule.
	 */
	public void setLocal_path(String local_path) {
		setLocal_Path(local_path);
	}
	
	public void setMirrorConfig(String mirrorConfig) {
		this.mirrorConfig = mirrorConfig;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setObjectId2(String objectId2) {
		this.objectId2 = objectId2;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitleEdited(int titleEdited) {
		this.titleEdited = titleEdited;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVoiceLength(long voiceLength) {
		this.voiceLength = voiceLength;
	}

	public AttVoice() {
		super();
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire layout. The Parcel constructor must read the same types at the
		// same positions, so a new field has to be added at the same place in both methods.
		dest.writeString(fileTitle);
		dest.writeString(url);
		dest.writeLong(voiceLength);
		dest.writeLong(fileLength);
		dest.writeLong(createTime);
		dest.writeString(objectId);
		dest.writeString(objectId2);
		dest.writeString(infoJsonStr);
		dest.writeString(type);
		dest.writeString(local_path);
		dest.writeInt(titleEdited);
		dest.writeInt(status);
		dest.writeString(fid);
		dest.writeInt(isMirror);
		dest.writeString(mirrorConfig);
	}
	
	/**
	 * Reads values back in exactly writeToParcel's order. Swapping a readLong for a readInt, or
	 * reordering, shifts every later field. local_path is assigned directly, so a written null
	 * comes back as null.
	 */
	public AttVoice(Parcel in) {
		fileTitle = in.readString();
		url = in.readString();
		voiceLength = in.readLong();
		fileLength = in.readLong();
		createTime = in.readLong();
		objectId = in.readString();
		objectId2 = in.readString();
		infoJsonStr = in.readString();
		type = in.readString();
		local_path = in.readString();
		titleEdited = in.readInt();
		status = in.readInt();
		fid = in.readString();
		isMirror = in.readInt();
		mirrorConfig = in.readString();
	}

	/**
	 * Android finds this public static field by name when unparcelling. newArray only allocates an
	 * array of nulls.
	 */
	public static final Creator<AttVoice> CREATOR = new Creator<AttVoice>() {
		@Override
		public AttVoice createFromParcel(Parcel source) {
			return new AttVoice(source);
		}

		@Override
		public AttVoice[] newArray(int size) {
			return new AttVoice[size];
		}
	};

}
