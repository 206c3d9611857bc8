/*
 * Holds a text-location OCR result (a log id, image direction, result count and word entries) and
 * makes it Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.elnoren.mobile.ocr;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 定位文字识别类
 *
 */
public class LocationResult implements Parcelable{
	private long logId;
	private int direction = -1;// 图像方向，-1:未定义, 0:正向, 1: 逆时针90度, 2:逆时针180度, 3:逆时针270度。
	private int words_result_num;// 识别结果数，表示words_result的元素个数
	private List<WordsResult> words_result;// 位置数组（坐标0点为左上角）,words识别的文字信息

	public int getDirection() {
		return direction;
	}

	public long getLogId() {
		return logId;
	}

	public List<WordsResult> getWords_result() {
		return words_result;
	}

	public int getWords_result_num() {
		return words_result_num;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setLogId(long logId) {
		this.logId = logId;
	}

	public void setWords_result(List<WordsResult> words_result) {
		this.words_result = words_result;
	}

	public void setWords_result_num(int words_result_num) {
		this.words_result_num = words_result_num;
	}

	public LocationResult()
	{}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(logId);
		dest.writeInt(direction);
		// The count is stored as given, not taken from the list size, so the two can differ.
		dest.writeInt(words_result_num);
		// A null list is written as -1 and read back as null by createTypedArrayList.
		dest.writeTypedList(words_result);

	}

	public static final Parcelable.Creator<LocationResult> CREATOR = new Creator<LocationResult>() {

		@Override
		public LocationResult createFromParcel(Parcel source) {
			return new LocationResult(source);
		}

		@Override
		public LocationResult[] newArray(int size) {
			return new LocationResult[size];
		}
	};

	public LocationResult(Parcel in)
	{
		logId = in.readLong();
		direction = in.readInt();
		words_result_num = in.readInt();
		// WordsResult must supply a Parcelable CREATOR that reads what its own writeToParcel
		// writes.
		words_result = in.createTypedArrayList(WordsResult.CREATOR);
	}

}
