/*
 * Holds the four strings of a link preview, namely title, text, image URL and original URL, and
 * passes them between components as a Parcelable. writeToParcel and the Parcel constructor use the
 * same fixed order. toString gives a readable dump for logging.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttLinker implements Parcelable {
    private String title;               // 链接标题
    private String textContent;         // 文本内容
    private String imgUrl;              // 图片
    private String url;                 // 原链接

    public AttLinker() {
    }

    public int describeContents() {
        return 0;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getTextContent() {
        return this.textContent;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Builds the text by string concatenation, so a null field appears as the word null inside the
     * single quotes instead of throwing.
     */
    public String toString() {
        return "AttLinker{title='" + this.title + '\'' + ", textContent='" + this.textContent + '\'' + ", imgUrl='" + this.imgUrl + '\'' + ", url='" + this.url + '\'' + '}';
    }

    /**
     * The order is title, text, image, URL, and the Parcel constructor reads the same four strings
     * back in that sequence.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.textContent);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
    }

    /**
     * Rebuilds links from a Parcel. newArray allocates nulls.
     */
    public static final Creator<AttLinker> CREATOR = new Creator<AttLinker>() {
        public AttLinker createFromParcel(Parcel source) {
            return new AttLinker(source);
        }

        public AttLinker[] newArray(int size) {
            return new AttLinker[size];
        }
    };

    /**
     * Must keep the same order as writeToParcel, since all four values are strings and a swap
     * would not fail but would silently mix them up.
     */
    public AttLinker(Parcel in) {
        this.title = in.readString();
        this.textContent = in.readString();
        this.imgUrl = in.readString();
        this.url = in.readString();
    }
}
