/*
 * Describes one OPDS library the bookstore lists. It is Parcelable so it can pass between
 * components. writeToParcel and the Parcel constructor move the six fields in one fixed order
 * (mainUrl, order, searchUrl, summary, title, uuid), which differs from the public constructor's
 * argument order.
 */
package com.gartetor.bookstore.document;

import android.os.Parcel;
import android.os.Parcelable;

/** An OPDS library the bookstore can open: its title, summary, catalogue and search urls, id and place in the list. */
public class OpdsLibraryInfo implements Parcelable {
    private String mainUrl;
    private int order;
    private String searchUrl;
    private String summary;
    private String title;
    private String uuid;

    /**
     * The arguments are title, summary, mainUrl, uuid, searchUrl, order. Five of them are Strings,
     * so passing two in the wrong place still compiles and silently swaps fields.
     */
    public OpdsLibraryInfo(String title, String summary, String mainUrl, String uuid, String searchUrl, int order) {
        this.title = title;
        this.summary = summary;
        this.mainUrl = mainUrl;
        this.uuid = uuid;
        this.searchUrl = searchUrl;
        this.order = order;
    }

    public String getMainUrl() { return mainUrl; }
    public void setMainUrl(String mainUrl) { this.mainUrl = mainUrl; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public String getSearchUrl() { return searchUrl; }
    public void setSearchUrl(String searchUrl) { this.searchUrl = searchUrl; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    /**
     * Leaves every String null and order 0 until the setters fill them.
     */
    public OpdsLibraryInfo() {
    }

    /**
     * Must mirror writeToParcel's order exactly. A Parcel has no field names, so any mismatch puts
     * values into the wrong fields.
     */
    protected OpdsLibraryInfo(Parcel in) {
        mainUrl = in.readString();
        order = in.readInt();
        searchUrl = in.readString();
        summary = in.readString();
        title = in.readString();
        uuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mainUrl);
        dest.writeInt(order);
        dest.writeString(searchUrl);
        dest.writeString(summary);
        dest.writeString(title);
        dest.writeString(uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OpdsLibraryInfo> CREATOR = new Creator<OpdsLibraryInfo>() {
        @Override
        public OpdsLibraryInfo createFromParcel(Parcel in) {
            return new OpdsLibraryInfo(in);
        }

        @Override
        public OpdsLibraryInfo[] newArray(int size) {
            // The array comes back filled with nulls for the caller to fill.
            return new OpdsLibraryInfo[size];
        }
    };
}
