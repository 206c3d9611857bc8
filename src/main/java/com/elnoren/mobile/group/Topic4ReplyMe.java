/*
 * Carries one reply to the current user, with its author, topic reference and two image lists, and
 * moves it across a Parcel. writeToParcel and the Parcel constructor walk the nine fields in the
 * same order. img_data travels as a typed list rebuilt through TopicImage.CREATOR. content_imgs
 * travels as a generic list whose elements carry their own class names.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Topic4ReplyMe implements Parcelable {
	
    private String content;
    private long create_time;
    private int creater_id;
    private List<TopicImage> img_data;
    private String logo;
    private String name;
    private long tId;
    private String tTitle;
    private List<TopicImage> content_imgs;

	public Topic4ReplyMe() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getContent() {
		return content;
	}

	public List<TopicImage> getContent_imgs() {
		return content_imgs;
	}

	public long getCreate_time() {
		return create_time;
	}

	public int getCreater_id() {
		return creater_id;
	}

	public List<TopicImage> getImg_data() {
		return img_data;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public long gettId() {
		return tId;
	}

	public String gettTitle() {
		return tTitle;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContent_imgs(List<TopicImage> content_imgs) {
		this.content_imgs = content_imgs;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setCreater_id(int creater_id) {
		this.creater_id = creater_id;
	}

	public void setImg_data(List<TopicImage> img_data) {
		this.img_data = img_data;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void settId(long tId) {
		this.tId = tId;
	}

	public void settTitle(String tTitle) {
		this.tTitle = tTitle;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeLong(create_time);
		dest.writeInt(creater_id);
		// As a typed list, its elements are written without class names, so reading needs
		// TopicImage.CREATOR; a null list is written as a -1 length.
		dest.writeTypedList(img_data);
		dest.writeString(logo);
		dest.writeString(name);
		dest.writeLong(tId);
		dest.writeString(tTitle);
		// As a generic list, each element is written with its class name, which is why the reading
		// side passes a class loader instead of a creator.
		dest.writeList(content_imgs);
	}

	public static final Parcelable.Creator<Topic4ReplyMe> CREATOR = new Parcelable.Creator<Topic4ReplyMe>() {
		public Topic4ReplyMe createFromParcel(Parcel in) {
			return new Topic4ReplyMe(in);
		}
		
		public Topic4ReplyMe[] newArray(int size) {
			return new Topic4ReplyMe[size];
		}
	};
	
	public Topic4ReplyMe(Parcel in) {
		content = in.readString();
		create_time = in.readLong();
		creater_id = in.readInt();
		// Yields null when writeTypedList was given null, so a missing img_data stays missing
		// after a round trip.
		img_data = in.createTypedArrayList(TopicImage.CREATOR);
		logo = in.readString();
		name = in.readString();
		tId = in.readLong();
		tTitle = in.readString();
		// readList fills an existing list, so one is created first; a null content_imgs written by
		// writeList therefore comes back as an empty list, not null.
		content_imgs = new ArrayList<TopicImage>();
		in.readList(content_imgs, TopicImage.class.getClassLoader());
	}
}
