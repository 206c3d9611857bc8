/*
 * Bundles four integer flags and a list of PannelTopBntInfo buttons into a Parcelable, so the
 * configuration can travel in an Intent or Bundle. writeToParcel writes the four ints and then the
 * list, and the Parcel constructor reads them back in the same order. Each list element is rebuilt
 * through PannelTopBntInfo.CREATOR. The list is held by reference, with no copy made by the
 * constructor, getter or setter.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PannelTopConfig implements Parcelable {
    private int showAudio;
    private int showCamera;
    private int showOl;
    private int showA;
    private ArrayList<PannelTopBntInfo> topBntInfos;

    public PannelTopConfig() {
    }

    /**
     * Takes a raw ArrayList, so the element type is not checked at compile time and the list is
     * stored exactly as given.
     */
    public PannelTopConfig(int showAudio, int showCamera, int showOl, int showA, ArrayList topBntInfos) {
        this.showAudio = showAudio;
        this.showCamera = showCamera;
        this.showOl = showOl;
        this.showA = showA;
        this.topBntInfos = topBntInfos;
    }

    public PannelTopConfig(Parcel in) {
        showAudio = in.readInt();
        showCamera = in.readInt();
        showOl = in.readInt();
        showA = in.readInt();
        // A null list written by writeTypedList comes back as null rather than as an empty list,
        // while an empty list comes back empty.
        topBntInfos = in.createTypedArrayList(PannelTopBntInfo.CREATOR);
    }

    public static final Creator<PannelTopConfig> CREATOR = new Creator<PannelTopConfig>() {
        @Override
        public PannelTopConfig createFromParcel(Parcel in) {
            return new PannelTopConfig(in);
        }

        @Override
        public PannelTopConfig[] newArray(int size) {
            return new PannelTopConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getShowA() {
        return showA;
    }

    public int getShowAudio() {
        return showAudio;
    }

    public int getShowCamera() {
        return showCamera;
    }

    public int getShowOl() {
        return showOl;
    }

    public ArrayList<PannelTopBntInfo> getTopBntInfos() {
        return topBntInfos;
    }

    public void setShowA(int showA) {
        this.showA = showA;
    }

    public void setShowAudio(int showAudio) {
        this.showAudio = showAudio;
    }

    public void setShowCamera(int showCamera) {
        this.showCamera = showCamera;
    }

    public void setShowOl(int showOl) {
        this.showOl = showOl;
    }

    public void setTopBntInfos(ArrayList<PannelTopBntInfo> topBntInfos) {
        this.topBntInfos = topBntInfos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showAudio);
        dest.writeInt(showCamera);
        dest.writeInt(showOl);
        dest.writeInt(showA);
        // The list goes last, so any new int field must be written before it and read before
        // createTypedArrayList in the Parcel constructor.
        dest.writeTypedList(topBntInfos);
    }
}
