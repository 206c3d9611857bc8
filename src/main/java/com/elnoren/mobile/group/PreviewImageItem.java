/*
 * Extends TopicImage with three int flags used when previewing an image, and parcels them after
 * the superclass data. writeToParcel lets the superclass write first and then appends the three
 * flags. The Parcel constructor calls super(in) before reading them, so the two stay in step only
 * while both sides handle the superclass part first.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class PreviewImageItem extends TopicImage {

	/** 是否获取原图，0：不需要，1：需要 */
	private int getOriginSize;

	/** 是否可编辑，0：不可编辑，1：可编辑 */
	private int edit;

	/** 是否展示审核，0：不展示，1：展示 */
	private int showReview;

	public int getEdit() {
		return edit;
	}

	public int getGetOriginSize() {
		return getOriginSize;
	}

	public int getShowReview() {
		return showReview;
	}

	public void setEdit(int edit) {
		this.edit = edit;
	}

	public void setGetOriginSize(int getOriginSize) {
		this.getOriginSize = getOriginSize;
	}

	public void setShowReview(int showReview) {
		this.showReview = showReview;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This must come first, because the Parcel constructor's super(in) consumes the superclass
		// fields before these three ints.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.getOriginSize);
		dest.writeInt(this.edit);
		dest.writeInt(this.showReview);
	}

	/**
	 * Leaves all three flags at 0 until a setter runs.
	 */
	public PreviewImageItem() {
	}

	public PreviewImageItem(Parcel in) {
		super(in);
		// Reads the flags in the order they were appended: getOriginSize, edit, showReview.
		this.getOriginSize = in.readInt();
		this.edit = in.readInt();
		this.showReview = in.readInt();
	}

	/**
	 * This CREATOR builds PreviewImageItem. Unparcelling through it reads the superclass layout
	 * first and then restores these three flags.
	 */
	public static final Parcelable.Creator<PreviewImageItem> CREATOR = new Parcelable.Creator<PreviewImageItem>() {
		@Override
		public PreviewImageItem createFromParcel(Parcel source) {
			return new PreviewImageItem(source);
		}

		@Override
		public PreviewImageItem[] newArray(int size) {
			return new PreviewImageItem[size];
		}
	};
}
