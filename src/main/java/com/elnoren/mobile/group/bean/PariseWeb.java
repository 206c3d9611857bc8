/*
 * Describes a web entry as seven strings (stype, creator name and puid, logo, title, content and
 * url) that can be passed through an Android Parcel. writeToParcel and the Parcel constructor
 * handle the fields in the same order. That constructor is the only one declared, so instances
 * come from CREATOR or from code that supplies a Parcel.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PariseWeb  implements Parcelable{

    private String stype;
    private String creatorName;
    private String logo;
    private String title;
    private String creatorPuid;
    private String content;
    private String url;

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the seven strings in declaration order. A null string is written as a null marker
        // and read back as null.
        dest.writeString(this.stype);
        dest.writeString(this.creatorName);
        dest.writeString(this.logo);
        dest.writeString(this.title);
        dest.writeString(this.creatorPuid);
        dest.writeString(this.content);
        dest.writeString(this.url);
    }

    /**
     * This is the only constructor, so there is no no-argument construction. A new field must be
     * read here at the same position it is written in writeToParcel.
     */
    public PariseWeb(Parcel in) {
        this.stype = in.readString();
        this.creatorName = in.readString();
        this.logo = in.readString();
        this.title = in.readString();
        this.creatorPuid = in.readString();
        this.content = in.readString();
        this.url = in.readString();
    }

    /**
     * The framework finds this field by name. newArray allocates an array of nulls.
     */
    public static final Creator<PariseWeb> CREATOR = new Creator<PariseWeb>() {
        @Override
        public PariseWeb createFromParcel(Parcel source) {
            return new PariseWeb(source);
        }

        @Override
        public PariseWeb[] newArray(int size) {
            return new PariseWeb[size];
        }
    };
}
