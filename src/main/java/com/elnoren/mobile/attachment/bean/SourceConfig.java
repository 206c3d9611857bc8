/*
 * Holds where a shared web page or subject comes from: author, catalogue and chapter ids, magazine
 * name, issue, page, year, subject title, logo and link, plus aidEncKey and pageType. Instances
 * can only be read: there are no setters, so besides field defaults the values come in through the
 * Parcel constructor. writeToParcel and that constructor share one fixed order of thirteen strings
 * and two ints. SubjectSettings carries an instance nested inside its own parcel.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a shared web page or subject comes from: the subject, chapter, magazine issue or page.
 */
public class SourceConfig implements Parcelable {

    private String author;
    private String cataid;
    private String chapterId;
    private int id;
    private String issue;
    private String magname;
    private String page;
    private String sourceDetail;
    private String subjectLink;
    private String subjectLogo;
    private String subjectTitle;
    private String teacherfactor;
    private String year;
    private String aidEncKey;
    private int pageType;

    public SourceConfig() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; with no setters in the class,
     * this is the only code shown that gives the fields values, and a no-arg instance keeps nulls
     * and zeros.
     */
    protected SourceConfig(Parcel in) {
        author = in.readString();
        cataid = in.readString();
        chapterId = in.readString();
        // id is an int between the chapterId and issue strings, so a read of the wrong type here
        // would throw every later string out of step.
        id = in.readInt();
        issue = in.readString();
        magname = in.readString();
        page = in.readString();
        sourceDetail = in.readString();
        subjectLink = in.readString();
        subjectLogo = in.readString();
        subjectTitle = in.readString();
        teacherfactor = in.readString();
        year = in.readString();
        // aidEncKey and pageType come last, after year, matching the tail of writeToParcel; any
        // new field should also be appended at the same point in both methods.
        aidEncKey = in.readString();
        pageType = in.readInt();
    }

    /** The key of a subject's encrypted aid; set for subjects that cannot be shared with others. */
    public String getAidEncKey() {
        return aidEncKey;
    }

    /** What the source page is: 0 the subject itself, otherwise a chapter or periodical page. */
    public int getPageType() {
        return pageType;
    }

    public String getAuthor() {
        return author;
    }

    public String getCataid() {
        return cataid;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getId() {
        return id;
    }

    public String getIssue() {
        return issue;
    }

    public String getMagname() {
        return magname;
    }

    public String getPage() {
        return page;
    }

    public String getSourceDetail() {
        return sourceDetail;
    }

    public String getSubjectLink() {
        return subjectLink;
    }

    public String getSubjectLogo() {
        return subjectLogo;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public String getYear() {
        return year;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; null strings are written as null and read back as
        // null.
        dest.writeString(author);
        dest.writeString(cataid);
        dest.writeString(chapterId);
        dest.writeInt(id);
        dest.writeString(issue);
        dest.writeString(magname);
        dest.writeString(page);
        dest.writeString(sourceDetail);
        dest.writeString(subjectLink);
        dest.writeString(subjectLogo);
        dest.writeString(subjectTitle);
        dest.writeString(teacherfactor);
        dest.writeString(year);
        dest.writeString(aidEncKey);
        dest.writeInt(pageType);
    }

    /**
     * Used by readParcelable in SubjectSettings, and anywhere else a SourceConfig is rebuilt from
     * a Parcel.
     */
    public static final Creator<SourceConfig> CREATOR = new Creator<SourceConfig>() {
        @Override
        public SourceConfig createFromParcel(Parcel in) {
            return new SourceConfig(in);
        }

        @Override
        public SourceConfig[] newArray(int size) {
            return new SourceConfig[size];
        }
    };
}
