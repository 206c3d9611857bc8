/*
 * Describes a shared subject entry: a category id, number and name; subject and chapter logos,
 * titles, descriptions and links; a tab-bar flag; an aid; a list of image strings; a transfer key;
 * nested SubjectSettings; and a source puid. It is a plain holder, filled through setters and
 * moved between components as a Parcelable. writeToParcel and the Parcel constructor walk all
 * seventeen fields in declaration order. Adding a field therefore means adding it at the same
 * position on both sides.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.SubjectSettings;

import java.util.List;

/**
 * 专题
 */
public class AttSubject implements Parcelable {
    private String unifiedCateID;
    /**
     * Defaults to 0 when never set. It is the only int in the parcel and sits second, right after
     * unifiedCateID.
     */
    private int category;
    private String categoryName;
    private String subjectLogo;
    private String subjectTitle;
    private String subjectDescription;
    private String subjectLink;
    private String chapterLogo;
    private String chapterTitle;
    private String chapterDescription;
    private String chapterLink;
    /**
     * Kept as a string rather than a boolean and copied through the parcel unchanged.
     */
    private String tabBarShowFlag;
    private String aid;
    /**
     * setImgs stores the caller's list itself, and getImgs hands the same reference back, so edits
     * made through either are shared. Parcelling copies the strings into a new list.
     */
    private List<String> imgs;
    private String transferKey;
    private SubjectSettings settings;
    private String sourcePuid;

    public AttSubject() {
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }


    public String getAid() {
        return aid;
    }

    public int getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getChapterDescription() {
        return chapterDescription;
    }

    public String getChapterLink() {
        return chapterLink;
    }

    public String getChapterLogo() {
        return chapterLogo;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public SubjectSettings getSettings() {
        return settings;
    }

    public String getSourcePuid() {
        return sourcePuid;
    }

    public String getSubjectDescription() {
        return subjectDescription;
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

    public String getTabBarShowFlag() {
        return tabBarShowFlag;
    }

    public String getTransferKey() {
        return transferKey;
    }

    public String getUnifiedCateID() {
        return unifiedCateID;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setChapterDescription(String chapterDescription) {
        this.chapterDescription = chapterDescription;
    }

    public void setChapterLink(String chapterLink) {
        this.chapterLink = chapterLink;
    }

    public void setChapterLogo(String chapterLogo) {
        this.chapterLogo = chapterLogo;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setSettings(SubjectSettings settings) {
        this.settings = settings;
    }

    public void setSourcePuid(String sourcePuid) {
        this.sourcePuid = sourcePuid;
    }

    public void setSubjectDescription(String subjectDescription) {
        this.subjectDescription = subjectDescription;
    }

    public void setSubjectLink(String subjectLink) {
        this.subjectLink = subjectLink;
    }

    public void setSubjectLogo(String subjectLogo) {
        this.subjectLogo = subjectLogo;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public void setTabBarShowFlag(String tabBarShowFlag) {
        this.tabBarShowFlag = tabBarShowFlag;
    }

    public void setTransferKey(String transferKey) {
        this.transferKey = transferKey;
    }

    public void setUnifiedCateID(String unifiedCateID) {
        this.unifiedCateID = unifiedCateID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unifiedCateID);
        dest.writeInt(this.category);
        dest.writeString(this.categoryName);
        dest.writeString(this.subjectLogo);
        dest.writeString(this.subjectTitle);
        dest.writeString(this.subjectDescription);
        dest.writeString(this.subjectLink);
        dest.writeString(this.chapterLogo);
        dest.writeString(this.chapterTitle);
        dest.writeString(this.chapterDescription);
        dest.writeString(this.chapterLink);
        dest.writeString(this.tabBarShowFlag);
        dest.writeString(this.aid);
        // A null list is written as a null marker, and createStringArrayList returns null for it.
        // After a round trip imgs therefore stays null rather than becoming an empty list.
        dest.writeStringList(this.imgs);
        dest.writeString(this.transferKey);
        // writeParcelable records the settings class name before its contents, so the reader needs
        // a class loader that can see SubjectSettings.
        dest.writeParcelable(this.settings, flags);
        dest.writeString(this.sourcePuid);
    }

    public static final Creator<AttSubject> CREATOR = new Creator<AttSubject>() {
        @Override
        public AttSubject createFromParcel(Parcel source) {
            return new AttSubject(source);
        }

        @Override
        public AttSubject[] newArray(int size) {
            return new AttSubject[size];
        }
    };

    /**
     * Invoked by CREATOR. Each read must line up with the matching write: for example, category
     * has to be read with readInt in the second slot.
     */
    public AttSubject(Parcel in) {
        this.unifiedCateID = in.readString();
        this.category = in.readInt();
        this.categoryName = in.readString();
        this.subjectLogo = in.readString();
        this.subjectTitle = in.readString();
        this.subjectDescription = in.readString();
        this.subjectLink = in.readString();
        this.chapterLogo = in.readString();
        this.chapterTitle = in.readString();
        this.chapterDescription = in.readString();
        this.chapterLink = in.readString();
        this.tabBarShowFlag = in.readString();
        this.aid = in.readString();
        this.imgs = in.createStringArrayList();
        this.transferKey = in.readString();
        // Uses the SubjectSettings loader to resolve the class name written above. Settings
        // written as null read back as null.
        this.settings = in.readParcelable(SubjectSettings.class.getClassLoader());
        this.sourcePuid = in.readString();
    }


}
