/*
 * Parcelable row model holding an int item type, a description, a style string and left and right
 * texts; writeToParcel and the Parcel constructor carry all five fields in the same order.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Content implements Parcelable {

	/**
	 * 条目类型，在任务首页作区分
	 */
	public enum ItemType {
		/**
		 * The itemType field is a plain int, separate from this enum; nothing here converts
		 * between them.
		 */
		ITEM_CONTENT, ITEM_LABEL
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDescribe() {
		return describe;
	}

	public int getItemType() {
		return itemType;
	}

	public String getLeft() {
		return left;
	}

	public String getNeedStyle() {
		return needStyle;
	}

	public String getRight() {
		return right;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public void setNeedStyle(String needStyle) {
		this.needStyle = needStyle;
	}

	public void setRight(String right) {
		this.right = right;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order itemType, describe, needStyle, left, right must match the Parcel constructor
		// exactly, since reads are positional.
		dest.writeInt(itemType);
		dest.writeString(describe);
		dest.writeString(needStyle);
		dest.writeString(left);
		dest.writeString(right);
	}

	public static final Parcelable.Creator<Content> CREATOR = new Creator<Content>() {

		@Override
		public Content createFromParcel(Parcel source) {
			return new Content(source);
		}

		@Override
		public Content[] newArray(int size) {
			return new Content[size];
		}
	};

	private int itemType; // 可以作为加载子布局标志
	private String describe; // 描述
	private String needStyle; // 是否需要分割线
	private String left; // 左边文字
	private String right; // 右边文字

	public Content() {
	}

	/**
	 * Reads in the order writeToParcel wrote; used by CREATOR.
	 */
	public Content(Parcel in) {
		itemType = in.readInt();
		describe = in.readString();
		needStyle = in.readString();
		left = in.readString();
		right = in.readString();
	}
}
