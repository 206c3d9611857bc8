/*
 * Holds the settings for one upload, two string maps plus connect, read and write timeouts in long
 * fields, and carries them between Android components through the Parcelable mechanism.
 * writeToParcel writes each map as a count followed by key, value pairs, then the three timeouts.
 * The Parcel constructor reads them back in exactly that order, so the two must always change
 * together.
 */
package com.elnoren.mobile.dalnetia.upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class CloudUploadConfig implements Parcelable {

    /**
     * Request parameters added through putRequestParams. The uploader copies each entry into the
     * HTTP headers of the file upload, not into form fields.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * Routing options read by the uploader, such as uploadUrl, uploadCrcUrl, isYunPan, isMirror
     * and fid. A checkCrc entry is removed from this same map when an upload starts.
     */
    private Map<String, String> uploadConfigs = new HashMap<>();
    /**
     * 连接超时时间
     */
    private long connectTimeOut;
    /**
     * 读超时时间
     */
    private long readTimeOut;
    /**
     * 写超时时间
     */
    private long writeTimeOut;

    public CloudUploadConfig() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getConnectTimeOut() {
        return connectTimeOut;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public long getReadTimeOut() {
        return readTimeOut;
    }

    public Map<String, String> getUploadConfigs() {
        return uploadConfigs;
    }

    public long getWriteTimeOut() {
        return writeTimeOut;
    }

    public void putRequestParams(String key, String value) {
        params.put(key, value);
    }

    public void setConnectTimeOut(long connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public void setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public void setUploadConfigs(Map<String, String> uploadConfigs) {
        this.uploadConfigs = uploadConfigs;
    }

    public void setWriteTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: params {a=1} with an empty uploadConfigs writes 1, "a", "1", then 0, then the
        // three longs.
        int size = params.size();
        dest.writeInt(size);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeInt(uploadConfigs.size());
        for (Map.Entry<String, String> entry : uploadConfigs.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeLong(connectTimeOut);
        dest.writeLong(readTimeOut);
        dest.writeLong(writeTimeOut);
    }

    public static final Creator<CloudUploadConfig> CREATOR = new Creator<CloudUploadConfig>() {
        @Override
        public CloudUploadConfig createFromParcel(Parcel source) {
            return new CloudUploadConfig(source);
        }

        @Override
        public CloudUploadConfig[] newArray(int size) {
            return new CloudUploadConfig[size];
        }
    };

    public CloudUploadConfig(Parcel in) {
        int size = in.readInt();
        // The map is sized from the written count, and each iteration reads a key and then a
        // value, matching the write order.
        params = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            params.put(in.readString(), in.readString());
        }
        int configSize = in.readInt();
        uploadConfigs = new HashMap<>(configSize);
        for (int i = 0; i < configSize; i++) {
            String key = in.readString();
            String value = in.readString();
            uploadConfigs.put(key, value);
        }
        connectTimeOut = in.readLong();
        readTimeOut = in.readLong();
        writeTimeOut = in.readLong();
    }
}
