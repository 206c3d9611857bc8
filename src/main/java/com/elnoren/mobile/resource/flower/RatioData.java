/*
 * Holds a flower's stage and three ratios, parceled as one int and three floats;
 * StatisUserDataView reads ratio_9 for a row ending at stage 9, ratio_18 for a row ending at 18,
 * and ratio otherwise.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

public class RatioData implements Parcelable {
	private int stage;
	private float ratio;
	private float ratio_9;
	private float ratio_18;

	public float getRatio() {
		return ratio;
	}

	public float getRatio_18() {
		return ratio_18;
	}

	public float getRatio_9() {
		return ratio_9;
	}

	public int getStage() {
		return stage;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public void setRatio_18(float ratio_18) {
		this.ratio_18 = ratio_18;
	}

	public void setRatio_9(float ratio_9) {
		this.ratio_9 = ratio_9;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(stage);
		dest.writeFloat(ratio);
		dest.writeFloat(ratio_9);
		dest.writeFloat(ratio_18);
	}

	public RatioData() {
	}

	/**
	 * Sets only stage and ratio; ratio_9 and ratio_18 stay 0, so rows drawn from those fields for
	 * such an item get ratio 0.
	 */
	public RatioData(int stage, float ratio) {
		this.stage = stage;
		this.ratio = ratio;
	}

	/**
	 * Reads int, float, float, float in writeToParcel's order.
	 */
	public RatioData(Parcel in) {
		stage = in.readInt();
		ratio = in.readFloat();
		ratio_9 = in.readFloat();
		ratio_18 = in.readFloat();
	}

	public static final Parcelable.Creator<RatioData> CREATOR = new Parcelable.Creator<RatioData>() {

		@Override
		public RatioData createFromParcel(Parcel in) {
			return new RatioData(in);
		}

		@Override
		public RatioData[] newArray(int size) {
			return new RatioData[size];
		}
	};

}
