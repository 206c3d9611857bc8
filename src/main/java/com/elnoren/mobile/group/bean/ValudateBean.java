/*
 * Holds one page of results and passes it through an Android Parcel: total count, page number,
 * page count, page size, a CateBean list, a CommentValudateBean list and a newFollowMsgCount
 * value. There is no no-argument constructor. The Parcel constructor, reached through CREATOR,
 * reads exactly what writeToParcel writes, in the same order: four ints, two typed lists, then one
 * int.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ValudateBean implements Parcelable {

    private int allCount;
    private int page;
    private int pageCount;
    private int pageSize;
    private List<CateBean> cataList;
    private List<CommentValudateBean> list;
    private int newFollowMsgCount;

    /**
     * Rebuilds the two lists with their element types' CREATORs. A list written as null comes back
     * null, and an empty one comes back empty.
     */
    public ValudateBean(Parcel in) {
        allCount = in.readInt();
        page = in.readInt();
        pageCount = in.readInt();
        pageSize = in.readInt();
        cataList = in.createTypedArrayList(CateBean.CREATOR);
        list = in.createTypedArrayList(CommentValudateBean.CREATOR);
        // Read last to match writeToParcel. If only one of the two methods moved it, it would be
        // read from list data instead.
        newFollowMsgCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(allCount);
        dest.writeInt(page);
        dest.writeInt(pageCount);
        dest.writeInt(pageSize);
        // writeTypedList writes the size and then each element's own fields. Reading back depends
        // on CateBean and CommentValudateBean writing and reading their fields symmetrically.
        dest.writeTypedList(cataList);
        dest.writeTypedList(list);
        dest.writeInt(newFollowMsgCount);
    }

    public static final Creator<ValudateBean> CREATOR = new Creator<ValudateBean>() {
        @Override
        public ValudateBean createFromParcel(Parcel in) {
            return new ValudateBean(in);
        }

        @Override
        public ValudateBean[] newArray(int size) {
            return new ValudateBean[size];
        }
    };

    public int getAllCount() {
        return allCount;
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

    public List<CateBean> getCataList() {
        return cataList;
    }

    public List<CommentValudateBean> getList() {
        return list;
    }

    public int getNewFollowMsgCount() {
        return newFollowMsgCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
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

    public void setCataList(List<CateBean> cataList) {
        this.cataList = cataList;
    }

    public void setList(List<CommentValudateBean> list) {
        this.list = list;
    }

    public void setNewFollowMsgCount(int newFollowMsgCount) {
        this.newFollowMsgCount = newFollowMsgCount;
    }
}
