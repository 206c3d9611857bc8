/*
 * Parcelable record of one attachment placed in the page: ids, type, raw attachment JSON, its
 * bounds rectangle and the parsed Attachment. AttDomParser fills it from JSON, converts domBounds
 * to pixels and stores the parsed attachment; AttDomViewManager later replaces attachment and
 * attStr together and matches views by cid. The parcel form carries every field except attachment,
 * so an unparcelled copy has a null attachment until one is set.
 */
package com.elnoren.webkit.layer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

public class AttDom implements Parcelable {

    private String cid;
    private int attType; //类型
    private String attId;
    private String attStr; //附件数据
    private AttDOMRect domBounds;

    /**
     * Set from attStr by AttDomParser or AttDomViewManager and left out of writeToParcel.
     */
    private Attachment attachment;

    public String getAttId() {
        return attId;
    }

    public String getAttStr() {
        return attStr;
    }

    public int getAttType() {
        return attType;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public String getCId() {
        return cid;
    }

    public AttDOMRect getDomBounds() {
        return domBounds;
    }

    public void setAttId(String attId) {
        this.attId = attId;
    }

    public void setAttStr(String attStr) {
        this.attStr = attStr;
    }

    public void setAttType(int attType) {
        this.attType = attType;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setCId(String cid) {
        this.cid = cid;
    }

    public void setDomBounds(AttDOMRect domBounds) {
        this.domBounds = domBounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order cid, attType, attId, attStr, domBounds must match the reads in the Parcel
        // constructor; changing one without the other misreads every later field.
        dest.writeString(this.cid);
        dest.writeInt(this.attType);
        dest.writeString(this.attId);
        dest.writeString(this.attStr);
        dest.writeParcelable(this.domBounds, flags);
    }

    /**
     * Used when an instance is built empty and filled through setters or by JSON parsing.
     */
    public AttDom() {
    }

    public AttDom(Parcel in) {
        this.cid = in.readString();
        this.attType = in.readInt();
        this.attId = in.readString();
        this.attStr = in.readString();
        // Uses AttDOMRect's class loader so the nested parcelable can be recreated.
        this.domBounds = in.readParcelable(AttDOMRect.class.getClassLoader());
    }

    public static final Creator<AttDom> CREATOR = new Creator<AttDom>() {
        @Override
        public AttDom createFromParcel(Parcel source) {
            return new AttDom(source);
        }

        @Override
        public AttDom[] newArray(int size) {
            return new AttDom[size];
        }
    };
}
