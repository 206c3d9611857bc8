/*
 * Records where forwarded content came from: a source type, a second type value, a list of
 * attachments, a circles string, a topic id and a creator id. It implements Parcelable so it can
 * be carried between Android components.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public class SourceInfo implements Parcelable {
	
	/**
	 * The class gives source_type and type no fixed meanings; it only stores and parcels them as
	 * two separate ints, source_type first.
	 */
	private int source_type;
	private int type;
	private List<Attachment> attachment;
	private String source_circles;
	private String source_topicId;
	private String source_createrId;
	

	public SourceInfo() {
		
	}
	
	
	public List<Attachment> getAttachment() {
		return attachment;
	}
	public String getSource_circles() {
		return source_circles;
	}
	public int getSource_type() {
		return source_type;
	}
	
	public int getType() {
		return type;
	}
	
	public String getSource_createrId() {
		return source_createrId;
	}
	
	public void setSource_createrId(String source_createrId) {
		this.source_createrId = source_createrId;
	}
	
	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}
	public void setSource_circles(String source_circles) {
		this.source_circles = source_circles;
	}
	public void setSource_type(int source_type) {
		this.source_type = source_type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getSource_topicId() {
		return source_topicId;
	}
	public void setSource_topicId(String source_topicId) {
		this.source_topicId = source_topicId;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(source_type);
		dest.writeInt(type);
		// writeTypedList writes the list size and then each Attachment's own data, with no class
		// names. A null list is written as -1.
		dest.writeTypedList(attachment);
		dest.writeString(source_circles);
		dest.writeString(source_topicId);
		dest.writeString(source_createrId);
		
	}
	
	public SourceInfo(Parcel source) {
		// Reads in the order writeToParcel writes: two ints, the typed attachment list, then the
		// three strings. Any new field must take the same position on both sides.
		source_type = source.readInt();
		type = source.readInt();
		// Uses Attachment.CREATOR to rebuild each element. A stored -1 gives a null list, not an
		// empty one, so readers must handle null.
		attachment = source.createTypedArrayList(Attachment.CREATOR);
		source_circles = source.readString();
		source_topicId = source.readString();
		source_createrId = source.readString();
	}
	public static final Parcelable.Creator<SourceInfo> CREATOR
	= new Creator<SourceInfo>() {
		public SourceInfo createFromParcel(Parcel source) {
			return new SourceInfo(source);
		}

		public SourceInfo[] newArray(int size) {
			return new SourceInfo[size];
		}

	};
}
