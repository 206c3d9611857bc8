/*
 * Parcelable data for a school unit entry and the list of selectable CourseUnit items under it.
 * writeToParcel and the Parcel constructor must keep the same field order in both the outer class
 * and the nested CourseUnit. Otherwise values are read into the wrong fields.
 */
package com.elnoren.mobile.resource.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CourseUnitDataList implements Parcelable {
    private String fid;
    private String personid;
    private String schoolName;
    private int showunit;

    public String getFid() {
        return fid;
    }

    public String getPersonid() {
        return personid;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public List<CourseUnit> getSelectlist() {
        return selectlist;
    }

    public int getShowunit() {
        return showunit;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSelectlist(List<CourseUnit> selectlist) {
        this.selectlist = selectlist;
    }

    public void setShowunit(int showunit) {
        this.showunit = showunit;
    }

    /**
     * Public as well as exposed by its accessors, so callers can change it directly.
     */
    public List<CourseUnit> selectlist;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fid);
        dest.writeString(this.personid);
        dest.writeString(this.schoolName);
        dest.writeInt(this.showunit);
        dest.writeTypedList(this.selectlist);
    }

    public CourseUnitDataList() {
    }

    public CourseUnitDataList(Parcel in) {
        this.fid = in.readString();
        this.personid = in.readString();
        this.schoolName = in.readString();
        this.showunit = in.readInt();
        // Items are rebuilt through CourseUnit.CREATOR, so CourseUnit must stay Parcelable. A list
        // written as null reads back as null rather than empty.
        this.selectlist = in.createTypedArrayList(CourseUnit.CREATOR);
    }

    public static final Parcelable.Creator<CourseUnitDataList> CREATOR = new Parcelable.Creator<CourseUnitDataList>() {
        @Override
        public CourseUnitDataList createFromParcel(Parcel source) {
            return new CourseUnitDataList(source);
        }

        @Override
        public CourseUnitDataList[] newArray(int size) {
            return new CourseUnitDataList[size];
        }
    };


    /**
     * One selectable entry. checked starts false and is carried through parcelling so a selection
     * survives being passed between components.
     */
    public static class CourseUnit implements Parcelable {
        private String fid;
        private String personId;
        private String schoolName;
        private boolean checked = false;

        public String getFid() {
            return fid;
        }

        public String getPersonId() {
            return personId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.fid);
            dest.writeString(this.personId);
            dest.writeString(this.schoolName);
            // The flag is stored as a byte: 1 for true, 0 for false.
            dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        }

        public CourseUnit() {
        }

        public CourseUnit(Parcel in) {
            this.fid = in.readString();
            this.personId = in.readString();
            this.schoolName = in.readString();
            // Any nonzero byte reads back as true.
            this.checked = in.readByte() != 0;
        }

        public static final Parcelable.Creator<CourseUnit> CREATOR = new Parcelable.Creator<CourseUnit>() {
            @Override
            public CourseUnit createFromParcel(Parcel source) {
                return new CourseUnit(source);
            }

            @Override
            public CourseUnit[] newArray(int size) {
                return new CourseUnit[size];
            }
        };
    }
}
