/*
 * Carries a course or knowledge item as an attachment: card id, the field comeFrom, course name,
 * and knowledge id, label, content, logo and URL, plus a nested ForwardSetting. The eight strings
 * and then the nested object go through an Android Parcel in the same order in both directions.
 * comeFrom can be read but has no setter, so apart from its default it gets a value only from a
 * parcel.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.attachment.bean.ForwardSetting;

/**
 * A course carried as an attachment.
 */
public class AttCourse implements Parcelable {

    private String cardId;
    private String comeFrom;
    private String courseName;
    private String knowledgeContent;
    private String knowledgeId;
    private String knowledgeLabel;
    private String knowledgeLogo;
    private String knowledgeUrl;
    /**
     * Declared as ForwardSetting even though it is named forwardCourse; it is parcelled with
     * writeParcelable and readParcelable and may be null.
     */
    private ForwardSetting forwardCourse;

    public AttCourse() {
    }

    /**
     * Reads the strings first and the nested ForwardSetting last, mirroring writeToParcel.
     */
    protected AttCourse(Parcel in) {
        cardId = in.readString();
        comeFrom = in.readString();
        courseName = in.readString();
        knowledgeContent = in.readString();
        knowledgeId = in.readString();
        knowledgeLabel = in.readString();
        knowledgeLogo = in.readString();
        knowledgeUrl = in.readString();
        // readParcelable needs ForwardSetting's class loader to resolve the class name stored in
        // the parcel; it returns null when null was written.
        forwardCourse = in.readParcelable(ForwardSetting.class.getClassLoader());
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * There is no setter for comeFrom, so it is filled only by the Parcel constructor.
     */
    public String getComeFrom() {
        return comeFrom;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getKnowledgeContent() {
        return knowledgeContent;
    }

    public void setKnowledgeContent(String knowledgeContent) {
        this.knowledgeContent = knowledgeContent;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getKnowledgeLabel() {
        return knowledgeLabel;
    }

    public void setKnowledgeLabel(String knowledgeLabel) {
        this.knowledgeLabel = knowledgeLabel;
    }

    public String getKnowledgeLogo() {
        return knowledgeLogo;
    }

    public void setKnowledgeLogo(String knowledgeLogo) {
        this.knowledgeLogo = knowledgeLogo;
    }

    public String getKnowledgeUrl() {
        return knowledgeUrl;
    }

    public void setKnowledgeUrl(String knowledgeUrl) {
        this.knowledgeUrl = knowledgeUrl;
    }

    /**
     * The accessor names start with a lowercase "forward", so callers must use them exactly as
     * spelled.
     */
    public ForwardSetting getforwardCourse() {
        return forwardCourse;
    }

    public void setforwardCourse(ForwardSetting forwardCourse) {
        this.forwardCourse = forwardCourse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardId);
        dest.writeString(comeFrom);
        dest.writeString(courseName);
        dest.writeString(knowledgeContent);
        dest.writeString(knowledgeId);
        dest.writeString(knowledgeLabel);
        dest.writeString(knowledgeLogo);
        dest.writeString(knowledgeUrl);
        // Writes the class name before the nested object, which is what lets readParcelable know
        // which CREATOR to call.
        dest.writeParcelable(forwardCourse, flags);
    }

    public static final Creator<AttCourse> CREATOR = new Creator<AttCourse>() {
        @Override
        public AttCourse createFromParcel(Parcel in) {
            return new AttCourse(in);
        }

        @Override
        public AttCourse[] newArray(int size) {
            return new AttCourse[size];
        }
    };
}
