/*
 * Holds six int values keyed by a flower type and parcels them; PetalsStandardValue carries a list
 * of these items.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

public class PetalStandardValueItem implements Parcelable{
	private int flowerType;
	private int svalue;
	private int evalue;
	private int percentage;
	private int petals;
	private int stage;

	public int getEvalue() {
		return evalue;
	}

	public int getFlowerType() {
		return flowerType;
	}

	public int getPercentage() {
		return percentage;
	}

	public int getPetals() {
		return petals;
	}

	public int getStage() {
		return stage;
	}

	public int getSvalue() {
		return svalue;
	}

	public void setEvalue(int evalue) {
		this.evalue = evalue;
	}

	public void setFlowerType(int flowerType) {
		this.flowerType = flowerType;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public void setPetals(int petals) {
		this.petals = petals;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public void setSvalue(int svalue) {
		this.svalue = svalue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(flowerType);
		dest.writeInt(svalue);
		dest.writeInt(evalue);
		dest.writeInt(percentage);
		dest.writeInt(petals);
		dest.writeInt(stage);
	}

	/**
	 * Leaves every field at 0 until the setters fill it.
	 */
	public PetalStandardValueItem() {
	}

	/**
	 * Expects a parcel positioned at data from writeToParcel and reads exactly six ints.
	 */
	public PetalStandardValueItem(Parcel in) {
		this.flowerType = in.readInt();
		this.svalue = in.readInt();
		this.evalue = in.readInt();
		this.percentage = in.readInt();
		this.petals = in.readInt();
		this.stage = in.readInt();
	}

	/**
	 * PetalsStandardValue's createTypedArrayList uses this CREATOR to rebuild each list element.
	 */
	public static final Parcelable.Creator<PetalStandardValueItem> CREATOR = new Parcelable.Creator<PetalStandardValueItem>() {
		@Override
		public PetalStandardValueItem createFromParcel(Parcel in) {
			return new PetalStandardValueItem(in);
		}

		@Override
		public PetalStandardValueItem[] newArray(int size) {
			return new PetalStandardValueItem[size];
		}
	};

}
