/*
 * Wraps a list of Setting records, each holding five int values, and makes both the wrapper and
 * the records Parcelable. The wrapper parcels the list with writeList, which writes each Setting
 * through its own writeToParcel. The Parcel constructor reads the list back into a fresh ArrayList
 * using Setting's class loader, and the loader finds Setting's CREATOR.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CourseSetting implements Parcelable {

    /**
     * Null on a new instance until setData; after a parcel round trip it is always a non-null
     * ArrayList.
     */
    private List<Setting> data;

    public CourseSetting() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public List<Setting> getData() {
        return data;
    }

    public void setData(List<Setting> data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores the element count and then each element with its class name; a null
        // list is written as a count of -1.
        dest.writeList(this.data);
    }

    public CourseSetting(Parcel in) {
        // The list is created before readList because readList appends into an existing list
        // instead of returning one, so a list written as null comes back empty, not null.
        this.data = new ArrayList<Setting>();
        in.readList(this.data, Setting.class.getClassLoader());
    }

    public static final Creator<CourseSetting> CREATOR = new Creator<CourseSetting>() {
        @Override
        public CourseSetting createFromParcel(Parcel source) {
            return new CourseSetting(source);
        }

        @Override
        public CourseSetting[] newArray(int size) {
            return new CourseSetting[size];
        }
    };

    /**
     * Static nested, so the parcel code can build one without a CourseSetting instance; all five
     * fields default to 0.
     */
    public static class Setting implements Parcelable {
        private int hiddencoursecover;
        private int id;
        private int courseid;
        private int coursefacecheck;
        private int chaptercapture;
        public Setting() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getChaptercapture() {
            return chaptercapture;
        }

        public int getCoursefacecheck() {
            return coursefacecheck;
        }

        public int getCourseid() {
            return courseid;
        }

        public int getHiddencoursecover() {
            return hiddencoursecover;
        }

        public int getId() {
            return id;
        }

        public void setChaptercapture(int chaptercapture) {
            this.chaptercapture = chaptercapture;
        }

        public void setCoursefacecheck(int coursefacecheck) {
            this.coursefacecheck = coursefacecheck;
        }

        public void setCourseid(int courseid) {
            this.courseid = courseid;
        }

        public void setHiddencoursecover(int hiddencoursecover) {
            this.hiddencoursecover = hiddencoursecover;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Five ints in declaration order, which Setting(Parcel) reads in the same order;
            // because all share one type, a mismatch would swap values silently instead of
            // failing.
            dest.writeInt(this.hiddencoursecover);
            dest.writeInt(this.id);
            dest.writeInt(this.courseid);
            dest.writeInt(this.coursefacecheck);
            dest.writeInt(this.chaptercapture);
        }

        public Setting(Parcel in) {
            this.hiddencoursecover = in.readInt();
            this.id = in.readInt();
            this.courseid = in.readInt();
            this.coursefacecheck = in.readInt();
            this.chaptercapture = in.readInt();
        }

        /**
         * Reached indirectly by readList in the outer class, which looks up this CREATOR from the
         * class name it reads from the parcel.
         */
        public static final Creator<Setting> CREATOR = new Creator<Setting>() {
            @Override
            public Setting createFromParcel(Parcel source) {
                return new Setting(source);
            }

            @Override
            public Setting[] newArray(int size) {
                return new Setting[size];
            }
        };
    }
}
