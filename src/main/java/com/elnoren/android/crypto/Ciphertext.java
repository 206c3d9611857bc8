/*
 * Wraps an encrypted byte array so it can be rebuilt from Base64 text, hex text or a Parcel,
 * turned back into those forms, and compressed or decompressed with GZIP. Each factory and each
 * transform returns a new instance. The constructor and getBytes share the caller's array rather
 * than copying it.
 */
package com.elnoren.android.crypto;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.elnoren.core.util.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Ciphertext implements Parcelable {

    @NonNull
    private byte[] bytes;

    /**
     * Stores the array by reference, so later writes to it by the caller show through getBytes and
     * every encoder.
     */
    public Ciphertext(@NonNull byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Flags 0 is Android's Base64.DEFAULT mode.
     */
    @NonNull
    public static Ciphertext create_base64(@NonNull String bytes_base64) {
        return create_base64(bytes_base64, 0);
    }

    @NonNull
    public static Ciphertext create_base64(@NonNull String bytes_base64,int flags) {
        return new Ciphertext(Base64.decode(bytes_base64,flags));
    }

    /**
     * The basic java.util decoder throws IllegalArgumentException on any character outside the
     * Base64 alphabet, line breaks included.
     */
    @NonNull
    @RequiresApi(26)
    public static Ciphertext create_base64_java(@NonNull String bytes_base64_java) {
        return new Ciphertext(java.util.Base64.getDecoder().decode(bytes_base64_java));
    }

    @NonNull
    public static Ciphertext create_Hex(@NonNull String bytes_hex) {
        return new Ciphertext(StringUtils2.hexToBytes(bytes_hex));
    }

    public Ciphertext(Parcel in) {
        bytes = in.createByteArray();
    }

    public static final Creator<Ciphertext> CREATOR = new Creator<Ciphertext>() {
        @Override
        public Ciphertext createFromParcel(Parcel in) {
            return new Ciphertext(in);
        }

        @Override
        public Ciphertext[] newArray(int size) {
            return new Ciphertext[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(bytes);
    }

    @NonNull
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Flags 0 is Base64.DEFAULT, which inserts line breaks into the output, so the text can differ
     * from getBytes_Base64_java for the same bytes.
     */
    @NonNull
    public String getBytes_Base64() {
        return getBytes_Base64(0);
    }

    @NonNull
    public String getBytes_Base64(int flags) {
        return Base64.encodeToString(bytes,flags);
    }

    @RequiresApi(26)
    @NonNull
    public String getBytes_Base64_java() {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    @NonNull
    public String getBytes_Hex() {
        return StringUtils2.bytesToHex(bytes);
    }

    @NonNull
    public Ciphertext gzip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(out);
        gzipOut.write(bytes);
        // Closing must come before toByteArray, because closing the GZIP stream writes the last
        // compressed block and the trailer; reading the buffer earlier would give an incomplete
        // GZIP stream.
        gzipOut.close();
        byte[] gzipBytes = out.toByteArray();
        out.close();
        return new Ciphertext(gzipBytes);
    }

    @NonNull
    public Ciphertext gunzip() throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        GZIPInputStream gzipIn = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The chunk buffer is 1024 * 512 = 524288 bytes; larger data simply takes more passes of
        // the loop.
        byte[] buf = new byte[1024 * 512];
        int n;
        byte[] unzipBytes;
        try {
            while ((n = gzipIn.read(buf)) != -1) out.write(buf, 0, n);
            unzipBytes = out.toByteArray();
            out.close();
        } finally {
            gzipIn.close();
        }
        in.close();
        return new Ciphertext(unzipBytes);
    }
}
