/*
 * Holds one web resource, with its title, address, logo, summary, image list, content, type,
 * toolbar type and SourceConfig, and carries it between JSON text and Android Parcels. parse
 * builds a new instance from a JSON object string. writeToParcel and the Parcel constructor move
 * the same eleven fields in one fixed order, and CREATOR uses that constructor to rebuild
 * instances. The getters and setters read and write the fields without any checks.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.SourceConfig;

import java.util.ArrayList;
import java.util.List;

import app.content.GsonHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResWeb implements Parcelable {
    private int toolbarType;
    private String resTitle;
    private String resUrl;
    private String resUid;
    private String resLogo;
    private String _source_;
    private SourceConfig sourceConfig;
    //描述
    private String summary;
    /**
     * After a successful parse this is a non-null list. An instance from the no-arg constructor
     * starts with null, and an unparcelled one can also hold null.
     */
    private List<String> imgs;
    /**
     * 资源内容
     */
    private String resContent;

    private int resType; // 0 默认  1 电子书

    /**
     * Nothing in this class converts between resType and these constants. Their ordinals, 0 and 1,
     * match the two values noted on resType.
     */
    public enum ResType {
        TYPE_WEB_DEFAULT,
        TYPE_WEB_BOOK,
    }

    public ResWeb() {
    }

    /**
     * Never throws and never returns null: any exception is printed and the instance is returned
     * as it stands. Every setter runs only after all values are read. So a failure, such as
     * malformed text or an imgs element that fails the String cast, returns an instance with every
     * field at its default: null references and zero ints.
     */
    public static ResWeb parse(String text) {
        ResWeb resWeb = new ResWeb();
        try {
            JSONObject jsonObject = new JSONObject(text);
            // The opt calls give 0 or "" for a missing key, so a parsed instance holds empty
            // strings where a default-constructed one holds null.
            int toolbarType = jsonObject.optInt("toolbarType");
            String resTitle = jsonObject.optString("resTitle");
            String resUrl = jsonObject.optString("resUrl");
            String resUid = jsonObject.optString("resUid");
            String resLogo = jsonObject.optString("resLogo");
            String _source_ = jsonObject.optString("_source_");
            String summary = jsonObject.optString("summary");
            String resContent = jsonObject.optString("resContent");
            int resType = jsonObject.optInt("resType", 0);
            //imgs
            JSONArray jsonArray = jsonObject.optJSONArray("imgs");
            // A missing "imgs" key or an empty array leaves this list empty but non-null. Elements
            // are taken in array order, so ["a","b"] gives [a, b].
            List<String> imgs = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    imgs.add((String) jsonArray.get(i));
                }
            }
            // When "sourceConfig" is absent or is not a JSON object, the fresh default
            // SourceConfig is kept. Otherwise Gson maps the object's text onto a new SourceConfig,
            // so a successful parse never stores null here.
            JSONObject json = jsonObject.optJSONObject("sourceConfig");
            SourceConfig sourceConfig = new SourceConfig();
            if (json != null) {
                sourceConfig = GsonHolder.gson().fromJson(json.toString(), SourceConfig.class);
            }
            resWeb.setResContent(resContent);
            resWeb.setToolbarType(toolbarType);
            resWeb.setResTitle(resTitle);
            resWeb.setResUrl(resUrl);
            resWeb.setResUid(resUid);
            resWeb.setResLogo(resLogo);
            resWeb.set_source_(_source_);
            resWeb.setResType(resType);
            resWeb.setSummary(summary);
            resWeb.setImgs(imgs);
            resWeb.setSourceConfig(sourceConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resWeb;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getResContent() {
        return resContent;
    }

    public String getResLogo() {
        return resLogo;
    }

    public String getResTitle() {
        return resTitle;
    }

    public int getResType() {
        return resType;
    }

    public String getResUid() {
        return resUid;
    }

    public String getResUrl() {
        return resUrl;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public String getSummary() {
        return summary;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public String get_source_() {
        return _source_;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setResContent(String resContent) {
        this.resContent = resContent;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public void setResUid(String resUid) {
        this.resUid = resUid;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void set_source_(String _source_) {
        this._source_ = _source_;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor exactly, because Parcel
        // has no field names. A field added in one place only shifts every later read.
        dest.writeInt(this.toolbarType);
        dest.writeString(this.resTitle);
        dest.writeString(this.resUrl);
        dest.writeString(this.resUid);
        dest.writeString(this.resLogo);
        dest.writeString(this._source_);
        dest.writeParcelable(this.sourceConfig, flags);
        dest.writeString(this.summary);
        dest.writeStringList(this.imgs);
        dest.writeString(this.resContent);
        dest.writeInt(this.resType);
    }

    public ResWeb(Parcel in) {
        this.toolbarType = in.readInt();
        this.resTitle = in.readString();
        this.resUrl = in.readString();
        this.resUid = in.readString();
        this.resLogo = in.readString();
        this._source_ = in.readString();
        // writeParcelable records the object's class with it, so reading needs a class loader that
        // can find SourceConfig.
        this.sourceConfig = in.readParcelable(SourceConfig.class.getClassLoader());
        this.summary = in.readString();
        // A null list written by writeStringList comes back as null here, not as an empty list.
        this.imgs = in.createStringArrayList();
        this.resContent = in.readString();
        this.resType = in.readInt();
    }

    public static final Parcelable.Creator<ResWeb> CREATOR = new Parcelable.Creator<ResWeb>() {
        @Override
        public ResWeb createFromParcel(Parcel source) {
            return new ResWeb(source);
        }

        @Override
        public ResWeb[] newArray(int size) {
            return new ResWeb[size];
        }
    };
}
