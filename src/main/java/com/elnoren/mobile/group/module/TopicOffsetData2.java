/*
 * The same paged payload as TopicOffsetData, with items fixed to Topic. Because of that, the list
 * is written with writeTypedList and rebuilt through Topic.CREATOR instead of by a class name per
 * element. The order of writes in writeToParcel must match the reads in the Parcel constructor
 * field by field, or every later field reads the wrong bytes.
 */
package com.elnoren.mobile.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;

import java.util.List;

public class TopicOffsetData2 implements Parcelable {

    private List<Topic> list;
    private int allCount;
    private String lastValue;
    private int pageSize;
    private int lastPage;
    private long update_time;
    private GroupPraise circle;
    private List<TopicFolder> folder_list;
    private UserAuth userAuth;
    private List<String> segWords;

    public TopicOffsetData2() {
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

    public List<Topic> getList() {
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

    public void setList(List<Topic> pList) {
        this.list = pList;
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
        // writeTypedList stores no class name per element, so every item is rebuilt as a plain
        // Topic through Topic.CREATOR, whatever its runtime class was. A null list is written as a
        // count of -1.
        dest.writeTypedList(this.list);
        dest.writeInt(this.allCount);
        dest.writeString(this.lastValue);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.lastPage);
        dest.writeLong(this.update_time);
        // Java serialization for circle; the cast on the read side expects a GroupPraise back.
        dest.writeSerializable(this.circle);
        dest.writeTypedList(this.folder_list);
        dest.writeParcelable(this.userAuth, flags);
        dest.writeStringList(this.segWords);
    }

    public static final Creator<TopicOffsetData2> CREATOR = new Creator<TopicOffsetData2>() {
        @Override
        public TopicOffsetData2 createFromParcel(Parcel source) {
            return new TopicOffsetData2(source);
        }

        @Override
        public TopicOffsetData2[] newArray(int size) {
            return new TopicOffsetData2[size];
        }
    };

    public TopicOffsetData2(Parcel in) {
        // Unlike TopicOffsetData, a list written as null comes back here as null, so callers must
        // handle a null list.
        this.list = in.createTypedArrayList(Topic.CREATOR);
        this.allCount = in.readInt();
        this.lastValue = in.readString();
        this.pageSize = in.readInt();
        this.lastPage = in.readInt();
        this.update_time = in.readLong();
        // Reads back the Serializable written for circle; a null circle stays null.
        this.circle = (GroupPraise) in.readSerializable();
        // Uses TopicFolder.CREATOR; a folder list written as null comes back as null.
        this.folder_list = in.createTypedArrayList(TopicFolder.CREATOR);
        // UserAuth's class loader is used to resolve the class name that writeParcelable stored;
        // null stays null.
        this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        // Reads the string list in the last position it was written; null stays null.
        this.segWords = in.createStringArrayList();
    }
}
