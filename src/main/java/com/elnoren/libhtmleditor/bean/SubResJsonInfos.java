/*
 * Describes a resource with a chapter type, a download URL, a resource uid and a list of chapters;
 * each chapter is an id and a name in the nested ChapterItems class. The outer class writes the
 * chapter list first with writeTypedList and reads it back with createTypedArrayList through
 * ChapterItems.CREATOR. It then handles the three strings in a fixed order.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SubResJsonInfos implements Parcelable {
    private String chaptertype;
    private List<ChapterItems>chapterList;
    private String downUrl;
    private String resuid;

    public List<ChapterItems> getChapterList() {
        return chapterList;
    }

    public String getChaptertype() {
        return chaptertype;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setChapterList(List<ChapterItems> chapterList) {
        this.chapterList = chapterList;
    }

    public void setChaptertype(String chaptertype) {
        this.chaptertype = chaptertype;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getResuid() {
        return resuid;
    }

    public void setResuid(String resuid) {
        this.resuid = resuid;
    }

    public SubResJsonInfos() {
    }

    public SubResJsonInfos(Parcel in) {
        // createTypedArrayList builds a new ArrayList through ChapterItems.CREATOR, and a list
        // written as null is read back as null.
        chapterList = in.createTypedArrayList(ChapterItems.CREATOR);
        chaptertype = in.readString();
        downUrl= in.readString();
        resuid= in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The chapter list is the first item in the stream, ahead of chaptertype, downUrl and
        // resuid, and the Parcel constructor reads it first as well.
        dest.writeTypedList(chapterList);
        dest.writeString(chaptertype);
        dest.writeString(downUrl);
        dest.writeString(resuid);
    }

    public static final Creator<SubResJsonInfos> CREATOR = new Creator<SubResJsonInfos>() {
        @Override
        public SubResJsonInfos createFromParcel(Parcel in) {
            return new SubResJsonInfos(in);
        }

        @Override
        public SubResJsonInfos[] newArray(int size) {
            return new SubResJsonInfos[size];
        }
    };

    /**
     * Declared static so a ChapterItems can be created without an enclosing SubResJsonInfos, which
     * its static CREATOR requires.
     */
    public  static class ChapterItems implements Parcelable {
        private String name;
        private String chapterid;

        public String getChapterid() {
            return chapterid;
        }

        public String getName() {
            return name;
        }

        public void setChapterid(String chapterid) {
            this.chapterid = chapterid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ChapterItems() {
        }

        /**
         * chapterid is read before name to mirror writeToParcel, which writes chapterid first
         * despite the order in which the fields are declared.
         */
        public ChapterItems(Parcel in) {
            chapterid=in.readString();
            name=in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(chapterid);
            dest.writeString(name);
        }

        public static final Creator<ChapterItems> CREATOR = new Creator<ChapterItems>() {
            @Override
            public ChapterItems createFromParcel(Parcel in) {
                return new ChapterItems(in);
            }

            @Override
            public ChapterItems[] newArray(int size) {
                return new ChapterItems[size];
            }
        };
    }
}
