/*
 * Holds records grouped by category as a list of MicroRecord entries, each naming a category and
 * the Resource apps under it, and passes them through a Parcel. The outer writeToParcel writes the
 * list with writeTypedList, which calls each MicroRecord's writeToParcel. The Parcel constructor
 * rebuilds the list through MicroRecord.CREATOR, which in turn rebuilds the apps through
 * Resource.CREATOR.
 */
package com.elnoren.mobile.study.home.mainpage2.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * 微服务分类对应的记录数据
 */
public class MicroRecordData implements Parcelable {
    /**
     * Null until setList or the Parcel constructor fills it. A null list is parceled as a marker
     * and comes back as null.
     */
    private List<MicroRecord> list;

    public MicroRecordData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<MicroRecord> getList() {
        return list;
    }

    public void setList(List<MicroRecord> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
    }

    public MicroRecordData(Parcel in) {
        this.list = in.createTypedArrayList(MicroRecord.CREATOR);
    }

    public static final Creator<MicroRecordData> CREATOR = new Creator<MicroRecordData>() {
        @Override
        public MicroRecordData createFromParcel(Parcel source) {
            return new MicroRecordData(source);
        }

        @Override
        public MicroRecordData[] newArray(int size) {
            return new MicroRecordData[size];
        }
    };

    /**
     * One category, made up of its name, its id and the Resource entries listed under it.
     */
    public static class MicroRecord implements Parcelable {
        private String classifyName;
        private String classifyId;
        private List<Resource> appList;

        public MicroRecord() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public List<Resource> getAppList() {
            return appList;
        }

        public String getClassifyId() {
            return classifyId;
        }

        public String getClassifyName() {
            return classifyName;
        }

        public void setAppList(List<Resource> appList) {
            this.appList = appList;
        }

        public void setClassifyId(String classifyId) {
            this.classifyId = classifyId;
        }

        public void setClassifyName(String classifyName) {
            this.classifyName = classifyName;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor reads these back in the same order: name, id, apps. Changing
            // one side without the other mixes up the fields, because both strings are read with
            // the same call.
            dest.writeString(this.classifyName);
            dest.writeString(this.classifyId);
            dest.writeTypedList(this.appList);
        }

        public MicroRecord(Parcel in) {
            this.classifyName = in.readString();
            this.classifyId = in.readString();
            this.appList = in.createTypedArrayList(Resource.CREATOR);
        }

        public static final Creator<MicroRecord> CREATOR = new Creator<MicroRecord>() {
            @Override
            public MicroRecord createFromParcel(Parcel source) {
                return new MicroRecord(source);
            }

            @Override
            public MicroRecord[] newArray(int size) {
                return new MicroRecord[size];
            }
        };
    }
}
