/*
 * Carries one page of a topic listing across Android component boundaries as a Parcelable: a
 * circle record, folder and topic lists, the user's auth, and paging counters. writeToParcel
 * flattens the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. The two methods therefore form a single format; adding, removing
 * or reordering a field in one without the other shifts every later read.
 */
package com.elnoren.mobile.group.participate;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;

import java.util.List;

public class TopicListLong implements Parcelable {
	private GroupPraise circle;
	private List<TopicFolder> folder_list;
	private List<Topic> list;
	private UserAuth userAuth;
	private long update_time;
	private int allCount;
	private int pageCount;
	private int page;
	private int pageSize;
	private int lastPage;
	/**
	 * lastValue and lastPage are only stored and carried here; nothing in this class computes them
	 * from page or pageSize.
	 */
	private long lastValue;

	public int getAllCount() {
		return allCount;
	}

	public GroupPraise getCircle() {
		return circle;
	}

	public List<TopicFolder> getFolder_list() {
		return folder_list;
	}

	public int getLastPage() {
		return lastPage;
	}

	public long getLastValue() {
		return lastValue;
	}

	public List<Topic> getList() {
		return list;
	}

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public UserAuth getUserAuth() {
		return userAuth;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public void setCircle(GroupPraise circle) {
		this.circle = circle;
	}

	public void setFolder_list(List<TopicFolder> folder_list) {
		this.folder_list = folder_list;
	}

	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}

	public void setLastValue(long lastValue) {
		this.lastValue = lastValue;
	}

	public void setList(List<Topic> list) {
		this.list = list;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public void setUserAuth(UserAuth userAuth) {
		this.userAuth = userAuth;
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// circle goes through Java serialization rather than Parcelable, so GroupPraise must be
		// Serializable, and reading it back calls readSerializable at the same position.
		dest.writeSerializable(this.circle);
		// writeTypedList writes a null list as a -1 length marker, and createTypedArrayList turns
		// that back into null. A null folder_list or list therefore survives the round trip as
		// null, not as an empty list.
		dest.writeTypedList(this.folder_list);
		dest.writeTypedList(this.list);
		// The same flags are passed down so the nested UserAuth is written under the same write
		// conditions as this object.
		dest.writeParcelable(this.userAuth, flags);
		dest.writeLong(this.update_time);
		dest.writeInt(this.allCount);
		dest.writeInt(this.pageCount);
		dest.writeInt(this.page);
		dest.writeInt(this.pageSize);
		dest.writeInt(this.lastPage);
		dest.writeLong(this.lastValue);
	}

	public TopicListLong() {
	}

	public TopicListLong(Parcel in) {
		// Reads must stay in exactly the order of writeToParcel. For example, swapping allCount
		// and pageCount on only one side would silently exchange their values.
		this.circle = (GroupPraise) in.readSerializable();
		this.folder_list = in.createTypedArrayList(TopicFolder.CREATOR);
		this.list = in.createTypedArrayList(Topic.CREATOR);
		// UserAuth's class loader is supplied so the nested Parcelable's class can be resolved
		// when this parcel is unmarshalled.
		this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
		this.update_time = in.readLong();
		this.allCount = in.readInt();
		this.pageCount = in.readInt();
		this.page = in.readInt();
		this.pageSize = in.readInt();
		this.lastPage = in.readInt();
		this.lastValue = in.readLong();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
	 * parcel.
	 */
	public static final Parcelable.Creator<TopicListLong> CREATOR = new Parcelable.Creator<TopicListLong>() {
		@Override
		public TopicListLong createFromParcel(Parcel source) {
			return new TopicListLong(source);
		}

		@Override
		public TopicListLong[] newArray(int size) {
			return new TopicListLong[size];
		}
	};
}
