/*
 * Pairs a number with one NoteInfo so both can be passed together as a Parcelable. The number is
 * written first, then the note, and the Parcel constructor reads them back in that order.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteDetailHeader implements Parcelable {

	private int number;
	private NoteInfo mNote;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public NoteInfo getmNote() {
		return mNote;
	}

	public void setmNote(NoteInfo mNote) {
		this.mNote = mNote;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.number);
		dest.writeParcelable(this.mNote, flags);
	}

	public NoteDetailHeader() {
	}

	public NoteDetailHeader(int number) {
		this.number = number;
	}

	public NoteDetailHeader(Parcel in) {
		this.number = in.readInt();
		// Loads NoteInfo through its own class loader so the nested Parcelable can be found when
		// unparcelled. A null mNote is written and read back as null.
		this.mNote = in.readParcelable(NoteInfo.class.getClassLoader());
	}

	public static final Creator<NoteDetailHeader> CREATOR = new Creator<NoteDetailHeader>() {
		@Override
		public NoteDetailHeader createFromParcel(Parcel source) {
			return new NoteDetailHeader(source);
		}

		@Override
		public NoteDetailHeader[] newArray(int size) {
			return new NoteDetailHeader[size];
		}
	};
}
