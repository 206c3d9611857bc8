/*
 * Describes a page for the app's web view to open: a URL that starts as about:blank, optional POST
 * fields, a title and a toolbar type that starts at 2. Instances travel between components as a
 * Parcelable, and open() hands the whole object to the handler held by WebBridgeManager and
 * returns the string that handler resolves.
 */
package com.elnoren.webkit;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import web.launcher.WebBridgeManager;

/**
 * 打开地址使用的绑定类。只要指定url，就可以让webview打开一个地址
 */
public class WebLink implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, so that constructor's read order must
     * mirror writeToParcel.
     */
    public static final Creator<WebLink> CREATOR = new Creator<WebLink>() {
        @Override
        public WebLink createFromParcel(Parcel source) {
            return new WebLink(source);
        }

        @Override
        public WebLink[] newArray(int size) {
            return new WebLink[size];
        }
    };
    public static final String URL_ABOUT_BLANK = "about:blank";
    private String url = URL_ABOUT_BLANK;
    private HashMap<String, String> postFields;
    private String title;
    private int toolbarType = 2;

    public static WebLink aboutBlank() {
        return new WebLink().setUrl(URL_ABOUT_BLANK);
    }

    public WebLink() {
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them (url, postFields, title,
     * toolbarType); reordering either side would shift values into the wrong fields.
     */
    public WebLink(Parcel in) {
        url = in.readString();
        postFields = in.readHashMap(HashMap.class.getClassLoader());
        title = in.readString();
        toolbarType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeMap(postFields);
        dest.writeString(title);
        dest.writeInt(toolbarType);
    }

    public HashMap<String, String> getPostFields() {
        return postFields;
    }

    public String getTitle() {
        return title;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 打开URL
     */
    public String open(Context context) {
        return WebBridgeManager.getInstance().getHandler().resolveUrl(context, this);
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in a setUrl(...).setTitle(...)
     * chain.
     */
    public void setPostFields(HashMap<String, String> postFields) {
        this.postFields = postFields;
    }

    /**
     * 链接的标题
     */
    public WebLink setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 顶部栏类型
     */
    public WebLink setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
        return this;
    }

    /**
     * 要打开的Url
     */
    public WebLink setUrl(String url) {
        this.url = url;
        return this;
    }
}
