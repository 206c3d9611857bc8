/*
 * Carries an editor document (ids, text, images, attachments and several free-form strings)
 * between Android components through a Parcel. The attachment list is kept in two interchangeable
 * forms: a typed list and a JSON string. The getter for each form builds it from the other on
 * demand with the shared Gson instance and caches it, and each setter clears the other form so the
 * two cannot disagree. getTitle and getContent return an empty string in place of null.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class EditorData implements Parcelable {
    private String id;
    private String title;
    private String content;
    private String describe;
    private ArrayList<String> imgList;
    /**
     * Typed form of the attachments; null while only the JSON form is set, or after a failed
     * parse.
     */
    private ArrayList<Attachment> attachmentList;
    /**
     * JSON form of the same attachments; cleared by setAttachmentList and rebuilt lazily by
     * getAttachmentListStr.
     */
    private String attachmentListStr;
    private String noteContent;
    private String text;
    private String attachTitles;
    private String coopResource;
    private String resultData;

    public EditorData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAttachTitles() {
        return attachTitles;
    }

    /**
     * Returns the cached list first. Otherwise it parses the JSON string and caches the result. A
     * null or empty string gives null, and so does a string that fails to parse. After a failed
     * parse the list stays null, so each later call parses the same string again.
     */
    public ArrayList<Attachment> getAttachmentList() {
        if (attachmentList != null) {
            return attachmentList;
        } else if (!StringUtils3.isEmpty(attachmentListStr)) {
            try {
                // parse the cached JSON string lazily
                attachmentList = GsonHolder.gson().fromJson(attachmentListStr, new TypeToken<ArrayList<Attachment>>() {
                }.getType());
                return attachmentList;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Serializes only when no string is cached and a list exists. Once built, the string is
     * returned as is on later calls until one of the two setters clears it.
     */
    public String getAttachmentListStr() {
        if (StringUtils3.isEmpty(attachmentListStr) && attachmentList != null) {
            attachmentListStr = GsonHolder.gson().toJson(attachmentList);
        }
        return attachmentListStr;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so callers never receive null here.
     */
    public String getContent() {
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            return content;
        }
    }

    public String getCoopResource() {
        return coopResource;
    }

    public String getDescribe() {
        return describe;
    }

    public String getId() {
        return id;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public String getResultData() {
        return resultData;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return "";
        } else {
            return title;
        }
    }

    public void setAttachTitles(String attachTitles) {
        this.attachTitles = attachTitles;
    }

    /**
     * Dropping the cached JSON makes the next getAttachmentListStr serialize this list instead of
     * returning the old string.
     */
    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        attachmentListStr = null;
        this.attachmentList = attachmentList;
    }

    /**
     * Dropping the typed list makes the next getAttachmentList parse this new string.
     */
    public void setAttachmentListStr(String attachmentListStr) {
        attachmentList = null;
        this.attachmentListStr = attachmentListStr;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoopResource(String coopResource) {
        this.coopResource = coopResource;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both attachment forms are written, so whichever one was set survives the trip. The write
        // order here must match the read order in the Parcel constructor exactly.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.describe);
        dest.writeStringList(this.imgList);
        dest.writeTypedList(this.attachmentList);
        dest.writeString(this.attachmentListStr);
        dest.writeString(this.noteContent);
        dest.writeString(this.text);
        dest.writeString(this.attachTitles);
        dest.writeString(this.coopResource);
        dest.writeString(this.resultData);
    }

    public EditorData(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.describe = in.readString();
        this.imgList = in.createStringArrayList();
        // Rebuilds each element through Attachment.CREATOR, mirroring writeTypedList above.
        this.attachmentList = in.createTypedArrayList(Attachment.CREATOR);
        this.attachmentListStr = in.readString();
        this.noteContent = in.readString();
        this.text = in.readString();
        this.attachTitles = in.readString();
        this.coopResource = in.readString();
        this.resultData = in.readString();
    }

    public static final Parcelable.Creator<EditorData> CREATOR = new Parcelable.Creator<EditorData>() {
        @Override
        public EditorData createFromParcel(Parcel source) {
            return new EditorData(source);
        }

        @Override
        public EditorData[] newArray(int size) {
            return new EditorData[size];
        }
    };
}
