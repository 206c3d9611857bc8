/*
 * Parcelable email draft with a subject, content, and three string arrays for the receiver, copy
 * and secret-copy addresses. The write method and the Parcel constructor use the same order:
 * subject, content, then the three arrays. The fields are package-private, so classes in this
 * package can set them directly without the setters.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardEmail implements Parcelable {

    String subject;
    String content;
    /**
     * Each address array may be null; writeStringArray writes null as length -1 and
     * createStringArray returns null for it.
     */
    String[] addressRecievers;
    String[] addressCopyTos;
    String[] addressSecretTo;

    public String[] getAddressCopyTos() {
        return addressCopyTos;
    }

    public String[] getAddressRecievers() {
        return addressRecievers;
    }

    public String[] getAddressSecretTo() {
        return addressSecretTo;
    }

    public String getContent() {
        return content;
    }

    public String getSubject() {
        return subject;
    }

    public void setAddressCopyTos(String[] addressCopyTos) {
        this.addressCopyTos = addressCopyTos;
    }

    public void setAddressRecievers(String[] addressRecievers) {
        this.addressRecievers = addressRecievers;
    }

    public void setAddressSecretTo(String[] addressSecretTo) {
        this.addressSecretTo = addressSecretTo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.subject);
        dest.writeString(this.content);
        // The three arrays are written one after another, so their relative order decides which
        // array each address list is read back into.
        dest.writeStringArray(this.addressRecievers);
        dest.writeStringArray(this.addressCopyTos);
        dest.writeStringArray(this.addressSecretTo);
    }

    public ForwardEmail() {
    }

    /**
     * Reads the fields back in write order; swapping two createStringArray calls would silently
     * exchange the address lists.
     */
    public ForwardEmail(Parcel in) {
        this.subject = in.readString();
        this.content = in.readString();
        this.addressRecievers = in.createStringArray();
        this.addressCopyTos = in.createStringArray();
        this.addressSecretTo = in.createStringArray();
    }

    /**
     * Used by Parcel, Intent and Bundle to rebuild the email.
     */
    public static final Parcelable.Creator<ForwardEmail> CREATOR = new Parcelable.Creator<ForwardEmail>() {
        @Override
        public ForwardEmail createFromParcel(Parcel source) {
            return new ForwardEmail(source);
        }

        @Override
        public ForwardEmail[] newArray(int size) {
            return new ForwardEmail[size];
        }
    };
}
