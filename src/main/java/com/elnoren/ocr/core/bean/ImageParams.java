/*
 * Describes a recognition request: the images to read, the user they belong to, the caller's
 * secretId, a nonce and a timestamp. The outer class and both nested classes implement Parcelable
 * by hand. Each one's constructor from a Parcel reads its fields in exactly the order
 * writeToParcel writes them, so a field added to one must be added to the other at the same
 * position. Images travel as a typed list built with OcrImage.CREATOR, and the user as a nested
 * Parcelable.
 */
package com.elnoren.ocr.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ImageParams implements Parcelable {

    // images (array): 图片列表
    // user (object): 用户账号信息
    // secretId (string): 接口调用者编号
    // nonce (number): 随机数
    // timestamp (number): 时间戳
    private List<OcrImage> images;//图片列表
    private OcrUser user;//账号信息
    private String secretId;//接口调用者编号
    /**
     * The nonce is an int and the timestamp a long; each is parcelled with the matching writeInt
     * or writeLong call.
     */
    private int nonce;//随机数
    private long timestamp;//时间戳

    public ImageParams() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<OcrImage> getImages() {
        return images;
    }

    public int getNonce() {
        return nonce;
    }

    public String getSecretId() {
        return secretId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public OcrUser getUser() {
        return user;
    }

    public void setImages(List<OcrImage> images) {
        this.images = images;
    }

    public void setNonce(int nonce) {
        this.nonce = nonce;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser(OcrUser user) {
        this.user = user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: images, user, secretId, nonce, timestamp; the Parcel constructor below must
        // read in that order.
        dest.writeTypedList(this.images);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.secretId);
        dest.writeInt(this.nonce);
        dest.writeLong(this.timestamp);
    }

    public ImageParams(Parcel in) {
        // createTypedArrayList relies on OcrImage.CREATOR; a null images list comes back null.
        this.images = in.createTypedArrayList(OcrImage.CREATOR);
        // OcrUser's own class loader is passed so readParcelable can load the nested class; a null
        // user is read back as null.
        this.user = in.readParcelable(OcrUser.class.getClassLoader());
        this.secretId = in.readString();
        this.nonce = in.readInt();
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<ImageParams> CREATOR = new Parcelable.Creator<ImageParams>() {
        @Override
        public ImageParams createFromParcel(Parcel source) {
            return new ImageParams(source);
        }

        @Override
        public ImageParams[] newArray(int size) {
            return new ImageParams[size];
        }
    };

    /**
     * Holds one image entry; its fields are public and set directly rather than through accessors.
     */
    public static class OcrImage implements Parcelable {
        // 图片识别图片块
        // data (string): 图片数据
        public String data;
        public String name;
        public int type;
        public String dataId;

        public OcrImage() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is data, name, type, dataId, mirrored by the Parcel constructor below.
            dest.writeString(this.data);
            dest.writeString(this.name);
            dest.writeInt(this.type);
            dest.writeString(this.dataId);
        }

        public OcrImage(Parcel in) {
            this.data = in.readString();
            this.name = in.readString();
            this.type = in.readInt();
            this.dataId = in.readString();
        }

        public static final Parcelable.Creator<OcrImage> CREATOR = new Parcelable.Creator<OcrImage>() {
            @Override
            public OcrImage createFromParcel(Parcel source) {
                return new OcrImage(source);
            }

            @Override
            public OcrImage[] newArray(int size) {
                return new OcrImage[size];
            }
        };
    }

    /**
     * Holds the account details sent with a request; fields are public and written directly.
     */
    public static class OcrUser implements Parcelable {
        // 图片识别用户信息块
        // account (string): 用户账号
        // phone (string): 用户的手机号
        // ip (string): 用户的 ip 地址。
        public String account;
        public String phone;
        public String ip;

        public OcrUser() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is account, phone, ip, mirrored by the Parcel constructor below.
            dest.writeString(this.account);
            dest.writeString(this.phone);
            dest.writeString(this.ip);
        }

        public OcrUser(Parcel in) {
            this.account = in.readString();
            this.phone = in.readString();
            this.ip = in.readString();
        }

        public static final Parcelable.Creator<OcrUser> CREATOR = new Parcelable.Creator<OcrUser>() {
            @Override
            public OcrUser createFromParcel(Parcel source) {
                return new OcrUser(source);
            }

            @Override
            public OcrUser[] newArray(int size) {
                return new OcrUser[size];
            }
        };
    }
}
