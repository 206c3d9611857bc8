/*
 * Carries one page of a paged list of Parcelable items through a Parcel, together with the page
 * size, last page and last value. writeToParcel stores the list in a Bundle under the key "list"
 * and then writes three ints. The Parcel constructor reads them back in that same order, so the
 * two methods must always change together.
 */
package com.elnoren.library.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ListModel<T extends Parcelable> implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the Parcel constructor
     * and sizes arrays for typed reads.
     */
    public static final Parcelable.Creator<ListModel> CREATOR = new Parcelable.Creator<ListModel>() {
        @Override
        public ListModel createFromParcel(Parcel source) {
            return new ListModel(source);
        }

        @Override
        public ListModel[] newArray(int size) {
            return new ListModel[size];
        }
    };
    private ArrayList<T> list;
    private int pageSize;
    private int lastPage;
    private int lastValue;

    /**
     * Leaves list null and all three ints at zero until the setters run.
     */
    public ListModel() {
    }

    public ListModel(ArrayList<T> list, int pageSize, int lastPage, int lastValue) {
        this.list = list;
        this.pageSize = pageSize;
        this.lastPage = lastPage;
        this.lastValue = lastValue;
    }

    public ListModel(Parcel in) {
        // the app class loader is needed to unmarshal the app's own Parcelable items
        this.list = in.readBundle(getClass().getClassLoader()).getParcelableArrayList("list");
        // The ints are read in the same order writeToParcel wrote them: pageSize, lastPage,
        // lastValue.
        this.pageSize = in.readInt();
        this.lastPage = in.readInt();
        this.lastValue = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special contents, such as file descriptors, are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wrapping the list in a Bundle lets the reading side pass a class loader when it unpacks
        // the items.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", list);
        dest.writeBundle(bundle);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.lastPage);
        dest.writeInt(this.lastValue);
    }

    public int getLastPage() {
        return lastPage;
    }

    public int getLastValue() {
        return lastValue;
    }

    public ArrayList<T> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(int lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
