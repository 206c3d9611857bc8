/*
 * Parcelable carrier for one page of search results: the paging numbers, the search words, an int
 * type and a list of NoticeInfo items, so the result can pass through Android bundles or intents.
 * Its fields are written and read back in one fixed order.
 */
package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

public class ClientSearchResultBean implements Parcelable {

    private int lastPage;
    private int pageCount;
    private int pageSize;
    private String searchWords;
    private int type;
    private List<NoticeInfo> noticeList;

    public ClientSearchResultBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLastPage() {
        return lastPage;
    }

    public List<NoticeInfo> getNoticeList() {
        return noticeList;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getSearchWords() {
        return searchWords;
    }

    public int getType() {
        return type;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setNoticeList(List<NoticeInfo> noticeList) {
        this.noticeList = noticeList;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSearchWords(String searchWords) {
        this.searchWords = searchWords;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The write order must match the Parcel constructor exactly, so a new field has to be added at
     * the same position in both.
     */
    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeInt(lastPage);
        parcel.writeInt(pageCount);
        parcel.writeInt(pageSize);
        parcel.writeString(searchWords);
        parcel.writeInt(type);
        // A null list is written as a -1 marker, which createTypedArrayList turns back into null,
        // so a null noticeList stays null.
        parcel.writeTypedList(noticeList);
    }

    public ClientSearchResultBean(Parcel parcel) {
        lastPage = parcel.readInt();
        pageCount = parcel.readInt();
        pageSize = parcel.readInt();
        searchWords = parcel.readString();
        type = parcel.readInt();
        noticeList = parcel.createTypedArrayList(NoticeInfo.CREATOR);
    }

    /**
     * Used by the Android framework to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ClientSearchResultBean> CREATOR = new Creator<ClientSearchResultBean>() {
        public ClientSearchResultBean createFromParcel(Parcel parcel) {
            return new ClientSearchResultBean(parcel);
        }

        public ClientSearchResultBean[] newArray(int i) {
            return new ClientSearchResultBean[i];
        }
    };
}
