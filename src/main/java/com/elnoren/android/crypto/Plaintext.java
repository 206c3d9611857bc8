/*
 * Holds a plaintext both as raw bytes and as its UTF-8 string, deriving whichever form the
 * constructor was not given, and carries both forms through a Parcel.
 */
package com.elnoren.android.crypto;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

public class Plaintext implements Parcelable {
    @NonNull
    private byte[] bytes;
    @NonNull
    private String bytesString;

    /**
     * Malformed UTF-8 becomes replacement characters in the string while the bytes are kept as
     * given, so the two forms may not match; well-formed input such as {0xC3, 0xA9} gives "é".
     */
    public Plaintext(@NonNull byte[] bytes) {
        this.bytes = bytes;
        bytesString = new String(bytes, StandardCharsets.UTF_8);
    }

    public Plaintext(@NonNull String bytesString) {
        this.bytesString = bytesString;
        bytes = bytesString.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads in the same order writeToParcel writes: the byte array first, then the string.
     */
    public Plaintext(Parcel in) {
        bytes = in.createByteArray();
        bytesString = in.readString();
    }

    public static final Creator<Plaintext> CREATOR = new Creator<Plaintext>() {
        @Override
        public Plaintext createFromParcel(Parcel in) {
            return new Plaintext(in);
        }

        @Override
        public Plaintext[] newArray(int size) {
            return new Plaintext[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(bytes);
        dest.writeString(bytesString);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getBytesString() {
        return bytesString;
    }
}
