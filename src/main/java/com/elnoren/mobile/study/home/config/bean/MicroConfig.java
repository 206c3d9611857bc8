/*
 * Parcelable holder for a single WeiServer entry, so it can be passed inside Intents or Bundles.
 * The outer class writes the nested object with writeParcelable and restores it using WeiServer's
 * class loader. WeiServer itself flattens its five fields in a fixed order that its Parcel
 * constructor reads back. Each class exposes a CREATOR that routes unparcelling through its Parcel
 * constructor.
 */
package com.elnoren.mobile.study.home.config.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MicroConfig implements Parcelable {

    private WeiServer weiSever;

    public WeiServer getWeiSever() {
        return weiSever;
    }

    public void setWeiSever(WeiServer weiSever) {
        this.weiSever = weiSever;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records the class name, which is why the reading side needs a class
        // loader that can see WeiServer. A null weiSever is written and read back as null.
        dest.writeParcelable(this.weiSever, flags);
    }

    public MicroConfig() {
    }

    public MicroConfig(Parcel in) {
        // Using WeiServer's own class loader lets the Parcel find the nested class and its CREATOR
        // when rebuilding the object.
        this.weiSever = in.readParcelable(WeiServer.class.getClassLoader());
    }

    public static final Parcelable.Creator<MicroConfig> CREATOR = new Parcelable.Creator<MicroConfig>() {
        @Override
        public MicroConfig createFromParcel(Parcel source) {
            return new MicroConfig(source);
        }

        @Override
        public MicroConfig[] newArray(int size) {
            return new MicroConfig[size];
        }
    };

    public static class WeiServer implements Parcelable {
        public static final int ID_1_RESOURCE = 1;
        public static final int ID_2_LIBRARY = 2;

        private String title;
        private String link;
        private String imageName;
        /**
         * Stays 0 until setId or the Parcel constructor replaces it.
         */
        private int id = 0;
        private int source;

        public int getId() {
            return id;
        }

        public String getImageName() {
            return imageName;
        }

        public String getLink() {
            return link;
        }

        public int getSource() {
            return source;
        }

        public String getTitle() {
            return title;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel stores no field names, so reads must follow this exact order: title, link,
            // imageName, id, source. Adding or reordering a field on only one side shifts every
            // later value into the wrong field, for example link would land in title.
            dest.writeString(this.title);
            dest.writeString(this.link);
            dest.writeString(this.imageName);
            dest.writeInt(this.id);
            dest.writeInt(this.source);
        }

        public WeiServer() {
        }

        public WeiServer(Parcel in) {
            this.title = in.readString();
            this.link = in.readString();
            this.imageName = in.readString();
            this.id = in.readInt();
            this.source = in.readInt();
        }

        public static final Parcelable.Creator<WeiServer> CREATOR = new Parcelable.Creator<WeiServer>() {
            @Override
            public WeiServer createFromParcel(Parcel source) {
                return new WeiServer(source);
            }

            @Override
            public WeiServer[] newArray(int size) {
                return new WeiServer[size];
            }
        };
    }
}
