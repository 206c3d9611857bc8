/*
 * Groups a list of FilterItemBean options under one labelled filter heading that has its own type,
 * id and fold state. The whole group is parcelled together, including its option list. Each option
 * goes through writeTypedList and comes back through FilterItemBean.CREATOR, so the Parcel layouts
 * of both classes must stay in step.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FilterLabelBean implements Parcelable {
    private int type;
    private String name;
    private String Id;
    private List<FilterItemBean> filterList; // 选项列表
    private boolean fold;// 展开、折叠

    private static final int TYPE_TIME_CHOOSE = 1; //时间筛选

    public FilterLabelBean() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public List<FilterItemBean> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<FilterItemBean> filterList) {
        this.filterList = filterList;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.Id);
        dest.writeInt(this.type);
        // writeTypedList writes a count and then each element's own fields without class names.
        // That is why reading needs FilterItemBean.CREATOR instead of a class loader.
        dest.writeTypedList(this.filterList);
        dest.writeByte(this.fold ? (byte) 1 : (byte) 0);
    }

    public FilterLabelBean(Parcel in) {
        this.name = in.readString();
        this.Id = in.readString();
        this.type = in.readInt();
        // Returns a new ArrayList. A null list is written as count -1 and comes back as null.
        this.filterList = in.createTypedArrayList(FilterItemBean.CREATOR);
        this.fold = in.readByte() != 0;
    }

    public static final Creator<FilterLabelBean> CREATOR = new Creator<FilterLabelBean>() {
        @Override
        public FilterLabelBean createFromParcel(Parcel source) {
            return new FilterLabelBean(source);
        }

        @Override
        public FilterLabelBean[] newArray(int size) {
            return new FilterLabelBean[size];
        }
    };
}
