/*
 * Holds one page of topic-list data: the circle, its folders, the topics, the user's permissions,
 * and paging fields such as page number, page size, total and page counts, last page and last
 * value. It is a plain holder with getters and setters and implements Parcelable so a page can
 * pass between Android components. writeToParcel and the Parcel constructor must handle the fields
 * in the same order.
 */
package com.elnoren.mobile.group.branch;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;

import java.util.List;

public class TopicList implements Parcelable {
    private GroupPraise circle;
    private List<TopicFolder> folder_list;
    private List<Topic> list;
    private UserAuth userAuth;
    private long update_time;
    private int allCount;
    private int pageCount;
    private int page;
    private int pageSize;
    private int lastPage;
    private String lastValue;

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

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageSize() {
        return pageSize;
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

    public void setList(List<Topic> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match TopicList(Parcel) exactly, so a new field has to be added to
        // both at the same position. The circle is written as Serializable, and the two lists are
        // written as typed lists of their Parcelable elements.
        dest.writeSerializable(this.circle);
        dest.writeTypedList(this.folder_list);
        dest.writeTypedList(this.list);
        dest.writeParcelable(this.userAuth, flags);
        dest.writeLong(this.update_time);
        dest.writeInt(this.allCount);
        dest.writeInt(this.pageCount);
        dest.writeInt(this.page);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.lastPage);
        dest.writeString(this.lastValue);
    }

    public TopicList() {
    }

    public TopicList(Parcel in) {
        // Reads back in write order; each createTypedArrayList call uses the element type's
        // CREATOR, and userAuth is loaded with its own class loader.
        this.circle = (GroupPraise) in.readSerializable();
        this.folder_list = in.createTypedArrayList(TopicFolder.CREATOR);
        this.list = in.createTypedArrayList(Topic.CREATOR);
        this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        this.update_time = in.readLong();
        this.allCount = in.readInt();
        this.pageCount = in.readInt();
        this.page = in.readInt();
        this.pageSize = in.readInt();
        this.lastPage = in.readInt();
        this.lastValue = in.readString();
    }

    /**
     * The Parcelable contract needs this so Android can rebuild a TopicList, or allocate an array
     * of them, from a parcel.
     */
    public static final Creator<TopicList> CREATOR = new Creator<TopicList>() {
        @Override
        public TopicList createFromParcel(Parcel source) {
            return new TopicList(source);
        }

        @Override
        public TopicList[] newArray(int size) {
            return new TopicList[size];
        }
    };
}
