/*
 * Parcelable holder for two int codes and a list of SourceCircle entries. writeToParcel and the
 * Parcel constructor must handle the fields in the same order: type, source_type, then the list.
 * Changing one side without the other breaks reading.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DestinationInfo4Group implements Parcelable {

    private int type;
    private int source_type;
    private List<SourceCircle> source_circles;

    public List<SourceCircle> getSource_circles() {
        return source_circles;
    }

    public int getSource_type() {
        return source_type;
    }

    public int getType() {
        return type;
    }

    public void setSource_circles(List<SourceCircle> source_circles) {
        this.source_circles = source_circles;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.source_type);
        // writeTypedList writes a null list as a length of -1, which createTypedArrayList reads
        // back as null, so a null list survives the round trip as null.
        dest.writeTypedList(this.source_circles);
    }

    public DestinationInfo4Group() {
    }

    public DestinationInfo4Group(Parcel in) {
        this.type = in.readInt();
        this.source_type = in.readInt();
        // Rebuilds each entry through SourceCircle.CREATOR, so the list comes back as an ArrayList
        // of new objects.
        this.source_circles = in.createTypedArrayList(SourceCircle.CREATOR);
    }

    /**
     * Lets Parcel rebuild this type, for example when FormParams4Group reads its destinationInfo
     * with readParcelable.
     */
    public static final Parcelable.Creator<DestinationInfo4Group> CREATOR = new Parcelable.Creator<DestinationInfo4Group>() {
        @Override
        public DestinationInfo4Group createFromParcel(Parcel source) {
            return new DestinationInfo4Group(source);
        }

        @Override
        public DestinationInfo4Group[] newArray(int size) {
            return new DestinationInfo4Group[size];
        }
    };
}
