/*
 * Holds one group message record as plain fields with getters and setters, and carries it between
 * Android components through Parcel. writeToParcel and the Parcel constructor are a pair: they
 * write and read the same twenty-one values in the same sequence, which differs from the field
 * declaration order. CREATOR sends unparcelling to that constructor. Any field that is added,
 * removed or reordered must change both methods the same way, or every later value is read from
 * the wrong slot.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupMessage implements Parcelable{
	private long applyTime;
	private String c_name;
	private int checkPersonId;
	private int inviterPuid;
	private int reviewerPuid;
	private String checkPersonName;
	private String check_schoolName;
	private String checkPersonPhoto;
	private long checkTime;
	private int circleId;
	private int id;
	private int isCheck;
	private String joinDesc;
	private TopicImage logo_img;
	private int personId;
	private List<String> photoList;
	private int type;
	private String u_name;
	private String u_photo;
	private String u_schoolName;
	private int count;
	
	/**
	 * Parcel readers look up this static CREATOR by name. newArray only allocates an empty array
	 * of the requested size.
	 */
	public static final Parcelable.Creator<GroupMessage> CREATOR = new Parcelable.Creator<GroupMessage>() {           
        public GroupMessage createFromParcel(Parcel in) {  
            return new GroupMessage(in);  
        }           
        public GroupMessage[] newArray(int size) {  
            return new GroupMessage[size];  
        }  
    };
	
	/**
	 * Leaves every field at its default (0 or null) for callers that fill the object through the
	 * setters.
	 */
	public GroupMessage() {
	}
	@Override
	public int describeContents() {
		// 0 means the parcelled data holds no file descriptors.
		return 0;
	}

	public long getApplyTime() {
		return applyTime;
	}

	public String getC_name() {
		return c_name;
	}

	public int getCheckPersonId() {
		return checkPersonId;
	}

	public String getCheckPersonName() {
		return checkPersonName;
	}

	public String getCheckPersonPhoto() {
		return checkPersonPhoto;
	}

	public long getCheckTime() {
		return checkTime;
	}

	public String getCheck_schoolName() {
		return check_schoolName;
	}


	public int getCircleId() {
		return circleId;
	}

	public int getCount() {
		return count;
	}


	public int getId() {
		return id;
	}

	public int getInviterPuid() {
		return inviterPuid;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public String getJoinDesc() {
		return joinDesc;
	}

	public TopicImage getLogo_img() {
		return logo_img;
	}

	public int getPersonId() {
		return personId;
	}

	/**
	 * Returns the stored list itself rather than a copy, so changes made by the caller show up in
	 * this object and in any later parcel.
	 */
	public List<String> getPhotoList() {
		return photoList;
	}


	public int getReviewerPuid() {
		return reviewerPuid;
	}

	public int getType() {
		return type;
	}

	public String getU_name() {
		return u_name;
	}

	public String getU_photo() {
		return u_photo;
	}

	public String getU_schoolName() {
		return u_schoolName;
	}

	public void setApplyTime(long applyTime) {
		this.applyTime = applyTime;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public void setCheckPersonId(int checkPersonId) {
		this.checkPersonId = checkPersonId;
	}

	public void setCheckPersonName(String checkPersonName) {
		this.checkPersonName = checkPersonName;
	}

	public void setCheckPersonPhoto(String checkPersonPhoto) {
		this.checkPersonPhoto = checkPersonPhoto;
	}

	public void setCheckTime(long checkTime) {
		this.checkTime = checkTime;
	}

	public void setCheck_schoolName(String check_schoolName) {
		this.check_schoolName = check_schoolName;
	}

	public void setCircleId(int circleId) {
		this.circleId = circleId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInviterPuid(int inviterPuid) {
		this.inviterPuid = inviterPuid;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public void setJoinDesc(String joinDesc) {
		this.joinDesc = joinDesc;
	}

	public void setLogo_img(TopicImage logo_img) {
		this.logo_img = logo_img;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	/**
	 * Keeps the given reference. Null is allowed and comes back as null after a parcel round trip.
	 */
	public void setPhotoList(List<String> photoList) {
		this.photoList = photoList;
	}

	public void setReviewerPuid(int reviewerPuid) {
		this.reviewerPuid = reviewerPuid;
	}


	public void setType(int type) {
		this.type = type;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public void setU_photo(String u_photo) {
		this.u_photo = u_photo;
	}

	public void setU_schoolName(String u_schoolName) {
		this.u_schoolName = u_schoolName;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write sequence must match the Parcel constructor value for value. For example,
		// reviewerPuid is written fourth while inviterPuid comes after personId, and the reader
		// mirrors exactly that.
		dest.writeLong(applyTime);
		dest.writeString(c_name);
		dest.writeInt(checkPersonId);
		dest.writeInt(reviewerPuid);
		dest.writeString(checkPersonName);
		dest.writeString(check_schoolName);
		dest.writeString(checkPersonPhoto);
		dest.writeLong(checkTime);
		dest.writeInt(circleId);
		dest.writeInt(id);
		dest.writeInt(isCheck);
		dest.writeString(joinDesc);
		// Written together with its class name so that readParcelable can rebuild it. A null image
		// is written as a null marker and read back as null.
		dest.writeParcelable(logo_img, flags);
		dest.writeInt(personId);
		dest.writeInt(inviterPuid);
		// Writes a count followed by each string, which is the layout createStringArrayList in the
		// constructor reads back.
		dest.writeStringList(photoList);
		dest.writeInt(type);
		dest.writeString(u_name);
		dest.writeString(u_photo);
		dest.writeString(u_schoolName);
		dest.writeInt(count);
	}
	/**
	 * Parcel carries no field names, so a mismatch with writeToParcel shifts values silently
	 * instead of failing.
	 */
	public GroupMessage(Parcel in){
		applyTime = in.readLong();
		c_name = in.readString();
		checkPersonId = in.readInt();
		reviewerPuid = in.readInt();
		checkPersonName = in.readString();
		check_schoolName = in.readString();
		checkPersonPhoto = in.readString();
		checkTime = in.readLong();
		circleId = in.readInt();
		id = in.readInt();
		isCheck = in.readInt();
		joinDesc = in.readString();
		// TopicImage's class loader is passed so that the nested parcelable's class can be
		// resolved during unparcelling.
		logo_img = in.readParcelable(TopicImage.class.getClassLoader());
		personId = in.readInt();
		inviterPuid = in.readInt();
		photoList = in.createStringArrayList();
		type = in.readInt();
		u_name = in.readString();
		u_photo = in.readString();
		u_schoolName = in.readString();
		count = in.readInt();
	}
}
