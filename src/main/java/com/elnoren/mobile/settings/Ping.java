/*
 * Carries the string results of pinging one host: the name that was pinged, the host and address
 * found in the ping output, an average delay and a loss figure. PingActivity fills it and hands it
 * to its main-thread handler, and Parcelable support lets it be passed between Android components.
 */
package com.elnoren.mobile.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class Ping implements Parcelable{

    private String realHost;
    private String host;
    private String ip;
    private String delay;
    private String lost;

    public Ping() {}

    /**
     * Returns 0 because none of the fields is a file descriptor or other special object.
     */
    public int describeContents() {
        return 0;
    }


    public String getDelay() {
        return delay;
    }

    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }

    public String getLost() {
        return lost;
    }

    public String getRealHost() {
        return realHost;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLost(String lost) {
        this.lost = lost;
    }

    public void setRealHost(String realHost) {
        this.realHost = realHost;
    }

    /**
     * Android calls this to rebuild Ping objects from a Parcel; it uses the Parcel constructor, so
     * both sides must agree on field order.
     */
    public static final Parcelable.Creator<Ping> CREATOR = new Parcelable.Creator<Ping>() {
        public Ping createFromParcel(Parcel source) {
            return new Ping(source);
        }

        public Ping[] newArray(int size) {
            return new Ping[size];
        }
    };

    /**
     * Writes the five strings in a fixed order (realHost, host, ip, delay, lost). Null fields are
     * written as null strings and read back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.realHost);
        dest.writeString(this.host);
        dest.writeString(this.ip);
        dest.writeString(this.delay);
        dest.writeString(this.lost);
    }

    /**
     * Must read in exactly the order writeToParcel writes; swapping either side silently puts
     * values into the wrong fields.
     */
    public Ping(Parcel in) {
        this.realHost = in.readString();
        this.host = in.readString();
        this.ip = in.readString();
        this.delay = in.readString();
        this.lost = in.readString();
    }
}
