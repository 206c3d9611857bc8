/*
 * Holds one mirror setting, keyed by fid, and lets it be sent between Android components as a
 * Parcelable. writeToParcel writes fid, isMirror and mirrorConfig in that order, and the Parcel
 * constructor, called through CREATOR, reads them back in the same order.
 */
package com.elnoren.mobile.mirror.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MirrorConfig implements Parcelable{
	private String fid;
	private int isMirror;//是否镜像
	private String mirrorConfig;//镜像内容配置
	
	
	public String getFid() {
		return fid;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getIsMirror() {
		return isMirror;
	}

	public String getMirrorConfig() {
		return mirrorConfig;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setIsMirror(int isMirror) {
		this.isMirror = isMirror;
	}

	public void setMirrorConfig(String mirrorConfig) {
		this.mirrorConfig = mirrorConfig;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fid);
		dest.writeInt(isMirror);
		dest.writeString(mirrorConfig);

	}
	
	/**
	 * Android uses this to rebuild single instances and arrays when reading the parcel.
	 */
	public static final Parcelable.Creator<MirrorConfig> CREATOR= new Creator<MirrorConfig>() {  

        @Override  
        public MirrorConfig createFromParcel(Parcel source) {  
        	MirrorConfig mirrorConfig = new MirrorConfig(source);  
  
            return mirrorConfig;  
        }  
  
        @Override  
        public MirrorConfig[] newArray(int size) {  
            return new MirrorConfig[size];  
        }  
    };  
	
	public MirrorConfig() {
		super();
	}
	public MirrorConfig(String fid, int isMirror, String mirrorConfig) {
		super();
		this.fid = fid;
		this.isMirror = isMirror;
		this.mirrorConfig = mirrorConfig;
	}
	
	public MirrorConfig(Parcel in) {  
        this.fid = in.readString();  
        this.isMirror = in.readInt();  
        this.mirrorConfig = in.readString();  
	}
	
}
