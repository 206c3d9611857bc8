/*
 * Parcelable wrapper around a list of ChatLiveInfo2 plus a separate size value. The list is
 * written as a typed list and rebuilt through ChatLiveInfo2.CREATOR, followed by size. size is
 * stored as given and is not computed from the list.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 直播列表
 */
public class ChatLiveList implements Parcelable {
	private ArrayList <ChatLiveInfo2> liveList;
	private int size;

	public ChatLiveList() {
	}

	public ChatLiveList(Parcel in) {
		liveList = in.createTypedArrayList(ChatLiveInfo2.CREATOR);
		size = in.readInt();
	}

	public static final Creator<ChatLiveList> CREATOR = new Creator<ChatLiveList>() {
		@Override
		public ChatLiveList createFromParcel(Parcel in) {
			return new ChatLiveList(in);
		}

		@Override
		public ChatLiveList[] newArray(int size) {
			return new ChatLiveList[size];
		}
	};

	public ArrayList <ChatLiveInfo2> getLiveList() {
		return liveList;
	}

	public int getSize() {
		return size;
	}

	public void setLiveList(ArrayList <ChatLiveInfo2> liveList) {
		this.liveList = liveList;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null list is written as a marker and comes back as null from createTypedArrayList.
		dest.writeTypedList(liveList);
		dest.writeInt(size);
	}
}
