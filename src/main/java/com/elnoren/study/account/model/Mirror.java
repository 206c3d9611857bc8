/*
 * Carries twelve domain strings, each in its own field with a getter and setter and no validation.
 * An instance can be built empty and filled through setters, or rebuilt from a parcel.
 * writeToParcel and the Parcel constructor must stay in step, because both walk the same twelve
 * fields in the same order and the parcel holds only the values.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Mirror implements Parcelable {
    private String XxtClassDomain;
    private String StatisticalWebDomain;
    private String Passport2Domain;
    private String CourseDomain;//教学空间
    private String FanyaAppDomain;//反馈
    private String MirrorDomain;
    private String StudyStatisticalDomain;
    private String StudyApiDomain;
    private String MoocDomain;
    private String csDomain;
    private String YunPanDomain;
    private String MobilelearnDomain;
    /**
     * Leaves every domain null until a setter fills it. An instance made this way and parceled at
     * once still round-trips, because writeString accepts null.
     */
    public Mirror(){}
    /**
     * Used by readParcelable when a Mirror is nested in another parcel, as in UnitConfigInfo;
     * newArray only supplies the typed array Android needs for lists.
     */
    public static final Creator<Mirror> CREATOR = new Creator<Mirror>() {
        @Override
        public Mirror createFromParcel(Parcel in) {
            return new Mirror(in);
        }

        @Override
        public Mirror[] newArray(int size) {
            return new Mirror[size];
        }
    };

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getCourseDomain() {
        return CourseDomain;
    }

    public String getCsDomain() {
        return csDomain;
    }

    public String getFanyaAppDomain() {
        return FanyaAppDomain;
    }

    public String getMirrorDomain() {
        return MirrorDomain;
    }

    public String getMobilelearnDomain() {
        return MobilelearnDomain;
    }

    public String getMoocDomain() {
        return MoocDomain;
    }

    public String getPassport2Domain() {
        return Passport2Domain;
    }

    public String getStatisticalWebDomain() {
        return StatisticalWebDomain;
    }

    public String getStudyApiDomain() {
        return StudyApiDomain;
    }

    public String getStudyStatisticalDomain() {
        return StudyStatisticalDomain;
    }

    public String getXxtClassDomain() {
        return XxtClassDomain;
    }

    public String getYunPanDomain() {
        return YunPanDomain;
    }

    /**
     * The capitalised fields differ from their lower-case parameters, so plain assignment reaches
     * the field; only setCsDomain needs this, because its parameter has the field's exact name.
     */
    public void setCourseDomain(String courseDomain) {
        CourseDomain = courseDomain;
    }

    public void setCsDomain(String csDomain) {
        this.csDomain = csDomain;
    }

    public void setFanyaAppDomain(String fanyaAppDomain) {
        FanyaAppDomain = fanyaAppDomain;
    }

    public void setMirrorDomain(String mirrorDomain) {
        MirrorDomain = mirrorDomain;
    }

    public void setMobilelearnDomain(String mobilelearnDomain) {
        MobilelearnDomain = mobilelearnDomain;
    }

    public void setMoocDomain(String moocDomain) {
        MoocDomain = moocDomain;
    }

    public void setPassport2Domain(String passport2Domain) {
        Passport2Domain = passport2Domain;
    }

    public void setStatisticalWebDomain(String statisticalWebDomain) {
        StatisticalWebDomain = statisticalWebDomain;
    }

    public void setStudyApiDomain(String studyApiDomain) {
        StudyApiDomain = studyApiDomain;
    }

    public void setStudyStatisticalDomain(String studyStatisticalDomain) {
        StudyStatisticalDomain = studyStatisticalDomain;
    }

    public void setXxtClassDomain(String xxtClassDomain) {
        XxtClassDomain = xxtClassDomain;
    }

    public void setYunPanDomain(String yunPanDomain) {
        YunPanDomain = yunPanDomain;
    }

    /**
     * Fields go out in declaration order. Since every value is a string, reordering only one side
     * would not fail but would hand each field its neighbour's domain, for example CourseDomain
     * receiving Passport2Domain's value.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(XxtClassDomain);
        dest.writeString(StatisticalWebDomain);
        dest.writeString(Passport2Domain);
        dest.writeString(CourseDomain);
        dest.writeString(FanyaAppDomain);
        dest.writeString(MirrorDomain);
        dest.writeString(StudyStatisticalDomain);
        dest.writeString(StudyApiDomain);
        dest.writeString(MoocDomain);
        dest.writeString(csDomain);
        dest.writeString(YunPanDomain);
        dest.writeString(MobilelearnDomain);
    }

    /**
     * Must match writeToParcel read for read; being public, it can also be called directly on a
     * parcel positioned at a Mirror's first string.
     */
    public Mirror(Parcel in) {
        XxtClassDomain = in.readString();
        StatisticalWebDomain = in.readString();
        Passport2Domain = in.readString();
        CourseDomain = in.readString();
        FanyaAppDomain = in.readString();
        MirrorDomain = in.readString();
        StudyStatisticalDomain = in.readString();
        StudyApiDomain = in.readString();
        MoocDomain = in.readString();
        csDomain = in.readString();
        YunPanDomain = in.readString();
        MobilelearnDomain = in.readString();
    }
}
