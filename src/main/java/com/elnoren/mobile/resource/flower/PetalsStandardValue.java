/*
 * Wraps a list of PetalStandardValueItem with two int fields, and parcels the list element by
 * element through the item's CREATOR.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PetalsStandardValue implements Parcelable{
	private List<PetalStandardValueItem> flower;
	private int loadResult;
	private int version;

	public List<PetalStandardValueItem> getFlower() {
		return flower;
	}

	public int getLoadResult() {
		return loadResult;
	}

	public int getVersion() {
		return version;
	}

	public void setFlower(List<PetalStandardValueItem> flower) {
		this.flower = flower;
	}

	public void setLoadResult(int loadResult) {
		this.loadResult = loadResult;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(flower);
		dest.writeInt(loadResult);
		dest.writeInt(version);
	}

	public PetalsStandardValue() {

	}

	public PetalsStandardValue(Parcel in) {
		// createTypedArrayList turns a -1 count back into null, so an unset list stays null after
		// the round trip rather than becoming empty.
		this.flower = in.createTypedArrayList(PetalStandardValueItem.CREATOR);
		this.loadResult = in.readInt();
		this.version = in.readInt();
	}
	
	public static final Parcelable.Creator<PetalsStandardValue> CREATOR = new Parcelable.Creator<PetalsStandardValue>() {

		@Override
		public PetalsStandardValue createFromParcel(Parcel in) {
			return new PetalsStandardValue(in);
		}

		@Override
		public PetalsStandardValue[] newArray(int size) {
			return new PetalsStandardValue[size];
		}
	};
}
