/*
 * Adds a home-feed entry's circle, flower, share-count, delete-control and image-count fields on
 * top of Topic's own parcelled state. writeToParcel lets Topic write first and then appends six
 * values. The Parcel constructor calls super(in) before reading those six in the same order, so
 * both sides must stay aligned field for field.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;

/**
 * 首页动态信息
 */
public class Topic4Newest extends Topic {
	
	private int circleId;
	private String circleName;
	private UserFlower flowerData;
	private int shareCount;
	private int deleteTopic;	// 控制删除话题
	private int content_imgs_size;

	public Topic4Newest() {
		super();
	}

	@Override
	public int describeContents() {
		// Zero declares no special contents such as file descriptors among the written values.
		return 0;
	}
	
	public int getCircleId() {
		return circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public int getContent_imgs_size() {
		return content_imgs_size;
	}

	public int getDeleteTopic() {
		return deleteTopic;
	}

	public UserFlower getFlowerData() {
		return flowerData;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setCircleId(int circleId) {
		this.circleId = circleId;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public void setContent_imgs_size(int content_imgs_size) {
		this.content_imgs_size = content_imgs_size;
	}

	public void setDeleteTopic(int deleteTopic) {
		this.deleteTopic = deleteTopic;
	}

	public void setFlowerData(UserFlower flowerData) {
		this.flowerData = flowerData;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Topic's fields must go first, because the Parcel constructor relies on super(in)
		// consuming exactly those values before it reads circleId.
		super.writeToParcel(dest, flags);
		dest.writeInt(circleId);
		dest.writeString(circleName);
		// A null flowerData is written as a null marker and comes back as null.
		dest.writeParcelable(flowerData, flags);
		dest.writeInt(shareCount);
		dest.writeInt(deleteTopic);
		dest.writeInt(content_imgs_size);
	}
	
	/**
	 * The platform looks up this static CREATOR field by name to rebuild instances and arrays from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<Topic4Newest> CREATOR = new Parcelable.Creator<Topic4Newest>() {
        public Topic4Newest createFromParcel(Parcel source) {
            return new Topic4Newest(source);
        }
        
        public Topic4Newest[] newArray(int size) {
            return new Topic4Newest[size];
        }
    };
    
    public Topic4Newest(Parcel in) {
    	super(in);
    	circleId = in.readInt();
    	circleName = in.readString();
    	// The class name written with flowerData is resolved through UserFlowerData's class
    	// loader.
    	flowerData = in.readParcelable(UserFlowerData.class.getClassLoader());
		shareCount = in.readInt();
		deleteTopic = in.readInt();
		content_imgs_size = in.readInt();
    }
    
}
