/*
 * Adds a download progress value to a subscription entry and keeps it through parcelling by
 * writing it after all parent fields. percent starts at -1, the same value as DOWNLOAD_WAITING;
 * the other two constants mark failed and canceled downloads.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

public class RssDownloadCollectionsInfo extends RssCollectionsInfo {
    public final static int DOWNLOAD_WAITING = -1;
    public final static int DOWNLOAD_FAILED = -2;
    public final static int DOWNLOAD_CANCELED = -3;

	private int percent = -1;
	
	/**
	 * Parent fields are read first and percent last, matching writeToParcel.
	 */
	public RssDownloadCollectionsInfo(Parcel in) {
		super(in);
        this.percent = in.readInt();
	}
	
	public static final Creator<RssDownloadCollectionsInfo> CREATOR
    		= new Creator<RssDownloadCollectionsInfo>() {
        @Override
        public RssDownloadCollectionsInfo createFromParcel(Parcel in) {
            return new RssDownloadCollectionsInfo(in);
        }

        @Override
        public RssDownloadCollectionsInfo[] newArray(int size) {
            return new RssDownloadCollectionsInfo[size];
        }
    };
    
    public int describeContents () {
        return 0;
    }
    
    public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
	
	@Override
    public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
        parcel.writeInt(this.percent);
    }

    /**
     * Copies nine fields from an existing entry; cateId, cateName, logoUrl, audioEpisode, unitId
     * and msg stay null or zero, and percent stays -1.
     */
    public RssDownloadCollectionsInfo(RssCollectionsInfo collectionInfo) {
        this.setAbstracts(collectionInfo.getAbstracts());
        this.setCover(collectionInfo.getCover());
        this.setLastUpdate(collectionInfo.getLastUpdate());
        this.setOrder(collectionInfo.getOrder());
        this.setOwner(collectionInfo.getOwner());
        this.setReadOffline(collectionInfo.getReadOffline());
        this.setSiteId(collectionInfo.getSiteId());
        this.setSiteName(collectionInfo.getSiteName());
        this.setResourceType(collectionInfo.getResourceType());
    }

}
