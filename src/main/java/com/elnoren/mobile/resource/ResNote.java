/*
 * Holds one note record (its creator, title, share URL, summary, image list, an isRtf flag and a
 * free-form extension string) and passes it through Parcel, with writeToParcel and the Parcel
 * constructor using one field order. Its one derived value, isCooperateNote, parses the extension
 * as JSON on each call rather than caching the result, so setExtension changes its answer at once.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResNote implements Parcelable {
    private String cid;
    private String createrId;
    private String createrPuid;
    private String createrName;
    private String title;
    private String shareUrl;
    private String summary;
    private List<String> imgs;
    private int isRtf;
    private String extension;

    /**
     * Reads in write order. imgs uses the list form of the string calls, so a null list stays null
     * across the round trip.
     */
    public ResNote(Parcel source) {
        cid = source.readString();
        createrId = source.readString();
        createrPuid = source.readString();
        createrName = source.readString();
        title = source.readString();
        shareUrl = source.readString();
        summary = source.readString();
        imgs = source.createStringArrayList();
        isRtf = source.readInt();
        extension = source.readString();

    }

    /**
     * Rebuilds notes for the Parcel framework; newArray only allocates.
     */
    public static final Creator<ResNote> CREATOR = new Creator<ResNote>() {
        @Override
        public ResNote createFromParcel(Parcel source) {
            return new ResNote(source);
        }

        @Override
        public ResNote[] newArray(int size) {
            return new ResNote[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(createrId);
        dest.writeString(createrPuid);
        dest.writeString(createrName);
        dest.writeString(title);
        dest.writeString(shareUrl);
        dest.writeString(summary);
        dest.writeStringList(imgs);
        dest.writeInt(isRtf);
        dest.writeString(extension);

    }

    /**
     * Leaves the strings and imgs null and isRtf at 0.
     */
    public ResNote() {
    }

    public String getCid() {
        return cid;
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public String getExtension() {
        return extension;
    }

    public List<String> getImgs() {
        return imgs;
    }

    /**
     * Returned as stored; this class gives no meaning to its values.
     */
    public int getIsRtf() {
        return isRtf;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Whether the extension JSON holds a positive "cooperateVersion".
     */
    public boolean isCooperateNote() {
        // Starts false, so a null or empty extension returns false without any parsing.
        boolean isRTFCooperateNote = false;
        if (!TextUtils.isEmpty(this.extension)) {
            try {
                JSONObject extJson = new JSONObject(this.extension);
                // optInt yields 0 when the key is missing or cannot be read as a number, so such
                // notes count as not cooperative. For example, {"cooperateVersion":2} gives true
                // and {} gives false.
                int cooperateVersion = extJson.optInt("cooperateVersion");
                if (cooperateVersion > 0) {
                    isRTFCooperateNote = true;
                }
            } catch (JSONException e) {
                // Text that is not a JSON object is rethrown unchecked, so callers get a
                // RuntimeException instead of false.
                throw new RuntimeException(e);
            }
        }
        return isRTFCooperateNote;
    }


    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
