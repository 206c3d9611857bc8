/*
 * Paged topic-list payload. It holds items of generic type T, paging values (total count, last
 * value, page size, last page), an update time, circle data, a folder list, user auth data and a
 * list of segmented words. It travels as a Parcelable, so writeToParcel and the Parcel constructor
 * must use the same field order and matching write and read calls. After the first mismatch, every
 * later field reads the wrong bytes. The item list is written with writeList, which records each
 * element's runtime type, so items of any type Parcel can write survive the trip even though T is
 * erased.
 */
package com.elnoren.mobile.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;

import java.util.ArrayList;
import java.util.List;

public class TopicOffsetData<T> implements Parcelable {

    private List<T> list;
    private int allCount;
    private String lastValue;
    private int pageSize;
    private int lastPage;
    private long update_time;
    private GroupPraise circle;
    private List<TopicFolder> folder_list;
    private UserAuth userAuth;
    private List<String> segWords;

    public TopicOffsetData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

    public String getLastValue() {
        return lastValue;
    }

    public List<T> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<String> getSegWords() {
        return segWords;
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

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSegWords(List<String> segWords) {
        this.segWords = segWords;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element through writeValue. An element type that Parcel cannot
        // write, one that is neither Parcelable nor Serializable nor a supported primitive wrapper
        // or String, throws a RuntimeException here.
        dest.writeList(this.list);
        dest.writeInt(this.allCount);
        dest.writeString(this.lastValue);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.lastPage);
        dest.writeLong(this.update_time);
        // writeSerializable accepts only Serializable values, so GroupPraise is Serializable; the
        // cast when reading relies on the same type coming back.
        dest.writeSerializable(this.circle);
        // writeTypedList writes a count, using -1 for a null list, followed by each element's own
        // contents; createTypedArrayList turns -1 back into null.
        dest.writeTypedList(this.folder_list);
        // writeParcelable records the class name before the contents, and a null value is written
        // as a null marker that reads back as null.
        dest.writeParcelable(this.userAuth, flags);
        dest.writeStringList(this.segWords);
    }

    /**
     * Raw Creator type: the type argument T is not recorded, and element types come from the class
     * names written by writeList.
     */
    public static final Creator<TopicOffsetData> CREATOR = new Creator<TopicOffsetData>() {
        @Override
        public TopicOffsetData createFromParcel(Parcel source) {
            return new TopicOffsetData(source);
        }

        @Override
        public TopicOffsetData[] newArray(int size) {
            return new TopicOffsetData[size];
        }
    };

    public TopicOffsetData(Parcel in) {
        // readList appends into this new list. A null list was written with a count of -1, which
        // adds nothing, so after unparceling list is empty rather than null.
        this.list = new ArrayList();
        // consume the list written by writeToParcel so the following fields stay aligned
        in.readList(this.list, TopicOffsetData.class.getClassLoader());
        this.allCount = in.readInt();
        this.lastValue = in.readString();
        this.pageSize = in.readInt();
        this.lastPage = in.readInt();
        this.update_time = in.readLong();
        // Deserializes the Java-serialized stream written for circle; a null circle comes back as
        // null.
        this.circle = (GroupPraise) in.readSerializable();
        this.folder_list = in.createTypedArrayList(TopicFolder.CREATOR);
        this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        // A null word list comes back as null, and an empty list as an empty ArrayList.
        this.segWords = in.createStringArrayList();
    }
}
