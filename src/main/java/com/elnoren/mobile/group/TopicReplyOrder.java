/*
 * Holds two identifiers, a type and an order value, and round-trips all four through a Parcel.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicReplyOrder implements Parcelable {
	private int _id;
	private long id;
	private int type;
	private int orders;// 顺序

	public TopicReplyOrder() {

	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// _id goes first here and is read first by the constructor. The four reads there must
		// match these writes in both type and order.
		dest.writeInt(_id);
		dest.writeLong(id);
		dest.writeInt(type);
		dest.writeInt(orders);
	}

	public static final Parcelable.Creator<TopicReplyOrder> CREATOR = new Parcelable.Creator<TopicReplyOrder>() {
		@Override
		public TopicReplyOrder createFromParcel(Parcel source) {
			return new TopicReplyOrder(source);
		}

		@Override
		public TopicReplyOrder[] newArray(int size) {
			return new TopicReplyOrder[size];
		}
	};

	public TopicReplyOrder(Parcel source) {
		_id = source.readInt();
		id = source.readLong();
		type = source.readInt();
		orders = source.readInt();
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int get_id() {
		return _id;
	}
}
