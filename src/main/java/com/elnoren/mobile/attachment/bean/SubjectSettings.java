/*
 * Bundles a subject's aid, app URL, level, other config text, toolbar type and client-tool flag
 * with a nested SourceConfig, and moves them all through one Android Parcel. The nested
 * SourceConfig is written with writeParcelable and read back with readParcelable, so its own field
 * order stays inside SourceConfig. The seven fields here follow one fixed order in both
 * writeToParcel and the Parcel constructor.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The settings of a subject: its app, level, toolbar and how it opens.
 */
public class SubjectSettings implements Parcelable {

    private String aid;
    private String appurl;
    private int level;
    private String otherConfig;
    private SourceConfig sourceConfig;
    private int toolbarType;
    private int useClientTool;

    public SubjectSettings() {
    }

    /**
     * Reads the fields in writeToParcel's order, with sourceConfig as the fifth entry in the
     * middle of the stream.
     */
    protected SubjectSettings(Parcel in) {
        aid = in.readString();
        appurl = in.readString();
        level = in.readInt();
        otherConfig = in.readString();
        // readParcelable reads the class name that writeParcelable stored and then calls that
        // class's CREATOR, so it needs a class loader that can find SourceConfig; a null
        // sourceConfig comes back as null.
        sourceConfig = in.readParcelable(SourceConfig.class.getClassLoader());
        toolbarType = in.readInt();
        useClientTool = in.readInt();
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAppurl() {
        return appurl;
    }

    /**
     * appurl, level and otherConfig have getters but no setters, so apart from defaults they get
     * values only from the Parcel constructor.
     */
    public int getLevel() {
        return level;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(appurl);
        dest.writeInt(level);
        dest.writeString(otherConfig);
        // Writes SourceConfig's class name before its fields and passes the same flags down to the
        // nested object.
        dest.writeParcelable(sourceConfig, flags);
        dest.writeInt(toolbarType);
        dest.writeInt(useClientTool);
    }

    public static final Creator<SubjectSettings> CREATOR = new Creator<SubjectSettings>() {
        @Override
        public SubjectSettings createFromParcel(Parcel in) {
            return new SubjectSettings(in);
        }

        @Override
        public SubjectSettings[] newArray(int size) {
            return new SubjectSettings[size];
        }
    };
}
